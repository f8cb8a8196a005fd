package app.errors;

import android.content.Intent;

import causes.IntentFailureException;

/**
 * A {@link AppIoException} class
 * for the application to use.
 */
public class IntentFailure extends AppIoException {

  @Override
  public IntentFailureException getCause() {
    return (IntentFailureException) super.getTypedCause();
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
