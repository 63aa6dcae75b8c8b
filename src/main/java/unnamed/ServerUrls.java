/*
 * Holds a fixed array of three endpoint URL prefixes, each ending in a data query parameter that a
 * caller appends to.
 */
package unnamed;

public class ServerUrls {

	public static final String urls[] = {
			"http://manifest.example:8080/ShareStatus2/ManifestService?data=",
			"http://manifest.example:8080/ShareStatus2/ManifestService?data=",
			"http://manifest.example/ShareStatus2/ManifestService?data=", };
}
