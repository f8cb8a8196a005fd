/*
 * Robolectric test of a time stamp's life in the built-in database: insert, lookup by id, update,
 * listing by trick, and delete.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Header;
import app.model.SourceType;

@RunWith(RobolectricTestRunner.class)
public class TimeStampDaoTest {
    @Test
    public void timeStampIsInsertedUpdatedFoundAndDeleted() {
        DatabaseManager dbm = new DatabaseManager(RuntimeEnvironment.getApplication());
        // As TimeStampEdit.save: an unknown id inserts, a known one updates.
        assertFalse(TimeStampDao.hasTimeStamp("-1", dbm, SourceType.INTERNAL));
        // The Header arguments, as the getters below show, are the id, trick id, step, time,
        // summary and detailed text.
        long id = TimeStampDao.insertTimeStamp(new Header(-1, 1, 4, 120000, "Ending", "The last domino."), dbm, SourceType.INTERNAL);
        assertTrue(TimeStampDao.hasTimeStamp(String.valueOf(id), dbm, SourceType.INTERNAL));
        assertEquals(1, TimeStampDao.updateTimeStamp(new Header(id, 1, 4, 125000, "End", "Last."), dbm, SourceType.INTERNAL));
        Header read = TimeStampDao.getTimeStamp(id, dbm, SourceType.INTERNAL);
        assertEquals(125000, read.getTime());
        assertEquals(4, read.getStep());
        assertEquals("End", read.getSummary());
        assertEquals("Last.", read.getDetailed());
        // Trick 1 already has three time stamps, so the new one makes four.
        assertEquals(4, TimeStampDao.getTimeStampsByTrickId(1, dbm, SourceType.INTERNAL).size());
        // As VideoTutorial deletes one.
        TimeStampDao.deleteTimeStamp(id, dbm, SourceType.INTERNAL);
        // getTimeStamp returns null once the row has been deleted.
        assertNull(TimeStampDao.getTimeStamp(id, dbm, SourceType.INTERNAL));
        assertEquals(3, TimeStampDao.getTimeStampsByTrickId(1, dbm, SourceType.INTERNAL).size());
    }
}
