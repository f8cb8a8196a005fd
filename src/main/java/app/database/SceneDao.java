/*
 * Loads and saves Scene objects in the Scenes table together with their accessories, through
 * AccessoryDao, and their steps, through StepDao, which in turn handles each step's modifications.
 * The public methods take a DatabaseManager and SourceType and get the helper. They open the
 * database, passing true for reads and false for writes, delegate to a protected method that works
 * on that open database, then close the database and the helper. Reading builds the scene from its
 * row first and then attaches sprites and frames by scene id. Inserting and updating write the row
 * first and then replace all children under the scene id, while deleting removes the row and then
 * the children.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.domino.AppUtils;
import app.domino.DominoEditor;
import javax.vecmath.Vector3f;
import app.model.Frame;
import app.model.QueryScope;
import app.model.Scene;
import app.model.SourceType;
import app.model.Sprite;
import app.model.Variation;

public class SceneDao
{
    /**
     * Saves a default scene for trickId and returns the new SceneId that insertScene got back from
     * the database.
     */
    public static long createScene( final long trickId, final DatabaseManager manager,
            final SourceType sourceType )
    {
        final AssetDatabaseHelper helper = manager.getHelper( sourceType );
        final SQLiteDatabase database = helper.openDatabase( false );

        final Scene scene = createDefaultScene( trickId );
        final long result = insertScene( scene, database );

        database.close();
        helper.close();

        return result;
    }

    /**
     * All three deletes key on sceneId. StepDao removes each step's modifications before the steps
     * themselves, so no modification rows are left for this scene's steps.
     */
    protected static void deleteSceneById( final long sceneId, final SQLiteDatabase database )
    {
        database.delete( "Scenes", "SceneId = ?", new String[] { String.valueOf( sceneId ) } );
        AccessoryDao.deleteBySceneId( sceneId, database );
        StepDao.deleteStepsBySceneId( sceneId, database );
    }

    public static void deleteScene( final long sceneId, final DatabaseManager manager,
            final SourceType sourceType )
    {
        final AssetDatabaseHelper helper = manager.getHelper( sourceType );
        final SQLiteDatabase database = helper.openDatabase( false );

        deleteSceneById( sceneId, database );

        database.close();
        helper.close();
    }

    /**
     * Returns the scene's layer indexes followed by any sprite colour not yet present, keeping
     * first-seen order. For example, if uniqueIntegers yields [2, 5], sprites with colours 5, 7, 7
     * give [2, 5, 7]. Only a copy of the scene's layer list is handed on, so the scene's own list
     * is not changed here.
     */
    public static ArrayList< Integer > mergeItemIndexes( final Scene scene,
            final List< Sprite > dominoSprites )
    {
        final List< Integer > sceneLayers = scene.getLayers();
        final ArrayList< Integer > indexes = AppUtils.uniqueIntegers(
                new ArrayList< Integer >( sceneLayers ) );

        for( final Sprite sprite : dominoSprites )
        {
            final int indexOfColor = sprite.getColor();
            if( indexes.contains( indexOfColor ) == false )
            {
                indexes.add( indexOfColor );
            }
        }

        return indexes;
    }

    public static Scene createDefaultScene( final long trickId )
    {
        // The id -1 is never stored, because insertScene leaves SceneId out and the database
        // assigns one. The camera position is copied into a new Vector3f, so moving this scene's
        // origin does not change DominoEditor.DEFAULT_CAMERA_POS.
        final Scene scene = new Scene( -1L, trickId, "0",
                QueryScope.STRAIGHT, new Vector3f( DominoEditor.DEFAULT_CAMERA_POS ),
                new Vector3f( 0.0F, 0.0F, 0.0F ),
                DominoEditor.createDefaultValues(), new ArrayList<>( 0 ),
                new ArrayList<>( 0 ), null );
        // A new scene starts with exactly one empty frame, which insertScene then saves as one
        // step row.
        final List< Frame > frames = new ArrayList< Frame >( 1 );
        frames.add( new Frame() );
        scene.setFrames( frames );

        return scene;
    }

    /**
     * Returns null for a null database or when no row matches. If several rows matched, only the
     * first is read.
     */
    protected static Scene getSceneById( final long sceneId, final SQLiteDatabase database )
    {
        if( database == null )
        {
            return null;
        }

        final String table = "Scenes";
        final String selection = "SceneId = ?";
        final String[] selectionArgs = { String.valueOf( sceneId ) };
        // readSceneRow reads these by position, so this order must stay in step with it and with
        // the Scene constructor. getScenesByTrickId repeats the same list.
        final String[] columns = {
                "SceneId", "TrickId", "Name", "Type", "PanX", "PanY", "PanZ", // 0, 1, 2, 3, 4, 5, 6
                "RotationX", "RotationY", "RotationZ", // 7, 8, 9
                "Setup", "ColorPlan" // 10, 11
        };

        final Cursor cursor = database.query( table, columns, selection, selectionArgs,
                null, null, null, null );
        if( cursor.moveToFirst() == false )
        {
            cursor.close();

            return null;
        }

        final Scene scene = readScene( cursor, database );

        cursor.close();

        return scene;
    }

    public static Scene getScene( final long sceneId, final DatabaseManager manager,
            final SourceType sourceType )
    {
        final AssetDatabaseHelper helper = manager.getHelper( sourceType );
        final SQLiteDatabase database = helper.openDatabase( true );
        final Scene scene = getSceneById( sceneId, database );
        database.close();
        helper.close();

        return scene;
    }

    /**
     * The row must be read first because its id selects the sprites and frames. Each scene read
     * therefore costs one more query for accessories, one for steps, and one per step for its
     * modifications.
     */
    private static Scene readScene( final Cursor cursor, final SQLiteDatabase database )
    {
        final Scene scene = readSceneRow( cursor );
        scene.setSprites( AccessoryDao.loadBySceneId( scene.getId(), database ) );
        scene.setFrames( StepDao.getStepsBySceneId( scene.getId(), database ) );

        return scene;
    }

    private static Scene readSceneRow( final Cursor cursor )
    {
        return new Scene(
                cursor.getString( 0 ), cursor.getString( 1 ), cursor.getString( 2 ), cursor.getString( 3 ),
                cursor.getString( 4 ), cursor.getString( 5 ), cursor.getString( 6 ),
                cursor.getString( 7 ), cursor.getString( 8 ), cursor.getString( 9 ),
                cursor.getString( 10 ), cursor.getString( 11 ) );
    }

    /**
     * Only ids are selected, so no children are loaded. Each id is read as a string and parsed
     * with Long.parseLong.
     */
    protected static List< Long > getSceneIdsByTrickId( final long trickId,
            final SQLiteDatabase database )
    {
        final List< Long > scenes = new LinkedList< Long >();

        final Cursor cursor = database.query( "Scenes", new String[] { "SceneId" },
                "TrickId = ?", new String[] { String.valueOf( trickId ) }, null, null, null, null );
        if( cursor == null )
        {
            return scenes;
        }

        if( cursor.moveToFirst() == false )
        {
            cursor.close();

            return scenes;
        }

        do
        {
            scenes.add( Long.parseLong( cursor.getString( 0 ) ) );
        }
        while( cursor.moveToNext() );

        cursor.close();

        return scenes;
    }

    protected static List< Scene > getScenesByTrickId( final long trickId,
            final SQLiteDatabase database )
    {
        final List< Scene > scenes = new LinkedList< Scene >();

        final String table = "Scenes";
        final String[] columns = {
                "SceneId", "TrickId", "Name", "Type", "PanX", "PanY", "PanZ", // 0, 1, 2, 3, 4, 5, 6
                "RotationX", "RotationY", "RotationZ", // 7, 8, 9
                "Setup", "ColorPlan" // 10, 11
        };

        final Cursor cursor = database.query( table, columns, "TrickId = ?",
                new String[] { String.valueOf( trickId ) }, null, null, null, null );
        if( cursor == null )
        {
            return scenes;
        }

        if( cursor.moveToFirst() == false )
        {
            cursor.close();

            return scenes;
        }

        // readScene runs its child queries while this outer cursor is still open on the same
        // database.
        do
        {
            scenes.add( readScene( cursor, database ) );
        }
        while( cursor.moveToNext() );

        cursor.close();

        return scenes;
    }

    /**
     * Full scenes, children included, are loaded and then reduced to the id, type and name of each
     * Variation.
     */
    public static List< Variation > getSceneSummaries( final long trickId,
            final DatabaseManager manager, final SourceType sourceType )
    {
        final AssetDatabaseHelper helper = manager.getHelper( sourceType );
        final SQLiteDatabase database = helper.openDatabase( true );

        final List< Scene > scenes = getScenesByTrickId( trickId, database );
        final List< Variation > summaries = new LinkedList< Variation >();
        for( final Scene scene : scenes )
        {
            summaries.add( new Variation(
                    scene.getId(), scene.getType(), scene.getName() ) );
        }

        database.close();
        helper.close();

        return summaries;
    }

    protected static long insertScene( final Scene scene, final SQLiteDatabase database )
    {
        final Vector3f origin = scene.getOrigin();
        final Vector3f extent = scene.getExtent();

        // SceneId is not put, so the database assigns a new id. TrickId is taken from
        // scene.getTimestamp(), and the numbers are written as text through String.valueOf.
        final ContentValues values = new ContentValues();

        values.put( "TrickId", scene.getTimestamp() );
        values.put( "Name", scene.getName() );
        values.put( "Type", String.valueOf( scene.getType().getCode() ) );

        values.put( "PanX", String.valueOf( origin.x ) );
        values.put( "PanY", String.valueOf( origin.y ) );
        values.put( "PanZ", String.valueOf( origin.z ) );

        values.put( "RotationX", String.valueOf( extent.x ) );
        values.put( "RotationY", String.valueOf( extent.y ) );
        values.put( "RotationZ", String.valueOf( extent.z ) );

        values.put( "Setup", AppUtils.joinFloats( scene.getWeights() ) );
        values.put( "ColorPlan", AppUtils.joinIntegers( scene.getLayers() ) );

        // The children are written only after the row exists, because they are stored under the id
        // that insert returns. Any accessories or steps already under that id are deleted first by
        // the replace calls.
        final long sceneId = database.insert( "Scenes", null, values );

        AccessoryDao.replaceAccessories( scene.getSprites(), sceneId, database );
        StepDao.replaceSteps( scene.getFrames(), sceneId, database );

        return sceneId;
    }

    protected static int updateScene( final long sceneId, final Scene scene, final SQLiteDatabase database )
    {
        // Returning -1 separates a missing database from an update that matched no row, which
        // returns 0.
        if( database == null )
        {
            return -1;
        }

        final Vector3f origin = scene.getOrigin();
        final Vector3f extent = scene.getExtent();

        final ContentValues values = new ContentValues();

        // Unlike insertScene, the numbers here go in as numeric values. SceneId is written from
        // scene.getId(), while the row is found by the sceneId argument.
        values.put( "SceneId", scene.getId() );

        values.put( "TrickId", scene.getTimestamp() );
        values.put( "Name", scene.getName() );
        values.put( "Type", scene.getType().getCode() );

        values.put( "PanX", origin.x );
        values.put( "PanY", origin.y );
        values.put( "PanZ", origin.z );

        values.put( "RotationX", extent.x );
        values.put( "RotationY", extent.y );
        values.put( "RotationZ", extent.z );

        values.put( "Setup", AppUtils.joinFloats( scene.getWeights() ) );
        values.put( "ColorPlan", AppUtils.joinIntegers( scene.getLayers() ) );

        // The result counts only the Scenes rows changed. Accessories and steps are replaced under
        // sceneId even when that count is 0.
        final int result = database.update( "Scenes", values,
                "SceneId = ?", new String[] { String.valueOf( sceneId ) } );

        AccessoryDao.replaceAccessories( scene.getSprites(), sceneId, database );
        StepDao.replaceSteps( scene.getFrames(), sceneId, database );

        return result;
    }

    /**
     * Opens the database for writing, runs the update and its child replacements, then closes the
     * database and helper before returning the row count.
     */
    public static int updateScene( final long sceneId, final Scene scene,
            final DatabaseManager manager, final SourceType sourceType )
    {
        final AssetDatabaseHelper helper = manager.getHelper( sourceType );
        final SQLiteDatabase database = helper.openDatabase( false );

        final int result = updateScene( sceneId, scene, database );

        database.close();
        helper.close();

        return result;
    }
}
