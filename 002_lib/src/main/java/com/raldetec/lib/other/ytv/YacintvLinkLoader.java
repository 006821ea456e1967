/*
 * Resolves a channel link to a playable stream URL. It strips the "?type=y-tv" marker, fetches the
 * link with no extra headers, and decodes the body with C.dec. It then passes the url of the first
 * entry in the JSON "data" array to ResponseLinkData along with a User-Agent header. Network
 * errors and decoding or parsing errors are reported through listener.failed.
 */
package com.raldetec.lib.other.ytv;

import android.content.Context;

import com.raldetec.lib.http.AostvOkHttpClient;
import com.raldetec.lib.infrustuctrue.ILibLinkCallback;
import com.raldetec.lib.utils.ResponseLinkData;

import dev.pankaj.ytvlib.utils.C;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class YacintvLinkLoader {

    public static void linkList(Context context, String channel_link, ILibLinkCallback listener){
        String URL = channel_link.replace("?type=y-tv","");
        AostvOkHttpClient.GetRequest(context,URL, new ArrayList<>(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.failed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String content = response.body().string();
                    String data=new C().dec(content,"16209963");
                    System.out.println("Y-tv data "+data);
                    JSONObject js=new JSONObject(data);
                    JSONArray ja=js.getJSONArray("data");
                    // Only the first element is used. An empty data array makes getJSONObject(0)
                    // throw JSONException, which the catch turns into listener.failed.
                    String streamUrl=ja.getJSONObject(0).getString("url");
                    HashMap<String,String> headers=new HashMap<>();
                    headers.put("User-Agent","User-Agent:Mozilla/5.0");
                    ResponseLinkData.response(context, streamUrl, headers,null,null, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.failed(e);
                }
            }
        });
    }
}
