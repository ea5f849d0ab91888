/*
 * Sends plain HTTP GET requests and returns the response body as a single string. GetDxs turns a
 * list of entry ids into a query string and then calls Get. GetWithAuthHeader and Get share the
 * same flow: open a connection with a 5 s connect and 7.5 s read timeout, read the body only on
 * HTTP 200, and join its lines. Non-200 responses yield an empty string, and so does any
 * exception.
 */
package FenraVan;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class HttpGet {
    /**
     * Each id becomes a repeated parameter, so [1, 2] gives url?dxsEntries=1&dxsEntries=2. A null
     * or empty list sends the URL unchanged.
     */
    public static String GetDxs(final String url, final ArrayList<Integer> entries) {
        String qry = url;

        if (entries != null && entries.size() > 0) {
            StringBuilder sb = new StringBuilder();

            for (final Integer s : entries) {
                if (sb.length() > 0) {
                    sb.append("&");
                }

                sb.append("dxsEntries=" + s.toString());
            }

            if (sb.length() > 0) {
                qry = qry + "?" + sb.toString();
            }
        }

        return Get(qry);
    }

    public static String GetWithAuthHeader(final String url, final String auth) {
        HttpURLConnection connection = null;
        try {
            System.out.println("URL: " + url + " with session auth header");

            URL requestUrl = new URL(url);
            connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(7500);
            // The auth string goes into the authorization header exactly as given; it is not
            // printed to the log above.
            connection.setRequestProperty("authorization", auth);
            InputStream stream = null;

            // On any status other than 200 the stream stays null, so the method returns an empty
            // string rather than an error body.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = connection.getInputStream();
            }

            StringBuilder response = new StringBuilder();
            if (stream != null) {
                // read from the urlconnection via the bufferedreader
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line;
                // readLine drops line terminators, so a body with several lines comes back joined
                // with no separators.
                while ((line = bufferedReader.readLine()) != null) {
                    response.append(line);
                }
                bufferedReader.close();
                stream.close();
            }

            connection.disconnect();

            return response.toString();
        } catch (Exception ex) {
            if (connection != null) {
                connection.disconnect();
            }
            return "";
        }
    }

    public static String Get(final String url) {
        HttpURLConnection connection = null;
        try {
            System.out.println("URL: " + url);

            URL requestUrl = new URL(url);
            connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(7500);

            InputStream stream = null;

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = connection.getInputStream();
            }

            StringBuilder response = new StringBuilder();
            if (stream != null) {
                // read from the urlconnection via the bufferedreader
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    response.append(line);
                }
                bufferedReader.close();
                stream.close();
            }

            connection.disconnect();

            return response.toString();
        } catch (Exception ex) {
            if (connection != null) {
                connection.disconnect();
            }
            return "";
        }
    }
}
