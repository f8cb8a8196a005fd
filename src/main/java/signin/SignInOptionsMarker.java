package signin;

/**
 * Last argument of the SignInOptions constructor.
 */
final class SignInOptionsMarker
{
}
