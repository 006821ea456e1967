package i.a.a.model.io.local.database.entity;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;

import java.util.HashMap;

/**
 * One channel of a downloaded playlist. The headers and the data source factory are filled in at
 * play time and are not stored.
 */
@Entity(tableName = "channels", indices = {@Index(value = {"url", "playlist"})})
public class ChannelEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public String url;
    public String originalUrl;
    public String name;
    public int number;
    public int entryIndex;
    public String userAgent;
    public long playlist;
    public boolean favorite;

    @Ignore
    public HashMap<String, String> headers;

    @Ignore
    public OkHttpDataSourceFactory factory;
}
