/*
 * Narrows getCause of an IOException to GoogleAuthException; the cast requires the cause to be of
 * that type.
 */
package app.errors;

import java.io.IOException;

import com.google.android.gms.auth.GoogleAuthException;

/**
 * An {@link IOException} whose cause is a {@link GoogleAuthException}.
 */
public class AppIoException extends IOException {

  public GoogleAuthException getTypedCause() {
    return (GoogleAuthException) super.getCause();
  }
}
