/*
 * Reads and writes trick rows, their pairwise relations and a full-text index in SQLite databases
 * chosen by source type. Each method that takes a DatabaseManager gets the helper for the source,
 * opens its database (true for lookups, false for changes), does its work, then closes the
 * database and helper before returning. The methods that take an open SQLiteDatabase can be
 * chained on one connection; for example, loadRelatedTricks runs getRelatedIds and then
 * loadTricksByIds. Cursor reads share one pattern: a null or empty cursor gives an empty list or
 * null, and otherwise every row is mapped and the cursor is closed.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import app.domino.AppUtils;
import app.model.Item;
import app.model.TrickSummary;
import app.model.QueryScope;
import app.model.SourceType;
import app.model.StatType;

public class TrickDao
{
  public static long insertTrick(DatabaseManager dbm, SourceType sourceType)
  {
    AssetDatabaseHelper ahp = dbm.getHelper(sourceType);
    SQLiteDatabase     db   = ahp.openDatabase(false);
    ContentValues      cv   = new ContentValues();
    // SQLite cannot insert a row with no columns, so naming MainText as the null-column hack makes
    // the insert store NULL there. The result is the new row id, or -1 if the insert fails.
    long               id   = db.insert("Tricks", "MainText", cv);
    db.close();
    ahp.close();
    return id;
  }

  private static void insertRelation(SQLiteDatabase db, long trickId1, long trickId2)
  {
    ContentValues values = new ContentValues();
    values.put("TrickId1", trickId1);
    values.put("TrickId2", trickId2);
    // One row stores the pair in the order given; readers and deleteRelation accept either column
    // order.
    db.insert("RelatedTricks", null, values);
  }

  private static int deleteRelation(SQLiteDatabase db, long trickId, Long relatedId)
  {
    String first = String.valueOf(trickId);
    String second = String.valueOf(relatedId);
    // Both orderings are matched, so (4, 9) and (9, 4) are both removed for trickId 4 and
    // relatedId 9. Returns the number of rows deleted.
    return db.delete("RelatedTricks", "(TrickId1 = ? AND TrickId2 = ?) OR (TrickId1 = ? AND TrickId2 = ?)", new String[] { first, second, second, first });
  }

  protected static int deleteTrick(long trickId, SQLiteDatabase db)
  {
    return db.delete("Tricks", "TrickId = ?", new String[] {String.valueOf(trickId)});
  }

  private static TrickSummary readSummary(Cursor cursor)
  {
    // Indexes follow the select list in getAllSummaries: id, title, main text, inventor, all read
    // as strings.
    return new TrickSummary(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
  }

  public static List<TrickSummary> getAllSummaries(SQLiteDatabase db)
  {
    List<TrickSummary> list = new LinkedList<>();
    // The LEFT JOIN keeps tricks that have no Statistics row, with a null inventor. A trick with
    // several Statistics rows appears once per row.
    String sql = "SELECT t.TrickId, t.Title, t.MainText, s.Inventor FROM Tricks t LEFT JOIN Statistics s ON t.TrickId = s.TrickId";
    Cursor c = db.rawQuery(sql, new String[0]);
    if (c == null) return list;

    if (!c.moveToFirst())
    {
      c.close();
      return list;
    }

    do list.add(readSummary(c));
    while (c.moveToNext());
    c.close();
    return list;
  }

  private static List<Long> queryIds(SQLiteDatabase database, String selection, String[] selectionArgs)
  {
    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    queryBuilder.setTables("FTS_TABLE");
    // Only the TRICKID column is returned, so the list holds ids, not full tricks.
    Cursor cursor = queryBuilder.query(database, new String[] {"TRICKID"}, selection, selectionArgs, null, null, null);
    List<Long> ids = new ArrayList<>();
    if (cursor == null) return ids;
    if (!cursor.moveToFirst())
    {
      cursor.close();
      return ids;
    }

    do ids.add(cursor.getLong(0));
    while (cursor.moveToNext());
    cursor.close();
    return ids;
  }

  public static List<Long> searchIds(DatabaseManager dbm, SourceType sourceType, String query)
  {
    AssetDatabaseHelper ahp = dbm.getHelper(sourceType);
    SQLiteDatabase      sdb = ahp.openDatabase(false);
    // For the custom source the full-text table is rebuilt before the search; other sources search
    // the table as stored.
    if (sourceType == SourceType.CUSTOM) ahp.recreateFtsTable(sdb);
    // prefix search in the full-text index
    List<Long> result = queryIds(sdb, "FTS_TABLE MATCH ?", new String[] {query + "*"});
    sdb.close();
    ahp.close();
    return result;
  }

  private static Long readOtherTrickId(Cursor c, long trickId)
  {
    // A relation row can hold trickId in either column. For row (5, 9) and trickId 9, the first
    // check returns 5; for row (9, 5) it falls through and returns 5. A row pairing the trick with
    // itself gives Item.NO_ID.
    long result = c.getLong(0);
    if (result != trickId) return result;
    result = c.getLong(1);
    if (result != trickId) return result;
    return Item.NO_ID;
  }

  public static List<Long> getRelatedIds(SQLiteDatabase db, long trickId)
  {
    // trickId is a long and is joined into the text as digits only. The WHERE clause finds
    // relations stored in either direction.
    String sql = "SELECT TrickId1, TrickId2 FROM RelatedTricks WHERE TrickId1 = " + trickId + " OR TrickId2 = " + trickId;
    List<Long> ids = new ArrayList<>();
    Cursor cursor = db.rawQuery(sql, new String[0]);
    if (cursor == null) return ids;
    if (!cursor.moveToFirst())
    {
      cursor.close();
      return ids;
    }
    do
    {
      Long id = readOtherTrickId(cursor, trickId);
      // Item.NO_ID values from self-pairs are added like any other id.
      ids.add(id);
    }
    while (cursor.moveToNext());
    cursor.close();
    return ids;
  }

  public static List<Long> loadRelatedIds(DatabaseManager dbm, SourceType sourceType, long trickId)
  {
    AssetDatabaseHelper ahp = dbm.getHelper(sourceType);
    SQLiteDatabase      sdb = ahp.openDatabase(true);
    List<Long> ids = getRelatedIds(sdb, trickId);
    sdb.close();
    ahp.close();
    return ids;
  }

  public static List<Item> loadRelatedTricks(DatabaseManager dbm, SourceType sourceType, long trickId)
  {
    AssetDatabaseHelper ahp = dbm.getHelper(sourceType);
    SQLiteDatabase      sdb = ahp.openDatabase(true);
    List<Long> ids = getRelatedIds(sdb, trickId);
    List<Item> tricks = loadTricksByIds(sdb, ids);
    sdb.close();
    ahp.close();
    return tricks;
  }

  protected static Item findTrick(long trickId, SQLiteDatabase db)
  {
    // Returns null when there is no database or no row with this id.
    if (db == null) return null;
    String table = "Tricks";
    String[] columns = new String[]
    {
      "TrickId", "Picture", "IsPictureVector", "Title",
      "MainText", "Statistics", "OtherTricks",
      "MainVideoYT", "TutorialVideoYT", "Source"
    };
    String selection = "TrickId = ?";
    String[] selectionArgs = new String[] { String.valueOf(trickId) };
    String groupBy    = null;
    String having     = null;
    String orderBy    = null;
    String limit      = null;
    Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    if (!cursor.moveToFirst())
    {
      cursor.close();
      return null;
    }

    Item trick = readTrick(cursor);
    cursor.close();
    return trick;
  }

  public static Item loadTrick(long trickId, DatabaseManager dbm, SourceType sourceType)
  {
    AssetDatabaseHelper ahp   = dbm.getHelper(sourceType);
    SQLiteDatabase      sdb   = ahp.openDatabase(true);
    Item                trick = findTrick(trickId, sdb);
    sdb.close();
    ahp.close();
    return trick;
  }

  /**
   * Reads by position, so the cursor must list the ten columns in the order used by findTrick. All
   * values are passed as strings.
   */
  private static Item readTrick(Cursor c)
  {
    return new Item
    (
      c.getString(0), //trickId
      c.getString(1), //picture
      c.getString(2), //isPictureVector
      c.getString(3), //title
      c.getString(4), //mainText
      c.getString(5), //statisticsId
      c.getString(6), //relatedTrickIds
      c.getString(7), //mainVideoYT
      c.getString(8), //tutorialVideoYT
      c.getString(9)  //sourceType
    );
  }

  protected static List<Long> queryIdsByFilter(QueryScope scope, SQLiteDatabase db)
  {
    List<Long> ids = new LinkedList<>();
    Cursor c;
    if (scope == QueryScope.EVERYTHING)
    {
      // An empty selection adds no WHERE clause, so every trick id is returned.
      c = db.query("Tricks", new String[] {"TrickId"}, "", new String[0], null, null, null, null);
    }
    else
    {
      // DISTINCT is needed because a trick with several scenes of the requested type would
      // otherwise be listed once per scene.
      String sql = "SELECT DISTINCT(t.TrickId) FROM Tricks t INNER JOIN Scenes s ON t.TrickId = s.TrickId WHERE s.Type = ?";
      String type = String.valueOf(scope.getCode());
      c = db.rawQuery(sql, new String[] {type});
    }
    if (c == null) return ids;

    if (!c.moveToFirst())
    {
      c.close();
      return ids;
    }
    do ids.add(c.getLong(0));
    while (c.moveToNext());
    c.close();
    return ids;
  }

  public static List<Long> loadIdsByFilter(QueryScope scope, DatabaseManager dbm, SourceType sourceType)
  {
    AssetDatabaseHelper ahp = dbm.getHelper(sourceType);
    SQLiteDatabase      sdb = ahp.openDatabase(true);
    List<Long> ids = queryIdsByFilter(scope, sdb);
    sdb.close();
    ahp.close();
    return ids;
  }

  public static List<Item> loadTricksByIds(SQLiteDatabase db, List<Long> ids)
  {
    List<Item> tricks = new LinkedList<>();
    // There is no ORDER BY, so the order of rows does not follow the order of ids.
    String sql = "SELECT DISTINCT(TrickId), Picture, IsPictureVector, Title, MainText, Statistics, "
      + "OtherTricks, MainVideoYT, TutorialVideoYT, Source FROM Tricks WHERE TrickId in ("
      + AppUtils.joinLongs(ids) + ")";
    Cursor c = db.rawQuery(sql, new String[0]);
    if (c == null) return tricks;
    if (!c.moveToFirst())
    {
      c.close();
      return tricks;
    }
    do tricks.add(readTrick(c));
    while (c.moveToNext());
    c.close();
    return tricks;
  }

  public static List<Item> loadTricksByIdsFrom(DatabaseManager dbm, SourceType sourceType, List<Long> ids)
  {
    AssetDatabaseHelper ahp = dbm.getHelper(sourceType);
    SQLiteDatabase      sdb = ahp.openDatabase(true);
    List<Item> tricks = loadTricksByIds(sdb, ids);
    sdb.close();
    ahp.close();
    return tricks;
  }

  protected static List<Item> loadTricksAfter(long trickId, SQLiteDatabase db)
  {
    List<Item> tricks = new LinkedList<>();
    // SELECT * works with readTrick only while the Tricks columns are stored in the same order as
    // its indexes.
    Cursor cursor = db.rawQuery("SELECT * FROM Tricks WHERE TrickId > ?", new String[]{String.valueOf(trickId)});
    if (cursor == null) return tricks;
    if (!cursor.moveToFirst())
    {
      cursor.close();
      return tricks;
    }
    do tricks.add(readTrick(cursor));
    while (cursor.moveToNext());
    cursor.close();
    return tricks;
  }

  public static List<Item> loadSortedTricks(DatabaseManager dbm, SourceType sourceType, StatType propertyType, boolean ascending, QueryScope scope)
  {
    AssetDatabaseHelper ahp = dbm.getHelper(sourceType);
    SQLiteDatabase      sdb = ahp.openDatabase(true);
    List<Item> tricks = new ArrayList<>();
    String sortProperty;
    switch (propertyType)
    {
      case RELIABILITY:
        sortProperty = "st.Reliability";
        break;
      case PRECISENESS:
        sortProperty = "st.Preciseness";
        break;
      case SENSITIVITY:
        sortProperty = "st.Sensitivity";
        break;
      case TRICK_ID:
        sortProperty = "t.TrickId";
        break;
      default:
        sortProperty = "st.Density";
    }
    String sql = "SELECT DISTINCT(t.TrickId), Picture, IsPictureVector, Title, "
      + "MainText, Statistics, OtherTricks, MainVideoYT, TutorialVideoYT, Source "
      + "FROM Tricks t "
      + "LEFT JOIN Statistics st ON t.TrickId = st.TrickId "
      + "LEFT JOIN Scenes sc ON t.TrickId = sc.TrickId";
    String[] args = new String[0];
    // With EVERYTHING there is no WHERE, so the LEFT JOINs also keep tricks that have no
    // statistics or scenes. A scope adds a filter on sc.Type, which drops tricks without a
    // matching scene.
    if (scope != QueryScope.EVERYTHING)
    {
      sql += " WHERE sc.Type = ?";
      args = new String[] {String.valueOf(scope.getCode())};
    }
    String orderBy;
    if (ascending) orderBy = " ORDER BY SORT_PROPERTY";
    else orderBy = " ORDER BY SORT_PROPERTY DESC";
    // For example, descending by RELIABILITY appends " ORDER BY st.Reliability DESC". None of the
    // sort names contain a regex replacement character, so replaceFirst inserts them unchanged.
    sql += orderBy.replaceFirst("SORT_PROPERTY", sortProperty);
    Cursor c = sdb.rawQuery(sql, args);
    // The database and helper are closed on every return path, including the early ones.
    if (c == null)
    {
      sdb.close();
      ahp.close();
      return tricks;
    }
    if (!c.moveToFirst())
    {
      c.close();
      sdb.close();
      ahp.close();
      return tricks;
    }
    do tricks.add(readTrick(c));
    while (c.moveToNext());
    c.close();
    sdb.close();
    ahp.close();
    return tricks;
  }

  protected static long insertTrickRow(Item item, SQLiteDatabase db)
  {
    ContentValues values = new ContentValues();
    values.put("Picture", item.getPicture());
    // The flag is stored as the string "1" or "0".
    String bitVectorString = String.valueOf(item.isPictureVector() ? 1 : 0);
    values.put("IsPictureVector", bitVectorString);
    values.put("Title", item.getTitle());
    values.put("MainText", item.getDescription());
    values.put("Statistics", item.getStatistics());
    values.put("OtherTricks", item.getOtherTricks());
    values.put("MainVideoYT", item.getDemoVideoId());
    values.put("TutorialVideoYT", item.getTutorialVideoId());
    values.put("Source", item.getSourceType().getCode());
    // TrickId is left out, so the database assigns it. The new row id is returned, or -1 on
    // failure.
    return db.insert("Tricks", null, values);
  }

  public static void updateRelatedTricks(DatabaseManager dbm, SourceType sourceType, List<Long> ids, long trickId)
  {
    AssetDatabaseHelper ahp = dbm.getHelper(sourceType);
    SQLiteDatabase sdb = ahp.openDatabase(false);
    // LinkedHashSet drops duplicates and keeps first-seen order. For example, with ids [3, 4, 4,
    // 7], trickId 7 and old relations [3, 5], the new list is [3, 4, 7].
    List uniqueNewIds   = new ArrayList(new LinkedHashSet(ids));
    List oldIds         = getRelatedIds(sdb, trickId);
    List uniqueOldIds   = new ArrayList(new LinkedHashSet(oldIds));
    // add relations that are new and not to the trick itself
    uniqueNewIds.remove(Long.valueOf(trickId));
    // Continuing the example, removing 7 and the old ids leaves [4], so only the pair (7, 4) is
    // inserted.
    for (Object id : uniqueOldIds) uniqueNewIds.remove(id);
    for (Object id : uniqueNewIds) insertRelation(sdb, trickId, ((Long) id));
    // drop relations that are no longer wanted
    uniqueNewIds = new ArrayList(new LinkedHashSet(ids));
    uniqueOldIds = new ArrayList(new LinkedHashSet(oldIds));
    for (Object id : uniqueNewIds) uniqueOldIds.remove(id);
    // In the example, old [3, 5] minus new [3, 4, 7] leaves [5], and both orderings of (7, 5) are
    // deleted.
    for (Object id : uniqueOldIds) deleteRelation(sdb, trickId, ((Long) id));
    sdb.close();
    ahp.close();
  }

  protected static int updateTrickRow(Item item, SQLiteDatabase db)
  {
    // Returns -1 without a database; otherwise it returns the number of rows updated, which is 0
    // if no row has this id.
    if (db == null) return -1;
    ContentValues values = new ContentValues();
    // TrickId is set to the same value as the WHERE argument, so the row keeps its id.
    values.put("TrickId", item.getId());
    values.put("Picture", item.getPicture());
    values.put("IsPictureVector", item.isPictureVector() ? String.valueOf(1) : String.valueOf(0));
    values.put("Title", item.getTitle());
    values.put("MainText", item.getDescription());
    values.put("Statistics", item.getStatistics());
    values.put("OtherTricks", item.getOtherTricks());
    values.put("MainVideoYT", item.getDemoVideoId());
    values.put("TutorialVideoYT", item.getTutorialVideoId());
    values.put("Source", item.getSourceType().getCode());
    return db.update("Tricks", values, "TrickId = ?",
      new String[]{String.valueOf(item.getId())});
  }

  public static int updateTrick(Item item, DatabaseManager dbm, SourceType sourceType)
  {
    AssetDatabaseHelper ahp = dbm.getHelper(sourceType);
    SQLiteDatabase sdb = ahp.openDatabase(false);
    // The row count from updateTrickRow is passed to the caller unchanged.
    int result = updateTrickRow(item, sdb);
    sdb.close();
    ahp.close();
    return result;
  }
}
