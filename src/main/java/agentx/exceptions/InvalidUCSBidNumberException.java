/*
 * Unchecked exception whose constructor hands its message straight to RuntimeException, so
 * throwing methods need no throws clause.
 */
package agentx.exceptions;

public class InvalidUCSBidNumberException extends RuntimeException {
    public InvalidUCSBidNumberException(String error) {
        super(error);
    }
}
