/*
 * Keeps an app database file that starts as a copy of the bundled asset of the same name. The
 * constructor resolves the file path and, when no openable file exists there, lets
 * SQLiteOpenHelper create one and then overwrites it with the asset bytes. onUpgrade lowers the
 * version field to the file's stored version, which callers read through getVersion to choose
 * migrations. Direct connections come from openDatabase, and recreateFtsTable rebuilds a full-text
 * index from tricks on the same connection.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.model.TrickSummary;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetDatabaseHelper extends SQLiteOpenHelper
{

    private String assetName;
    private Context context;
    private String databasePath;
    private int version;

    protected AssetDatabaseHelper(Context context, String assetName, int version)
    {
        super(context, assetName, null, version);
        this.context = context;
        this.assetName = assetName;
        this.version = version;
        databasePath = context.getDatabasePath(assetName).toString();
        try
        {
            prepareDatabase(context, assetName);
            return;
        }
        catch (IOException e)
        {
            // Only IOException is caught here, so the Error raised by prepareDatabase when the
            // copy fails propagates out of the constructor.
            Log.d("Tag", "createDatabase() failed!");
        }
    }

    private long insertTrick(SQLiteDatabase db, TrickSummary summary)
    {
        ContentValues values = new ContentValues();
        values.put("TRICKID", summary.getId());
        values.put("TITLE", summary.getTitle());
        values.put("DESCRIPTION", summary.getBody());
        values.put("INVENTOR", summary.getAuthor());
        return db.insert("FTS_TABLE", null, values);
    }

    /**
     * Existence means a read-only open succeeds (flag 1 is OPEN_READONLY, which creates no file);
     * a non-null argument is used as the path instead of databasePath.
     */
    private boolean databaseExists(String assetName)
    {
        SQLiteDatabase db;
        db = null;
        String path;
        if (assetName == null)
        {
            path = databasePath;
        } else
        {
            path = assetName;
        }
        try
        {
            db = SQLiteDatabase.openDatabase(path, null, 1);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        if (db != null)
        {
            db.close();
            return true;
        }
        return false;
    }

    private void copyAsset(Context context, String asset)
        throws IOException
    {
        byte buffer[];
        InputStream inputstream;
        OutputStream outputstream;
        inputstream = context.getAssets().open(asset);
        outputstream = null;
        try
        {
            outputstream = new FileOutputStream(databasePath);
            buffer = new byte[1024];

            int length;
            // Reads in 1024-byte chunks until read reports end of stream; FileOutputStream
            // truncates the file first, so earlier contents are replaced.
            while( (length = inputstream.read(buffer))  > 0)
            {
                outputstream.write(buffer, 0, length);
            }
            outputstream.flush();
        }
        finally
        {
            // Both streams are closed when the copy fails too.
            if (outputstream != null) outputstream.close();
            inputstream.close();
        }

    }

    private void prepareDatabase(Context context, String asset)
        throws IOException
    {
        if(databaseExists(null))
        {
            // Opening through the helper runs SQLiteOpenHelper's version check, which calls
            // onUpgrade when the file's stored version is below the requested one.
            getReadableDatabase().close();
        } else{

            // For a missing file this creates an empty database at databasePath, which copyAsset
            // then overwrites with the asset.
            getReadableDatabase().close();
            try
            {
                copyAsset(context, asset);
            }
            catch (IOException e)
            {
                throw new Error("Error copying database");
            }
        }

    }

    private void fillTricks(SQLiteDatabase db)
    {
        for (TrickSummary m : TrickDao.getAllSummaries(db)){
            insertTrick(db, m);
        }
    }


    public synchronized void close()
    {
        super.close();
    }

    /**
     * Nothing to create, because the schema comes from the asset copied over the file.
     */
    public void onCreate(SQLiteDatabase db)
    {
    }

    /**
     * Overwrites the file in place; DatabaseManager closes its connection before calling this and
     * reopens afterwards. A failed copy is only printed.
     */
    public void reloadFromAssets()
    {
        try
        {
            copyAsset(context, assetName);
            return;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    public int getVersion()
    {
        return version;
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Records the stored version so getVersion reports it: a file at 150 opened with 203 makes
        // getVersion return 150, while a freshly copied file leaves 203.
        version = oldVersion;
    }

    public void recreateFtsTable(SQLiteDatabase db)
    {
        // The old index is dropped before the fts3 table is created again, and the new table is
        // refilled from TrickDao.getAllSummaries on the same connection.
        db.execSQL("DROP TABLE IF EXISTS FTS_TABLE");
        db.execSQL("CREATE VIRTUAL TABLE FTS_TABLE USING fts3 (TRICKID, TITLE, DESCRIPTION, INVENTOR)");
        fillTricks(db);
    }

    protected SQLiteDatabase openDatabase(boolean readOnly)
    {
        SQLiteDatabase db;
        db = null;
        try
        {

            // Flag 0 is OPEN_READWRITE; any SQLiteException is logged and null is returned.
            db = SQLiteDatabase.openDatabase(databasePath, null, readOnly ? 1: 0 );
        }
        catch (SQLiteException e)
        {
            Log.d("DBHELP", "Error opening database.");
        }
        return db;
    }

}
