/*
 * Unchecked exception that passes its message to RuntimeException, so callers need not declare or
 * catch it.
 */
package agentx.exceptions;

public class InvalidRankException extends RuntimeException {
    public InvalidRankException(String error) {
        super(error);
    }
}
