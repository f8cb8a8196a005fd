/*
 * Marker type pairing a response type T with an error type E.
 */
package batch;

public interface BatchCallback<T, E>
{
}
