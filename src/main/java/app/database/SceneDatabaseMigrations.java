/*
 * Static schema and data upgrade steps for a SQLite database, with one step that clears an app
 * preference. The DDL helpers each build one CREATE TABLE or ALTER TABLE ADD COLUMN statement as
 * text and run it with execSQL. The data helpers read and rewrite rows through the DAO classes.
 * migrateTricks copies a group of tricks from one database to another: it loads each trick with
 * its headers, scenes and sprites into TrickBundle and SceneBundle holders, deletes them from the
 * source, then inserts them into the destination with new row ids. A column-adding step only works
 * once its table exists, and SQLite rejects ADD COLUMN for a name the table already has, so
 * callers must run each step once and in order.
 */
package app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.obsarix.domnibus.R;
import com.obsarix.domnibus.Simulation.TrickType;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;
import app.model.Header;
import app.model.Item;
import app.model.Profile;
import app.model.QueryScope;
import app.model.Scene;
import app.model.Sprite;

/**
 * Holds no state; every member is static, and the two nested holder classes are private to
 * migrateTricks and its helpers.
 */
public class SceneDatabaseMigrations {
    /**
     * There is no IF NOT EXISTS, so execSQL throws if an Accessories table is already present.
     * INTEGER PRIMARY KEY makes AccessoryId an alias of the rowid; without AUTOINCREMENT, SQLite
     * may hand out the id of a deleted row again.
     */
    protected static void createAccessoriesTable(SQLiteDatabase db) {
        // The builder yields one line, "CREATE TABLE Accessories(AccessoryId INTEGER PRIMARY KEY,
        // SceneId INTEGER, Type INTEGER, TranslateX REAL, ... RotationW REAL, Color INTEGER)",
        // with a space between each name and its type and ", " between columns.
        final String SQL_CREATE_ACCESSORIES_TABLE = new StringBuilder()
                .append("CREATE TABLE").append(" ")
                .append("Accessories")
                .append("(")
                .append("AccessoryId")
                .append(" ").append("INTEGER PRIMARY KEY")
                .append(", ").append("SceneId")
                .append(" ").append("INTEGER")
                .append(", ").append("Type")
                .append(" ").append("INTEGER")
                .append(", ").append("TranslateX")
                .append(" ").append("REAL")
                .append(", ").append("TranslateY")
                .append(" ").append("REAL")
                .append(", ").append("TranslateZ")
                .append(" ").append("REAL")
                .append(", ").append("RotationX")
                .append(" ").append("REAL")
                .append(", ").append("RotationY")
                .append(" ").append("REAL")
                .append(", ").append("RotationZ")
                .append(" ").append("REAL")
                .append(", ").append("RotationW")
                .append(" ").append("REAL")
                .append(", ").append("Color")
                .append(" ").append("INTEGER")
                .append(")")
                .toString();
        db.execSQL(SQL_CREATE_ACCESSORIES_TABLE);
    }

    /**
     * Yields "ALTER TABLE Scenes ADD COLUMN ColorPlan TEXT DEFAULT NULL", so every existing scene
     * row reads NULL in the new column until something writes it.
     */
    protected static void addScenesColorPlanColumn(SQLiteDatabase db) {
        final String ALTER = new StringBuilder()
                .append("ALTER TABLE").append(" ")
                .append("Scenes").append(" ")
                .append("ADD COLUMN").append(" ")
                .append("ColorPlan").append(" ")
                .append("TEXT").append(" ")
                .append("DEFAULT").append(" ").append("NULL")
                .toString();
        db.execSQL(ALTER);
    }

    /**
     * Resets the steps of every scene that belongs to any trick the EVERYTHING scope returns, one
     * scene at a time.
     */
    protected static void resetAllSteps(SQLiteDatabase db){
        List<Long> ids = TrickDao.queryIdsByFilter(QueryScope.EVERYTHING, db);
        // A null id list ends the method with no change; an empty list gives the same result
        // through empty loops.
        if(ids == null) return;
        // sids is a plain list, so if two tricks return the same scene id, resetSteps runs for
        // that scene once per occurrence.
        List<Long> sids = new ArrayList<>();
        // All scene ids are gathered before the first reset, so every read finishes before any
        // step row is written.
        for(Long id : ids) sids.addAll(SceneDao.getSceneIdsByTrickId(id, db));
        for(Long sid : sids)
            StepDao.resetSteps(sid, db);
    }

