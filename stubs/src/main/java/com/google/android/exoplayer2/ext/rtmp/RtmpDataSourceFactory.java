/*
 * Stand-in for ExoPlayer's extension-rtmp RtmpDataSourceFactory, which is not served for
 * ExoPlayer 2.14.2 (it needs the native librtmp). Same name and constructor; its data source
 * cannot be opened (DummyDataSource), so an rtmp:// channel ends in a playback error.
 */
package com.google.android.exoplayer2.ext.rtmp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DummyDataSource;

public final class RtmpDataSourceFactory implements DataSource.Factory {

    public RtmpDataSourceFactory() {
    }

    @Override
    public DataSource createDataSource() {
        return DummyDataSource.INSTANCE;
    }
}
