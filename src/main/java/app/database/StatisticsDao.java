/*
 * Reads and writes Profile objects as rows of the Statistics table. Each Profile getter is written
 * to a column with a different name; for example, getWidth goes to Reliability and getOwner goes
 * to Inventor. Reads pass all thirteen columns back to the Profile constructor as strings, in
 * column order. The protected methods work on an open database supplied by the caller. The public
 * ones open it through the manager's helper for the given SourceType, delegate, then close the
 * database and the helper.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.model.Profile;
import app.model.SourceType;

public class StatisticsDao
{
    /**
     * Returns null for a null database but an empty list when the table has no rows, so callers
     * must handle both results.
     */
    protected static List< Profile > getAllStatistics( final SQLiteDatabase database )
    {
        if( database == null )
        {
            return null;
        }

        final List< Profile > result = new ArrayList< Profile >();

        final String tableName = "Statistics";
        // Positions 0 to 12 are what readStatistics reads. This order must match it and the copy
        // of the list in getStatisticsByTrickId.
        final String[] columns = {
                "StatisticsId", "TrickId", "Reliability", "Preciseness", "Sensitivity", // 0, 1, 2, 3, 4
                "Density", "FrictionLow", "FrictionHigh", "FirstSeen", "FirstSeenVideoId", // 5, 6, 7, 8, 9
                "FirstSeenTime", "Inventor", "InventorChannelName" // 10, 11, 12
        };

        final Cursor cursor = database.query( tableName, columns,
                "", new String[] {}, null, null, null, null );

        if( cursor == null )
        {
            return result;
        }

        if( cursor.moveToFirst() == false )
        {
            cursor.close();

            return result;
        }

        do
        {
            final Profile profile = readStatistics( cursor );

            result.add( profile );
        }
        while( cursor.moveToNext() );

        cursor.close();

        return result;
    }

    /**
     * Returns null for a null database or for a trick with no row. When several rows share the
     * TrickId, only the first one returned is used.
     */
    protected static Profile getStatisticsByTrickId( final long trickId,
            final SQLiteDatabase database )
    {
        if( database == null )
        {
            return null;
        }

        final String tableName = "Statistics";
        final String selection = "TrickId = ?";
        final String[] selectionArgs = { String.valueOf( trickId ) };
        final String[] columns = {
                "StatisticsId", "TrickId", "Reliability", "Preciseness", "Sensitivity", // 0, 1, 2, 3, 4
                "Density", "FrictionLow", "FrictionHigh", "FirstSeen", "FirstSeenVideoId", // 5, 6, 7, 8, 9
                "FirstSeenTime", "Inventor", "InventorChannelName" // 10, 11, 12
        };

        final Cursor cursor = database.query( tableName, columns, selection, selectionArgs,
                null, null, null, null );
        if( cursor.moveToFirst() == false )
        {
            cursor.close();

            return null;
        }

        final Profile profile = readStatistics( cursor );
        cursor.close();

        return profile;
    }

    public static Profile getStatistics( final long trickId,
            final DatabaseManager manager, final SourceType sourceType )
    {
        final AssetDatabaseHelper helper = manager.getHelper( sourceType );
        final SQLiteDatabase database = helper.openDatabase( true );

        final Profile profile = getStatisticsByTrickId( trickId, database );

        database.close();
        helper.close();

        return profile;
    }

    /**
     * Every column is handed to the constructor as a string, including the ids and numeric values,
     * so the argument order must follow the columns arrays exactly.
     */
    private static Profile readStatistics( final Cursor cursor )
    {
        return new Profile(
                cursor.getString( 0 ), cursor.getString( 1 ), cursor.getString( 2 ), cursor.getString( 3 ),
                cursor.getString( 4 ), cursor.getString( 5 ), cursor.getString( 6 ), cursor.getString( 7 ),
                cursor.getString( 8 ), cursor.getString( 9 ), cursor.getString( 10 ), cursor.getString( 11 ),
                cursor.getString( 12 ) );
    }


    protected static long insertStatistics(
            final Profile profile, final SQLiteDatabase database )
    {
        // StatisticsId is not put, so the database assigns it and insert returns that new row id.
        // TrickId comes from profile.getParentId().
        final ContentValues values = new ContentValues();

        // Attributes
        values.put( "TrickId", profile.getParentId() );
        values.put( "Reliability", profile.getWidth() );
        values.put( "Preciseness", profile.getHeight() );
        values.put( "Sensitivity", profile.getDepth() );

        values.put( "Density", profile.getRank() );
        values.put( "FrictionLow", profile.getLimit() );
        values.put( "FrictionHigh", profile.getFlags() );

        values.put( "FirstSeen", profile.getName() );
        values.put( "FirstSeenVideoId", profile.getDescription() );
        values.put( "FirstSeenTime", profile.getLevel() );

        values.put( "Inventor", profile.getOwner() );
        values.put( "InventorChannelName", profile.getSource() );

        return database.insert( "Statistics", null, values );
    }

    /**
     * Opens the database for writing, inserts the profile, closes the database and helper, and
     * returns the new row id.
     */
    public static long insertStatistics( final Profile profile,
            final DatabaseManager manager, final SourceType sourceType )
    {
        final AssetDatabaseHelper helper = manager.getHelper( sourceType );
        final SQLiteDatabase database = helper.openDatabase( false );
        final long result = insertStatistics( profile, database );
        database.close();
        helper.close();

        return result;
    }

    protected static int updateStatistics( final Profile profile,
            final SQLiteDatabase database )
    {
        // Returns -1 for a null database; otherwise the result is the number of rows changed.
        if( database == null )
        {
            return -1;
        }

        final ContentValues values = new ContentValues();

        // StatisticsId is written from profile.getId(), while the rows to change are chosen by
        // TrickId from getParentId. Every row of that trick therefore receives these same values.
        values.put( "StatisticsId", profile.getId() );

        values.put( "TrickId", profile.getParentId() );
        values.put( "Reliability", profile.getWidth() );
        values.put( "Preciseness", profile.getHeight() );
        values.put( "Sensitivity", profile.getDepth() );

        values.put( "Density", profile.getRank() );
        values.put( "FrictionLow", profile.getLimit() );
        values.put( "FrictionHigh", profile.getFlags() );

        values.put( "FirstSeen", profile.getName() );
        values.put( "FirstSeenVideoId", profile.getDescription() );
        values.put( "FirstSeenTime", profile.getLevel() );

        values.put( "Inventor", profile.getOwner() );
        values.put( "InventorChannelName", profile.getSource() );

        return database.update( "Statistics", values, "TrickId = ?",
                new String[] { String.valueOf( profile.getParentId() ) } );
    }

    /**
     * Opens the database for writing, delegates, then closes the database and helper. The return
     * keeps the -1 and row-count meanings of the protected overload.
     */
    public static int updateStatistics( final Profile profile,
            final DatabaseManager manager, final SourceType sourceType )
    {
        final AssetDatabaseHelper helper = manager.getHelper( sourceType );
        final SQLiteDatabase database = helper.openDatabase( false );
        final int result = updateStatistics( profile, database );
        database.close();
        helper.close();

        return result;
    }
}
