/*
 * Performs a blocking login: it waits for AppInfoLibLoader to finish loading app info, then POSTs
 * an encoded auth payload to the address from OA.ht and returns the reply decoded by OA.dc. The
 * payload is JSON built from the user id, package name, login code and a fresh token, passed
 * through ec, which reverses the text, Base64-encodes it, reverses again and encodes once more; dc
 * undoes those steps in the opposite order. login blocks its caller until the background task
 * returns.
 */
package com.raldetec.lib.connector;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.raldetec.lib.infrustuctrue.ILibCallBack;
import app.net.playlist.OA;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class LibLoginHandler {
   /**
    * Set from the loader callback and polled by the background task; it is never reset, so a
    * second login on the same instance skips the wait.
    */
   boolean isDownloadComplete = false;
    /**
     * Returns the decoded reply, the literal "return null data" for a non-200 status, or null when
     * the request or the task fails.
     */
    public String login(final Context context, final String code,final String packageName) {
        String result;
        try {
            result = new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPostExecute(String s) {

                }

                @Override
                protected String doInBackground(Void... voids) {
                    // The callback sets the flag whatever isSuccess is, so a failed app info load
                    // still lets the login proceed.
                    AppInfoLibLoader.loadAppInfo(context, "", new ILibCallBack() {
                        @Override
                        public <T> void receivedData(int requestCode, boolean isSuccess, T object) {
                            System.out.println("Download Complete");
                            isDownloadComplete = true;
                        }


                    },context.getFilesDir().getAbsolutePath());

                    // Busy-wait until the app info download callback fires
                    while (!isDownloadComplete) {
                    }
                    System.out.println("Login Now..");
                    try {

                        URL url = new URL(OA.ht());

                        Map<String,Object> params = new LinkedHashMap<>();
                        params.put("Auth", auth(context,code,packageName));


                        StringBuilder postData = new StringBuilder();
                        // Keys and values are URL-encoded as UTF-8 and pairs joined with '&',
                        // giving a body of the form Auth=<encoded payload>.
                        for (Map.Entry<String,Object> param : params.entrySet()) {
                            if (postData.length() != 0) postData.append('&');
                            postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                            postData.append('=');
                            postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                        }
                        byte[] postDataBytes = postData.toString().getBytes("UTF-8");
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        conn.setRequestProperty("User-Agent","RALDETEC");
                        // The length counts UTF-8 bytes, not characters, to match what is written.
                        conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
                        conn.setDoOutput(true);
                        conn.getOutputStream().write(postDataBytes);

                        // HttpURLConnection throws here for error statuses, so those reach the
                        // catch and give null; the non-200 string only covers other non-error
                        // codes.
                        InputStream in = conn.getInputStream();



                        int responseCode = conn.getResponseCode();

                        if(responseCode == HttpURLConnection.HTTP_OK){
                            return OA.dc(readFullyAsString(in, "UTF-8"));
                        }
                        else{
                            return "return null data";
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        System.out.println("Not Ready and return empty!!");
                        return null;
                    }
                }
            }.execute().get();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public String readFullyAsString(InputStream inputStream, String encoding)
            throws IOException {
        return readFully(inputStream).toString(encoding);
    }

    /**
     * Reads to end of stream in 1024-byte chunks and decodes once at the end, so a multi-byte
     * character split across chunks stays intact.
     */
    private ByteArrayOutputStream readFully(InputStream inputStream)
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        while ((length = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, length);
        }
        return baos;
    }

    /**
     * Builds the JSON payload with a fixed appVersion and a token from gt, then encodes it with
     * ec.
     */
    public String auth(Context context, String loginCode, String packageName) {
        String data = "{\"userID\":\""+ OA.uid(context) +"\",\"appVersion\":\"4.1.0\",\"packageName\":\""+ packageName +"\",\"loginCode\":\""+loginCode+"\",\"token\":\""+ gt(context) +"\"}";
        return ec(data);
    }

    /**
     * Uses the platform default charset, and Base64.DEFAULT adds line breaks, e.g. "ab" reverses
     * to "ba", encodes to "YmE=" plus a newline, then reverses to a newline followed by "=EmY"
     * before the second encoding.
     */
    public String ec(String data){

        //DATA : plain text

        //1. Reverse
        String cRev = new StringBuffer(data).reverse().toString();


        //2. Base64 encode
        String base64Encoded = new String(Base64.encode(cRev.getBytes(), Base64.DEFAULT));

        //3. Reverse
        String base64EncodedRev = new StringBuffer(base64Encoded).reverse().toString();

        //4. Base64 encode
        String base64EncodedBase64Encoded = new String(Base64.encode(base64EncodedRev.getBytes(), Base64.DEFAULT));

        return base64EncodedBase64Encoded;
    }

    /**
     * Continuing the "ab" example: the first decode yields a newline followed by "=EmY", reversing
     * gives "YmE=" plus a newline, decoding ignores the line break and gives "ba", and the last
     * reverse restores "ab".
     */
    public String dc(String data){

       //1. Base64 decode
        byte [] base64DecodedBase64Decoded_ = Base64.decode(data.getBytes(), Base64.DEFAULT);
        String cipherEncrypt = new String (base64DecodedBase64Decoded_);


        //2. Reverse
        cipherEncrypt = new StringBuffer(cipherEncrypt).reverse().toString();

        //3. Base64 decode
        byte [] base64Decoded = Base64.decode(cipherEncrypt.getBytes(), Base64.DEFAULT);
        String plainText = new String(base64Decoded);


        //4. Reverse
        plainText = new StringBuffer(plainText).reverse().toString();

        return plainText;
    }

    /**
     * Draws a random number below 88888888 and rounds it down to a multiple of 19, e.g. 1000 -
     * 1000 % 19 = 1000 - 12 = 988, then joins current millis, user id and that number with
     * underscores and encodes the result with ec.
     */
    public String gt(Context context) {
        SecureRandom r = new SecureRandom();
        int token = r.nextInt(88888888);
        token = token - (token%19);
        long time = System.currentTimeMillis();

        return ec(time +"_"+ OA.uid(context) +"_"+token);
    }

}
