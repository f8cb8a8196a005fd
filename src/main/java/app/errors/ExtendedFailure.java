/*
 * Narrows the cause further, to GooglePlayServicesAvailabilityException, and exposes that
 * exception's connection status code as the error code.
 */
package app.errors;

import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;

/**
 * An {@link IntentFailure} whose cause also carries an error code.
 */
public class ExtendedFailure extends IntentFailure {

  @Override
  public GooglePlayServicesAvailabilityException getCause() {
    return (GooglePlayServicesAvailabilityException) super.getCause();
  }

  /**
   * Gets the error code.
   *
   * @return the error code
   */
  public final int getErrorCode() {
    // Reads the code through the narrowed cause, so it depends on the cast in getCause succeeding.
    return getCause().getConnectionStatusCode();
  }

}
