package com.Norlarel.Util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.TimeUnit;

/**
 * Opens web addresses, files and folders with the desktop's default handler.
 */
public class BrowserControl {

   /** how long to wait for the Linux opener to report a failure */
   private static final long OPENER_WAIT_SECONDS = 3;

   /**
    * Opens the URL (http, https or file) in the desktop's browser or viewer. On Linux this runs
    * xdg-open, as found on the PATH.
    *
    * @throws IOException when nothing could open the URL
    */
   public static void displayURL(String url) throws IOException {

      if (SystemUtil.isWindowsPlatform() || SystemUtil.isMacintoshPlatform()) {
         if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            throw new IOException("No browser is available to open " + url);
         }
         try {
            Desktop.getDesktop().browse(new URI(url));
         } catch (java.net.URISyntaxException e) {
            throw new IOException("Invalid address " + url + ": " + e.getMessage());
         }
         return;
      }

      ProcessBuilder builder = new ProcessBuilder(new String[] {"xdg-open", url});
      builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
      builder.redirectError(ProcessBuilder.Redirect.INHERIT);
      Process process = builder.start();
      try {
         // The opener may keep running while the browser it started runs; only a quick failure
         // is reported.
         if (process.waitFor(OPENER_WAIT_SECONDS, TimeUnit.SECONDS) && process.exitValue() != 0) {
            throw new IOException("xdg-open could not open " + url + " (exit code "
               + process.exitValue() + ")");
         }
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }

   }

   /**
    * @param path a local file or folder
    * @return its file:// URL, with forward slashes and escaped spaces
    */
   public static String getFileURL(String path) {

      return "file://" + new File(path).toURI().getRawPath();

   }

}
