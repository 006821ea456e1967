package app.tv.client.data;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import java.io.IOException;

/**
 * ExoPlayer's default load-error policy that also tells a listener about every load error. What
 * the default retries is retried without a limit, a second apart; what it doesn't stays unretried.
 */
public class LoadErrorHandler extends DefaultLoadErrorHandlingPolicy {
    public Listener listener;

    @Override
    public long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
        Listener current = listener;
        if (current != null) {
            LoadEventInfo loadInfo = loadErrorInfo.loadEventInfo;
            current.onLoadError(loadInfo.dataSpec, loadInfo, loadErrorInfo.exception, loadErrorInfo.errorCount);
        }
        return super.getRetryDelayMsFor(loadErrorInfo) == C.TIME_UNSET ? C.TIME_UNSET : 1000;
    }

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        return Integer.MAX_VALUE;
    }

    public interface Listener {
        void onLoadError(DataSpec dataSpec, LoadEventInfo loadInfo, IOException error, int errorCount);
    }
}
