package unnamed;

import java.io.OutputStream;

/**
 * An Encoder that does nothing and returns false.
 *
 * @param <T> The type of the data.
 */
public class EmptyEncoder<T> implements ResourceEncoder<T> {
    /**
     * One shared instance serves every T because encode never reads its data.
     */
    public static final EmptyEncoder<?> EMPTY = new EmptyEncoder<>();

    public static <T> ResourceEncoder<T> getEmpty() {
        // The unchecked cast holds because the instance keeps no T-typed state.
        return (ResourceEncoder<T>)EMPTY;
    }

    /**
     * Always does nothing and returns false.
     *
     * @param data The data, ignored.
     * @param stream The output stream, not written to.
     */
    @Override
    public boolean encode(T data, OutputStream stream) {
        return false;
    }

    /**
     * Empty ID.
     */
    @Override
    public String getId() {
        return "";
    }
}
