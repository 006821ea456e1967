/*
 * Room database holding the channel table, with one lazily built process-wide instance that hands
 * out the channel DAO and a paging source factory over it.
 */
package com.bririfen.raldetec.model.io.models.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import i.a.a.model.io.local.database.dao.ChannelDao;
import i.a.a.model.io.local.database.dao.ChannelSourceFactory;
import i.a.a.model.io.local.database.entity.ChannelEntity;

@Database(entities = {ChannelEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // volatile so the double-checked lock in getInstance publishes a fully built instance to other
    // threads.
    private static volatile AppDatabase instance;

    public abstract ChannelDao channelDao();

    public ChannelSourceFactory channelSourceFactory() {
        // A new factory is made on each call, each over the DAO.
        return new ChannelSourceFactory(channelDao());
    }

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // Built from the application context, so the shared instance holds no
                    // activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "channels.db").build();
                }
            }
        }
        return instance;
    }
}
