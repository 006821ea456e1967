/*
 * Gives the UI a single channel lookup. The constructor takes the channel DAO from the shared
 * AppDatabase instance, and findChannel passes a URL and playlist id straight to that DAO's
 * findByUrl query.
 */
package app.net.playlist;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.bririfen.raldetec.model.io.models.database.AppDatabase;

import i.a.a.model.io.local.database.dao.ChannelDao;
import i.a.a.model.io.local.database.entity.ChannelEntity;

public class ChannelViewModel extends AndroidViewModel {


    public final ChannelDao dao;


    public ChannelViewModel(Application application) {
        super(application);
        dao = AppDatabase.getInstance(application).channelDao();

    }
    public ChannelEntity findChannel(String url, long playlist){
        return dao.findByUrl(url,playlist);
    }

}
