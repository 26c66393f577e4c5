/*
 * Keeps one shared channel DAO and runs every channel lookup, upsert and deletion on the IO
 * dispatcher; initialize must be called before any other method, or the lateinit fields throw.
 */
package com.zennezo.android.global

import android.content.Context
import com.zennezo.android.data.model.AppDatabase
import com.zennezo.android.data.model.Channel
import com.zennezo.android.data.model.ChannelDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ChannelManager {
    private lateinit var database: AppDatabase
    private lateinit var dao: ChannelDao

    /**
     * Each call fetches the database again and replaces both fields.
     */
    fun initialize(context: Context) {
        database = AppDatabase.getInstance(context)
        dao = database.channelDao()
    }

    /**
     * The caller suspends until the DAO query finishes on the IO thread pool.
     */
    suspend fun getChannelByPosition(position: Int): Channel? = withContext(Dispatchers.IO) {
        dao.getChannelByPosition(position)
    }

    suspend fun upsertChannel(channel: Channel) = withContext(Dispatchers.IO) {
        dao.upsertChannel(channel)
    }

    suspend fun clearAllChannels() = withContext(Dispatchers.IO) {
        dao.clearAllChannels()
    }

    /**
     * The meaning of "greater than" is defined by the DAO query.
     */
    suspend fun deleteChannelsGreaterThan(index: Int) = withContext(Dispatchers.IO) {
        dao.deleteChannelsGreaterThan(index)
    }

    suspend fun deleteChannel(position: Int) = withContext(Dispatchers.IO) {
        dao.deleteChannelByPosition(position)
    }

}
