/*
 * Robolectric test of the insert-then-update path for a trick's statistics in the user database: a
 * new trick has none, the first save inserts a Profile, and a later save updates that same row.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Profile;
import app.model.SourceType;

@RunWith(RobolectricTestRunner.class)
public class StatisticsDaoTest {
    @Test
    public void statisticsAreInsertedThenUpdated() {
        DatabaseManager dbm = new DatabaseManager(RuntimeEnvironment.getApplication());
        // insertTrick returns the new trick's id, which links the Profile through setParentId.
        long trickId = TrickDao.insertTrick(dbm, SourceType.CUSTOM);
        // As TrickEdit.saveTrick: no row yet, so a new Profile is inserted.
        assertNull(StatisticsDao.getStatistics(trickId, dbm, SourceType.CUSTOM));
        Profile statistics = new Profile();
        statistics.setParentId(trickId);
        statistics.setWidth(5);
        statistics.setLimit(2);
        statistics.setName("First clip");
        statistics.setDescription("clip1");
        statistics.setOwner("https://www.youtube.com/channel/UCx");
        statistics.setSource("Channel X");
        // insertStatistics returns the new row id, which is positive on success.
        assertTrue(StatisticsDao.insertStatistics(statistics, dbm, SourceType.CUSTOM) > 0);
        Profile read = StatisticsDao.getStatistics(trickId, dbm, SourceType.CUSTOM);
        assertEquals(5, read.getWidth());
        assertEquals(2, read.getLimit());
        assertEquals("clip1", read.getDescription());
        assertEquals("Channel X", read.getSource());
        // The second save finds the row (a positive id) and updates it.
        assertTrue(read.getId() > 0);
        read.setRank(4);
        read.setName("Other clip");
        // updateStatistics returns the number of rows changed, exactly 1 here.
        assertEquals(1, StatisticsDao.updateStatistics(read, dbm, SourceType.CUSTOM));
        Profile updated = StatisticsDao.getStatistics(trickId, dbm, SourceType.CUSTOM);
        assertEquals(4, updated.getRank());
        assertEquals("Other clip", updated.getName());
        // The id is unchanged, so the update rewrote the row rather than adding one.
        assertEquals(read.getId(), updated.getId());
    }
}
