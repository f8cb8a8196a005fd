package ui.ids;

/**
 * Styleable attribute arrays and the indices into them.
 */
public final class StyleableResources {
  /** Index in {@link #attrsPair}. */
  public static final int first = 0;
  /** Index in {@link #attrsPair}. */
  public static final int second = 1;

  /** Index in {@link #attrsSeven}. */
  public static final int third = 0;
  /** Index in {@link #attrsSeven}. */
  public static final int fourth = 1;
  /** Index in {@link #attrsSeven}. */
  public static final int fifth = 2;
  /** Index in {@link #attrsSeven}. */
  public static final int sixth = 3;
  /** Index in {@link #attrsSeven}. */
  public static final int seventh = 4;
  /** Index in {@link #attrsSeven}. */
  public static final int eighth = 5;
  /** Index in {@link #attrsSeven}. */
  public static final int ninth = 6;

  /** Attribute ids of a two-entry styleable. */
  public static final int[] attrsPair = {
    2130903411, 2130903607
     };

  /** Attribute ids of a seven-entry styleable. */
    public static final int[] attrsSeven = {
     16842931, 2130903416, 2130903417, 2130903418, 2130903462, 2130903471, 2130903472
  };
}
