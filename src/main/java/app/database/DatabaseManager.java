package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.model.Item;
import app.model.SourceType;

public class DatabaseManager
{

    private Context context;
    private AssetDatabaseHelper internalHelper;
    private AssetDatabaseHelper customHelper;

    /**
     * Runs all pending migrations once, when the manager is constructed. Both helpers are closed
     * again before the constructor returns.
     */
    public DatabaseManager(Context context)
    {
        SQLiteDatabase writableInternalDatabase;
        SQLiteDatabase writableUserDatabase;
        this.context = context;

        // Get helper instances for each
        internalHelper = openHelper(context, SourceType.INTERNAL);
        customHelper = openHelper(context, SourceType.CUSTOM);

        // Instantiate writable version of each
        writableInternalDatabase = internalHelper.openDatabase(false);
        writableUserDatabase = customHelper.openDatabase(false);

        // Perform any necessary upgrades. The built-in file may be copied again, which reopens its
        // connection.
        writableInternalDatabase = upgradeDatabases(writableInternalDatabase, writableUserDatabase, internalHelper.getVersion(),
            customHelper.getVersion());

        // Done with writable versions for now, close them
        writableInternalDatabase.close();
        writableUserDatabase.close();

        // Close the helpers
        internalHelper.close();
        customHelper.close();
    }

    /**
     * Get a configured database helper instance to load the specified database.
     *
     * @param sourceType
     *      A SourceType enum parameter dictating whether to open the built-in database or the
     *      user created one.
     */
    private AssetDatabaseHelper openHelper(Context context, SourceType sourceType)
    {
        String dbName;
        if (sourceType == SourceType.CUSTOM)
        {
            dbName = "User.db";
        }
        else
        {
            // Any source type other than CUSTOM uses the built-in database.
            dbName = "Domnibus.db";
        }

        // Each database has its own current version
        int version;
        // These versions must match the setVersion calls at the end of upgradeDatabases. A lower
        // stamp there would make SQLiteOpenHelper report an upgrade on the next start and rerun
        // the migrations.
        if (dbName.equals("User.db"))
        {
            version = 146;
        }
        else
        {
            version = 203;
        }

        return new AssetDatabaseHelper(context.getApplicationContext(), dbName, version);
    }

    // Runs every migration that the stored versions still need, then stamps the current versions.
    // Returns the built-in connection that is open at the end.
    private SQLiteDatabase upgradeDatabases(SQLiteDatabase writableInternalDatabase,
                                  SQLiteDatabase writableUserDatabase,
                                  int currentInternalVersion,
                                  int currentUserVersion
                                 )
    {
        // Each threshold is the last stored version that lacks the change. For example, a user
        // database stored at 140 runs the 142, 143 and 145 blocks and is then stamped 146. Blocks
        // run in code order, not version order: the 114 blocks come before the 112 and 113 blocks.
        // A new step must therefore not rely on a block placed after it.
        if (currentInternalVersion <= 109)
        {
            Item trick = TrickDao.findTrick(5L, writableInternalDatabase);
            trick.setTutorialVideoId("zowsxeJGruk");
            TrickDao.updateTrickRow(trick, writableInternalDatabase);
        }
        if (currentInternalVersion <= 110)
        {
            SceneDatabaseMigrations.createAccessoriesTable(writableInternalDatabase);
        }
        if (currentUserVersion <= 110)
        {
            SceneDatabaseMigrations.createAccessoriesTable(writableUserDatabase);
        }
        if (currentInternalVersion <= 114)
        {
            SceneDatabaseMigrations.addAccessoriesSetupIndexColumn(writableInternalDatabase);
        }
        if (currentUserVersion <= 114)
        {
            SceneDatabaseMigrations.addAccessoriesSetupIndexColumn(writableUserDatabase);
        }
        if (currentInternalVersion <= 112)
        {
            SceneDatabaseMigrations.insertDefaultTrick(writableInternalDatabase);
        }
        if (currentInternalVersion <= 113)
        {
            SceneDatabaseMigrations.addScenesColorPlanColumn(writableInternalDatabase);
        }
        if (currentUserVersion <= 113)
        {
            SceneDatabaseMigrations.addScenesColorPlanColumn(writableUserDatabase);
        }
        if (currentInternalVersion <= 119)
        {
            SceneDatabaseMigrations.migrateTricks(writableInternalDatabase, writableUserDatabase);
        }
        if (currentUserVersion <= 125)
        {
            SceneDatabaseMigrations.createStatisticsTable(writableUserDatabase);
        }
        if (currentUserVersion <= 130)
        {
            customHelper.recreateFtsTable(writableUserDatabase);
        }
        if (currentUserVersion <= 131)
        {
            SceneDatabaseMigrations.createRelatedTricksTable(writableUserDatabase);
        }
        if (currentUserVersion <= 135)
        {
            SceneDatabaseMigrations.addTricksIsPictureVectorColumn(writableUserDatabase);
        }
        if (currentUserVersion <= 137)
        {
            SceneDatabaseMigrations.createModificationsTable(writableUserDatabase);
            SceneDatabaseMigrations.createStepsTable(writableUserDatabase);
        }
        if (currentUserVersion <= 142)
        {
            SceneDatabaseMigrations.resetAllSteps(writableUserDatabase);
        }
        // This step takes the context rather than a database.
        if (currentInternalVersion <= 197)
        {
            SceneDatabaseMigrations.clearStatisticsTransferDialogFlag(context);
        }
        if (currentUserVersion <= 143)
        {
            SceneDatabaseMigrations.addStatisticsFirstSeenVideoIdColumn(writableUserDatabase);
            SceneDatabaseMigrations.addStatisticsInventorChannelNameColumn(writableUserDatabase);
        }
        if (currentUserVersion <= 145)
        {
            SceneDatabaseMigrations.fillFirstSeenVideoIds(writableUserDatabase);
        }
        // Copies the built-in file from assets again while no connection is open, then reopens
        // it and rebuilds its FTS table.
        if (currentInternalVersion <= 202)
        {
            writableInternalDatabase.close();
            internalHelper.reloadFromAssets();
            writableInternalDatabase = internalHelper.openDatabase(false);
            internalHelper.recreateFtsTable(writableInternalDatabase);
        }
        // The stamps come after every migration block; keep them equal to the versions in
        // openHelper.
        writableUserDatabase.setVersion(146);
        writableInternalDatabase.setVersion(203);
        return writableInternalDatabase;
    }

    /**
     * Any type other than CUSTOM returns the built-in helper. Both helpers were closed in the
     * constructor.
     */
    protected AssetDatabaseHelper getHelper(SourceType sourceType)
    {
        if (sourceType == SourceType.CUSTOM)
        {
            return customHelper;
        }

        return internalHelper;
    }
}
