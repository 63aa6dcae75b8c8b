/*
 * Pairs a load failure category from ErrorType with its cause at construction.
 */
package unnamed;

public class LoadException   {
    public enum ErrorType {
        IO_ERROR,
        DECODING_ERROR,
        NETWORK_DENIED,
        OUT_OF_MEMORY,
        UNKNOWN
    }

    public LoadException(ErrorType errorType, Throwable exception){

    }

}
