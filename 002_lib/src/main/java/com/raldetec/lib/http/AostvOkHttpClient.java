/*
 * Sends asynchronous HTTP requests through OkHttp and hands each result to the caller's Callback,
 * building a fresh client for every call. Each method first tries a client that uses
 * TLSSocketFactory and, if that throws, falls back to a client with the listed connection specs.
 * It then adds the caller's headers, keeping the last value for each name, and adds an auth token
 * from Security for URLs containing "/aostv/" before it enqueues the call. GetRequest and both
 * PostRequest variants also add a default User-Agent. The two GET methods attach WebView cookies,
 * and GetRequestRedirect leaves redirects for the caller to handle.
 */
package com.raldetec.lib.http;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import com.raldetec.lib.model.Header;
import com.raldetec.lib.model.KeyMap;
import com.raldetec.lib.model.Security;

import java.io.IOException;
import java.net.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.tls.OkHostnameVerifier;

public class AostvOkHttpClient {
    /**
     * Builds a GET request that follows both HTTP and HTTPS redirects and enqueues it, so callback
     * runs on OkHttp's dispatcher thread, not the caller's. If both client builds throw, the
     * method returns without invoking callback.
     */
    public static void GetRequest(Context context, String url, List<Header> headers, Callback callback){

        OkHttpClient client=null;
        try{
            // If creating TLSSocketFactory or handing it to the builder throws, the catch below
            // builds the fallback client instead.
            client = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY)
                    .sslSocketFactory(new TLSSocketFactory())
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // Delegates to OkHttp's own verifier, so the certificate is still
                            // checked against the host name.
                            return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                        }
                    })
                    .build();
        }catch (Exception e){
            try {
                // The fallback keeps the platform socket factory and uses the listed connection
                // specs. If this build also throws, the method returns silently.
                client = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY)
                        .connectionSpecs( Arrays.asList(ConnectionSpec.MODERN_TLS,
                                ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT)).followRedirects(true)
                        .followSslRedirects(true)
                        .hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                            }
                        })
                        .build();
            }catch (Exception ee){ee.printStackTrace();return;}
        }

        try {
            Log.e("URL", url);
            Request.Builder rb = new Request.Builder()
                    .url(url);

            // later entries win: reverse, then keep the first occurrence of each key
            Collections.reverse(headers);
            // For example, [A=1, B=2, A=3] reversed is [A=3, B=2, A=1], so A=3 and B=2 are sent.
            // The reverse happens in place on the caller's list, which stays reversed afterwards.
            // Names are compared case-sensitively.
            HashSet<String> uniqueKeys = new HashSet<>();
            for (Header header : headers) {
                if (uniqueKeys.add(header.keyName)) {
                    System.out.println("Headers list Key=" + header.keyName + "----Value=" + header.value);
                    rb.addHeader(header.keyName, header.value);
                }
            }

            // Only the exact spelling "User-Agent" suppresses the default. A caller's "user-agent"
            // is sent alongside the default, because addHeader appends rather than replaces.
            if (!uniqueKeys.contains("User-Agent")) {
                rb.addHeader("User-Agent" , KeyMap.AppUserAgent);
            }
            // The check matches "/aostv/" anywhere in the string, including the query. The token
            // is added even when the caller already supplied an auth header.
            if(url.contains("/aostv/")) {
                Security security = new Security();
                rb.addHeader("auth", security.getToken(context));
            }

            // Both common spellings are checked so a caller's cookie is not duplicated. Otherwise
            // the WebView cookie store's cookies for this URL are used, and a null or empty result
            // adds nothing.
            if (!uniqueKeys.contains("Cookie") && !uniqueKeys.contains("cookie")) {
                String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
                if(cookie!=null && cookie.length()>0) {
                    rb.addHeader("Cookie", cookie);
                }
            }

            Request request = rb.build();
            System.out.println("headers list "+request.headers().names());
            client.newCall(request).enqueue(callback);

        } catch (Exception e) {
            e.printStackTrace();
            // Errors while building the request, such as a URL that Request.Builder.url rejects,
            // reach onFailure with a null Call, so callbacks must not dereference call.
            callback.onFailure(null, new IOException(e));
        }
    }


    /**
     * Posts a form-encoded body. The client here keeps OkHttp's default redirect and hostname
     * settings, and no WebView cookies are attached.
     */
    public static void PostRequest(Context context, String url, List<Header> headers,List<Header> formParams, Callback callback){
        OkHttpClient client=null;
        try{
            client = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY)
                    .sslSocketFactory(new TLSSocketFactory())
                    .build();
        }catch (Exception e){
            try {
                client = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY)
                        .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS,
                                ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
                        .build();
                e.printStackTrace();
            }catch (Exception ee){ee.printStackTrace();return;}
        }

        try {
            FormBody.Builder formBuilder = new FormBody.Builder();

            // Every form body starts with this fixed field. A caller parameter with the same name
            // is added as a second field rather than replacing it, because only the caller's keys
            // are deduplicated.
            formBuilder.add("test","19");
            // Form parameters get the same last-value-wins deduplication as headers, and the
            // caller's formParams list is likewise reversed in place.
            Collections.reverse(formParams);
            HashSet<String> uniqueFormKeys = new HashSet<>();
            for (Header header : formParams) {
                if (uniqueFormKeys.add(header.keyName)) {
                    formBuilder.add(header.keyName, header.value);
                }
            }

            FormBody formBody = formBuilder.build();

            Request.Builder rb = new Request.Builder()
                    .url(url);

            Collections.reverse(headers);
            HashSet<String> uniqueKeys = new HashSet<>();
            for (Header header : headers) {
                if (uniqueKeys.add(header.keyName)) {
                    rb.addHeader(header.keyName, header.value);
                }
            }

            if (!uniqueKeys.contains("User-Agent")) {
                rb.addHeader("User-Agent" , KeyMap.AppUserAgent);
            }
            if(url.contains("/aostv/")) {
                Security security = new Security();
                rb.addHeader("auth",security.getToken(context));
            }

            Request request = rb.post(formBody).build();

            client.newCall(request).enqueue(callback);

        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(null, new IOException(e));
        }
    }

    /**
     * Same flow as the form variant, but body is sent as-is as UTF-8 JSON. A null body makes
     * RequestBody.create throw, and the catch reports that through onFailure.
     */
    public static void PostRequest(Context context,String url, List<Header> headers, String body, Callback callback){
        OkHttpClient client=null;
        try{
            client = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY)
                    .sslSocketFactory(new TLSSocketFactory())
                    .build();
        }catch (Exception e){
            try {
                client = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY)
                        .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS,
                                ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
                        .build();
                e.printStackTrace();
            }catch (Exception ee){ee.printStackTrace();return;}
        }

        try {

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);

            Request.Builder rb = new Request.Builder()
                    .url(url);

            Collections.reverse(headers);
            HashSet<String> uniqueKeys = new HashSet<>();
            for (Header header : headers) {
                if (uniqueKeys.add(header.keyName)) {
                    rb.addHeader(header.keyName, header.value);
                }
            }

            if (!uniqueKeys.contains("User-Agent")) {
                rb.addHeader("User-Agent" , KeyMap.AppUserAgent);
            }
            if(url.contains("/aostv/")) {
                Security security = new Security();
                rb.addHeader("auth", security.getToken(context));
            }

            Request request = rb.post(requestBody).build();

            client.newCall(request).enqueue(callback);

        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(null, new IOException(e));
        }
    }



    /**
     * Works like GetRequest but with redirects disabled, so a 3xx response reaches callback with
     * its Location header for the caller to inspect. Only the caller's headers, the auth token and
     * cookies are sent; no default User-Agent is added.
     */
    public static void GetRequestRedirect(Context context,String url, List<Header> headers, String srcFrom,  Callback callback){
        OkHttpClient client=null;
        try{
            client = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY)
                    .sslSocketFactory(new TLSSocketFactory())
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                        }
                    })
                    .build();
        }catch (Exception e){
            try {
                client = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY)
                        .connectionSpecs( Arrays.asList(ConnectionSpec.MODERN_TLS,
                                ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT)).followRedirects(false)
                        .followSslRedirects(false)
                        .hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                            }
                        })
                        .build();
            }catch (Exception ee){ee.printStackTrace();return;}
        }

        try {
            Log.e("URL", url);
            Request.Builder rb = new Request.Builder()
                    .url(url);

            Collections.reverse(headers);
            HashSet<String> uniqueKeys = new HashSet<>();

            for (Header header : headers) {
                if (uniqueKeys.add(header.keyName)) {
                    System.out.println("Headers list Key=" + header.keyName + "----Value=" + header.value);
                    rb.addHeader(header.keyName, header.value);
                }
            }

            if (!uniqueKeys.contains("User-Agent")) {
            }
            if(url.contains("/aostv/")) {
                Security security = new Security();
                System.out.println("PATH_CALL GetRequestRedirect IS A AOS TV token");
                rb.addHeader("auth", security.getToken(context));
            }else{
                System.out.println("PATH_CALL GetRequestRedirect IS NOT AOS TV URL "+url);
            }

            if (!uniqueKeys.contains("Cookie") && !uniqueKeys.contains("cookie")) {
                String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
                if(cookie!=null && cookie.length()>0) {
                    rb.addHeader("Cookie", cookie);
                }
            }
            Request request = rb.build();
            System.out.println("PATH_CALL " + url+"  Headers--->> len " + request.headers().size() + " headers " + request.headers().names());

            client.newCall(request).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(null, new IOException(e));
        }
    }
}
