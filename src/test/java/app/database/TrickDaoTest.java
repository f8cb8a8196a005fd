/*
 * Checks TrickDao and SceneDao against a Robolectric database: bundled tricks 1 to 3 for sorting,
 * scene-type filtering, word-prefix search and updates, and custom tricks made the way the app
 * makes them. Each test turns the DAO's items into plain id lists through the two helpers. The
 * assertions then compare order as well as membership. Tests that write, such as the retitling of
 * trick 2, assume every test starts from an untouched database.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Item;
import app.model.QueryScope;
import app.model.Scene;
import app.model.SourceType;
import app.model.StatType;

@RunWith(RobolectricTestRunner.class)
public class TrickDaoTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own manager over
     * Robolectric's application context.
     */
    private final DatabaseManager dbm = new DatabaseManager(RuntimeEnvironment.getApplication());

    /**
     * Keeps the DAO's order, so a wrong sort shows up as a wrong list and not only as wrong
     * members.
     */
    private List<Long> sorted(StatType stat, boolean ascending, QueryScope scope) {
        List<Long> ids = new ArrayList<>();
        for (Item t : TrickDao.loadSortedTricks(dbm, SourceType.INTERNAL, stat, ascending, scope)) ids.add(t.getId());
        return ids;
    }

    /**
     * Searching takes two steps: searchIds finds the matching ids for the source, then
     * loadTricksByIdsFrom turns those ids into items.
     */
    private List<Long> search(SourceType source, String term) {
        List<Long> ids = new ArrayList<>();
        // As TrickAdapter.search does.
        for (Item t : TrickDao.loadTricksByIdsFrom(dbm, source, TrickDao.searchIds(dbm, source, term))) ids.add(t.getId());
        return ids;
    }

    @Test
    public void sortedListFollowsEachStatTypeBothWays() {
        // Statistics of tricks 1, 2, 3: reliability 6, 4, 3; preciseness 2, 4, 5; sensitivity 1, 3, 4; density 3, 5, 2.
        List<List<Long>> expected = Arrays.asList(Arrays.asList(1L, 2L, 3L), Arrays.asList(3L, 2L, 1L),
                Arrays.asList(1L, 2L, 3L), Arrays.asList(1L, 2L, 3L), Arrays.asList(3L, 1L, 2L));
        // expected is indexed by ordinal, so its rows must follow StatType's declaration order.
        // Rows 1 to 4 match the four statistics in the comment's order. For example, density 3, 5,
        // 2 sorts ascending to trick 3 (2), trick 1 (3), trick 2 (5), giving 3, 1, 2.
        for (StatType stat : StatType.values()) {
            List<Long> ascending = expected.get(stat.ordinal());
            assertEquals(stat.name(), ascending, sorted(stat, true, QueryScope.EVERYTHING));
            // Descending is checked as the exact reverse of ascending, which holds only because no
            // two tricks share a value in any statistic.
            List<Long> descending = new ArrayList<>(ascending);
            Collections.reverse(descending);
            assertEquals(stat.name(), descending, sorted(stat, false, QueryScope.EVERYTHING));
        }
    }

    @Test
    public void typeFilterKeepsTricksWithASceneOfThatType() {
        // Trick 3 appears under both STRAIGHT and CURVE, so a trick is kept for every type it has
        // a scene of, and it is listed once. No bundled trick has a WALL scene, so that filter
        // gives an empty list.
        assertEquals(Arrays.asList(1L, 3L), sorted(StatType.TRICK_ID, true, QueryScope.STRAIGHT));
        assertEquals(Arrays.asList(3L), sorted(StatType.TRICK_ID, true, QueryScope.CURVE));
        assertEquals(Arrays.asList(2L), sorted(StatType.TRICK_ID, true, QueryScope.FIELD));
        assertEquals(Collections.emptyList(), sorted(StatType.TRICK_ID, true, QueryScope.WALL));
        // The bare id query returns the same ids, in the same order, as the sorted load under the
        // same filter.
        assertEquals(Arrays.asList(1L, 3L), TrickDao.loadIdsByFilter(QueryScope.STRAIGHT, dbm, SourceType.INTERNAL));
    }

    @Test
    public void searchFindsAWordPrefixOfTitleDescriptionOrInventor() {
        // Matching is by word start: "Direc" finds trick 3, while "rection", which lies inside the
        // same word, finds nothing.
        assertEquals(Arrays.asList(3L), search(SourceType.INTERNAL, "Direc"));
        assertEquals(Arrays.asList(2L), search(SourceType.INTERNAL, "colu"));
        // One inventor value matches two tricks, and they come back as 1 then 3.
        assertEquals(Arrays.asList(1L, 3L), search(SourceType.INTERNAL, "UCsampleInventorChannel1"));
        assertEquals(Collections.emptyList(), search(SourceType.INTERNAL, "rection"));
        // Custom tricks are indexed afresh before each search.
        long id = TrickDao.insertTrick(dbm, SourceType.CUSTOM);
        Item trick = TrickDao.loadTrick(id, dbm, SourceType.CUSTOM);
        trick.setTitle("Spiral Staircase");
        TrickDao.updateTrick(trick, dbm, SourceType.CUSTOM);
        // Lower-case "stair" finds the title "Spiral Staircase", so the prefix match ignores case.
        assertEquals(Arrays.asList(id), search(SourceType.CUSTOM, "stair"));
    }

    @Test
    public void customTrickIsStoredWithItsDefaultScene() {
        // As TrickMenu.unlockTrick creates one.
        long id = TrickDao.insertTrick(dbm, SourceType.CUSTOM);
        long sceneId = SceneDao.createScene(id, dbm, SourceType.CUSTOM);
        Item trick = TrickDao.loadTrick(id, dbm, SourceType.CUSTOM);
        // A fresh custom trick gets the blank_button picture. Its default scene counts as
        // STRAIGHT, which is why it shows under that filter.
        assertEquals("blank_button", trick.getPicture());
        assertEquals(SourceType.CUSTOM, trick.getSourceType());
        assertEquals(Arrays.asList(id), TrickDao.loadIdsByFilter(QueryScope.STRAIGHT, dbm, SourceType.CUSTOM));
        assertEquals(sceneId, SceneDao.getSceneSummaries(id, dbm, SourceType.CUSTOM).get(0).getId());
        Scene scene = SceneDao.getScene(sceneId, dbm, SourceType.CUSTOM);
        // Seven weights is one domino's worth in the seven-numbers-per-domino setups the scene
        // tests paste, all held in a single step.
        assertEquals(7, scene.getWeights().size());
        assertEquals(1, scene.getFrames().size());
    }

    @Test
    public void trickUpdateIsReadBack() {
        // As TrickEdit.saveTrick stores its fields.
        Item trick = TrickDao.loadTrick(2, dbm, SourceType.INTERNAL);
        trick.setTitle("Bar");
        trick.setDescription("A bar");
        // An empty demo id is stored as absent and reads back as null. The picture, which is not
        // set here, survives the update unchanged.
        trick.setDemoVideoId("");
        trick.setTutorialVideoId("tuto");
        assertEquals(1, TrickDao.updateTrick(trick, dbm, SourceType.INTERNAL));
        Item read = TrickDao.loadTrick(2, dbm, SourceType.INTERNAL);
        assertEquals("Bar", read.getTitle());
        assertEquals("A bar", read.getDescription());
        assertEquals(null, read.getDemoVideoId());
        assertEquals("tuto", read.getTutorialVideoId());
        assertEquals("trick_picture_2", read.getPicture());
    }

    @Test
    public void relatedTricksUpdateAddsAndDropsRelations() {
        // The worked example: trick 5 related to 2 (stored as (2, 5)) and 3, then saved with 3, 4, 5.
        TrickDao.updateRelatedTricks(dbm, SourceType.CUSTOM, Arrays.asList(5L), 2);
        // Saving trick 5 with 3, 4 and 5 drops its link to 2 and adds 4. Trick 5 never shows up in
        // its own list. The dropped link also disappears from trick 2's side.
        TrickDao.updateRelatedTricks(dbm, SourceType.CUSTOM, Arrays.asList(2L, 3L), 5);
        TrickDao.updateRelatedTricks(dbm, SourceType.CUSTOM, Arrays.asList(3L, 4L, 5L), 5);
        assertEquals(Arrays.asList(3L, 4L), TrickDao.loadRelatedIds(dbm, SourceType.CUSTOM, 5));
        assertEquals(Collections.emptyList(), TrickDao.loadRelatedIds(dbm, SourceType.CUSTOM, 2));
    }
}
