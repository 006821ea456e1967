/*
 * Drives the activation screen. activateWithCode stores the code and runs an AuthFetchTask on the
 * RxJava io scheduler, then delivers the parsed ChannelList to handleResponse, or the failure to
 * handleError, on the main thread. handleResponse branches on the error and result fields. On
 * success it saves the activation code and EPG URLs to default shared preferences before passing
 * the response to the LoginView. A separate path, getData, posts an encoded Auth form field and
 * returns the body as a string. All Rx work shares one CompositeDisposable, which close clears.
 */
package app.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.bririfen.raldetec.MainApplication;
import com.raldetec.lib.connector.LibLoginHandler;
import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

import app.client.core.AppFlags;
import app.client.core.download.Downloader;
import app.client.core.model.data.response.ChannelList;
import app.client.core.login.presenter.errors.LoginErrors;
import app.client.core.http.RequestInterceptor;
import app.client.core.util.ContextInitializer;

import app.login.view.LoginView;
import app.login.view.Presenter;
import app.net.playlist.OA;

import okhttp3.OkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class LoginPresenter implements Presentable, Presenter {
    public final LoginView view;
    public final Activity activity;
    public final CompositeDisposable subscriptions;
    public boolean firstAttempt;
    /**
     * Last code given to activateWithCode; retry reuses it and handleResponse saves it, and it
     * stays null until the first activation.
     */
    public String activationCode;
    /**
     * Sent as the device id of each AuthFetchTask, read at the moment activateWithCode runs.
     */
    public String pendingDeviceId;
    /**
     * Most recent ChannelList passed to handleResponse, stored even when it carries an error.
     */
    public ChannelList response;
    public Downloader downloader;
    public final SharedPreferences preferences;

    /**
     * A failed lookup is caught and counted as offline, so the method returns true both with no
     * connected network and on any exception.
     */
    public final boolean isNetworkUnavailable() {
        try {
            ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return !(networkInfo != null && networkInfo.isConnected());
        } catch (Exception ignore) {}

        return true;
    }

    /**
     * errors is only checked for null and is not stored.
     */
    public LoginPresenter(LoginView view, Activity context, LoginErrors errors) {
        this.firstAttempt = true;
        this.subscriptions = new CompositeDisposable();

        Objects.requireNonNull(view, "View passed to presenter cannot be null");
        Objects.requireNonNull(context, "Context passed to presenter cannot be null");
        Objects.requireNonNull(errors, "errors object cannot be null");

        this.view = view;
        this.activity = context;
        // This is the same default store that lockLoad and unlockLoad edit, so the load_lock value
        // written there is read back in handleResponse.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * Repeats the last activation with an empty hint; before any activation, activationCode is
     * null and the call does nothing.
     */
    public void retry() {
        if(activationCode != null) {
            activateWithCode(activationCode, "");
            return;
        }
    }

    /**
     * Subscriptions are cleared before the view finishes, which disposes pending requests so their
     * callbacks do not reach a finished view.
     */
    public void close() {
        clearSubscriptions();
        view.finish();
    }

    /**
     * Runs the library login synchronously and parses the returned JSON into a ChannelList;
     * AuthFetchTask calls it on an io thread.
     */
    public ChannelList fetchAuthorization(Object clientBuilder, String userCode, String deviceId) {
        System.out.println("CALLING Server");
        String  encoded = "Y29tLmFvcy5hb3NvcHR2";
        String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
        // Blocks until the handler returns; if Gson then yields null, the Single from fromCallable
        // fails and handleError runs instead of handleResponse.
        String data = new LibLoginHandler().login(this.activity, userCode, decoded);
        System.out.println("Response from server");
        System.out.println(data);
        return new Gson().fromJson(data, ChannelList.class);
    }

    /**
     * The request runs in an AsyncTask, but get() waits for it, so the caller blocks until it
     * ends; an exception in the task or in the wait gives null.
     */
    public String getData(final Context context, final String loginCode){
        System.out.println("GET DATA CALL");
        String result = null;
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                try {
                    System.out.println("CALLING Server IN " + OA.ht());
                    URL url = new URL(OA.ht());
                    // LinkedHashMap keeps insertion order, so form fields appear in the body in
                    // the order they are put; here there is the single field Auth.
                    Map<String, Object> postDataParams = new LinkedHashMap<>();
                    postDataParams.put("Auth", auth(context, loginCode));

                    StringBuilder postData = new StringBuilder();
                    // Joins URL-encoded key=value pairs with '&', for example one entry yields
                    // Auth=<encoded value> with no separator.
                    for (Map.Entry<String, Object> param : postDataParams.entrySet()) {
                        if (postData.length() != 0) postData.append('&');
                        postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                        postData.append('=');
                        postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                    }

                    // Content-Length is taken from the same byte array that is written, so the
                    // header and the body agree.
                    byte[] postDataBytes = postData.toString().getBytes("UTF-8");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("User-Agent", "STREAMER");
                    conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
                    conn.setDoOutput(true);
                    conn.getOutputStream().write(postDataBytes);
                    InputStream stream = conn.getInputStream();
                    // Any status other than 200 returns a fixed text instead of JSON.
                    if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) return "return null data"; // Error
                    else{
                        // The whole UTF-8 body is passed through OA.dc, and that result is both
                        // parsed here and returned.
                        result = OA.dc(readFullyAsString(stream, "UTF-8"));
                        Gson gson = new Gson();
                        ChannelList response = gson.fromJson(result, ChannelList.class);
                        // If any package in the server's blockedPackages list is installed, the
                        // body is replaced by fixed JSON with result 2, the value handleResponse
                        // treats as invalid.
                        if(isPackageAvailable(activity, response)) return "{\"result\": 2,\"invalidMessage\": \"<h3>Harmful Application Detected.</h3>\",\"shouldExpire\": false,\"expDuration\": 0}";
                        return result;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("Not Ready and return empty!!");
                    return null;
                }
            }
            @Override
            protected void onPostExecute(String result) {
            }
        };
        try {
            result = task.execute().get();
        }
        catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Returns true at the first listed package that PackageManager resolves; a missing package
     * throws, the exception is swallowed and the loop goes on. A null response or a null list
     * gives false.
     */
    public static boolean isPackageAvailable(Context context, ChannelList response) {
        PackageManager manager = context.getPackageManager();

        if(response != null) {
            if(response.blockedPackages != null) {
                for(String pkg: response.blockedPackages) {
                    try {
                        manager.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                        return true;
                    } catch(Exception ignore) {}
                }
            }
        }

        return false;
    }


    public void activate(String code) {
        activateWithCode(code, "");
    }

    /**
     * Each call adds a new subscription, and earlier requests are not cancelled by it.
     */
    public final void activateWithCode(String code, String reason) {
        this.activationCode = code;

        // The code is also stored in MainApplication.cachedValue; when crash reporting is on, it
        // is read back through getCachedValue and passed to d.c.a.h_2.a.
        MainApplication.cachedValue = code;

        if(AppFlags.crashReportingEnabled)
            d.c.a.h_2.a(MainApplication.getCachedValue());

        view.showHint(reason);

        String deviceId = pendingDeviceId;

        // A fresh builder is made for each activation, with RequestInterceptor added and both
        // plain and SSL redirects followed.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new RequestInterceptor());
        clientBuilder.followRedirects(true);
        clientBuilder.followSslRedirects(true);

        // observeOn moves both callbacks to the main thread, where the view may be touched safely
        // from Android's point of view.
        subscriptions.add( Single
            .fromCallable(new AuthFetchTask(this, clientBuilder, code, deviceId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::handleResponse, this::handleError));
    }

    /**
     * Checks run in the order error field, result 2, result 0, success, and the first match
     * returns, so a set error field wins even when result is 2.
     */
    public final void handleResponse(ChannelList response) {
        this.response = response;

       if(response.error != null) {
            view.showToast(response.errorMessage != null ? response.errorMessage : "");
            return;
        }

        if(response.result == 2) {
            view.hideLoading();
            view.showCode(null, response.invalidMessage != null ? response.invalidMessage:  "");
            return;
        }

        if(response.result == 0) {
            view.hideLoading();
            view.showCode(null, response.inactiveMessage != null ? response.inactiveMessage : "");
            return;
        }

        // Without an activation code or preferences, the response is shown unsaved and with the
        // lock flag false.
        if(activationCode == null || preferences  == null) {
            view.showResult(response, false);
            return;
        }

        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString("activation_code", activationCode);
        prefsEditor.putBoolean("need_on_boarding", false);
        // apply commits in the background; the load_lock read below is unaffected because it is
        // not written here.
        prefsEditor.putString("epg_urls", response.getEpgUrls());
        prefsEditor.apply();

        // load_lock is set by lockLoad or unlockLoad and defaults to false when neither has run.
        view.showResult(response, preferences.getBoolean("load_lock", false));
    }

    /**
     * Sets load_lock in the context's default preferences; handleResponse passes it to showResult
     * on its next successful activation.
     */
    public void lockLoad(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("load_lock", true);
        editor.apply();
    }

    public void unlockLoad(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("load_lock", false);
        editor.apply();
    }

    /**
     * With no connected network it only shows loading. Otherwise it checks reachability on an io
     * thread: true shows a server message, false a local connection message, and a failed check
     * the short connection message.
     */
    public final void handleError(Throwable error) {
        if(isNetworkUnavailable()) {
            view.showLoading();
            return;
        }

        subscriptions.add( Single
            .fromCallable(() -> ContextInitializer.isInternetReachable(activity))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(isServerDown -> {
                if (isServerDown)
                    view.showError("Unable to connect to server.");
                else
                    view.showError("Please check your internet connection and click try again. ");
            }, (Throwable e) -> view.showError("Please check your internet connection. ")));
    }

    /**
     * Reads the stream to its end and decodes all bytes with the named charset; an unknown charset
     * name throws UnsupportedEncodingException, which is an IOException.
     */
    public String readFullyAsString(InputStream inputStream, String encoding) throws IOException {
        return readFully(inputStream).toString(encoding);
    }


    /**
     * Copies in 1024-byte chunks until read returns -1; the stream is left open and the caller
     * keeps ownership of it.
     */
    private ByteArrayOutputStream readFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        while ((length = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, length);
        }
        return baos;
    }

    public final void clearSubscriptions() {
        subscriptions.clear();
    }

    /**
     * Forwards downloader status text to the view's hint line; the progress callbacks do nothing.
     */
    public class ViewForwarder implements Downloader.ProgressListener {
        @Override
        public void onStatus(String  message) {
            LoginPresenter.this.view.showHint(message);
        }

        @Override
        public void onMaxProgress(int progress) {

        }

        @Override
        public void onProgress(int progress) {

        }
    }


    /**
     * Builds a one-line JSON object by concatenation from the ANDROID_ID, fixed version and
     * package strings, the escaped login code and a token from gt, then encodes it with ec. A null
     * code is written as the quoted text null.
     */
    public String auth(Context context, String loginCode){

        String uid = uid(context);
        String appVersion = "4.1.0";
        String packageName = "com.example.streamer";
        String tokenText = gt(context);
        // escape characters that would break out of the JSON string value
        String safeLoginCode = loginCode == null ? null : loginCode.replace("\\", "\\\\").replace("\"", "\\\"");
        String loginString = "{\"userID\":\""+uid+"\",\"appVersion\":\""+appVersion+"\",\"packageName\":\""+packageName+"\",\"loginCode\":\""+safeLoginCode+"\",\"token\":\""+tokenText+"\"}";

        return ec(loginString);
    }

    // reverse, Base64, reverse, Base64
    public String ec(String plainString){
        // Base64.DEFAULT adds line breaks and a trailing newline, so after the reverse that
        // newline leads the input to the second encoding pass.
        StringBuffer sb = new StringBuffer(plainString);
        String reverseString = sb.reverse()+"";
        String encodedBase64Data =  new String(Base64.encode(reverseString.getBytes(), Base64.DEFAULT));
        StringBuffer sb2 = new StringBuffer(encodedBase64Data);
        String reverseString2 =  sb2.reverse() +"";
        String encodedBase64Data2 =  new String(Base64.encode(reverseString2.getBytes(), Base64.DEFAULT));
        return encodedBase64Data2;
    }
    /**
     * Undoes ec in reverse order: decode, reverse, decode, reverse. Android's decoder skips the
     * inserted newlines, and malformed Base64 throws IllegalArgumentException.
     */
    public String dc(String encodedString) {
        String decodedBase64Data = new String(Base64.decode(encodedString.getBytes(), Base64.DEFAULT));
        StringBuffer sb = new StringBuffer(decodedBase64Data);
        String reverseString = sb.reverse() + "";

        String decodedBase64Data2 = new String(Base64.decode(reverseString.getBytes(), Base64.DEFAULT));

        StringBuffer sb2 = new StringBuffer(decodedBase64Data2);

        String decodedString = sb2.reverse() + "";
        return decodedString;
    }
    public String uid(Context context){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String gt(Context context){
        // nextInt gives 0 to 88888887; for example 100 becomes 95, since 100 % 19 is 5.
        int nextInt = new Random().nextInt(88888888);
        // round down to a multiple of 19
        int token = nextInt - (nextInt % 19);
        // The token text has the form millis_androidId_number before encoding, so the timestamp
        // makes each token differ even when the number repeats.
        return ec(System.currentTimeMillis()+"_"+uid(context)+"_"+token);
    }

}
