package unnamed;

import java.io.IOException;

/**
 * Decodes a {@link Resource} from a given source and dimensions.
 *
 * @param <T> The type of the source to decode the {@link Resource} from.
 * @param <Z> The type of the {@link Resource} that will be decoded.
 */
public interface ResourceDecoder<T, Z> {
    /**
     * Identifying string for this decoder.
     */
    String getId();

    /**
     * Returns a decoded {@link Resource} for the given source and dimensions.
     *
     * @param source The data from which the resource should be decoded.
     * @param width  The width of the decoded resource.
     * @param height The height of the decoded resource.
     * @return A decoded {@link Resource}.
     * @throws IOException If an error occurs decoding the resource using the given source.
     */
    Resource<Z> decode(T source, int width, int height) throws IOException;
}