    /**
     * Loads scene 19 and gives it a fixed origin, extent and weights text, writes it back, then
     * adds one sprite with 19L as its second argument. The scene must already exist, because the
     * loaded object is used at once with no check.
     */
    protected static void insertDefaultTrick(SQLiteDatabase db) {
        Scene scene = SceneDao.getSceneById(19, db);
        scene.setOrigin(new Vector3f(
                -4.8139740f,
                5.3192450f,
                -26.9144460f));
        scene.setExtent(new Vector3f(
                52.9884000f,
                1.7966033f,
                0.30456555f));
        // The whole value is passed as one comma-separated string; nothing here parses or checks
        // it, so its layout is whatever the Scene and its readers expect.
        scene.setWeights("0.375,2.4,1.2,0.0,-0.7071,0.0,0.7071,1.875,2.4,1.2,0.0,-0.7071,0.0,0.7071,3.375,2.4,1.2,0.0,-0.7071,0.0,0.7071,4.875,2.4,1.2,0.0,-0.7071,0.0,0.7071,6.375,2.4,1.2,0.0,-0.7071,0.0,0.7071,7.875,2.4,1.2,0.0,-0.7071,0.0,0.7071,9.375,2.4,1.2,0.0,-0.7071,0.0,0.7071,10.875,2.4,1.2,0.0,-0.7071,0.0,0.7071,12.375,2.4,1.2,0.0,-0.7071,0.0,0.7071,13.875,2.4,1.2,0.0,-0.7071,0.0,0.7071,15.375,2.4,1.2,0.0,-0.7071,0.0,0.7071,16.875,2.4,1.2,0.0,-0.7071,0.0,0.7071,18.375,2.4,1.2,0.0,-0.7071,0.0,0.7071,19.875,2.4,1.2,0.0,-0.7071,0.0,0.7071,21.375,2.4,1.2,0.0,-0.7071,0.0,0.7071,22.875,2.4,1.2,0.0,-0.7071,0.0,0.7071,24.375,2.4,1.2,0.0,-0.7071,0.0,0.7071,25.875,2.4,1.2,0.0,-0.7071,0.0,0.7071,27.375,2.4,1.2,0.0,-0.7071,0.0,0.7071,28.875,2.4,1.2,0.0,-0.7071,0.0,0.7071,0.375,2.4,3.6,0.0,-0.7071,0.0,0.7071,1.875,2.4,3.6,0.0,-0.7071,0.0,0.7071,3.375,2.4,3.6,0.0,-0.7071,0.0,0.7071,4.875,2.4,3.6,0.0,-0.7071,0.0,0.7071,6.375,2.4,3.6,0.0,-0.7071,0.0,0.7071,7.875,2.4,3.6,0.0,-0.7071,0.0,0.7071,9.375,2.4,3.6,0.0,-0.7071,0.0,0.7071,10.875,2.4,3.6,0.0,-0.7071,0.0,0.7071,12.375,2.4,3.6,0.0,-0.7071,0.0,0.7071,13.875,2.4,3.6,0.0,-0.7071,0.0,0.7071,15.375,2.4,3.6,0.0,-0.7071,0.0,0.7071,16.875,2.4,3.6,0.0,-0.7071,0.0,0.7071,18.375,2.4,3.6,0.0,-0.7071,0.0,0.7071,19.875,2.4,3.6,0.0,-0.7071,0.0,0.7071,21.375,2.4,3.6,0.0,-0.7071,0.0,0.7071,22.875,2.4,3.6,0.0,-0.7071,0.0,0.7071,24.375,2.4,3.6,0.0,-0.7071,0.0,0.7071,25.875,2.4,3.6,0.0,-0.7071,0.0,0.7071,27.375,2.4,3.6,0.0,-0.7071,0.0,0.7071,28.875,2.4,3.6,0.0,-0.7071,0.0,0.7071,0.375,2.4,6.0,0.0,-0.7071,0.0,0.7071,1.875,2.4,6.0,0.0,-0.7071,0.0,0.7071,3.375,2.4,6.0,0.0,-0.7071,0.0,0.7071,4.875,2.4,6.0,0.0,-0.7071,0.0,0.7071,6.375,2.4,6.0,0.0,-0.7071,0.0,0.7071,7.875,2.4,6.0,0.0,-0.7071,0.0,0.7071,9.375,2.4,6.0,0.0,-0.7071,0.0,0.7071,10.875,2.4,6.0,0.0,-0.7071,0.0,0.7071,12.375,2.4,6.0,0.0,-0.7071,0.0,0.7071,13.875,2.4,6.0,0.0,-0.7071,0.0,0.7071,15.375,2.4,6.0,0.0,-0.7071,0.0,0.7071,16.875,2.4,6.0,0.0,-0.7071,0.0,0.7071,18.375,2.4,6.0,0.0,-0.7071,0.0,0.7071,19.875,2.4,6.0,0.0,-0.7071,0.0,0.7071,21.375,2.4,6.0,0.0,-0.7071,0.0,0.7071,22.875,2.4,6.0,0.0,-0.7071,0.0,0.7071,24.375,2.4,6.0,0.0,-0.7071,0.0,0.7071,25.875,2.4,6.0,0.0,-0.7071,0.0,0.7071,27.375,2.4,6.0,0.0,-0.7071,0.0,0.7071,28.875,2.4,6.0,0.0,-0.7071,0.0,0.7071,0.375,2.4,8.4,0.0,-0.7071,0.0,0.7071,1.875,2.4,8.4,0.0,-0.7071,0.0,0.7071,3.375,2.4,8.4,0.0,-0.7071,0.0,0.7071,4.875,2.4,8.4,0.0,-0.7071,0.0,0.7071,6.375,2.4,8.4,0.0,-0.7071,0.0,0.7071,7.875,2.4,8.4,0.0,-0.7071,0.0,0.7071,9.375,2.4,8.4,0.0,-0.7071,0.0,0.7071,10.875,2.4,8.4,0.0,-0.7071,0.0,0.7071,12.375,2.4,8.4,0.0,-0.7071,0.0,0.7071,13.875,2.4,8.4,0.0,-0.7071,0.0,0.7071,15.375,2.4,8.4,0.0,-0.7071,0.0,0.7071,16.875,2.4,8.4,0.0,-0.7071,0.0,0.7071,18.375,2.4,8.4,0.0,-0.7071,0.0,0.7071,19.875,2.4,8.4,0.0,-0.7071,0.0,0.7071,21.375,2.4,8.4,0.0,-0.7071,0.0,0.7071,22.875,2.4,8.4,0.0,-0.7071,0.0,0.7071,24.375,2.4,8.4,0.0,-0.7071,0.0,0.7071,25.875,2.4,8.4,0.0,-0.7071,0.0,0.7071,27.375,2.4,8.4,0.0,-0.7071,0.0,0.7071,28.875,2.4,8.4,0.0,-0.7071,0.0,0.7071,0.375,2.4,10.8,0.0,-0.7071,0.0,0.7071,1.875,2.4,10.8,0.0,-0.7071,0.0,0.7071,3.375,2.4,10.8,0.0,-0.7071,0.0,0.7071,4.875,2.4,10.8,0.0,-0.7071,0.0,0.7071,6.375,2.4,10.8,0.0,-0.7071,0.0,0.7071,7.875,2.4,10.8,0.0,-0.7071,0.0,0.7071,9.375,2.4,10.8,0.0,-0.7071,0.0,0.7071,10.875,2.4,10.8,0.0,-0.7071,0.0,0.7071,12.375,2.4,10.8,0.0,-0.7071,0.0,0.7071,13.875,2.4,10.8,0.0,-0.7071,0.0,0.7071,15.375,2.4,10.8,0.0,-0.7071,0.0,0.7071,16.875,2.4,10.8,0.0,-0.7071,0.0,0.7071,18.375,2.4,10.8,0.0,-0.7071,0.0,0.7071,19.875,2.4,10.8,0.0,-0.7071,0.0,0.7071,21.375,2.4,10.8,0.0,-0.7071,0.0,0.7071,22.875,2.4,10.8,0.0,-0.7071,0.0,0.7071,24.375,2.4,10.8,0.0,-0.7071,0.0,0.7071,25.875,2.4,10.8,0.0,-0.7071,0.0,0.7071,27.375,2.4,10.8,0.0,-0.7071,0.0,0.7071,28.875,2.4,10.8,0.0,-0.7071,0.0,0.7071,0.375,2.4,13.2,0.0,-0.7071,0.0,0.7071,1.875,2.4,13.2,0.0,-0.7071,0.0,0.7071,3.375,2.4,13.2,0.0,-0.7071,0.0,0.7071,4.875,2.4,13.2,0.0,-0.7071,0.0,0.7071,6.375,2.4,13.2,0.0,-0.7071,0.0,0.7071,7.875,2.4,13.2,0.0,-0.7071,0.0,0.7071,9.375,2.4,13.2,0.0,-0.7071,0.0,0.7071,10.875,2.4,13.2,0.0,-0.7071,0.0,0.7071,12.375,2.4,13.2,0.0,-0.7071,0.0,0.7071,13.875,2.4,13.2,0.0,-0.7071,0.0,0.7071,15.375,2.4,13.2,0.0,-0.7071,0.0,0.7071,16.875,2.4,13.2,0.0,-0.7071,0.0,0.7071,18.375,2.4,13.2,0.0,-0.7071,0.0,0.7071,19.875,2.4,13.2,0.0,-0.7071,0.0,0.7071,21.375,2.4,13.2,0.0,-0.7071,0.0,0.7071,22.875,2.4,13.2,0.0,-0.7071,0.0,0.7071,24.375,2.4,13.2,0.0,-0.7071,0.0,0.7071,25.875,2.4,13.2,0.0,-0.7071,0.0,0.7071,27.375,2.4,13.2,0.0,-0.7071,0.0,0.7071,28.875,2.4,13.2,0.0,-0.7071,0.0,0.7071,0.375,2.4,15.6,0.0,-0.7071,0.0,0.7071,1.875,2.4,15.6,0.0,-0.7071,0.0,0.7071,3.375,2.4,15.6,0.0,-0.7071,0.0,0.7071,4.875,2.4,15.6,0.0,-0.7071,0.0,0.7071,6.375,2.4,15.6,0.0,-0.7071,0.0,0.7071,7.875,2.4,15.6,0.0,-0.7071,0.0,0.7071,9.375,2.4,15.6,0.0,-0.7071,0.0,0.7071,10.875,2.4,15.6,0.0,-0.7071,0.0,0.7071,12.375,2.4,15.6,0.0,-0.7071,0.0,0.7071,13.875,2.4,15.6,0.0,-0.7071,0.0,0.7071,15.375,2.4,15.6,0.0,-0.7071,0.0,0.7071,16.875,2.4,15.6,0.0,-0.7071,0.0,0.7071,18.375,2.4,15.6,0.0,-0.7071,0.0,0.7071,19.875,2.4,15.6,0.0,-0.7071,0.0,0.7071,21.375,2.4,15.6,0.0,-0.7071,0.0,0.7071,22.875,2.4,15.6,0.0,-0.7071,0.0,0.7071,24.375,2.4,15.6,0.0,-0.7071,0.0,0.7071,25.875,2.4,15.6,0.0,-0.7071,0.0,0.7071,27.375,2.4,15.6,0.0,-0.7071,0.0,0.7071,28.875,2.4,15.6,0.0,-0.7071,0.0,0.7071,0.375,2.4,18.0,0.0,-0.7071,0.0,0.7071,1.875,2.4,18.0,0.0,-0.7071,0.0,0.7071,3.375,2.4,18.0,0.0,-0.7071,0.0,0.7071,4.875,2.4,18.0,0.0,-0.7071,0.0,0.7071,6.375,2.4,18.0,0.0,-0.7071,0.0,0.7071,7.875,2.4,18.0,0.0,-0.7071,0.0,0.7071,9.375,2.4,18.0,0.0,-0.7071,0.0,0.7071,10.875,2.4,18.0,0.0,-0.7071,0.0,0.7071,12.375,2.4,18.0,0.0,-0.7071,0.0,0.7071,13.875,2.4,18.0,0.0,-0.7071,0.0,0.7071,15.375,2.4,18.0,0.0,-0.7071,0.0,0.7071,16.875,2.4,18.0,0.0,-0.7071,0.0,0.7071,18.375,2.4,18.0,0.0,-0.7071,0.0,0.7071,19.875,2.4,18.0,0.0,-0.7071,0.0,0.7071,21.375,2.4,18.0,0.0,-0.7071,0.0,0.7071,22.875,2.4,18.0,0.0,-0.7071,0.0,0.7071,24.375,2.4,18.0,0.0,-0.7071,0.0,0.7071,25.875,2.4,18.0,0.0,-0.7071,0.0,0.7071,27.375,2.4,18.0,0.0,-0.7071,0.0,0.7071,28.875,2.4,18.0,0.0,-0.7071,0.0,0.7071,0.375,2.4,20.4,0.0,-0.7071,0.0,0.7071,1.875,2.4,20.4,0.0,-0.7071,0.0,0.7071,3.375,2.4,20.4,0.0,-0.7071,0.0,0.7071,4.875,2.4,20.4,0.0,-0.7071,0.0,0.7071,6.375,2.4,20.4,0.0,-0.7071,0.0,0.7071,7.875,2.4,20.4,0.0,-0.7071,0.0,0.7071,9.375,2.4,20.4,0.0,-0.7071,0.0,0.7071,10.875,2.4,20.4,0.0,-0.7071,0.0,0.7071,12.375,2.4,20.4,0.0,-0.7071,0.0,0.7071,13.875,2.4,20.4,0.0,-0.7071,0.0,0.7071,15.375,2.4,20.4,0.0,-0.7071,0.0,0.7071,16.875,2.4,20.4,0.0,-0.7071,0.0,0.7071,18.375,2.4,20.4,0.0,-0.7071,0.0,0.7071,19.875,2.4,20.4,0.0,-0.7071,0.0,0.7071,21.375,2.4,20.4,0.0,-0.7071,0.0,0.7071,22.875,2.4,20.4,0.0,-0.7071,0.0,0.7071,24.375,2.4,20.4,0.0,-0.7071,0.0,0.7071,25.875,2.4,20.4,0.0,-0.7071,0.0,0.7071,27.375,2.4,20.4,0.0,-0.7071,0.0,0.7071,28.875,2.4,20.4,0.0,-0.7071,0.0,0.7071,0.375,2.4,22.8,0.0,-0.7071,0.0,0.7071,1.875,2.4,22.8,0.0,-0.7071,0.0,0.7071,3.375,2.4,22.8,0.0,-0.7071,0.0,0.7071,4.875,2.4,22.8,0.0,-0.7071,0.0,0.7071,6.375,2.4,22.8,0.0,-0.7071,0.0,0.7071,7.875,2.4,22.8,0.0,-0.7071,0.0,0.7071,9.375,2.4,22.8,0.0,-0.7071,0.0,0.7071,10.875,2.4,22.8,0.0,-0.7071,0.0,0.7071,12.375,2.4,22.8,0.0,-0.7071,0.0,0.7071,13.875,2.4,22.8,0.0,-0.7071,0.0,0.7071,15.375,2.4,22.8,0.0,-0.7071,0.0,0.7071,16.875,2.4,22.8,0.0,-0.7071,0.0,0.7071,18.375,2.4,22.8,0.0,-0.7071,0.0,0.7071,19.875,2.4,22.8,0.0,-0.7071,0.0,0.7071,21.375,2.4,22.8,0.0,-0.7071,0.0,0.7071,22.875,2.4,22.8,0.0,-0.7071,0.0,0.7071,24.375,2.4,22.8,0.0,-0.7071,0.0,0.7071,25.875,2.4,22.8,0.0,-0.7071,0.0,0.7071,27.375,2.4,22.8,0.0,-0.7071,0.0,0.7071,28.875,2.4,22.8,0.0,-0.7071,0.0,0.7071,-2.3512,2.4,13.2,0.0,-0.7071,0.0,0.7071,-3.8512,2.4,13.2,0.0,-0.7071,0.0,0.7071,-5.3512,2.4,13.2,0.0,-0.7071,0.0,0.7071,-6.8512,2.4,13.2,0.0,-0.7071,0.0,0.7071,-8.3512,2.4,13.2,0.0,-0.7071,0.0,0.7071,-9.8512,2.4,13.2,0.0,-0.7071,0.0,0.7071,-11.3512,2.4,13.2,0.0,-0.7071,0.0,0.7071,-12.8512,2.4,13.2,0.0,-0.7071,0.0,0.7071,-14.3512,2.4,13.2,0.0,-0.7071,0.0,0.7071,-15.8512,2.4,13.2,-0.0923,-0.7011,0.0923,0.7011");
        // The update is keyed by the id of the loaded object, so the new values land on the same
        // row that was read.
        SceneDao.updateScene(scene.getId(), scene, db);
        // The rotation (0, 0, 0, 1) is the identity quaternion, so the sprite keeps its default
        // orientation and only the translation moves it.
        AccessoryDao.insertAccessory(new Sprite(-1L, 19L, TrickType.FIELD_STARTER, new Vector3f(-0.9881249f, 0, 12), new Quat4f(0, 0, 0, 1), Color.GREEN, 200, false), db);
    }

