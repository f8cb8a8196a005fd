package app.render;

/**
 * Receives the index reported by physics.pick during a pick.
 */
public interface PickListener {
  void onPick(int index);
}
