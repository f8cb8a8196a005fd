package app.errors;

import java.io.IOException;

import causes.FailureException;

/**
 * An {@link IOException} whose cause is a {@link FailureException}.
 */
public class AppIoException extends IOException {

  public FailureException getTypedCause() {
    return (FailureException) super.getCause();
  }
}
