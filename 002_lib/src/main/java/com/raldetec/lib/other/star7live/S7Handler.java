package com.raldetec.lib.other.star7live;

import android.content.Context;

import com.raldetec.lib.infrustuctrue.ILibLinkCallback;
import com.raldetec.lib.other.tvmob.TvMobLinkLoader;

public class S7Handler {

    /** The provider's page holds the stream link, as for TvMobLinkLoader. */
    public void loadLink(Context context, String link, ILibLinkCallback listener) {
        TvMobLinkLoader.getStream(context, link, listener);
    }
}
