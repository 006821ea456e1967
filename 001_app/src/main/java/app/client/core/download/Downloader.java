/*
 * Turns playlist addresses into stored channel rows. download walks the entries in order, reports
 * progress and sums the counts. downloadEntry fetches one M3U over HTTP and feeds its lines
 * through a BatchBuffer that hands channels to the DAO 500 at a time. parseInfo builds a pending
 * channel from each #EXTINF line, and that channel is stored only once a non-comment address line
 * follows it. An #EXTVLCOPT user-agent line after the #EXTINF overrides any user-agent attribute.
 */
package app.client.core.download;

import app.model.batch.BatchBuffer;

import i.a.a.model.io.local.database.dao.ChannelDao;
import i.a.a.model.io.local.database.entity.ChannelEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads each playlist entry (M3U over HTTP), reads its channels and stores them through the
 * DAO in batches. Runs on the calling thread: call it off the UI thread. The listener is called
 * on that same thread.
 */
public class Downloader {
    public static final int BATCH_SIZE = 500;

    /**
     * Matches key="value" pairs where the key is word characters or dashes and the value holds no
     * quote; tvg-chno="7" gives group 1 tvg-chno and group 2 7.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    public final ChannelDao dao;
    public final ProgressListener listener;

    public Downloader(ChannelDao dao, ProgressListener listener) {
        this.dao = dao;
        this.listener = listener;
    }

    /**
     * Each entry's channels replace the ones stored before for the same playlist; the playlist
     * id and a channel's entryIndex are the entry's index. Returns the number of channels stored.
     */
    public int download(String[] entries) throws IOException {
        // A null array stores nothing and makes no listener call.
        if (entries == null) return 0;

        int total = 0;
        if (listener != null) listener.onMaxProgress(entries.length);
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            if (listener != null) listener.onStatus("Loading playlist " + (i + 1) + " of " + entries.length);
            // Null or blank entries are skipped but still advance the progress and keep their
            // index, so later playlists keep ids that match their position.
            if (entry != null && !entry.trim().isEmpty()) {
                total += downloadEntry(entry.trim(), i);
            }
            if (listener != null) listener.onProgress(i + 1);
        }
        if (listener != null) listener.onStatus("Loaded " + total + " channels");
        return total;
    }

    public int downloadEntry(String entry, int entryIndex) throws IOException {
        BatchBuffer<ChannelEntity> batch = new BatchBuffer<>(BATCH_SIZE);
        // The listener skips empty item lists, so flushing an empty buffer issues no insert.
        batch.listener = items -> {
            if (!items.isEmpty()) dao.insertAll(items);
        };

        HttpURLConnection conn = (HttpURLConnection) new URL(entry).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestProperty("User-Agent", "AOS OPTV");
        int count = 0;
        try {
            // A non-200 answer throws before the delete, so the playlist's earlier channels stay
            // stored.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Playlist " + (entryIndex + 1) + " answered HTTP " + conn.getResponseCode());
            }
            // Old rows go only after a 200 answer; if reading fails later, the playlist keeps only
            // the batches flushed before the failure.
            dao.deleteByPlaylist(entryIndex);

            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                ChannelEntity pending = null;
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty()) continue;

                    if (line.startsWith("#EXTINF")) {
                        // A new #EXTINF replaces a pending channel that never got an address line.
                        // The default number is the position this channel would take, so the third
                        // stored channel defaults to 3.
                        pending = parseInfo(line, count + 1);
                    } else if (line.startsWith("#EXTVLCOPT:http-user-agent=")) {
                        // Applies only to a channel already started; the rest of the line,
                        // untrimmed of nothing further, becomes its user-agent.
                        if (pending != null) pending.userAgent = line.substring("#EXTVLCOPT:http-user-agent=".length());
                    } else if (!line.startsWith("#")) {
                        // An address with no #EXTINF before it still becomes a channel, with an
                        // empty name and its position as number.
                        if (pending == null) pending = parseInfo("", count + 1);
                        pending.url = line;
                        pending.entryIndex = entryIndex;
                        pending.playlist = entryIndex;
                        batch.buffer.add(pending);
                        count++;
                        // Flushing at capacity keeps at most BATCH_SIZE entities buffered.
                        if (batch.buffer.size() >= batch.capacity) batch.flush();
                        pending = null;
                    }
                }
            }
            // Stores the last partial batch; without it up to 499 channels would be dropped.
            batch.flush();
        } finally {
            conn.disconnect();
        }
        return count;
    }

    /**
     * Reads one #EXTINF line: the name after the comma that ends the attributes, the number from
     * tvg-chno (else its place in the list) and a user-agent attribute if present.
     */
    public static ChannelEntity parseInfo(String line, int defaultNumber) {
        ChannelEntity channel = new ChannelEntity();
        channel.number = defaultNumber;

        // The name search starts after the last attribute, so a comma inside a value such as
        // group-title="News, Sport" is not read as the name separator.
        int attributesEnd = 0;
        Matcher matcher = ATTRIBUTE.matcher(line);
        while (matcher.find()) {
            attributesEnd = matcher.end();
            String key = matcher.group(1);
            String value = matcher.group(2);
            if ("tvg-chno".equalsIgnoreCase(key)) {
                try {
                    // A tvg-chno that doesn't parse as an int leaves the default number.
                    channel.number = Integer.parseInt(value.trim());
                } catch (NumberFormatException ignore) {}
            } else if ("user-agent".equalsIgnoreCase(key)) {
                channel.userAgent = value;
            } else if ("tvg-name".equalsIgnoreCase(key) && channel.name == null) {
                // The first tvg-name is kept, but text after the comma replaces it below;
                // #EXTINF:-1 tvg-name="A",B gives B, and #EXTINF:-1 tvg-name="A", keeps A.
                channel.name = value;
            }
        }

        int comma = line.indexOf(',', attributesEnd);
        if (comma >= 0 && comma + 1 < line.length()) {
            channel.name = line.substring(comma + 1).trim();
        }
        // The empty line parsed for a bare address ends up here, with an empty name and the
        // default number.
        if (channel.name == null) channel.name = "";
        return channel;
    }

    public interface ProgressListener {
        void onStatus(String message);

        void onMaxProgress(int progress);

        void onProgress(int progress);
    }
}
