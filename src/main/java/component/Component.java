package component;

/**
 * A component that ComponentFactory creates for the running SDK level.
 */
public interface Component {
}
