package com.Norlarel.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Platform checks and running of external commands.
 */
public class SystemUtil {

   private static String getOSName() {

      String osName = System.getProperty("os.name");
      return (osName == null) ? "" : osName;

   }

   public static boolean isWindowsPlatform() {

      return getOSName().startsWith("Windows");

   }

   public static boolean isMacintoshPlatform() {

      return getOSName().startsWith("Mac");

   }

   /** true on Linux, and on any other system that is neither Windows nor a Mac */
   public static boolean isLinuxPlatform() {

      return getOSName().startsWith("Linux") || (!isWindowsPlatform() && !isMacintoshPlatform());

   }

   /**
    * Runs the command and waits for it to end.
    *
    * @return everything the command wrote to its standard output and standard error, "" when
    * it wrote nothing
    */
   public static String executeCommand(String[] command) throws IOException {

      ProcessBuilder builder = new ProcessBuilder(command);
      builder.redirectErrorStream(true);
      Process process = builder.start();
      process.getOutputStream().close();

      ByteArrayOutputStream output = new ByteArrayOutputStream();
      InputStream in = process.getInputStream();
      try {
         byte[] buffer = new byte[4096];
         int read;
         while ((read = in.read(buffer)) != -1) {
            output.write(buffer, 0, read);
         }
      } finally {
         in.close();
      }

      try {
         process.waitFor();
      } catch (InterruptedException e) {
         zsLogger.write("Interrupted waiting for " + command[0] + " " + e);
         Thread.currentThread().interrupt();
      }

      return output.toString();

   }

}