    /**
     * Adds a nullable TEXT column with no default, so every existing Statistics row reads NULL
     * there until fillFirstSeenVideoIds or another writer sets it.
     */
    protected static void addStatisticsFirstSeenVideoIdColumn(SQLiteDatabase db) {
        final String ALTER = new StringBuilder()
                .append("ALTER TABLE").append(" ")
                .append("Statistics").append(" ")
                .append("ADD COLUMN").append(" ")
                .append("FirstSeenVideoId").append(" ")
                .append("TEXT")
                .toString();
        db.execSQL(ALTER);
    }

    /**
     * Same form as the step above: InventorChannelName is added as TEXT with no default, so
     * existing rows read NULL.
     */
    protected static void addStatisticsInventorChannelNameColumn(SQLiteDatabase db) {
        final String ALTER = new StringBuilder()
                .append("ALTER TABLE").append(" ")
                .append("Statistics").append(" ")
                .append("ADD COLUMN").append(" ")
                .append("InventorChannelName").append(" ")
                .append("TEXT")
                .toString();
        db.execSQL(ALTER);
    }

    /**
     * DEFAULT 0 means every existing trick row reads 0 in IsPictureVector; only rows written later
     * with another value differ.
     */
    protected static void addTricksIsPictureVectorColumn(SQLiteDatabase db) {
        final String ALTER = new StringBuilder()
                .append("ALTER TABLE").append(" ")
                .append("Tricks").append(" ")
                .append("ADD COLUMN").append(" ")
                .append("IsPictureVector").append(" ")
                .append("INTEGER").append(" ")
                .append("DEFAULT").append(" ")
                .append("0")
                .toString();
        db.execSQL(ALTER);
    }

