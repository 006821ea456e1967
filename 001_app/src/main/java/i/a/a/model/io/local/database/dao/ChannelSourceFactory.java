package i.a.a.model.io.local.database.dao;

import androidx.paging.DataSource;

import i.a.a.model.io.local.database.entity.ChannelEntity;

/**
 * Paged channel listings for the search screen: every channel, or those whose name matches a
 * key that already carries its % wildcards.
 */
public class ChannelSourceFactory {
    public final ChannelDao dao;

    public ChannelSourceFactory(ChannelDao dao) {
        this.dao = dao;
    }

    public DataSource.Factory<Integer, ChannelEntity> getAll() {
        return dao.pageAll();
    }

    public DataSource.Factory<Integer, ChannelEntity> search(String key) {
        return dao.pageByName(key);
    }
}
