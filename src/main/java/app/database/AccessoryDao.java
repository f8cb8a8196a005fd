/*
 * Stores scene accessories as rows of the Accessories table keyed by SceneId. Reads turn each row
 * into a Sprite, and writes flatten a Sprite's position, four-part rotation, color and setup index
 * into text columns. replaceAccessories is the public entry point: it rewrites a scene's set by
 * deleting every row for the scene id and then inserting each given sprite, with no transaction
 * around the two steps.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Sprite;
import javax.vecmath.Tuple4f;
import javax.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

public class AccessoryDao
{

    /**
     * Returns the number of rows removed; the id is passed as a bound argument to the SceneId = ?
     * clause rather than spliced into the SQL.
     */
    protected static int deleteBySceneId(long sceneId, SQLiteDatabase database)
    {
        String where = "SceneId = ?";
        String args[] = new String[1];
        args[0] = String.valueOf(sceneId);
        return database.delete("Accessories", where, args);
    }

    protected static List<Sprite> loadBySceneId(long sceneId, SQLiteDatabase database)
    {
        List<Sprite> sprites = new ArrayList<>();
        String args[] = new String[1];
        args[0] = String.valueOf(sceneId);
        // All twelve columns are read back with getString, so numeric columns arrive as text, and
        // Sprite receives them in the column order listed here plus a thirteenth argument, the
        // string false.
        Cursor cursor = database.query("Accessories", new String[] {
            "AccessoryId", "SceneId", "Type", "TranslateX", "TranslateY", "TranslateZ", "RotationX", "RotationY", "RotationZ", "RotationW", 
            "Color", "SetupIndex"
        }, "SceneId = ?", args, null, null, null, null);
        // A null cursor and an empty result both yield an empty list, never null.
        if(cursor == null)
            return sprites;
        if(!cursor.moveToFirst())
        {
            cursor.close();
            return sprites;
        }
        do
            sprites.add(new Sprite(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), String.valueOf(false)));
        while(cursor.moveToNext());
        cursor.close();
        return sprites;
    }

    /**
     * Returns the new row id, or -1 when the database is null or when SQLiteDatabase.insert fails.
     */
    protected static long insertAccessory(Sprite accessory, SQLiteDatabase database)
    {
        if(database == null)
        {
            return -1L;
        } else
        {
            ContentValues values = new ContentValues();
            values.put("SceneId", accessory.getTime());
            values.put("Type", String.valueOf(accessory.getKind().getId()));
            Vector3f vector = accessory.getPosition();
            values.put("TranslateX", String.valueOf(vector.x));
            values.put("TranslateY", String.valueOf(vector.y));
            values.put("TranslateZ", String.valueOf(vector.z));
            Tuple4f rotation = accessory.getTint();
            values.put("RotationX", String.valueOf(rotation.x));
            values.put("RotationY", String.valueOf(rotation.y));
            values.put("RotationZ", String.valueOf(rotation.z));
            values.put("RotationW", String.valueOf(rotation.w));
            values.put("Color", String.valueOf(accessory.getColor()));
            values.put("SetupIndex", String.valueOf(accessory.getSize()));
            return database.insert("Accessories", null, values);
        }
    }

    public static void replaceAccessories(List<Sprite> accessories, long sceneId, SQLiteDatabase database)
    {
        deleteBySceneId(sceneId, database);
        for(Sprite sprite : accessories)
            insertAccessory(sprite, database);

    }
}