    /**
     * AUTOINCREMENT makes SQLite keep a counter in sqlite_sequence, so a ModificationId is never
     * reused, even after the row with the largest id is deleted. UNIQUE adds nothing beyond the
     * primary key.
     */
    protected static void createModificationsTable(SQLiteDatabase db) {
        final String SQL_CREATE_MODIFICATIONS_TABLE = new StringBuilder()
                .append("CREATE TABLE").append(" ")
                .append("Modifications")
                .append("(")
                .append("ModificationId")
                .append(" ").append("INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE")
                .append(", ").append("SceneId")
                .append(" ").append("INTEGER")
                .append(", ").append("StepId")
                .append(" ").append("INTEGER")
                .append(", ").append("ItemIndexes")
                .append(" ").append("TEXT")
                .append(", ").append("Type")
                .append(" ").append("INTEGER")
                .append(", ").append("TranslateX")
                .append(" ").append("REAL")
                .append(", ").append("TranslateY")
                .append(" ").append("REAL")
                .append(", ").append("TranslateZ")
                .append(" ").append("REAL")
                .append(", ").append("RotationX")
                .append(" ").append("REAL")
                .append(", ").append("RotationY")
                .append(" ").append("REAL")
                .append(", ").append("RotationZ")
                .append(" ").append("REAL")
                .append(", ").append("RotationW")
                .append(" ").append("REAL")
                .append(")")
                .toString();
        db.execSQL(SQL_CREATE_MODIFICATIONS_TABLE);
    }

