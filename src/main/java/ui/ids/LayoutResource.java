package ui.ids;

/**
 * Resource id constant.
 */
public final class LayoutResource {
  /**
   * This must match the generated R value, and rebuilding resources can renumber it.
   */
  public static final int resId = 2130903244;
}
