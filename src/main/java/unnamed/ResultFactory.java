/*
 * Makes a ResourceTarget, given whether its result may be cached in memory and on disk.
 */
package unnamed;

public interface ResultFactory<R> {

	ResourceTarget<R> create(final boolean memoryCacheable, final boolean diskCacheable);

}
