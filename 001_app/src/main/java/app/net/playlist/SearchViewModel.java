package app.net.playlist;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import b.n.a_2;
import b.n.s;
import b.s.e_2;
import b.s.f_2;
import b.s.h_2;

import com.bririfen.raldetec.model.io.models.database.AppDatabase;

import i.a.a.model.io.local.database.dao.ChannelSourceFactory;
import i.a.a.model.io.local.database.entity.ChannelEntity;

import java.util.concurrent.Executor;

/**
 * Paged channel list that is rebuilt from query through createPagedList.
 */
public class SearchViewModel extends a_2 {


    public final ChannelSourceFactory dao;
    public final LiveData<h_2<ChannelEntity>> pagedList;
    public final h_2.d_2 pagedListConfig;
    public final s<String> query = new s<String>();


    public SearchViewModel(Application application) {
        super(application);
        dao = AppDatabase.getInstance(application).channelSourceFactory();
        h_2.d_2.a_2 config = new h_2.d_2.a_2();
        config.d_4 = true;
        config.a(500);
        config.e = 500 * 3;
        pagedListConfig = config.a();
        pagedList = a.a.a.b.a_2.a(query, this::createPagedList);

    }

    /**
     * Null or blank input becomes "", which lists every channel. Other text is trimmed and wrapped
     * in % wildcards, for example " news " becomes "%news%".
     */
    public void setQuery(String data) {
        if (null == data) {
            query.a("");
            return;
        }
        String newdata = data.trim();
        if ("".equals(newdata)) {
            query.a("");
            return;
        }

        query.a("%"+ newdata.trim()+"%");
    }

    public final LiveData<h_2<ChannelEntity>> createPagedList(String key) {
        e_2.a_2 dataSourceFactory ;
        // An empty key selects the full listing instead of a search.
        if(TextUtils.isEmpty(key)){
            dataSourceFactory= dao.getAll();

        }else{
            dataSourceFactory= dao.search(key);
        }
        h_2.d_2 config = pagedListConfig;
        Executor executor = b.b.a.a.a_2.b();
        if (config == null) {
            throw new IllegalArgumentException("PagedList.Config must be provided");
        }
        if (dataSourceFactory == null) {
            throw new IllegalArgumentException("DataSource.Factory must be provided");
        }
        return new f_2(executor, null, dataSourceFactory, config, b.b.a.a.a_2.d, executor).b_4;
    }

}
