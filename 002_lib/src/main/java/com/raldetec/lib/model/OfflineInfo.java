/*
 * Persists string values in the private "user_info" SharedPreferences and stores an AppInfo as
 * Gson JSON under "app_info". getAppInfo reads that JSON back and yields null when nothing was
 * saved, because a missing key reads as an empty string.
 */
package com.raldetec.lib.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.bririfen.raldetec.AppInfo;
import com.google.gson.Gson;

public class OfflineInfo {
    SharedPreferences sharedpreferences;
    Context context;
    public OfflineInfo(Context context) {
        if(context==null){System.out.println("Context is null....");}
        this.context=context;
        sharedpreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public void setValue(String key,String value) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored before setValue returns. clearAll
        // below uses apply, which returns before its write finishes.
        editor.commit();
    }
    public String getValue(String key){
        return sharedpreferences.getString(key,"");
    }

    public void saveAppInfo(AppInfo info){
        if(info==null){
            Toast.makeText(context, "info can't empty.", Toast.LENGTH_SHORT).show();
            return;
        }
        setValue("app_info", new Gson().toJson(info));
    }

    public AppInfo getAppInfo(){
        return new Gson().fromJson(getValue("app_info"), AppInfo.class);
    }



    public void clearAll() {
        sharedpreferences.edit().clear().apply();
    }

}
