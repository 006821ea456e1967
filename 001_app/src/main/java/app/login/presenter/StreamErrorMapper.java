/*
 * Turns an ExoPlayer playback failure into a message for the player's error display. Renderer
 * failures from decoder initialization map to string resources, depending on whether decoder
 * querying failed, a secure decoder was needed, no decoder existed, or a found codec failed to
 * start. Source failures go through describeError, which maps HTTP and loader exception types to
 * fixed English text. Anything left without a message falls back to the generic error resource,
 * and the returned pair always has 0 as its first element.
 */
package app.login.presenter;

import android.content.Context;
import android.util.Pair;

import com.bririfen.raldetec.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.util.ErrorMessageProvider;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Locale;

public class StreamErrorMapper implements ErrorMessageProvider<ExoPlaybackException> {
    public Context context;

    public StreamErrorMapper(Context context) {
        this.context = context;
    }

    /**
     * Types that are not listed, and a null argument, give null, because instanceof is false for
     * null; getErrorMessage then uses the generic message.
     */
    public String describeError(IOException e) {
        String error = null;
        if (e instanceof HttpDataSource.HttpDataSourceException) {
            if (e instanceof HttpDataSource.InvalidResponseCodeException) {
                HttpDataSource.InvalidResponseCodeException responseCodeException = (HttpDataSource.InvalidResponseCodeException) e;

                // For example, a 404 with message Not Found reads: This stream is unavailable
                // (http 404 not found); a null message prints Unknown.
                error = String.format(Locale.US, "This stream is unavailable (http %d %s)",
                    responseCodeException.responseCode,
                    (responseCodeException.responseMessage != null
                        ? responseCodeException.responseMessage.toLowerCase()
                        : "Unknown"));

            } else if (e instanceof HttpDataSource.InvalidContentTypeException)
                error = "This stream doesn't have a valid content type";
            else if (e.getCause() instanceof SocketTimeoutException)
                error = "Connection timed out";
            else error = "Unable to connect to stream";
        }

        if (e instanceof UnrecognizedInputFormatException)
            error = "Unrecognized input format";
        else if (e instanceof FileDataSource.FileDataSourceException)
            error = "Invalid stream source";
        else if (e instanceof Loader.UnexpectedLoaderException)
            error = "Error loading stream";

        return error;
    }

    @Override
    public Pair<Integer, String> getErrorMessage(final ExoPlaybackException e)
    {
        String message = null;

        // The type is checked before getRendererException or getSourceException is called, because
        // ExoPlayer throws IllegalStateException when the type does not match.
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                    (MediaCodecRenderer.DecoderInitializationException) cause;

                // A null codecInfo means no decoder was instantiated, so the message names the
                // mime type; otherwise it names the codec that failed.
                if (decoderInitializationException.codecInfo == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException)
                        message = context.getString(R.string.error_querying_decoders);
                    else if (decoderInitializationException.secureDecoderRequired)
                        message = context.getString(
                            R.string.error_no_secure_decoder,
                            decoderInitializationException.mimeType
                        );
                    else
                        message = context.getString(
                            R.string.error_no_decoder,
                            decoderInitializationException.mimeType
                        );
                } else
                    message = context.getString(
                        R.string.error_instantiating_decoder,
                        decoderInitializationException.codecInfo.name
                    );
            }
        }

        if (e.type == ExoPlaybackException.TYPE_SOURCE) {
            IOException sourceException = e.getSourceException();
            message = describeError(sourceException);
        }

        if (message == null)
            message = context.getString(R.string.error_generic);

        return Pair.create(0, message);
    }
}