    /**
     * Parents are inserted before children, because each child needs the row id its parent was
     * given in this database. Ids read from the source database are not kept: the trick row id
     * flows to headers and scenes, and each new scene row id flows to that scene's sprites.
     */
    private static void insertTrickBundle(final TrickBundle bundle, final SQLiteDatabase db) {
        long tricksRowId = TrickDao.insertTrickRow(bundle.trick, db);
        for (final Header step : bundle.steps) {
            // Each step gets the trick's new row id through setTrickId, so it refers to the row
            // just inserted rather than to the source id.
            step.setTrickId(tricksRowId);
            TimeStampDao.insertTimeStamp(step, db);
        }
        for (final SceneBundle sb : bundle.scenes) {
            final Scene scene = sb.scene;
            // The trick's new row id goes in through setTimestamp. It must be set before
            // insertScene, which writes the object as it stands at that moment.
            scene.setTimestamp(tricksRowId);
            // The returned row id is the scene's id in the destination. It can differ from the id
            // the scene had in the source.
            final long rowId = SceneDao.insertScene(scene, db);
            for (final Sprite sp : sb.accessories) {
                // Each sprite gets the row id of the scene just inserted through setTime, so it
                // points at the new scene row and not at the source scene's id.
                sp.setTime(rowId);
                AccessoryDao.insertAccessory(sp, db);
            }
        }
    }

