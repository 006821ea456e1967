/*
 * Posts encryptData as the form field "data" to url through OHClient. When url starts with either
 * of two fixed prefixes, it first adds an "auth" header from OA.gt. The caller's headers map is
 * changed in place.
 */
package app.net.playlist;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ServerParser {
    public static void parse(
            Context context,
            String url,
            Map<String, String> headers,
            String encryptData,
            ICallback callback) {

        System.out.println(url);
        if (url.startsWith("https://stream-host.example") || url.startsWith("http://media-portal.example")) {
            headers.put("auth", OA.gt(context));
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", encryptData);
        OHClient.PostRequest(url, headers, params, callback);
    }
}
