/*
 * Downloads the app info JSON with OkHttp, stores it through OfflineInfo, then fetches each native
 * library it lists into a directory. One OkHttpClient without a proxy serves the info request and
 * every download. The outcome reaches the caller only through ILibCallBack, under request code
 * REQUEST_APP_INFO.
 */
package com.raldetec.lib.connector;

import android.content.Context;

import com.bririfen.raldetec.AppInfo;
import com.bririfen.raldetec.NativeLib;
import com.google.gson.Gson;
import com.raldetec.lib.infrustuctrue.ILibCallBack;
import com.raldetec.lib.model.KeyMap;
import com.raldetec.lib.model.OfflineInfo;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class AppInfoLibLoader {

    /**
     * Request code passed to receivedData, so a shared callback can tell this result apart.
     */
    public static final int REQUEST_APP_INFO = 1;

    /**
     * Fetches the app info (from the server in the "raldetec.server" setting when url is empty),
     * saves it, downloads the files its nl lists into dir, then calls back. Runs on the calling
     * thread and calls back on failure too.
     */
    public static void loadAppInfo(Context context, String url, ILibCallBack callback, String dir) {
        AppInfo info = null;
        boolean success = false;
        try {
            if (url == null || url.isEmpty()) {
                // With the property unset this yields just "/appinfo", which OkHttp rejects as a
                // URL, so the call ends in the catch block and reports failure.
                url = System.getProperty("raldetec.server", "") + "/appinfo";
            }
            OkHttpClient client = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build();
            Request request = new Request.Builder().url(url)
                    .addHeader("User-Agent", KeyMap.AppUserAgent).build();
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    // A non-2xx answer or a missing body leaves info null, which is reported as
                    // failure.
                    info = new Gson().fromJson(response.body().string(), AppInfo.class);
                }
            }
            if (info != null) {
                // The info is saved before any download starts, so it stays stored even when a
                // library fails.
                new OfflineInfo(context).saveAppInfo(info);
                success = true;
                if (info.nl != null) {
                    for (NativeLib nl : info.nl) {
                        // Null entries are skipped, and every other entry is still tried after one
                        // fails; a single failure makes the whole result false.
                        if (nl != null && !download(client, nl, dir)) {
                            success = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            if (callback != null) {
                // Runs on every path, exceptions included; info may be non-null while success is
                // false.
                callback.receivedData(REQUEST_APP_INFO, success, info);
            }
        }
    }

    private static boolean download(OkHttpClient client, NativeLib nl, String dir) {
        // An entry without a name or a URL counts as a failed download.
        if (nl.name == null || nl.name.isEmpty() || nl.url == null || nl.url.isEmpty()) return false;
        try {
            Request request = new Request.Builder().url(nl.url)
                    .addHeader("User-Agent", KeyMap.AppUserAgent).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) return false;
                // The file is named after nl.name inside dir and replaces any existing file of
                // that name.
                try (BufferedSink out = Okio.buffer(Okio.sink(new File(dir, nl.name)))) {
                    out.writeAll(response.body().source());
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
