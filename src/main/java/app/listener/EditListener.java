/*
 * onEdit and onDelete must be implemented; onAdd and onDismiss do nothing unless overridden.
 */
package app.listener;

/**
 * Receives the edit menu's choices for the item with the given id.
 */
public interface EditListener {
    void onEdit(long id);
    void onDelete(long id);
    default void onAdd() {}
    default void onDismiss() {}
}
