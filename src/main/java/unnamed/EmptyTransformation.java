package unnamed;

/**
 * An empty transformation that returns the resource it was passed unaltered.
 *
 * @param <T> The type of the transformed resource.
 */
public class EmptyTransformation<T> implements Transformation2<T> {
    /**
     * One raw-typed instance serves every T. The unchecked cast in getInstance holds because
     * transform only hands back the resource it was given.
     */
    public static final Transformation2<?> EMPTY = new EmptyTransformation();

    @SuppressWarnings("unchecked")
    public static <T> EmptyTransformation<T> getInstance() {
        return (EmptyTransformation<T>) EMPTY;
    }

    @Override
    public Resource<T> transform(Resource<T> resource, int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public String getId() {
        return "";
    }
}
