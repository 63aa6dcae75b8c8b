/*
 * Holds one process-wide, lazily created object with two settable country fields, both null until
 * set. getInstance is synchronized, so two threads that call it first still receive the same
 * object.
 */
package unnamed;

/**
 * The country of the device's locale, kept next to IpLocation's country from the IP lookup.
 */
public class LocaleInfo {
    public static LocaleInfo instance;

    public String countryCode;
    public String countryName;

    public static synchronized LocaleInfo getInstance() {
        if (instance == null) {
            instance = new LocaleInfo();
        }
        return instance;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
