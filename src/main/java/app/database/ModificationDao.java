/*
 * Stores the Action list of each step as rows of the Modifications table, one row per Action keyed
 * by StepId. Reads query by StepId and build each Action from the twelve selected columns in
 * order. Writes delete every row of the step and then insert one row per Action. Every method
 * works on a database the caller has already opened and leaves closing it to the caller, so
 * StepDao can run these calls inside its own step reads and writes.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

import app.domino.AppUtils;
import javax.vecmath.Tuple4f;
import javax.vecmath.Vector3f;
import app.model.Action;

public class ModificationDao
{
    /**
     * Returns the number of rows removed, which is zero when the step has no modifications.
     */
    public static int deleteModificationsByStepId( final long stepId, final SQLiteDatabase database )
    {
        return database.delete( "Modifications", "StepId = ?", new String[] { String.valueOf( stepId ) } );
    }

    /**
     * Positions 0 to 11 follow the columns array in getModificationsByStepId. Adding or reordering
     * a column there must be matched here and in the order of the Action constructor's arguments.
     */
    private static Action readModification( final Cursor cursor )
    {
        return new Action(
                cursor.getString( 0 ), cursor.getString( 1 ), cursor.getString( 2 ),
                cursor.getString( 3 ), cursor.getString( 4 ), cursor.getString( 5 ), cursor.getString( 6 ), cursor.getString( 7 ),
                cursor.getString( 8 ), cursor.getString( 9 ), cursor.getString( 10 ), cursor.getString( 11 ) );
    }

    protected static List< Action > getModificationsByStepId( final long stepId, final SQLiteDatabase database )
    {
        final List< Action > modifications = new LinkedList< Action >();

        final String table = "Modifications";
        final String[] columns = {
                "ModificationId", "SceneId", "StepId", // 0, 1, 2
                "ItemIndexes", "Type", // 3, 4
                "TranslateX", "TranslateY", "TranslateZ", // 5, 6, 7
                "RotationX", "RotationY", "RotationZ", "RotationW" // 8, 9, 10, 11
        };

        final Cursor cursor = database.query( table, columns, "StepId = ?",
                new String[] { String.valueOf( stepId ) }, null, null, null, null );
        // A null cursor yields the empty list, so callers get an empty list rather than null
        // whenever there is nothing to read.
        if( cursor == null )
        {
            return modifications;
        }

        if( cursor.moveToFirst() == false )
        {
            cursor.close();

            return modifications;
        }

        // moveToFirst already placed the cursor on the first row, so a do-while reads that row
        // before advancing. With no ORDER BY, the rows come back in no guaranteed order.
        do
        {
            modifications.add( readModification( cursor ) );
        }
        while( cursor.moveToNext() );

        cursor.close();

        return modifications;
    }

    protected static long insertModification( final Action modification, final long stepId,
            final SQLiteDatabase database )
    {
        final Vector3f translation = modification.getOffset();
        final Tuple4f rotation = modification.getSettings();

        // Every number is written as text through String.valueOf; for example, a translation x of
        // 1.5f is stored as "1.5". ModificationId is left out so the database assigns it, and that
        // new id is what insert returns.
        final ContentValues values = new ContentValues();

        // SceneId comes from the action itself; StepId is the step the row is stored under.
        values.put( "SceneId", String.valueOf( modification.getStartTime() ) );
        values.put( "StepId", String.valueOf( stepId ) );

        // The step's item indexes are joined into a single string column by AppUtils.joinIntegers.
        values.put( "ItemIndexes", AppUtils.joinIntegers( modification.getSteps() ) );
        values.put( "Type", String.valueOf( modification.getMode().getCode() ) );

        values.put( "TranslateX", String.valueOf( translation.x ) );
        values.put( "TranslateY", String.valueOf( translation.y ) );
        values.put( "TranslateZ", String.valueOf( translation.z ) );

        values.put( "RotationX", String.valueOf( rotation.x ) );
        values.put( "RotationY", String.valueOf( rotation.y ) );
        values.put( "RotationZ", String.valueOf( rotation.z ) );
        values.put( "RotationW", String.valueOf( rotation.w ) );

        return database.insert( "Modifications", null, values );
    }

    /**
     * All rows of stepId are removed first, so a null or empty list leaves the step with no
     * modifications. Inserted rows are stored under stepId.
     */
    public static void replaceModifications( final List< Action > modifications,
            final long stepId, final SQLiteDatabase database )
    {
        deleteModificationsByStepId( stepId, database );

        if( modifications == null )
        {
            return;
        }

        // Each list element becomes its own row, so duplicate Actions in the list produce
        // duplicate rows.
        for( final Action sceneModification : modifications )
        {
            insertModification( sceneModification, stepId, database );
        }
    }
}
