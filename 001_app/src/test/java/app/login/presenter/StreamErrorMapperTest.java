/*
 * Robolectric tests of the text that StreamErrorMapper gives for player errors; each checks the
 * second element of the pair that getErrorMessage returns. One test wraps an HTTP 404 source error
 * and the other a video decoder initialisation failure.
 */
package app.login.presenter;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StreamErrorMapperTest {
    @Test
    public void httpResponseCodeMessage() {
        StreamErrorMapper mapper = new StreamErrorMapper(RuntimeEnvironment.getApplication());
        HttpDataSource.InvalidResponseCodeException e = new HttpDataSource.InvalidResponseCodeException(
                404, "Not Found", Collections.emptyMap(), new DataSpec(Uri.parse("http://x/s.m3u8")), new byte[0]);
        // The status text appears lower-cased in the message, so "Not Found" becomes "not found".
        assertEquals("This stream is unavailable (http 404 not found)",
                mapper.getErrorMessage(ExoPlaybackException.createForSource(e)).second);
    }

    @Test
    public void decoderInitFailureMessage() {
        StreamErrorMapper mapper = new StreamErrorMapper(RuntimeEnvironment.getApplication());
        Format format = new Format.Builder().setSampleMimeType("video/avc").build();
        MediaCodecRenderer.DecoderInitializationException cause =
                new MediaCodecRenderer.DecoderInitializationException(format, null, false, -49999);
        ExoPlaybackException e = ExoPlaybackException.createForRenderer(cause, "video", 0, format, 4);
        assertEquals("This device does not provide a decoder for video/avc", mapper.getErrorMessage(e).second);
    }
}