    /**
     * The table has no key and no UNIQUE constraint, so the same pair, or the pair in reverse
     * order, can be stored more than once.
     */
    protected static void createRelatedTricksTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE RelatedTricks(TrickId1 INTEGER NOT NULL, TrickId2 INTEGER NOT NULL)");
    }

    /**
     * Yields "ALTER TABLE Accessories ADD COLUMN SetupIndex INTEGER DEFAULT 0", so existing
     * accessory rows read 0. createAccessoriesTable must have run first.
     */
    protected static void addAccessoriesSetupIndexColumn(SQLiteDatabase db) {
        final String ALTER = new StringBuilder()
                .append("ALTER TABLE").append(" ")
                .append("Accessories").append(" ")
                .append("ADD COLUMN").append(" ")
                .append("SetupIndex").append(" ")
                .append("INTEGER").append(" ")
                .append("DEFAULT").append(" ")
                .append("0")
                .toString();
        db.execSQL(ALTER);
    }

    /**
     * Names and types are separated by tabs, and in two places by a tab and spaces. SQLite treats
     * any whitespace the same, so the column definitions are unaffected.
     */
    protected static void createStatisticsTable(SQLiteDatabase db) {
        final String SQL_CREATE_STATISTICS_TABLE = new StringBuilder()
                .append("CREATE TABLE").append(" ")
                .append("Statistics")
                .append("(")
                .append("StatisticsId")
                .append("\t").append("INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE")
                .append(", ").append("TrickId")
                .append("\t").append("INTEGER")
                .append(", ").append("Reliability")
                .append("\t").append("INTEGER DEFAULT 0")
                .append(", ").append("Preciseness")
                .append("\t").append("INTEGER DEFAULT 0")
                .append(", ").append("Sensitivity")
                .append("\t").append("INTEGER DEFAULT 0")
                .append(", ").append("Density")
                .append("\t    ").append("INTEGER DEFAULT 0")
                .append(", ").append("FrictionLow")
                .append("\t").append("INTEGER DEFAULT 0")
                .append(", ").append("FrictionHigh")
                .append("\t").append("INTEGER DEFAULT 6")
                .append(", ").append("FirstSeen")
                .append("\t").append("TEXT")
                .append(", ").append("FirstSeenTime")
                .append("\t").append("INTEGER DEFAULT 0")
                .append(", ").append("Inventor")
                .append("\t    ").append("TEXT")
                .append(")")
                .toString();
        db.execSQL(SQL_CREATE_STATISTICS_TABLE);
    }

    /**
     * Yields "CREATE TABLE Steps(StepId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, SceneId
     * INTEGER, Description TEXT, NumItems INTEGER, AnimateDirection INTEGER)". As with the other
     * CREATE steps, it throws if the table already exists.
     */
    protected static void createStepsTable(SQLiteDatabase db) {
        final String SQL_CREATE_STEPS_TABLE = new StringBuilder()
                .append("CREATE TABLE").append(" ")
                .append("Steps")
                .append("(")
                .append("StepId").append(" ")
                .append("INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE")
                .append(", ").append("SceneId").append(" INTEGER")
                .append(", ").append("Description").append(" TEXT")
                .append(", ").append("NumItems").append(" INTEGER")
                .append(", ").append("AnimateDirection").append(" INTEGER")
                .append(")")
                .toString();
        db.execSQL(SQL_CREATE_STEPS_TABLE);
    }

    /**
     * Works on statistics records: every profile's description (FirstSeenVideoId) is overwritten
     * with its name (FirstSeen) and saved back. An empty table makes this a no-op.
     */
    protected static void fillFirstSeenVideoIds(SQLiteDatabase db) {
        // The list is iterated directly, so getAllStatistics must return a list, possibly empty,
        // and never null.
        List<Profile> profiles = StatisticsDao.getAllStatistics(db);
        for (Profile p : profiles) {
            p.setDescription(p.getName());
            // Each profile is written back on its own as soon as it is changed; with no
            // transaction here, an error partway through leaves the earlier rows updated.
            StatisticsDao.updateStatistics(p, db);
        }
    }

    /**
     * Removes the scene row and then every accessory row with that scene id. Both calls use the
     * same id, so no sprite is left pointing at a deleted scene.
     */
    private static void deleteScene(long sceneId, SQLiteDatabase db) {
        SceneDao.deleteSceneById(sceneId, db);
        AccessoryDao.deleteBySceneId(sceneId, db);
    }

    /**
     * Uses the ids held in the bundle, which are the source database's ids as loaded, to delete
     * the trick row, its headers and each of its scenes together with their sprites. The bundle
     * objects stay in memory, so they can still be inserted elsewhere afterward.
     */
    private static void deleteTrickBundle(final TrickBundle bundle, final SQLiteDatabase db) {
        final long tricksRowId = bundle.trick.getId();
        TrickDao.deleteTrick(tricksRowId, db);
        TimeStampDao.deleteTimeStampsByTrickId(tricksRowId, db);
        for (final SceneBundle sb : bundle.scenes)
            deleteScene(sb.scene.getId(), db);
    }

    /**
     * Runs in three phases: load every bundle from srcDb, delete all of them from srcDb, then
     * insert all of them into dstDb. Each database has its own transaction, and each is marked
     * successful only after all three phases finish.
     */
    protected static void migrateTricks(
            final SQLiteDatabase srcDb,
            final SQLiteDatabase dstDb) {
        srcDb.beginTransaction();
        dstDb.beginTransaction();
        try {
            final List<TrickBundle> bundles = new ArrayList<>();
            // Only tricks returned for the argument 22 are moved; every other trick stays in srcDb
            // untouched.
            final List<Item> tricks = TrickDao.loadTricksAfter(22, srcDb);
            for (final Item t : tricks) {
                // Headers and scenes are looked up by the trick's source id, which is why loading
                // has to finish before any deletion changes srcDb.
                final List<Header> steps = TimeStampDao.queryTimeStampsByTrickId(t.getId(), srcDb);
                final List<SceneBundle> scenes = new ArrayList<>();
                final List<Scene> sceneRecs = SceneDao.getScenesByTrickId(t.getId(), srcDb);
                for (final Scene s : sceneRecs) {
                    final List<Sprite> accessories = AccessoryDao.loadBySceneId(s.getId(), srcDb);
                    scenes.add(new SceneBundle(s, accessories));
                }
                bundles.add(new TrickBundle(t, steps, scenes));
            }
            // Deletion runs while the bundles still hold their source ids. Insertion rewrites
            // foreign ids on the headers, scenes and sprites, so running it first could change the
            // values used for these deletes.
            for (final TrickBundle item : bundles)
                SceneDatabaseMigrations.deleteTrickBundle(item, srcDb);
            // Inserts run only after every delete has succeeded. A failure at any point skips both
            // setTransactionSuccessful calls below.
            for (final TrickBundle item : bundles)
                SceneDatabaseMigrations.insertTrickBundle(item, dstDb);
            // Both flags are set one after the other and only after every insert returns, so the
            // move is kept in both databases together or in neither.
            srcDb.setTransactionSuccessful();
            dstDb.setTransactionSuccessful();
        } catch (Exception ignore) {
            // on failure both transactions are rolled back
        } finally {
            // endTransaction commits a database whose transaction was marked successful and rolls
            // it back otherwise. It sits in finally, so both transactions are closed even when an
            // exception was thrown.
            srcDb.endTransaction();
            dstDb.endTransaction();
        }
    }

    /**
     * An in-memory copy of one trick: its Item row, its headers and its scenes, each with its
     * sprites. It is built during the load phase, and the same objects are then used for deletion
     * and for insertion.
     */
    private static class TrickBundle {
        Item trick;
        List<Header> steps;
        List<SceneBundle> scenes;

        private TrickBundle(final Item trick, final List<Header> steps,
                            final List<SceneBundle> scenes) {
            this.trick = trick;
            this.steps = steps;
            this.scenes = scenes;
        }
    }

    /**
     * Pairs one scene with the sprites loaded for that scene's id, so insertTrickBundle can give
     * them the scene's new row id after the insert.
     */
    private static class SceneBundle {
        Scene scene;
        List<Sprite> accessories;

        private SceneBundle(final Scene scene, final List<Sprite> accessories) {
            this.scene = scene;
            this.accessories = accessories;
        }
    }

    /**
     * Opens the app's private preferences file, whose name comes from a string resource, and
     * removes the key that records whether the statistics transfer dialog was shown. Once the key
     * is gone, the next read returns the caller's default.
     */
    protected static void clearStatisticsTransferDialogFlag(final Context ctx) {
        final SharedPreferences sp = ctx.getSharedPreferences(
                ctx.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        // Removing a key that is not present changes nothing, so running this step twice is
        // harmless.
        editor.remove(ctx.getString(R.string.showed_statistics_transfer_dialog_key));
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the method returns before the file is saved.
        editor.apply();
    }
}
