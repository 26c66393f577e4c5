/*
 * Implements AppDatabase's Room plumbing: creating the channel table on a fresh install, checking
 * an existing file's channel table against the expected schema on every open, tracking writes to
 * that table, and lazily creating the channel DAO. Room calls createOpenDelegate when opening and
 * drives its hooks in order: create or migrate, then validate, then onOpen. The identity hash
 * stored in room_master_table lets Room notice schema changes made without a version bump. The
 * column list here must stay identical to the Channel entity and to the CREATE statement in
 * AppDatabase's migrations, since any difference fails validation.
 */
package com.zennezo.android.data.model

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so the DAO is built once on first use and then reused.
   */
  private val _channelDao: Lazy<ChannelDao> = lazy {
    ChannelDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version and must equal the @Database version of 3.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
        "f4d023b7b2f0b1a16afcb2260f345aec", "0e51134c7dd14dd67153c14077ee7aa4") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Used only for a brand-new file; upgraded files get the same table from AppDatabase's
        // rebuild instead.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `position` INTEGER NOT NULL, `clientCode` INTEGER NOT NULL, `roadID` INTEGER NOT NULL, `roadType` INTEGER NOT NULL, `roadName` TEXT NOT NULL, `roadSort` INTEGER NOT NULL, `cctvID` TEXT NOT NULL, `cctvName` TEXT NOT NULL, `cctvHLS` TEXT NOT NULL, `cctvX` REAL NOT NULL, `cctvY` REAL NOT NULL, `cctvSort` INTEGER NOT NULL, `km` INTEGER NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_channel_position` ON `channel` (`position`)")
        // Fixed id 42 with INSERT OR REPLACE keeps exactly one hash row no matter how often this
        // runs.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f4d023b7b2f0b1a16afcb2260f345aec')")
      }

      // Removes only the channel table; room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `channel`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts change tracking so observers of the channel table are notified after writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any Migration.migrate call, clearing triggers that could interfere with table
      // rebuilds.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override
          fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Column arguments are name, type affinity, not-null flag, primary-key position and
        // default; only id has position 1, all others 0 and no defaults.
        val _columnsChannel: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChannel.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannel.put("position", TableInfo.Column("position", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannel.put("clientCode", TableInfo.Column("clientCode", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannel.put("roadID", TableInfo.Column("roadID", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannel.put("roadType", TableInfo.Column("roadType", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannel.put("roadName", TableInfo.Column("roadName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannel.put("roadSort", TableInfo.Column("roadSort", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannel.put("cctvID", TableInfo.Column("cctvID", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannel.put("cctvName", TableInfo.Column("cctvName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannel.put("cctvHLS", TableInfo.Column("cctvHLS", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannel.put("cctvX", TableInfo.Column("cctvX", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannel.put("cctvY", TableInfo.Column("cctvY", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannel.put("cctvSort", TableInfo.Column("cctvSort", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannel.put("km", TableInfo.Column("km", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChannel: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChannel: MutableSet<TableInfo.Index> = mutableSetOf()
        // A unique ascending index on position, matching the index created both here and by the
        // migrations.
        _indicesChannel.add(TableInfo.Index("index_channel_position", true, listOf("position"),
            listOf("ASC")))
        val _infoChannel: TableInfo = TableInfo("channel", _columnsChannel, _foreignKeysChannel,
            _indicesChannel)
        // Reads the real structure of the channel table from the open connection and compares it
        // as a whole with the expected one.
        val _existingChannel: TableInfo = read(connection, "channel")
        if (!_infoChannel.equals(_existingChannel)) {
          // On mismatch, Room refuses to open the database and surfaces this expected-versus-found
          // text.
          return RoomOpenDelegate.ValidationResult(false,
              """
              |channel(com.zennezo.android.data.model.Channel).
              | Expected:
              |${_infoChannel}
              | Found:
              |${_existingChannel}
              """.trimMargin())
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * No shadow or view tables exist, so only channel is watched for changes.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "channel")
  }

  /**
   * Deletes every row of channel; false tells Room there are no foreign keys to defer.
   */
  public override fun clearAllTables() {
    super.performClear(false, "channel")
  }

  protected override
      /**
       * Lists the converters ChannelDao needs so Room can check they were supplied when building
       * the database.
       */
      fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    _typeConvertersMap.put(ChannelDao::class, ChannelDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty because no automatic migrations are declared; every upgrade relies on the manual ones in
   * AppDatabase.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the single lazily created DAO bound to this database.
   */
  public override fun channelDao(): ChannelDao = _channelDao.value
}
