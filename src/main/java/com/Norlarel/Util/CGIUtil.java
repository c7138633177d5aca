package com.Norlarel.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

/**
 * Calls CGI scripts on a web server.
 */
public class CGIUtil {

   private static final int CONNECT_TIMEOUT = 15000;
   private static final int READ_TIMEOUT = 30000;

   /**
    * Posts the parameters form-encoded (UTF-8) to the URL.
    *
    * @param url the address of the script
    * @param parameters CGIParameter objects, sent in order
    * @return the body of the reply
    * @throws IOException when the server cannot be reached or answers with an HTTP error
    */
   public static String executeCGI(String url, List parameters) throws IOException {

      StringBuffer body = new StringBuffer();
      for (int i = 0; i < parameters.size(); i++) {
         CGIParameter parameter = (CGIParameter) parameters.get(i);
         if (i > 0) {
            body.append('&');
         }
         body.append(URLEncoder.encode(parameter.getName(), "UTF-8")).append('=')
            .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
      }
      byte[] bodyBytes = body.toString().getBytes("UTF-8");

      URLConnection connection = new URL(url).openConnection();
      connection.setConnectTimeout(CONNECT_TIMEOUT);
      connection.setReadTimeout(READ_TIMEOUT);
      connection.setDoOutput(true);
      connection.setUseCaches(false);
      connection.setRequestProperty("Content-Type",
         "application/x-www-form-urlencoded; charset=UTF-8");

      OutputStream out = connection.getOutputStream();
      try {
         out.write(bodyBytes);
      } finally {
         out.close();
      }

      // An HTTP error status makes getInputStream throw an IOException.
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      InputStream in = connection.getInputStream();
      try {
         byte[] buffer = new byte[4096];
         int read;
         while ((read = in.read(buffer)) != -1) {
            reply.write(buffer, 0, read);
         }
      } finally {
         in.close();
      }
      return reply.toString("UTF-8");

   }

}
