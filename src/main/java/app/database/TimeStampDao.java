/*
 * Stores Header objects as rows of the TimeStamps table, selected either by TimeStampId or by
 * TrickId. The public methods open the database through the manager's helper for the given
 * SourceType, passing true when they only read and false when they write. They close the database
 * and helper before returning, while the protected ones work on an open database supplied by the
 * caller. Each read maps the six selected columns, in order, to the Header constructor as strings.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

import app.model.Header;
import app.model.SourceType;

public class TimeStampDao
{
    /**
     * The id goes as a string straight into the selection arguments, and the result is true when
     * at least one row matches. The cursor is closed before the database and helper.
     */
    public static boolean hasTimeStamp( final String timestampId,
            final DatabaseManager manager, final SourceType sourceType )
    {
        final AssetDatabaseHelper helper = manager.getHelper( sourceType );
        final SQLiteDatabase database = helper.openDatabase( true );

        final Cursor cursor = database.query( "TimeStamps", new String[] { "TimeStampId" },
                "TimeStampId = ?", new String[] { timestampId }, null, null, null, null );
        final boolean found = cursor.moveToFirst();

        cursor.close();
        database.close();
        helper.close();

        return found;
    }

    /**
     * Returns the number of rows removed, which is 0 when the id is absent.
     */
    protected static int deleteTimeStampById( final long timestampId,
            final SQLiteDatabase database )
    {
        return database.delete( "TimeStamps", "TimeStampId = ?",
                new String[] { String.valueOf( timestampId ) } );
    }

    public static void deleteTimeStamp( final long timestampId,
            final DatabaseManager manager, final SourceType sourceType )
    {
        final AssetDatabaseHelper helper = manager.getHelper( sourceType );
        final SQLiteDatabase database = helper.openDatabase( false );

        deleteTimeStampById( timestampId, database );

        database.close();
        helper.close();
    }

    /**
     * Removes every timestamp of the trick; the count of deleted rows is not returned.
     */
    protected static void deleteTimeStampsByTrickId( final long trickId,
            final SQLiteDatabase database )
    {
        database.delete( "TimeStamps", "TrickId = ?",
                new String[] { String.valueOf( trickId ) } );
    }

    public static Header getTimeStamp( final long timestampId,
            final DatabaseManager manager, final SourceType sourceType )
    {
        final AssetDatabaseHelper helper = manager.getHelper( sourceType );
        final SQLiteDatabase database = helper.openDatabase( true );

        final String tableName = "TimeStamps";
        final String[] columns = {
                "TimeStampId", "TrickId", "Step", "Time", "Summary", "Detailed" };
        final String selection = "TimeStampId = ?";
        final String[] selectionArgs = { String.valueOf( timestampId ) };

        // Each exit path below closes whatever has been opened: the cursor when there is one, then
        // the database and the helper. Each early return therefore releases them as well.
        final Cursor cursor = database.query( tableName, columns, selection, selectionArgs,
                null, null, null, null );
        if( cursor == null )
        {
            database.close();
            helper.close();

            return null;
        }

        if( cursor.moveToFirst() == false )
        {
            cursor.close();
            database.close();
            helper.close();

            return null;
        }

        // Only the first matching row is read.
        final Header result = readTimeStamp( cursor );

        cursor.close();
        database.close();
        helper.close();

        return result;
    }

    /**
     * Positions 0 to 5 follow the columns arrays in getTimeStamp and queryTimeStampsByTrickId,
     * which must keep the same order.
     */
    private static Header readTimeStamp( final Cursor cursor )
    {
        return new Header(
                cursor.getString( 0 ), cursor.getString( 1 ), cursor.getString( 2 ),
                cursor.getString( 3 ), cursor.getString( 4 ), cursor.getString( 5 ) );
    }

    protected static List< Header > queryTimeStampsByTrickId( final long trickId,
            final SQLiteDatabase database )
    {
        // Returns an empty list, not null, when the cursor is null or nothing matches.
        final List< Header > timestamps = new LinkedList< Header >();

        final String tableName = "TimeStamps";
        final String[] columns = {
                "TimeStampId", "TrickId", "Step", "Time", "Summary", "Detailed" };
        final String selection = "TrickId = ?";
        final String[] selectionArgs = { String.valueOf( trickId ) };

        final Cursor cursor = database.query( tableName, columns, selection, selectionArgs,
                null, null, null, null );
        if( cursor == null )
        {
            return timestamps;
        }

        if( cursor.moveToFirst() == false )
        {
            cursor.close();

            return timestamps;
        }

        do
        {
            final Header timestamp = readTimeStamp( cursor );

            timestamps.add( timestamp );
        }
        while( cursor.moveToNext() );

        cursor.close();

        return timestamps;
    }

    /**
     * The list is fully built by the query before the database and helper are closed, so the
     * caller can use it afterwards.
     */
    public static List< Header > getTimeStampsByTrickId( final long trickId,
            final DatabaseManager manager, final SourceType sourceType )
    {
        final AssetDatabaseHelper helper = manager.getHelper( sourceType );
        final SQLiteDatabase database = helper.openDatabase( true );

        final List< Header > timestamps = queryTimeStampsByTrickId( trickId, database );

        database.close();
        helper.close();

        return timestamps;
    }


    /**
     * TimeStampId is not put, so the database assigns it, and insert returns that new row id.
     */
    protected static long insertTimeStamp( final Header timeStamp, final SQLiteDatabase database )
    {
        final ContentValues values = new ContentValues();

        // Attributes
        values.put( "TrickId", timeStamp.getTrickId() );
        values.put( "Step", timeStamp.getStep() );
        values.put( "Time", timeStamp.getTime() );

        values.put( "Summary", timeStamp.getSummary() );
        values.put( "Detailed", timeStamp.getDetailed() );

        return database.insert( "TimeStamps", null, values );
    }

    public static long insertTimeStamp( final Header timestamp,
            final DatabaseManager manager, final SourceType sourceType )
    {
        final AssetDatabaseHelper helper = manager.getHelper( sourceType );
        final SQLiteDatabase database = helper.openDatabase( false );
        final long result = insertTimeStamp( timestamp, database );
        database.close();
        helper.close();

        return result;
    }

    /**
     * Unlike the other writers, this method builds its values and runs the update itself instead
     * of delegating to a protected method. TimeStampId is not written; it only selects the row,
     * and the result is the count of rows changed.
     */
    public static int updateTimeStamp( final Header timeStamp,
            final DatabaseManager manager, final SourceType sourceType )
    {
        final AssetDatabaseHelper helper = manager.getHelper( sourceType );
        final SQLiteDatabase database = helper.openDatabase( false );
        final ContentValues values = new ContentValues();

        // Attributes
        values.put( "TrickId", timeStamp.getTrickId() );
        values.put( "Step", timeStamp.getStep() );
        values.put( "Time", timeStamp.getTime() );

        values.put( "Summary", timeStamp.getSummary() );
        values.put( "Detailed", timeStamp.getDetailed() );

        final int result = database.update( "TimeStamps", values, "TimeStampId = ?",
                new String[] { String.valueOf( timeStamp.getId() ) } );

        database.close();
        helper.close();

        return result;
    }
}
