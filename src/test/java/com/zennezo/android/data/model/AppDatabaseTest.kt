/*
 * Builds a version 1 channels table by hand. It then checks that opening the database through
 * ChannelManager upgrades the table and keeps the old row, with its columns mapped onto Channel.
 */
package com.zennezo.android.data.model

import android.database.sqlite.SQLiteDatabase
import com.zennezo.android.global.ChannelManager
import com.zennezo.android.runOnMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    @Test
    fun legacyVersion1TableIsUpgraded() {
        val app = RuntimeEnvironment.getApplication()
        // 이전 테스트가 연 데이터베이스를 닫고, 같은 이름의 파일을 버전 1 로 만듭니다.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply {
            // Uses reflection on the private INSTANCE field to close and clear the cached
            // database, so the next open reads the file made below.
            isAccessible = true
            (get(null) as AppDatabase?)?.close()
            set(null, null)
        }
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("app_database").apply { parentFile?.mkdirs() }, null).use { db ->
            db.execSQL("CREATE TABLE channels (id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER, sourceNM TEXT, cctvId TEXT, cctvArea TEXT, appUrl TEXT, x REAL, y REAL)")
            db.execSQL("INSERT INTO channels (position, sourceNM, cctvId, cctvArea, appUrl, x, y) VALUES (2, '경부고속도로', 'E1-001', '서울TG', 'a.m3u8', 127.05, 37.44)")
            // Marks the file as version 1, so the next open treats it as an older schema.
            db.version = 1
        }

        ChannelManager.initialize(app)
        // The old columns map as follows: sourceNM to roadName, cctvId to cctvID, cctvArea to
        // cctvName, appUrl to cctvHLS, and x and y to cctvX and cctvY. id 1 is the AUTOINCREMENT
        // key of the only row.
        val expected = Channel(id = 1, position = 2, roadName = "경부고속도로", cctvID = "E1-001", cctvName = "서울TG", cctvHLS = "a.m3u8", cctvX = 127.05, cctvY = 37.44)
        assertEquals(expected, runOnMain { ChannelManager.getChannelByPosition(2) })
    }
}
