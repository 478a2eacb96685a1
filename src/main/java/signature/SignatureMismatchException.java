package signature;

/**
 * Thrown when the app is not signed with one of the expected certificates.
 */
public class SignatureMismatchException extends Exception {
}
