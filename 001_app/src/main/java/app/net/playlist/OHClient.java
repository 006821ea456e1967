/*
 * Sends GET and POST requests on AsyncTask background threads using HttpURLConnection, with no
 * proxy and 10-second connect and read timeouts. The response body is handed to an ICallback on
 * the main thread. Both methods apply the caller's headers with keys and values trimmed, and read
 * the whole body as UTF-8 through readFullyAsString and readFully. Both return an empty string
 * when the status is not 200 or an exception is thrown.
 */
package app.net.playlist;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class OHClient {
    public static void GetRequest(String address, Map<String, String> headers, final ICallback callback)
    { new  AsyncTask<Void, Void, String>(){
        @Override
        protected String doInBackground(Void... voids) {
        try {
            URL url = new URL(address);
            // Proxy.NO_PROXY opens a direct connection, ignoring any system proxy.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("GET");
            for (String header:headers.keySet()) {
                String value = headers.get(header);
                conn.setRequestProperty(header.trim(), value.trim());
            }
            // getInputStream throws for error statuses such as 404, so those land in the catch
            // block and produce an empty body.
            InputStream inputStream = conn.getInputStream();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String readString = readFullyAsString(inputStream, "UTF-8");
                inputStream.close();

                return readString;
            } else if (conn.getResponseCode() > 300 && conn.getResponseCode()<399) {
                GetRequest(conn.getHeaderField("Location"), headers, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // doInBackground never returns null, so this check drops every empty result: failures
            // and the redirect hand-off never reach the callback. A non-empty body is delivered
            // with errorCode 1 and isError true.
            if(result!=null) {
                if(result.length()==0) return;
            }
            callback.receivedData(1, true, result);
        }
    }.execute();

    }
    /**
     * Works like GetRequest, but sends postParams as a form-encoded body and has no manual
     * redirect branch.
     */
    public static void PostRequest(String address, Map<String, String> headers, Map<String, String> postParams, final ICallback callback){

    new  AsyncTask<Void, Void, String>(){
        @Override
        protected String doInBackground(Void... voids) {
        try {
            URL url = new URL(address);
            StringBuilder postData = new StringBuilder();
            // Each key and value is URL-encoded as UTF-8, and pairs are joined with '&'. For
            // example, {data: "a b"} becomes "data=a+b", and a null value is sent as the text
            // "null".
            for (Map.Entry<String, String> param : postParams.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("POST");

            // Set before the caller's headers, so a caller header with the same key replaces this
            // Content-Type.
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            for (String header:headers.keySet()) {
                String value = headers.get(header);
                conn.setRequestProperty(header.trim(), value.trim());
            }
            // setDoOutput must come before getOutputStream; the body is written before
            // getInputStream reads the response.
            conn.setDoOutput(true);
            conn.getOutputStream().write(postDataBytes);


            InputStream inputStream = conn.getInputStream();
            // Any status other than 200 falls through to the empty-string result.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                System.out.println("Ready data now!!");
                String readString = readFullyAsString(inputStream, "UTF-8");
                inputStream.close();
                return readString;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Called for every result, empty ones included, always with errorCode 1 and isError
            // true.
            callback.receivedData(1, true, result);
        }
    }.execute();

    }
    private static String readFullyAsString(InputStream inputStream, String encoding)
            throws IOException {
        // The bytes are decoded only after the whole body is collected, so multi-byte UTF-8
        // characters split across 1024-byte chunks still decode correctly.
        return readFully(inputStream).toString(encoding);
    }

    private static ByteArrayOutputStream readFully(InputStream inputStream)
            throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        // Copies chunks until read returns -1 at end of stream; closing the stream is left to the
        // caller.
        while ((length = inputStream.read(buffer)) != -1) {
            output.write(buffer, 0, length);
        }
        return output;
    }
}
