/*
 * Unchecked and with a fixed message, so any method may throw it without declaring it.
 */
package unnamed;

/**
 * A layer of the loading animation reported a state while nothing listened for it.
 */
public class MissingStateException extends RuntimeException {
    public MissingStateException() {
        super("No state listener is set on this view");
    }
}
