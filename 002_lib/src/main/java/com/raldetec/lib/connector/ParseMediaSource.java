/*
 * Maps a URI to the ExoPlayer content type used for choosing a media source.
 */
package com.raldetec.lib.connector;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

public class ParseMediaSource {

    public static final int TYPE_NONE = 4;

    /** C.TYPE_DASH, C.TYPE_SS, C.TYPE_HLS or C.TYPE_OTHER for the uri; TYPE_NONE without a uri or factory. */
    public static int getMediaSourceByType(Context context, Uri uri, DataSource.Factory dataSourceFactory) {
        if (uri == null || dataSourceFactory == null) {
            return TYPE_NONE;
        }
        // Inference works from the URI itself, for example a .m3u8 or .mpd extension; DASH,
        // SmoothStreaming and HLS pass through, and any other inferred type becomes TYPE_OTHER.
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
            case C.TYPE_SS:
            case C.TYPE_HLS:
                return type;
            default:
                return C.TYPE_OTHER;
        }
    }
}
