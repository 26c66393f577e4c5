/*
 * Stores and reads `channel` rows through Room: upsertChannel writes one entity,
 * getChannelByPosition reads one back, and three delete methods remove all rows, rows past a
 * position, or a single position. Every method runs its SQL inside performBlocking on the same
 * RoomDatabase. Reads run read-only and outside a transaction; writes run on a writable connection
 * inside a transaction. Each statement is prepared inside that block and closed in a finally
 * clause, so it is released even when binding or stepping throws.
 */
package com.zennezo.android.data.model

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class ChannelDao_Impl(
  __db: RoomDatabase,
) : ChannelDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every upsertChannel call; it pairs the insert SQL with the
   * bind step below.
   */
  private val __insertAdapterOfChannel: EntityInsertAdapter<Channel>
  init {
    this.__db = __db
    this.__insertAdapterOfChannel = object : EntityInsertAdapter<Channel>() {
      // OR REPLACE makes a row that clashes on a unique constraint get replaced instead of
      // failing. nullif(?, 0) binds an id of 0 as NULL so the database assigns the key; an id of 7
      // is stored as 7.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `channel` (`id`,`position`,`clientCode`,`roadID`,`roadType`,`roadName`,`roadSort`,`cctvID`,`cctvName`,`cctvHLS`,`cctvX`,`cctvY`,`cctvSort`,`km`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder numbers 1 to 14 follow the column list in createQuery, so adding or reordering
      // a column means shifting every index after it. Int fields are widened to Long; cctvX and
      // cctvY go in as doubles.
      protected override fun bind(statement: SQLiteStatement, entity: Channel) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.position.toLong())
        statement.bindLong(3, entity.clientCode.toLong())
        statement.bindLong(4, entity.roadID.toLong())
        statement.bindLong(5, entity.roadType.toLong())
        statement.bindText(6, entity.roadName)
        statement.bindLong(7, entity.roadSort.toLong())
        statement.bindText(8, entity.cctvID)
        statement.bindText(9, entity.cctvName)
        statement.bindText(10, entity.cctvHLS)
        statement.bindDouble(11, entity.cctvX)
        statement.bindDouble(12, entity.cctvY)
        statement.bindLong(13, entity.cctvSort.toLong())
        statement.bindLong(14, entity.km.toLong())
      }
    }
  }

  /**
   * The adapter runs the prepared insert for the single entity on the connection it receives,
   * inside a write transaction.
   */
  public override fun upsertChannel(channel: Channel): Unit = performBlocking(__db, false, true)
      { _connection ->
    __insertAdapterOfChannel.insert(_connection, channel)
  }

  /**
   * Returns the first row whose position matches, or null when none does. With no ORDER BY, if
   * several rows share a position, which one comes back is not fixed.
   */
  public override fun getChannelByPosition(position: Int): Channel? {
    val _sql: String = "SELECT * FROM channel WHERE position = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, position.toLong())
        // Because the query uses SELECT *, each column is located by name; a missing column throws
        // here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfClientCode: Int = getColumnIndexOrThrow(_stmt, "clientCode")
        val _columnIndexOfRoadID: Int = getColumnIndexOrThrow(_stmt, "roadID")
        val _columnIndexOfRoadType: Int = getColumnIndexOrThrow(_stmt, "roadType")
        val _columnIndexOfRoadName: Int = getColumnIndexOrThrow(_stmt, "roadName")
        val _columnIndexOfRoadSort: Int = getColumnIndexOrThrow(_stmt, "roadSort")
        val _columnIndexOfCctvID: Int = getColumnIndexOrThrow(_stmt, "cctvID")
        val _columnIndexOfCctvName: Int = getColumnIndexOrThrow(_stmt, "cctvName")
        val _columnIndexOfCctvHLS: Int = getColumnIndexOrThrow(_stmt, "cctvHLS")
        val _columnIndexOfCctvX: Int = getColumnIndexOrThrow(_stmt, "cctvX")
        val _columnIndexOfCctvY: Int = getColumnIndexOrThrow(_stmt, "cctvY")
        val _columnIndexOfCctvSort: Int = getColumnIndexOrThrow(_stmt, "cctvSort")
        val _columnIndexOfKm: Int = getColumnIndexOrThrow(_stmt, "km")
        val _result: Channel?
        if (_stmt.step()) {
          val _tmpId: Int
          // Stored integers come back as Long and are narrowed to Int to fit the entity fields.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpClientCode: Int
          _tmpClientCode = _stmt.getLong(_columnIndexOfClientCode).toInt()
          val _tmpRoadID: Int
          _tmpRoadID = _stmt.getLong(_columnIndexOfRoadID).toInt()
          val _tmpRoadType: Int
          _tmpRoadType = _stmt.getLong(_columnIndexOfRoadType).toInt()
          val _tmpRoadName: String
          _tmpRoadName = _stmt.getText(_columnIndexOfRoadName)
          val _tmpRoadSort: Int
          _tmpRoadSort = _stmt.getLong(_columnIndexOfRoadSort).toInt()
          val _tmpCctvID: String
          _tmpCctvID = _stmt.getText(_columnIndexOfCctvID)
          val _tmpCctvName: String
          _tmpCctvName = _stmt.getText(_columnIndexOfCctvName)
          val _tmpCctvHLS: String
          _tmpCctvHLS = _stmt.getText(_columnIndexOfCctvHLS)
          val _tmpCctvX: Double
          _tmpCctvX = _stmt.getDouble(_columnIndexOfCctvX)
          val _tmpCctvY: Double
          _tmpCctvY = _stmt.getDouble(_columnIndexOfCctvY)
          val _tmpCctvSort: Int
          _tmpCctvSort = _stmt.getLong(_columnIndexOfCctvSort).toInt()
          val _tmpKm: Int
          _tmpKm = _stmt.getLong(_columnIndexOfKm).toInt()
          // Arguments must follow the Channel constructor's parameter order.
          _result = Channel(_tmpId,_tmpPosition,_tmpClientCode,_tmpRoadID,_tmpRoadType,_tmpRoadName,_tmpRoadSort,_tmpCctvID,_tmpCctvName,_tmpCctvHLS,_tmpCctvX,_tmpCctvY,_tmpCctvSort,_tmpKm)
        } else {
          _result = null
        }
        return@performBlocking _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every channel row unconditionally.
   */
  public override fun clearAllChannels(): Unit {
    val _sql: String = "DELETE FROM channel"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The comparison is strict: with index 3, positions 0 to 3 stay and 4, 5 and higher are deleted.
   */
  public override fun deleteChannelsGreaterThan(index: Int): Unit {
    val _sql: String = "DELETE FROM channel WHERE position > ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, index.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row at that position, not just the first.
   */
  public override fun deleteChannelByPosition(position: Int): Unit {
    val _sql: String = "DELETE FROM channel WHERE position = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, position.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every Channel field binds directly as a long, text or double.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
