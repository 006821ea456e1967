/*
 * Stand-in for the native library "aosnative-lib" behind app.net.playlist.OA, which is not
 * shipped. A Robolectric shadow: robolectric.properties names it in "shadows" and OA's package
 * in "instrumentedPackages", so System.loadLibrary is skipped and these methods answer OA's
 * native ones. It decodes nothing hidden:
 *   ecNative/dcNative  the login protocol's reverse+Base64 encoding (LibLoginHandler.ec/dc)
 *   ht                 the login server: system property "raldetec.server" + "/login"
 *   gt                 LibLoginHandler.gt without its line breaks (it is sent as the "auth" header)
 *   getUrlNative       a plain link: the part before '|'
 *   getHeadersNative   the headers after '|' as key=value&key=value
 *   getFactory         VFactory.okdsf with the headers' User-Agent
 *   init               nothing to do
 */
package stubs.nativelib;

import android.content.Context;

import app.net.playlist.OA;

import com.bririfen.raldetec.VFactory;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.raldetec.lib.connector.LibLoginHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;

import okhttp3.OkHttpClient;

@Implements(OA.class)
public class ShadowOA {

    @Implementation
    public static String getUrlNative(String data) {
        if (data == null) return "";
        int bar = data.indexOf('|');
        return (bar >= 0 ? data.substring(0, bar) : data).trim();
    }

    @Implementation
    public static HashMap<String, String> getHeadersNative(String data) {
        HashMap<String, String> headers = new HashMap<>();
        if (data == null) return headers;
        int bar = data.indexOf('|');
        if (bar < 0) return headers;
        for (String pair : data.substring(bar + 1).trim().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                headers.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return headers;
    }

    @Implementation
    public static String ecNative(String data) {
        return new LibLoginHandler().ec(data);
    }

    @Implementation
    public static String dcNative(String data) {
        return new LibLoginHandler().dc(data);
    }

    @Implementation
    public static String ht() {
        return System.getProperty("raldetec.server", "") + "/login";
    }

    @Implementation
    public static void init(Context ctx) {
    }

    @Implementation
    public static String gt(Context context) {
        return new LibLoginHandler().gt(context).replaceAll("\\s", "");
    }

    @Implementation
    public static OkHttpDataSourceFactory getFactory(String url, HashMap<String, String> headers, OkHttpClient okhttpClient) {
        HashMap<String, String> h = headers != null ? headers : new HashMap<String, String>();
        String userAgent = h.get("User-Agent");
        return VFactory.okdsf(userAgent != null ? userAgent : "", h, okhttpClient);
    }
}
