/*
 * Robolectric tests of SceneDao against the built-in database. One test edits a scene, saves it
 * twice and reads it back with its accessories, steps and step modifications. The other deletes
 * the scene and checks that its accessories, steps and modifications are gone.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obsarix.domnibus.Simulation.TrickType;

import app.model.Action;
import app.model.Frame;
import app.model.QueryScope;
import app.model.Scene;
import app.model.SourceType;
import app.model.Sprite;

@RunWith(RobolectricTestRunner.class)
public class SceneDaoTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own DatabaseManager.
     */
    private final DatabaseManager dbm = new DatabaseManager(RuntimeEnvironment.getApplication());

    @Test
    public void sceneUpdateKeepsAccessoriesStepsAndModifications() {
        // Scene 2 holds one accessory and four steps; the second step moves item 3.
        Scene scene = SceneDao.getScene(2, dbm, SourceType.INTERNAL);
        scene.setName("Field");
        scene.setType(QueryScope.FIELD);
        // Adds a new accessory with id -1; after the saves the scene has two accessories, with
        // this one second.
        scene.getSprites().add(new Sprite(-1, 2, TrickType.BRIDGE, new Vector3f(1, 0, 2), new Quat4f(0, 0, 0, 1), 7, 9, false));
        // Removes the fourth step, leaving three.
        scene.getFrames().remove(3);
        // Saved twice, as the editor saves again after further edits.
        SceneDao.updateScene(2, scene, dbm, SourceType.INTERNAL);
        // The second save writes back what the first one stored, so it must neither duplicate
        // accessories or steps nor lose the modification.
        SceneDao.updateScene(2, SceneDao.getScene(2, dbm, SourceType.INTERNAL), dbm, SourceType.INTERNAL);
        Scene read = SceneDao.getScene(2, dbm, SourceType.INTERNAL);
        assertEquals("Field", read.getName());
        assertEquals(QueryScope.FIELD, read.getType());
        // The weights were not edited and must survive both saves.
        assertEquals(scene.getWeights(), read.getWeights());
        assertEquals(2, read.getSprites().size());
        assertEquals(TrickType.BRIDGE, read.getSprites().get(1).getKind());
        assertEquals(9, read.getSprites().get(1).getSize());
        List<Frame> steps = read.getFrames();
        assertEquals(3, steps.size());
        assertEquals("Field starter", steps.get(1).getLabel());
        Action move = steps.get(1).getActions().get(0);
        assertEquals(3, (int) move.getSteps().get(0));
        assertEquals(0.5f, move.getOffset().x, 1e-6);
        assertTrue(steps.get(0).getActions().isEmpty());
    }

    @Test
    public void sceneDeleteRemovesItsChildren() {
        // As DominoScene deletes a variation.
        SceneDao.deleteScene(2, dbm, SourceType.INTERNAL);
        // getScene returns null for a deleted id rather than an empty scene.
        assertNull(SceneDao.getScene(2, dbm, SourceType.INTERNAL));
        assertEquals(0, SceneDao.getSceneSummaries(2, dbm, SourceType.INTERNAL).size());
        SQLiteDatabase db = dbm.getHelper(SourceType.INTERNAL).openDatabase(true);
        // The children are checked on the database opened above, since these DAO methods take a
        // SQLiteDatabase.
        assertTrue(AccessoryDao.loadBySceneId(2, db).isEmpty());
        assertTrue(StepDao.getStepIdsBySceneId(2, db).isEmpty());
        assertTrue(ModificationDao.getModificationsByStepId(4, db).isEmpty());
        db.close();
    }
}
