/*
 * getInstance hands out one shared builder. generate starts a new static point list and loops over
 * the steps, working out each step's insets and its count of lying dominoes; appendStep then
 * writes two courses plus any uprights through appendPoint. generate returns that list itself, and
 * the next call starts a new one.
 */
package domino;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a wall as a flat list of float values, seven per domino
 * (x, y, z, qx, qy, qz, qw), in the units of FieldPatternBuilder:
 * a domino is 2.4 wide, 4.8 high and 0.75 thick, the floor is y = 0
 * and its faces look along x. The wall runs along z from z = 0 (left),
 * width domino lengths long and height domino lengths high. Each step
 * of the height holds two courses of dominoes lying on their long side.
 * A vertical end shifts every other step half a domino in and stands an
 * upright domino in the gap that leaves; an end that is not vertical
 * steps in half a domino with each step, and the wall ends at the first
 * step that has no lying domino left.
 */
public class WallPatternBuilder {

  private final List<Float> upright = new ArrayList(
      Arrays.asList(0.0f, -0.7071f, 0.0f, 0.7071f));
  private final List<Float> lying = new ArrayList(
      Arrays.asList(-0.5f, -0.5f, -0.5f, 0.5f));
  private static List<Float> points;
  private static WallPatternBuilder instance;

  private WallPatternBuilder() {
    //Empty for singleton
  }

  private void appendPoint(float y, float z, List<Float> rotation) {
    // x is half the 0.75 thickness, so every domino lies between x = 0 and x = 0.75.
    points.addAll(new ArrayList<>(Arrays.asList(0.375f, y, z)));
    points.addAll(rotation);
  }

  private void appendStep(int width, int step, int left, int count, boolean leftGap, boolean rightGap) {
    for (int course = 0; course < 2; course++) {
      // The course centers are 2.4 apart, e.g. step 1 puts them at y = 6.0 and 8.4.
      float y = 1.2f + ((step * 2 + course) * 2.4f);
      for (int i = 0; i < count; i++) {
        // z starts half a domino length in and moves half a length per inset, e.g. left = 1 puts
        // the first domino at 4.8.
        appendPoint(y, 2.4f + (left * 2.4f) + (i * 4.8f), lying);
      }
    }
    // An upright is centered between the two courses, e.g. at y = 7.2 on step 1.
    float y = 2.4f + (step * 4.8f);
    if (leftGap) {
      appendPoint(y, 1.2f, upright);
    }
    if (rightGap) {
      appendPoint(y, (width * 4.8f) - 1.2f, upright);
    }
  }

  public static WallPatternBuilder getInstance() {
    if (instance == null) {
      instance = new WallPatternBuilder();
    }
    return instance;
  }

  public List<Float> generate(int width, int height, boolean leftVertical, boolean rightVertical) {
    points = new ArrayList<>();

    if (!isValidSize(width, height)) {
      return points;
    }

    for (int step = 0; step < height; step += 1) {
      // Insets in half dominoes
      int left = leftVertical ? step % 2 : step;
      int right = rightVertical ? step % 2 : step;
      // Two half insets cost one domino. Width 3 at step 1 with both ends vertical gives 3 - (1 +
      // 1) / 2 = 2. With neither end vertical, step 2 gives 1 and step 3 gives 0, which stops the
      // wall.
      int count = width - ((left + right) / 2);
      // With both ends vertical the wall never ends early: width 1 gives odd steps with no lying
      // domino and just two uprights, at z = 1.2 and 3.6.
      if (count < 1 && !(leftVertical && rightVertical)) {
        break;
      }
      appendStep(width, step, left, count, leftVertical && step % 2 == 1, rightVertical && step % 2 == 1);
    }

    return points;
  }

  private boolean isValidSize(int width, int height) {
    return width > 0 && height > 0;
  }

}
