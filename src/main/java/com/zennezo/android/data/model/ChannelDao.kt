/*
 * Declares channel storage keyed by position, where a lookup returns null when no channel is
 * stored at that position.
 */
package com.zennezo.android.data.model

interface ChannelDao {

    fun upsertChannel(channel: Channel)

    fun clearAllChannels()

    fun getChannelByPosition(position: Int): Channel?

    fun deleteChannelByPosition(position: Int)

    fun deleteChannelsGreaterThan(index: Int)
}
