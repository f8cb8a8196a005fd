/*
 * Lays out a grid of dominoes as one flat float list. generate replaces the shared list, then
 * appendPoints adds one row at a time, seven floats per domino: x, a fixed 2.4, the row's y, then
 * the four upright values. Columns are 1.5 apart and rows 2.4 apart.
 */
package app.domino;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a flat list of float values,
 * one group per column and row.
 */
public class FieldPatternBuilder {

  private final List<Float> upright = new ArrayList(
      Arrays.asList(0.0f, -0.7071f, 0.0f, 0.7071f));
  /**
   * Static and replaced on each generate call, so a list returned by an earlier call is no longer
   * written to.
   */
  private static List<Float> points;
  private static FieldPatternBuilder instance;

  private FieldPatternBuilder() {
    //Empty for singleton
  }

  private void appendPoints(int columnCount, int row) {
    float y = 1.2f + (row * 2.4f);
    for (int i = 0; i < columnCount; i++) {
      // Example: column 2 of row 1 gives x = 0.375 + 3.0 = 3.375 and y = 1.2 + 2.4 = 3.6.
      float x = 0.375f + (i * 1.5f);
      points.addAll(new ArrayList<>(Arrays.asList(x, 2.4f, y)));
      points.addAll(upright);
    }
  }

  public static FieldPatternBuilder getInstance() {
    if (instance == null) {
      instance = new FieldPatternBuilder();
    }
    return instance;
  }

  public List<Float> generate(int columnCount, int rowCount) {
    points = new ArrayList<>();

    if (!isValidSize(columnCount, rowCount)) {
      return points;
    }

    for (int row = 0; row < rowCount; row += 1) {
      appendPoints(columnCount, row);
    }

    return points;
  }

  private boolean isValidSize(int columnCount, int rowCount) {
    return columnCount > 0 || rowCount > 0;
  }

}
