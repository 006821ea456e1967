/*
 * Turns a playlist entry into a playable stream and reports it through ILibLinkCallback.
 * linkBroker decodes the entry with OA and, only when the app runs under one package name, routes
 * certain link shapes to dedicated loaders; everything else goes to LinkHandler with headers and
 * DRM info read from the same entry. LinkHandler either builds a DRM-enabled player or, for plain
 * links, may first fetch a token response and rewrite the URL, and then hands off to
 * ResponseLinkData.response. getDrmRenderFactory publishes the session manager it builds in the
 * static drmSessionManager, which linkBroker resets to null at the start of every call.
 */
package com.raldetec.lib.connector;

import android.content.Context;

import com.raldetec.lib.http.AostvOkHttpClient;
import com.raldetec.lib.infrustuctrue.ILIBPlayerCallback;
import com.raldetec.lib.infrustuctrue.ILibLinkCallback;
import com.raldetec.lib.model.Header;
import com.raldetec.lib.other.bingee.Utility;
import com.raldetec.lib.other.star7live.S7Handler;
import com.raldetec.lib.other.tvmob.TvMobLinkLoader;
import com.raldetec.lib.other.ytv.YacintvLinkLoader;
import com.bririfen.raldetec.DrmInfo;
import app.net.playlist.OA;
import com.raldetec.lib.utils.PageLinkExtractor;
import com.raldetec.lib.utils.ResponseLinkData;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LibLinkBroker {
    /**
     * Static, so it is shared by every broker instance; it holds the session manager built for the
     * latest DRM link, or null once a new linkBroker call starts.
     */
    public static DrmSessionManager drmSessionManager;


    public void linkBroker(final Context context, String url, final ILibLinkCallback callback) {
        drmSessionManager = null;
        // Under any other package name none of the dedicated loaders run and every link falls
        // through to LinkHandler.
        boolean isProduction = context.getPackageName().equals("com.bririfen.raldetec");

        // The decoded link drives the branch checks and the loaders, while the raw url is still
        // used below to read headers and DRM info.
        final String link = OA.getUrl(url);


        // Branches are tested in order and the first match wins, so a link matching several
        // patterns goes to the earliest one.
        if (isProduction && link.contains("https://t.c?p=")) {
            {
                new S7Handler().loadLink(context, link, callback);
            }
        } else if (isProduction && link.contains("https://tap.c?p=")) {
            {
                TvMobLinkLoader.getStream(context, link, callback);
            }
        } else if (isProduction && link.contains("?type=y-tv")) {
            {
                YacintvLinkLoader.linkList(context, link, callback);
            }
        } else if (isProduction && link.contains("bingebd")) {
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            // The same selector goes to loadDrm and to the callback, so the caller receives the
            // selector that drives the returned player, together with an empty header map.
            final DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            new Utility().loadDrm(context, link, trackSelector, new ILIBPlayerCallback() {
                @Override
                public void receivedPlayer(SimpleExoPlayer player) {
                    callback.receivedData(link, new HashMap<String, String>(), trackSelector, player);
                }

                @Override
                public void failed(Exception error) {
                    callback.failed(error);
                }
            });
        } else {
            HashMap<String, String> headers = OA.getHeaders(url);
            HashMap<String, String> drm = OA.getDrmInfo(url);

            LinkHandler(context, link, headers, drm, callback);
        }

    }

    /**
     * A non-empty drm map marks a protected stream: DRM entries are stripped from headers in
     * place, which changes the caller's map, and a player is built here. Otherwise the link is
     * passed on as is, or first resolved through a token request when headers carry tokenUrl.
     */
    public void LinkHandler(Context context, String link, HashMap<String, String> headers, HashMap<String, String> drm, final ILibLinkCallback callback) {

        if (drm.size() > 0) {
            HashMap<String, String> tempHeader = OA.removeDrmHeader(headers);
            // clear and putAll keep the same map object, so later uses of headers, including the
            // key request parameters, see the stripped set.
            headers.clear();
            headers.putAll(tempHeader);

            // A missing type defaults to 0; a non-numeric type throws NumberFormatException out of
            // this method.
            int type = Integer.parseInt(drm.get("type") != null ? drm.get("type") : "0");
            String licUrl = drm.get("url");

            // Without a license URL the method returns silently and the callback is never invoked.
            if (licUrl == null) return;

            // User agent precedence is the drm map, then the request headers, then an empty
            // string.
            String userAgent = drm.get("User-Agent");


            if (userAgent != null) {

            } else if (headers.get("User-Agent") != null) {
                userAgent = headers.get("User-Agent");
            } else {
                userAgent = "";
            }
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();


            DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            // The renderers factory is built first, which also stores the session manager in
            // drmSessionManager before the player exists.
            SimpleExoPlayer player = new SimpleExoPlayer.Builder(context, getDrmRenderFactory(context, type, licUrl, userAgent, headers)).setTrackSelector(trackSelector).build();

            ResponseLinkData.response(context, link, headers, trackSelector, player, callback);
        } else {

            // Links on these paths get an auth header from OA.gt before any request is made.
            if (link.contains("/aostv/") || link.contains("/raldetec/")) {
                headers.put("auth", OA.gt(context));

            }
            if (headers.get("tokenUrl") != null) {
                // remove takes tokenUrl out of the headers so it is not sent with the request; its
                // value then selects how the fetched body becomes the final URL.
                final String tokenUrl = headers.remove("tokenUrl");

                AostvOkHttpClient.GetRequest(context, link, Header.getHeaders(headers), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.failed(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String body = response.body().string();
                            // For /4 the body is a page and the stream URL is extracted from it,
                            // keeping the current headers.
                            if (tokenUrl.equalsIgnoreCase("/4")) {
                                String url = PageLinkExtractor.ExtractURL(body);
                                ResponseLinkData.response(context, url, headers, null, null, callback);

                            } else if (tokenUrl.equalsIgnoreCase("/4_4")) {
                                // For /4_4 the extracted value is itself an encoded entry, so OA
                                // decodes both URL and headers from it and those headers replace
                                // the current ones.
                                String encUrl = PageLinkExtractor.ExtractURL(body);
                                String url = OA.getUrl(encUrl);
                                HashMap<String, String> headers = OA.getHeaders(encUrl);
                                ResponseLinkData.response(context, url, headers, null, null, callback);

                            } else if (tokenUrl.equalsIgnoreCase("/tokenMarge")) {

                                String url = headers.get("Referer") + body;
                                ResponseLinkData.response(context, url, headers, null, null, callback);
                            } else {
                                // Any other tokenUrl is treated as an endpoint: the body is POSTed
                                // as the form field data, and the reply is decoded by OA into the
                                // final URL and headers.
                                ArrayList<Header> parameter = new ArrayList<>();
                                parameter.add(new Header("data", body));
                                if (tokenUrl.contains("/aostv/") || tokenUrl.contains("/raldetec/")) {
                                    headers.put("auth", OA.gt(context));
                                }
                                AostvOkHttpClient.PostRequest(context, tokenUrl, Header.getHeaders(headers), parameter, new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        callback.failed(e);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        try {
                                            String body1 = response.body().string();
                                            String url = OA.getUrl(body1);
                                            HashMap<String, String> headers = OA.getHeaders(body1);

                                            // The headers decoded from the reply replace the ones
                                            // used for the token requests.
                                            ResponseLinkData.response(context, url, headers, null, null, callback);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            callback.failed(e);
                                        }
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Body read failures at either stage are reported through
                            // callback.failed, just as network failures are in onFailure.
                            callback.failed(e);
                        }

                    }
                });
            } else {
                ResponseLinkData.response(context, link, headers, null, null, callback);
            }

        }
    }

    /**
     * Builds a session manager for the scheme chosen by DrmInfo.getUuid(drmType), fetching
     * licenses from licUrl with the given user agent and sending headers as key request
     * parameters, and stores it in drmSessionManager; if building throws, the field ends up null.
     * The returned DefaultRenderersFactory is created from the context alone and does not take the
     * session manager.
     */
    public RenderersFactory getDrmRenderFactory(Context context, int drmType, String licUrl, String userAgent, HashMap<String, String> headers) {
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licUrl, new DefaultHttpDataSourceFactory(userAgent));

        DefaultDrmSessionManager defaultDrmSessionManager = null;
        try {
            defaultDrmSessionManager = new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(DrmInfo.getUuid(drmType), FrameworkMediaDrm.DEFAULT_PROVIDER).setKeyRequestParameters(headers).build(drmCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
        drmSessionManager = defaultDrmSessionManager;
        return new DefaultRenderersFactory(context);
    }
}
