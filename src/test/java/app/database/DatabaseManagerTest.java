/*
 * Robolectric tests of how DatabaseManager sets up the built-in Domnibus.db and the user's
 * User.db. They cover a fresh install, an old User.db upgraded block by block, and a built-in copy
 * at an old version being replaced. Each test reads back through the DAOs as the screens do and
 * checks the stored versions with storedVersion.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Frame;
import app.model.Item;
import app.model.Profile;
import app.model.QueryScope;
import app.model.SourceType;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private int storedVersion(String name) {
        // Opens the file read-only and reads SQLite's user_version, the value setVersion writes in
        // the tests below.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        int version = db.getVersion();
        db.close();
        return version;
    }

    @Test
    public void freshInstallCopiesBothAssetsAndOpensTrickOne() {
        DatabaseManager dbm = new DatabaseManager(context);
        // As TrickPage loads its trick, statistics and related tricks.
        Item trick = TrickDao.loadTrick(1, dbm, SourceType.INTERNAL);
        assertEquals("Straight Line", trick.getTitle());
        assertEquals("sample1Demo", trick.getDemoVideoId());
        assertEquals(6, StatisticsDao.getStatistics(1, dbm, SourceType.INTERNAL).getWidth());
        assertEquals(2, TrickDao.loadRelatedTricks(dbm, SourceType.INTERNAL, 1).size());
        // A fresh user database holds no tricks of its own.
        assertTrue(TrickDao.loadIdsByFilter(QueryScope.EVERYTHING, dbm, SourceType.CUSTOM).isEmpty());
        assertEquals(203, storedVersion("Domnibus.db"));
        assertEquals(146, storedVersion("User.db"));
    }

    @Test
    public void olderUserDatabaseRunsTheBlocksItStillNeeds() throws Exception {
        // User.db as stored at 140: the current schema without the columns the 143 block adds.
        File file = context.getDatabasePath("User.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        String sql = new String(Files.readAllBytes(Paths.get("src/main/sql/User.sql")))
                .replaceAll("(?m)^(--|PRAGMA).*$", "").replace(", FirstSeenVideoId TEXT, InventorChannelName TEXT", "");
        // Splitting on ';' leaves blank pieces, such as the one after the last statement, and
        // these are skipped.
        for (String statement : sql.split(";")) if (!statement.trim().isEmpty()) old.execSQL(statement);
        old.execSQL("INSERT INTO Tricks (TrickId) VALUES (1)");
        old.execSQL("INSERT INTO Scenes (SceneId, TrickId, Name, Type, PanX, PanY, PanZ, RotationX, RotationY, RotationZ, Setup)"
                + " VALUES (1, 1, 'a', 0, 0, 0, 0, 0, 0, 0, '0,2.4,0,0,0,0,1,1.5,2.4,0,0,0,0,1')");
        old.execSQL("INSERT INTO Steps (SceneId, Description, NumItems, AnimateDirection) VALUES (1, 'all', 2, 4)");
        old.execSQL("INSERT INTO Statistics (TrickId, FirstSeen) VALUES (1, 'clip')");
        // Version 140 makes DatabaseManager run the blocks above it, including 142, 143 and 145.
        old.setVersion(140);
        old.close();

        DatabaseManager dbm = new DatabaseManager(context);
        // 142: the steps are rebuilt, one a domino; 143: the new columns; 145: FirstSeenVideoId from FirstSeen.
        List<Frame> steps = SceneDao.getScene(1, dbm, SourceType.CUSTOM).getFrames();
        assertEquals(2, steps.size());
        assertEquals("", steps.get(0).getLabel());
        Profile statistics = StatisticsDao.getStatistics(1, dbm, SourceType.CUSTOM);
        // The 'clip' written to FirstSeen at 140 is read back as the description.
        assertEquals("clip", statistics.getDescription());
        assertEquals(146, storedVersion("User.db"));
        // Upgrading User.db leaves the built-in database readable.
        assertEquals("Straight Line", TrickDao.loadTrick(1, dbm, SourceType.INTERNAL).getTitle());
    }

    @Test
    public void builtInDatabaseAt202IsCopiedAgainAndIndexed() {
        new DatabaseManager(context);
        SQLiteDatabase old = SQLiteDatabase.openDatabase(context.getDatabasePath("Domnibus.db").getPath(), null, 0);
        old.execSQL("UPDATE Tricks SET Title = 'Old' WHERE TrickId = 1");
        // Editing a title, dropping the search table and lowering the version to 202 lets the test
        // tell a fresh copy from the edited file: both the title and the search have to come back.
        old.execSQL("DROP TABLE FTS_TABLE");
        old.setVersion(202);
        old.close();

        DatabaseManager dbm = new DatabaseManager(context);
        assertEquals("Straight Line", TrickDao.loadTrick(1, dbm, SourceType.INTERNAL).getTitle());
        // The search finds only trick 3, which needs FTS_TABLE to exist again.
        assertEquals(Arrays.asList(3L), TrickDao.searchIds(dbm, SourceType.INTERNAL, "Direc"));
        assertEquals(203, storedVersion("Domnibus.db"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("Domnibus.db").getPath(), null, 0);
        // SQLite returns the single row 'ok' when the file has no integrity errors.
        assertEquals("ok", DatabaseUtils.stringForQuery(db, "PRAGMA integrity_check", null));
        db.close();
    }
}
