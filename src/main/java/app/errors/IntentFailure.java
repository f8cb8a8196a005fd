/*
 * Narrows the inherited cause to UserRecoverableAuthException and exposes its Intent, so callers
 * can start the recovery step that the cause provides.
 */
package app.errors;

import android.content.Intent;

import com.google.android.gms.auth.UserRecoverableAuthException;

/**
 * A {@link AppIoException} class
 * for the application to use.
 */
public class IntentFailure extends AppIoException {

  @Override
  public UserRecoverableAuthException getCause() {
    // Chains onto the superclass cast, so the cause must be a UserRecoverableAuthException or else
    // a ClassCastException is thrown.
    return (UserRecoverableAuthException) super.getTypedCause();
  }

  /**
   * Gets an {@link Intent} instance.
   *
   * @return an instance of {@link Intent}
   */
  public final Intent getIntent() {
    return getCause().getIntent();
  }

}
