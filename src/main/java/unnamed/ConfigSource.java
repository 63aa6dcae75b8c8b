/*
 * Interface that supplies a source's URL and quality as strings.
 */
package unnamed;

public interface ConfigSource {

    String getUrl();

    String getQuality();

}
