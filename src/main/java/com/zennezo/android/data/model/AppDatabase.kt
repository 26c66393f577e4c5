/*
 * Defines the Room database that holds the channel table and hands out one shared instance per
 * process. Upgrades from schema 1 or 2 to 3 go through a single rebuild routine that inspects the
 * legacy channels table at migration time, picks whichever old column names exist, copies rows
 * into the new channel table and then drops the old one. The rebuilt table must match what Room
 * validates for version 3, or opening the database fails.
 */
package com.zennezo.android.data.model

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Version 3 must stay equal to the end version of both migrations below, otherwise Room finds no
 * upgrade path.
 */
@Database(
    entities = [Channel::class],
    version = 3,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun channelDao(): ChannelDao

    companion object {
        private const val OLD_TABLE = "channels"
        private const val NEW_TABLE = "channel"

        /**
         * Volatile makes a finished instance visible to other threads on the unsynchronized first
         * check in getInstance.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Lets Room jump straight from 1 to 3 without a 1→2 step; both paths share the same
         * rebuild.
         */
        private val MIGRATION_1_3 = object : Migration(1, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                rebuildChannelTable(db)
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                rebuildChannelTable(db)
            }
        }

        // Recreates the channel table and copies rows over from the legacy table,
        // mapping old column names and falling back to defaults for missing ones.
        private fun rebuildChannelTable(db: SupportSQLiteDatabase) {
            // Dropping any existing channel table first means the copy below always starts from an
            // empty table.
            db.execSQL("DROP TABLE IF EXISTS $NEW_TABLE")
            // Types and NOT NULL flags here must match the schema Room validates on open, or the
            // migrated file is rejected.
            db.execSQL(
                """
                CREATE TABLE `$NEW_TABLE` (
                    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    `position` INTEGER NOT NULL,
                    `clientCode` INTEGER NOT NULL,
                    `roadID` INTEGER NOT NULL,
                    `roadType` INTEGER NOT NULL,
                    `roadName` TEXT NOT NULL,
                    `roadSort` INTEGER NOT NULL,
                    `cctvID` TEXT NOT NULL,
                    `cctvName` TEXT NOT NULL,
                    `cctvHLS` TEXT NOT NULL,
                    `cctvX` REAL NOT NULL,
                    `cctvY` REAL NOT NULL,
                    `cctvSort` INTEGER NOT NULL,
                    `km` INTEGER NOT NULL
                )
                """.trimIndent()
            )

            // The old table's actual column set decides, per target column, whether a legacy
            // column or a literal default is selected.
            val oldColumns = tableColumns(db, OLD_TABLE)
            // Each branch yields either a column name spliced raw into the SELECT or a SQL
            // literal; a table with roadTy but no roadType copies roadTy, and one with neither
            // gives every row roadType 1.
            val roadType = when {
                "roadType" in oldColumns -> "roadType"
                "roadTy" in oldColumns -> "roadTy"
                else -> "1"
            }
            val roadName = when {
                "roadName" in oldColumns -> "roadName"
                "sourceNM" in oldColumns -> "sourceNM"
                else -> "''"
            }
            val cctvId = when {
                "cctvID" in oldColumns -> "cctvID"
                "cctvId" in oldColumns -> "cctvId"
                else -> "''"
            }
            val cctvName = when {
                "cctvName" in oldColumns -> "cctvName"
                "cctvArea" in oldColumns -> "cctvArea"
                else -> "''"
            }
            val cctvHls = when {
                "cctvHLS" in oldColumns -> "cctvHLS"
                "appUrl" in oldColumns -> "appUrl"
                else -> "''"
            }
            // Missing coordinates fall back to 0.0 so the NOT NULL REAL columns still accept every
            // row.
            val cctvX = when {
                "cctvX" in oldColumns -> "cctvX"
                "x" in oldColumns -> "x"
                else -> "0.0"
            }
            val cctvY = when {
                "cctvY" in oldColumns -> "cctvY"
                "y" in oldColumns -> "y"
                else -> "0.0"
            }

            // id and position are copied unchanged, so existing row ids survive; clientCode and km
            // are always 0 because no legacy source is looked up for them.
            db.execSQL(
                """
                INSERT INTO $NEW_TABLE (
                    id, position, clientCode, roadID, roadType, roadName, roadSort,
                    cctvID, cctvName, cctvHLS, cctvX, cctvY, cctvSort, km
                )
                SELECT
                    id,
                    position,
                    0,
                    ${if ("roadID" in oldColumns) "roadID" else "0"},
                    $roadType,
                    $roadName,
                    ${if ("roadSort" in oldColumns) "roadSort" else "0"},
                    $cctvId,
                    $cctvName,
                    $cctvHls,
                    $cctvX,
                    $cctvY,
                    ${if ("cctvSort" in oldColumns) "cctvSort" else "0"},
                    0
                FROM $OLD_TABLE
                """.trimIndent()
            )

            // Room runs migrations inside a transaction, so if the insert throws, this drop is
            // rolled back together with everything else.
            db.execSQL("DROP TABLE IF EXISTS $OLD_TABLE")
            // Built after the copy, so duplicate positions in the legacy rows make this statement
            // throw and abort the migration; the name must match the index Room validates.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_channel_position ON $NEW_TABLE(position)")
        }

        private fun tableColumns(db: SupportSQLiteDatabase, table: String): Set<String> {
            val columns = linkedSetOf<String>()
            db.query("PRAGMA table_info(`$table`)").use { cursor ->
                val nameIndex = cursor.getColumnIndex("name")
                while (cursor.moveToNext()) {
                    columns += cursor.getString(nameIndex)
                }
            }
            return columns
        }

        /**
         * Double-checked locking: the outer check skips the lock once built, and the inner check
         * stops two racing threads from each building a database; applicationContext avoids
         * holding on to a shorter-lived Context.
         */
        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "app_database"
                )
                    .addMigrations(MIGRATION_1_3, MIGRATION_2_3)
                    .build()
                    .also { INSTANCE = it }
            }
    }
}
