/*
 * Drives a paged channel search. setQuery turns the user's text into a pattern wrapped in %
 * wildcards and posts it on the query LiveData. Each new query value makes switchMap rebuild
 * pagedList through createPagedList: an empty value lists every channel via getAll, and any other
 * value goes to search. Pages of 500 rows, with placeholders, are fetched on the IO executor.
 */
package app.net.playlist;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.bririfen.raldetec.model.io.models.database.AppDatabase;

import i.a.a.model.io.local.database.dao.ChannelSourceFactory;
import i.a.a.model.io.local.database.entity.ChannelEntity;

import java.util.concurrent.Executor;

public class SearchViewModel extends AndroidViewModel {


    public final ChannelSourceFactory dao;
    public final LiveData<PagedList<ChannelEntity>> pagedList;
    public final PagedList.Config pagedListConfig;
    public final MutableLiveData<String> query = new MutableLiveData<String>();


    public SearchViewModel(Application application) {
        super(application);
        dao = AppDatabase.getInstance(application).channelSourceFactory();
        PagedList.Config.Builder config = new PagedList.Config.Builder();
        config.setEnablePlaceholders(true);
        config.setPageSize(500);
        // Three pages of 500, so at most 1500 items are held before older pages are dropped.
        config.setMaxSize(500 * 3);
        pagedListConfig = config.build();
        // Until setQuery is first called, query has no value, so pagedList emits nothing.
        pagedList = Transformations.switchMap(query, this::createPagedList);

    }

    public void setQuery(String data) {
        // Null and blank input both become "", which createPagedList treats as a request for all
        // channels.
        if (null == data) {
            query.setValue("");
            return;
        }
        String newdata = data.trim();
        if ("".equals(newdata)) {
            query.setValue("");
            return;
        }

        // Example: "  news " becomes "%news%".
        query.setValue("%"+ newdata.trim()+"%");
    }

    public final LiveData<PagedList<ChannelEntity>> createPagedList(String key) {
        DataSource.Factory dataSourceFactory ;
        if(TextUtils.isEmpty(key)){
            dataSourceFactory= dao.getAll();

        }else{
            dataSourceFactory= dao.search(key);
        }
        PagedList.Config config = pagedListConfig;
        Executor executor = ArchTaskExecutor.getIOThreadExecutor();
        if (config == null) {
            throw new IllegalArgumentException("PagedList.Config must be provided");
        }
        if (dataSourceFactory == null) {
            throw new IllegalArgumentException("DataSource.Factory must be provided");
        }
        // Each call builds a new LiveData; switchMap stops observing the previous one when the
        // query changes.
        return new LivePagedListBuilder(dataSourceFactory, config).setFetchExecutor(executor).build();
    }

}
