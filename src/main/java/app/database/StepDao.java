/*
 * Persists the Frame objects of a scene as rows of the Steps table and hands each step's Action
 * list to ModificationDao. Deletion goes through deleteStepsBySceneId, which collects the scene's
 * step ids, removes their modifications, and then removes the steps. replaceSteps relies on it
 * before inserting the new list. createSteps builds a fresh, unsaved list of frames from a scene's
 * setup and sprites. resetSteps loads a scene through SceneDao and replaces its stored steps with
 * that list.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.domino.DominoEditor;
import app.model.Frame;
import app.model.Scene;
import app.model.Sprite;

public class StepDao
{
    protected static int deleteStepsBySceneId( final long sceneId, final SQLiteDatabase database )
    {
        // The step ids must be read before the Steps rows are deleted, since afterwards nothing
        // links the modification rows to this scene.
        final List< Long > stepIds = getStepIdsBySceneId( sceneId, database );

        if( stepIds == null )
        {
            return 0;
        }

        for( final Long stepId : stepIds )
        {
            ModificationDao.deleteModificationsByStepId( stepId, database );
        }

        // Returns the count of Steps rows removed; removed modification rows are not included.
        return database.delete( "Steps", "SceneId = ?",
                new String[] { String.valueOf( sceneId ) } );
    }

    public static List< Frame > createSteps( final Scene scene, final long trickId )
    {
        final List< Float > domino = scene.getWeights();
        final List< Sprite > sprites = scene.getSprites();

        if( domino == null && sprites == null )
        {
            return new ArrayList< Frame >( 0 );
        }

        // One step per domino entry in the setup plus one per sprite
        final int firstModificationsLength = domino != null ? domino.size() : 0;
        final int secondModificationsLength = sprites != null ? sprites.size() : 0;
        // Integer division drops any partial entry of setup values. For example, with no setup
        // list and three sprites, the result is three frames with durations 1, 2 and 3.
        final int allModificationsLength =
                firstModificationsLength / ( DominoEditor.VALUES_PER_ENTRY - 1 ) + secondModificationsLength;
        final List< Frame > steps = new ArrayList< Frame >( allModificationsLength );
        for( int stepIndex = 0; stepIndex < allModificationsLength; stepIndex++ )
        {
            final Frame step = new Frame();
            // resetSteps passes the scene id as trickId, so in that path the timestamp holds the
            // scene id.
            step.setTimestamp( trickId );
            // Durations run from 1 upward, and insertStep stores them in NumItems, so the k-th
            // frame saves NumItems k.
            step.setDuration( stepIndex + 1 );
            steps.add( step );
        }

        return steps;
    }

    private static Frame readStep( final Cursor cursor, final SQLiteDatabase database )
    {
        // Modifications are loaded per step with one extra query, while the steps cursor in
        // getStepsBySceneId is still open.
        final Frame step = readStepRow( cursor );
        step.setActions(
                ModificationDao.getModificationsByStepId( step.getId(), database ) );

        return step;
    }

    private static Frame readStepRow( final Cursor cursor )
    {
        // Arguments follow the columns array in getStepsBySceneId, positions 0 to 4.
        return new Frame(
                cursor.getString( 0 ), cursor.getString( 1 ), cursor.getString( 2 ),
                cursor.getString( 3 ), cursor.getString( 4 ) );
    }

    public static List< Long > getStepIdsBySceneId( final long sceneId, final SQLiteDatabase database )
    {
        final List< Long > stepIds = new LinkedList< Long >();

        final String[] columns = { "StepId" };
        final Cursor cursor = database.query( "Steps", columns, "SceneId = ?",
                new String[] { String.valueOf( sceneId ) }, null, null, null, null );
        if( cursor == null )
        {
            return stepIds;
        }

        if( cursor.moveToFirst() == false )
        {
            cursor.close();

            return stepIds;
        }

        do
        {
            stepIds.add( Long.parseLong( cursor.getString( 0 ) ) );
        }
        while( cursor.moveToNext() );

        cursor.close();

        return stepIds;
    }

    protected static List< Frame > getStepsBySceneId( final long sceneId, final SQLiteDatabase database )
    {
        final List< Frame > steps = new LinkedList< Frame >();

        final String[] columns = { "StepId", "SceneId", "Description", "NumItems", "AnimateDirection" };
        final Cursor cursor = database.query( "Steps", columns, "SceneId = ?",
                new String[] { String.valueOf( sceneId ) }, null, null, null, null );
        if( cursor == null )
        {
            return steps;
        }

        if( cursor.moveToFirst() == false )
        {
            cursor.close();

            return steps;
        }

        do
        {
            steps.add( readStep( cursor, database ) );
        }
        while( cursor.moveToNext() );

        cursor.close();

        return steps;
    }

    protected static long insertStep( final Frame step, final long sceneId,
            final SQLiteDatabase database )
    {
        final ContentValues values = new ContentValues();

        // StepId is left out so the database assigns it, and the numbers are stored as text.
        values.put( "SceneId", String.valueOf( sceneId ) );
        values.put( "Description", step.getLabel() );
        values.put( "NumItems", String.valueOf( step.getDuration() ) );
        values.put( "AnimateDirection", String.valueOf( step.getDirection().getCode() ) );

        // The modifications need the new StepId, so they are written only after the step row is
        // inserted.
        final long stepId = database.insert( "Steps", null, values );
        ModificationDao.replaceModifications( step.getActions(), stepId, database );

        return stepId;
    }

    public static void replaceSteps( final List< Frame > steps,
            final long sceneId, final SQLiteDatabase database )
    {
        // All steps of the scene and their modifications are removed first, so a null list leaves
        // the scene with no steps.
        deleteStepsBySceneId( sceneId, database );

        if( steps == null )
        {
            return;
        }

        for( final Frame step : steps )
        {
            insertStep( step, sceneId, database );
        }
    }

    protected static void resetSteps( final long sceneId, final SQLiteDatabase database )
    {
        // getSceneById loads the whole scene, including its current frames, which are then
        // discarded. A missing scene leaves the stored steps unchanged.
        final Scene sceneToReset = SceneDao.getSceneById( sceneId, database );
        if( sceneToReset == null )
        {
            return;
        }

        final List< Frame > stepsToResetWith = createSteps( sceneToReset, sceneId );
        replaceSteps( stepsToResetWith, sceneId, database );
    }
}
