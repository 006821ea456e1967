package com.bririfen.raldetec;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.bririfen.dloader.DexUtils;
import com.raldetec.lib.connector.InitApplication;
import com.raldetec.lib.model.OfflineInfo;

import d.c.a.h_2;

import app.client.core.AppFlags;
import app.client.core.model.data.response.ChannelList;

import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.JavaNetCookieJar;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainApplication extends MultiDexApplication {

    public static Context AppContext;
    public static String xoxName = "com.bririfen.raldetec";
    public static final CookieManager cookieManager = new CookieManager();
    public static JavaNetCookieJar cookieJar;
    public static String versionInfo = "";
    public static String cachedValue;
    public static ChannelList appConfig;
    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    }

    public static String getCachedValue() {
        return cachedValue != null ? cachedValue : "";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        RxJavaPlugins.setErrorHandler(throwable -> {});
        super.onCreate();


        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != cookieManager)
            CookieHandler.setDefault(cookieManager);

        if (cookieJar == null) {
            cookieJar = new JavaNetCookieJar(cookieManager);
        }



        if(AppFlags.debug)
        h_2.a(this);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        init(this);

        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());



        MainApplication.versionInfo = String.format(Locale.US, "%s %s (%d)",
                getString(R.string.app_name), "1.0.0", 2);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }




    public static String getString(byte[] sig) {
        try {
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < sig.length; i++) {
                if (i != 0) {
                    hexString.append(":");
                }
                String appendString = Integer.toHexString(0xFF & sig[i]);
                if (appendString.length() == 1) hexString.append("0");
                hexString.append(appendString);
            }
            return hexString.toString();
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
        return "";
    }

    public static String getData(Context context,String type) {
        String sig = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.bririfen.raldetec", PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;


            if (signatures.length > 0) {
                Signature signature = signatures[0];
                MessageDigest md = MessageDigest.getInstance(type);
                md.update(signature.toByteArray());
                sig = getString(md.digest());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sig;
    }

    public static void cd() {
        throw new NullPointerException("Mod Detection");
    }

    public static void init(Context context){

        OfflineInfo offline = new OfflineInfo(context);
        AppInfo appInfo = offline.getAppInfo();
        String level = KeyMap.lv;
        if(appInfo!=null){
            String minVersion = appInfo.lv;
            if(minVersion!=null && !minVersion.isEmpty()){
                if(level.compareTo(minVersion)<=0 && isInFilesDir(context, minVersion)) {
                    level=minVersion;
                }
            }
        }

        initNdk(context, level);
        check(context);
    }

    private static boolean isInFilesDir(Context context, String name) {
        try {
            File base = context.getFilesDir().getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static void initNdk(Context context, String name){
        File dexInternalStoragePath = new File(context.getFilesDir().getAbsolutePath() + "/" + name);
        if(!dexInternalStoragePath.exists() || dexInternalStoragePath.length() == 0){
            DexUtils.prepareDex(context, dexInternalStoragePath,KeyMap.lv);
        }
        List<File> listFiles = new ArrayList<>();
        listFiles.add(dexInternalStoragePath);
        try {
            DexUtils.loadDex(context,listFiles);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void check(Context context){
        AppContext = context;
        InitApplication.init(context);
    }

    public static String getXoxName() {
        return xoxName;
    }

    public static void setXoxName(String xoxName) {
        MainApplication.xoxName = xoxName;
    }

    public static Context getAppContext(){
        return AppContext;
    }
}
