/*
 * Sends JSON bodies by HTTP POST and returns the response body as one string. The JsonArray and
 * JsonObject overloads turn their argument into text and hand it to the String version, which adds
 * an authorization header. Post follows the same steps without that header. Both print the URL and
 * the body, send the body with a fixed length, and read the reply line by line. On an IOException
 * they raise an Exception whose message depends on the status code: 400, 403 and 503 each have
 * their own message, and everything else becomes "request failed".
 */
package FenraVan;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpPost {
    public static String PostWithAuthHeader(final String url, final JsonArray node, final String auth) throws Exception {
        return PostWithAuthHeader(url, node.toString(), auth);
    }

    public static String PostWithAuthHeader(final String url, final JsonObject node, final String auth) throws Exception {
        return PostWithAuthHeader(url, node.toString(), auth);
    }

    public static String PostWithAuthHeader(final String url, final String node, final String auth) throws Exception {
        HttpURLConnection connection = null;

        try {
            System.out.println("URL: " + url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("authorization", auth);

            // The length is counted in UTF-8 bytes rather than characters, because fixed-length
            // streaming needs the exact byte count. For example, "ä" is one character but two
            // bytes.
            byte[] out = node.toString().getBytes(StandardCharsets.UTF_8);
            int length = out.length;

            // The full request body is written to standard output along with the URL.
            System.out.println(node);

            // Fixed-length mode and the headers have to be set before connect() and before the
            // output stream is opened; HttpURLConnection rejects them afterwards.
            connection.setFixedLengthStreamingMode(length);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.connect();
            try (OutputStream os = connection.getOutputStream()) {
                os.write(out);
            }

            // For HTTP status 400 or above, getInputStream throws an IOException, which sends
            // control to the status-code mapping below.
            InputStream stream = connection.getInputStream();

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
        } catch (IOException e) {
            if (connection != null) {
                // If no response was received at all, getResponseCode can throw its own
                // IOException, which then leaves the method in place of the mapped messages.
                final int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw new Exception("Invalid user");
                } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    throw new Exception("User is locked");
                } else if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                    throw new Exception("Internal communication error");
                }
            }

            // Any status code not listed above, or a connection that was never created, ends with
            // this generic message.
            throw new Exception("request failed");
        } finally {
            // This disconnect also runs after a normal return, following the disconnect already
            // called on that path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String Post(final String url, final JsonObject node) throws Exception {
        HttpURLConnection connection = null;

        try {
            System.out.println("URL: " + url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            // Like the authorized variant, this uses the UTF-8 byte length as the fixed streaming
            // length.
            byte[] out = node.toString().getBytes(StandardCharsets.UTF_8);
            int length = out.length;

            System.out.println(node.toString());

            connection.setFixedLengthStreamingMode(length);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.connect();
            try (OutputStream os = connection.getOutputStream()) {
                os.write(out);
            }

            InputStream stream = connection.getInputStream();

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
        } catch (IOException e) {
            if (connection != null) {
                final int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw new Exception("Invalid user");
                } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    throw new Exception("User is locked");
                } else if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                    throw new Exception("Internal communication error");
                }
            }

            throw new Exception("request failed");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
