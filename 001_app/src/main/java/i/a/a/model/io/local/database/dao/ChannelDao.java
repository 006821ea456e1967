/*
 * Room data access for the channels table. It looks up one row by URL within a playlist, lists and
 * pages channels ordered by number with id breaking ties, updates the favourite flag, inserts in
 * batches and deletes one playlist's rows.
 */
package i.a.a.model.io.local.database.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import i.a.a.model.io.local.database.entity.ChannelEntity;

import java.util.List;

@Dao
public interface ChannelDao {
    /**
     * LIMIT 1 returns a single row when several share the url and playlist, and null when none
     * match.
     */
    @Query("SELECT * FROM channels WHERE url = :url AND playlist = :playlist LIMIT 1")
    ChannelEntity findByUrl(String url, long playlist);

    @Query("SELECT * FROM channels ORDER BY number, id")
    List<ChannelEntity> getAll();

    @Insert
    void insertAll(List<ChannelEntity> channels);

    @Query("UPDATE channels SET favorite = :favorite WHERE id = :id")
    void setFavorite(long id, boolean favorite);

    @Query("DELETE FROM channels WHERE playlist = :playlist")
    void deleteByPlaylist(long playlist);

    @Query("SELECT * FROM channels ORDER BY number, id")
    DataSource.Factory<Integer, ChannelEntity> pageAll();

    /** The key is a LIKE pattern, for example "%news%". */
    @Query("SELECT * FROM channels WHERE name LIKE :key ORDER BY number, id")
    DataSource.Factory<Integer, ChannelEntity> pageByName(String key);
}
