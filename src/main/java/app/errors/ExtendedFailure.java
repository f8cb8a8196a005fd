package app.errors;

import causes.CodedFailureException;

/**
 * An {@link IntentFailure} whose cause also carries an error code.
 */
public class ExtendedFailure extends IntentFailure {

  @Override
  public CodedFailureException getCause() {
    return (CodedFailureException) super.getCause();
  }

  /**
   * Gets the error code.
   *
   * @return the error code
   */
  public final int getErrorCode() {
    return getCause().getCode();
  }

}
