package ui.ids;

/**
 * General int id value
 * 
 */
public final class StringResource {
  /**
   * This must match the generated R value, and rebuilding resources can renumber it.
   */
  public static final int resId = 2131821223;
}
