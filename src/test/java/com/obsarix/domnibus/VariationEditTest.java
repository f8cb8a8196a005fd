/*
 * Opens VariationEdit on built-in scene 1 with the extras DominoScene would pass, then changes the
 * name and type in the form. Save must write both to the database and return RESULT_OK; Cancel
 * must return RESULT_CANCELED and leave the stored scene untouched.
 */
package com.obsarix.domnibus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.obsarix.domnibus.Activities.VariationEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DatabaseManager;
import app.database.SceneDao;
import app.model.QueryScope;
import app.model.Scene;
import app.model.SourceType;
import app.model.Variation;

@RunWith(RobolectricTestRunner.class)
public class VariationEditTest {
    /** Opens scene 1 ("Row", straight) as DominoScene's openVariationEdit does, renames it to "Wall" and types it as a wall. */
    private VariationEdit editRowAsWall() {
        // The form is filled from these extras: the scene to write, its current title, its type as
        // a QueryScope, and which database to use.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VariationEdit.class)
                .putExtra("sceneId", 1L).putExtra("variationTitle", "Row")
                .putExtra("variationType", QueryScope.STRAIGHT).putExtra("trickSource", SourceType.INTERNAL);
        VariationEdit activity = Robolectric.buildActivity(VariationEdit.class, intent).setup().get();
        EditText name = activity.findViewById(R.id.variation_edit_name);
        Spinner type = activity.findViewById(R.id.variation_edit_type);
        // Confirms the form starts from the extras before it is edited.
        assertEquals("Row", name.getText().toString());
        assertEquals(QueryScope.STRAIGHT, ((Variation) type.getSelectedItem()).getType());
        name.setText("Wall");
        type.setSelection(3); // MIXED, STRAIGHT, CURVE, WALL
        return activity;
    }

    /**
     * Reads scene 1 afresh from the built-in database, so the assertions see what was stored
     * rather than what the form shows.
     */
    private static Scene scene1(Activity activity) {
        return SceneDao.getScene(1, new DatabaseManager(activity), SourceType.INTERNAL);
    }

    @Test
    public void saveWritesNameAndTypeToTheScene() {
        VariationEdit activity = editRowAsWall();
        activity.findViewById(R.id.variation_edit_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Name and type are joined into one string so a single assertion covers both; each scene1
        // call is a separate read.
        assertEquals("Wall " + QueryScope.WALL, scene1(activity).getName() + " " + scene1(activity).getType());
    }

    @Test
    public void cancelLeavesTheScene() {
        VariationEdit activity = editRowAsWall();
        activity.findViewById(R.id.variation_edit_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("Row " + QueryScope.STRAIGHT, scene1(activity).getName() + " " + scene1(activity).getType());
    }
}
