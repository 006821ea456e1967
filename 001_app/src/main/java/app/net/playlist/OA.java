package app.net.playlist;

import android.content.Context;
import android.provider.Settings;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;

import okhttp3.OkHttpClient;

import java.util.HashMap;
import java.util.Set;

public class OA {
    static {
        System.loadLibrary("aosnative-lib");
    }

    public static native String getUrlNative(String data);

    public static native HashMap<String, String> getHeadersNative(String data);

    static public String ec(String data) {
        return ecNative(data);
    }

    static public String dc(String data) {
        return dcNative(data);
    }

    public static native String ecNative(String data);

    public static native String dcNative(String data);

    public static native String ht();

    public static native void init(Context ctx);

    public static native String gt(Context context);

    public static native OkHttpDataSourceFactory getFactory(
            String url,
            HashMap<String, String> headers,
            OkHttpClient okhttpClient);


    /**
     * Returns the device's Settings.Secure ANDROID_ID, read through the context's content
     * resolver.
     */
    static public String uid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static public String getUrl(String url) {
        if (null != url && !url.isEmpty()) {
            if(url.trim().startsWith("http://?")){
                url = dc(url.trim().replace("http://?",""));
            }
            return getUrlNative(url);
        }
        // Null or empty input returns an empty string without calling native code.
        return "";
    }

    static public HashMap<String,String> getHeaders(String url){
        final HashMap<String,String> headers = new HashMap<>();
        if (null != url && !url.isEmpty()) {
            if(url.trim().startsWith("http://?")){
                url = dc(url.trim().replace("http://?",""));
            }
            return getHeadersNative(url);
        }
        // Null or empty input yields a new, empty map.
        return headers;
    }

    static public HashMap<String,String> removeDrmHeader(HashMap<String,String> headers){
        final Set<String> keys = headers.keySet();
        final HashMap<String,String> map = new HashMap<>();
        for(String key : keys){
            // Keys are trimmed only for this test and stored as given; only keys beginning with
            // "drm-" are left out of the copy.
            if(!key.trim().startsWith("drm-")){
                map.put(key, headers.get(key));
            }
        }
        return map;
    }

    static public HashMap<String,String> getDrmInfo(String url){
        final HashMap<String,String> headers = getHeaders(url);
        final Set<String> keys = headers.keySet();
        final HashMap<String, String> map = new HashMap<>();
        for(String key : keys){
            // Matches "drm-" anywhere in the key and keeps the text after its first occurrence, so
            // "drm-license" becomes "license".
            if(key.contains("drm-")){
                String value = headers.get(key);
                String newKey = key.split("drm-")[1];
                map.put(newKey, value);
            }
        }
        return map;
    }

}
