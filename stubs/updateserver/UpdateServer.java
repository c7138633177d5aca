/*
 * STAND-IN: a small replacement for the vendor's update-check and error-report server (the
 * CGI programs /cgi-bin/checkForUpdates.pl and /cgi-bin/reportError.pl that ApplicationFrame
 * names), which cannot be had. It runs on the JDK's own HTTP server, on the loopback address.
 *
 * The update check answers from the request: "available" is true only when the program asked
 * about is the one this server was started for and the asked version is older than the newest
 * version; then the reply also carries that version's name, download address and notes. Each
 * error report is stored as one file (all fields, java.util.Properties format) in the reports
 * folder and answered with that file's name.
 *
 * Start (arguments are name=value; port=0 picks a free port):
 *   java -cp target/classes updateserver.UpdateServer port=8765 program=zsDuplicateHunterStd
 *        version=2.31 versionName="2.31" downloadURL=http://127.0.0.1:8765/download
 *        benefits="Faster hunts." newFeatures="<ul><li>Faster hunts</li></ul>" reports=target/reports
 * and start the program with -Dvendor.server=http://127.0.0.1:8765
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class UpdateServer
{
   private HttpServer server;
   private String program, version, versionName, downloadURL, benefits, newFeatures;
   private File reportsDir;

   public UpdateServer(Properties settings) throws IOException
   {
      program = settings.getProperty("program");
      version = settings.getProperty("version");
      versionName = settings.getProperty("versionName", version);
      downloadURL = settings.getProperty("downloadURL", "");
      benefits = settings.getProperty("benefits", "");
      newFeatures = settings.getProperty("newFeatures", "");
      reportsDir = new File(settings.getProperty("reports", "reports"));
      if (program == null || version == null)
         throw new IllegalArgumentException("program= and version= are required");
      reportsDir.mkdirs();

      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                                 Integer.parseInt(settings.getProperty("port", "8765"))), 0);
      server.createContext("/cgi-bin/checkForUpdates.pl", this::checkForUpdates);
      server.createContext("/cgi-bin/reportError.pl", this::reportError);
      server.start();
   }

   public int getPort()
   {
      return server.getAddress().getPort();
   }

   public void stop()
   {
      server.stop(0);
   }

   private void checkForUpdates(HttpExchange exchange) throws IOException
   {
      Properties request = readParameters(exchange);
      boolean available = program.equals(request.getProperty("program"))
         && compareVersions(request.getProperty("version", ""), version) < 0;
      System.out.println("update check " + request + " -> available=" + available);

      StringBuilder reply = new StringBuilder("<update><available>" + available + "</available>");
      if (available)
      {
         reply.append("<versionName>").append(escape(versionName)).append("</versionName>");
         reply.append("<downloadURL>").append(escape(downloadURL)).append("</downloadURL>");
         reply.append("<benefits>").append(escape(benefits)).append("</benefits>");
         reply.append("<newFeatures>").append(escape(newFeatures)).append("</newFeatures>");
      }
      reply.append("</update>");
      respond(exchange, "text/xml", reply.toString());
   }

   private void reportError(HttpExchange exchange) throws IOException
   {
      Properties report = readParameters(exchange);
      File reportFile = File.createTempFile("report-", ".properties", reportsDir);
      try (OutputStream out = new FileOutputStream(reportFile))
      {
         report.store(out, "Error report from " + exchange.getRemoteAddress());
      }
      System.out.println("error report stored in " + reportFile);
      respond(exchange, "text/plain", "Report received: " + reportFile.getName());
   }

   /**
    * Reads the form fields from the query string and, for a POST, from the url-encoded body.
    */
   private static Properties readParameters(HttpExchange exchange) throws IOException
   {
      Properties parameters = new Properties();
      String query = exchange.getRequestURI().getRawQuery();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      for (String pair : ((query == null ? "" : query) + "&" + body).split("&"))
      {
         if (pair.length() == 0)
            continue;
         int equals = pair.indexOf('=');
         String name = equals < 0 ? pair : pair.substring(0, equals);
         String value = equals < 0 ? "" : pair.substring(equals + 1);
         parameters.setProperty(URLDecoder.decode(name, StandardCharsets.UTF_8),
                                URLDecoder.decode(value, StandardCharsets.UTF_8));
      }
      return parameters;
   }

   /**
    * Compares dotted versions part by part, numerically where both parts are numbers (2.9 is
    * older than 2.10); missing parts count as 0.
    */
   static int compareVersions(String a, String b)
   {
      String[] partsA = a.trim().split("\\."), partsB = b.trim().split("\\.");
      for (int i = 0; i < Math.max(partsA.length, partsB.length); i++)
      {
         String partA = i < partsA.length ? partsA[i] : "0";
         String partB = i < partsB.length ? partsB[i] : "0";
         int result = (partA.matches("\\d+") && partB.matches("\\d+"))
            ? new java.math.BigInteger(partA).compareTo(new java.math.BigInteger(partB))
            : partA.compareTo(partB);
         if (result != 0)
            return result;
      }
      return 0;
   }

   /**
    * Escapes text for an XML element; characters outside ASCII become character references.
    */
   private static String escape(String text)
   {
      StringBuilder escaped = new StringBuilder();
      for (char c : text.toCharArray())
      {
         if (c == '&') escaped.append("&amp;");
         else if (c == '<') escaped.append("&lt;");
         else if (c == '>') escaped.append("&gt;");
         else if (c > 126) escaped.append("&#").append((int) c).append(';');
         else escaped.append(c);
      }
      return escaped.toString();
   }

   private static void respond(HttpExchange exchange, String type, String text)
      throws IOException
   {
      byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody())
      {
         out.write(bytes);
      }
   }

   public static void main(String[] args) throws IOException
   {
      Properties settings = new Properties();
      for (String arg : args)
      {
         int equals = arg.indexOf('=');
         if (equals > 0)
            settings.setProperty(arg.substring(0, equals), arg.substring(equals + 1));
      }
      UpdateServer server = new UpdateServer(settings);
      System.out.println("Update/error-report stand-in listening on http://127.0.0.1:"
                         + server.getPort() + " (reports in " + server.reportsDir + ")");
   }
}
