/*
 * Offers a single-choice dialog over the player's currently mapped tracks. createForTrackSelector
 * stores the selector and listener and builds the rows; onCreateDialog turns them into labels and
 * checks the row that checkedIndex finds; a click passes that row to apply and dismisses. Rows
 * come only from renderers that have track groups and are video, audio or text, and only from
 * tracks the renderer reports as fully handled. The rows live in a list on the fragment, and its
 * order ties the dialog's click index to a row.
 */
package app.net.playlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the video, audio and text tracks the player can play, one "Auto" row per renderer
 * followed by its tracks, and applies the chosen row to the track selector: "Auto" clears the
 * renderer's override, a track sets a SelectionOverride for it.
 */
public class TrackSelectionDialog extends DialogFragment {

    /** One row of the list: a renderer and, unless it is the "Auto" row, one of its tracks. */
    public static final class Entry {
        public final int rendererIndex;
        /**
         * C.INDEX_UNSET marks the Auto row, which is how isAuto tells it apart; trackIndex is
         * unset for it too.
         */
        public final int groupIndex;
        public final int trackIndex;
        public final String label;

        Entry(int rendererIndex, int groupIndex, int trackIndex, String label) {
            this.rendererIndex = rendererIndex;
            this.groupIndex = groupIndex;
            this.trackIndex = trackIndex;
            this.label = label;
        }

        boolean isAuto() {
            return groupIndex == C.INDEX_UNSET;
        }
    }

    /**
     * Set only by createForTrackSelector; while it is null, buildEntries leaves the list empty and
     * onCreateDialog checks no row.
     */
    public DefaultTrackSelector trackSelector;
    public DialogInterface.OnDismissListener onDismissListener;
    /**
     * The dialog shows these in order, and the click's which is an index into this list.
     */
    public final List<Entry> entries = new ArrayList<>();

    public TrackSelectionDialog() {
        // Required empty public constructor
    }

    /**
     * Lets callers skip the dialog when no renderer would give a row; before any tracks are mapped
     * the answer is false.
     */
    public static boolean hasSelectableTracks(DefaultTrackSelector trackSelector) {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info == null) return false;
        for (int i = 0; i < info.getRendererCount(); i++) {
            if (isSupportedRenderer(info, i)) return true;
        }
        return false;
    }

    public static TrackSelectionDialog createForTrackSelector(
            DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        dialog.buildEntries();
        return dialog;
    }

    private static boolean isSupportedRenderer(MappingTrackSelector.MappedTrackInfo info, int rendererIndex) {
        // A renderer with no track groups gets no Auto row either.
        if (info.getTrackGroups(rendererIndex).length == 0) return false;
        int type = info.getRendererType(rendererIndex);
        return type == C.TRACK_TYPE_VIDEO || type == C.TRACK_TYPE_AUDIO || type == C.TRACK_TYPE_TEXT;
    }

    /**
     * Anything other than video or audio is labelled Text; isSupportedRenderer lets only text
     * through besides those two.
     */
    private static String typeName(int type) {
        switch (type) {
            case C.TRACK_TYPE_VIDEO:
                return "Video";
            case C.TRACK_TYPE_AUDIO:
                return "Audio";
            default:
                return "Text";
        }
    }

    /**
     * Joins the known parts with commas: label null, 1920x1080, language en, no channel count and
     * bitrate 4500000 give "1920x1080, en, 4500 kbps", the bitrate divided down by integer
     * division. With no known part the label is "Track".
     */
    private static String formatLabel(Format format) {
        StringBuilder sb = new StringBuilder();
        if (format.label != null) sb.append(format.label);
        if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
            append(sb, format.width + "x" + format.height);
        }
        // The undetermined-language code is left out rather than shown.
        if (format.language != null && !C.LANGUAGE_UNDETERMINED.equals(format.language)) {
            append(sb, format.language);
        }
        if (format.channelCount != Format.NO_VALUE) append(sb, format.channelCount + "ch");
        if (format.bitrate != Format.NO_VALUE) append(sb, (format.bitrate / 1000) + " kbps");
        return sb.length() == 0 ? "Track" : sb.toString();
    }

    private static void append(StringBuilder sb, String part) {
        // Puts the separator only between parts, never before the first.
        if (sb.length() > 0) sb.append(", ");
        sb.append(part);
    }

    void buildEntries() {
        // Clearing first keeps a rebuild from doubling the rows.
        entries.clear();
        if (trackSelector == null) return;
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info == null) return;
        for (int r = 0; r < info.getRendererCount(); r++) {
            if (!isSupportedRenderer(info, r)) continue;
            String type = typeName(info.getRendererType(r));
            // Each supported renderer's rows start with its Auto row, then its tracks: Video:
            // Auto, Video: 1920x1080, Audio: Auto, and so on.
            entries.add(new Entry(r, C.INDEX_UNSET, C.INDEX_UNSET, type + ": Auto"));
            TrackGroupArray groups = info.getTrackGroups(r);
            for (int g = 0; g < groups.length; g++) {
                TrackGroup group = groups.get(g);
                for (int t = 0; t < group.length; t++) {
                    // Tracks below FORMAT_HANDLED are left out, so a renderer can end up with only
                    // its Auto row.
                    if (info.getTrackSupport(r, g, t) != RendererCapabilities.FORMAT_HANDLED) continue;
                    entries.add(new Entry(r, g, t, type + ": " + formatLabel(group.getFormat(t))));
                }
            }
        }
    }

    /** The row that the selector's parameters currently select, or -1. */
    int checkedIndex() {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            // The mapped info is used here without a null check; the rows walked were built from
            // mapped info.
            TrackGroupArray groups = info.getTrackGroups(e.rendererIndex);
            DefaultTrackSelector.SelectionOverride override =
                    parameters.getSelectionOverride(e.rendererIndex, groups);
            // With no override for the renderer's current groups the Auto row matches; otherwise a
            // track row matches when the override is on its group and contains its track. The
            // first match is returned, so Auto, listed first, wins when there is no override.
            if (e.isAuto() ? override == null
                    : override != null && override.groupIndex == e.groupIndex && override.containsTrack(e.trackIndex)) {
                return i;
            }
        }
        return -1;
    }

    void apply(Entry entry) {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info == null) return;
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
        // Re-enables the renderer so a choice takes effect even if it had been disabled.
        builder.setRendererDisabled(entry.rendererIndex, false);
        if (entry.isAuto()) {
            // Drops the overrides for every group set of this renderer, letting the selector
            // choose on its own again.
            builder.clearSelectionOverrides(entry.rendererIndex);
        } else {
            // The override is keyed to the groups the renderer has now, so it applies only while
            // those same groups are mapped.
            builder.setSelectionOverride(entry.rendererIndex, info.getTrackGroups(entry.rendererIndex),
                    new DefaultTrackSelector.SelectionOverride(entry.groupIndex, entry.trackIndex));
        }
        // Passing the builder commits every change made above in one update.
        trackSelector.setParameters(builder);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilds when the list is empty, so tracks mapped after construction still appear; with
        // no selector it stays empty.
        if (entries.isEmpty()) buildEntries();
        String[] labels = new String[entries.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = entries.get(i).label;
        // -1 leaves no row checked.
        int checked = trackSelector == null || entries.isEmpty() ? -1 : checkedIndex();
        return new AlertDialog.Builder(requireContext())
                .setTitle("Tracks")
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    // which indexes entries directly because the labels were filled in the same
                    // order.
                    apply(entries.get(which));
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The fragment's own dismissal runs before the caller's listener is told.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
