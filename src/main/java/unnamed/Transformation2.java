package unnamed;

/**
 * An interface for transformations
 *
 * @param <T> The type of resource that will be transformed
 */
public interface Transformation2<T> {

    /**
     * Transforms the given resource.
     *
     * @param resource  The resource that must be transformed.
     * @param outWidth  The ideal width of the transformed resource.
     * @param outHeight The ideal height of the transformed resource.
     */
    Resource<T> transform(Resource<T> resource, int outWidth, int outHeight);

    /**
     * Returns an identifier of the transformation.
     */
    String getId();
}
