package unnamed;

import java.io.OutputStream;

/**
 * Writes data of type T to an output stream.
 *
 * @param <T> The type of the data to write.
 */
public interface ResourceEncoder<T> {


    /**
     * Writes the given data to the given output stream and returns true if the write succeeded.
     *
     * @param data   The data to write.
     * @param stream The stream to write the data to.
     */
    boolean encode(T data, OutputStream stream);

    
    /**
     * Returns the id of this encoder; the interface sets no rule on its content.
     */
    String getId();
}
