/*
 * Holds a location parsed from JSON keys such as countryCode, lat and lon, shared through one
 * lazily created static instance. Callers fill it with parse, then read the fields singly or as
 * one comma-joined string.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class IpLocation {

    public String countryCode;
    public String latitude;
    public String longitude;
    public static IpLocation instance;


    public static IpLocation getInstance() {

        if (instance == null) {
            instance = new IpLocation();
        }
        return instance;
    }


    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void parse (JSONObject json){

        try{

            // Fields that are not stored are still read, so a missing key aborts parsing
            json.getString("country");
            // Keys are read in order, so if a later key such as zip is missing, countryCode is
            // already updated while lat and lon keep their previous values.
            countryCode = json.getString("countryCode");
            json.getString("region");
            json.getString("regionName");
            json.getString("city");
            json.getString("zip");
            latitude = json.getString("lat");
            longitude = json.getString("lon");
            json.getString("timezone");
            json.getString("isp");
            json.getString("org");
            json.getString("as");
            json.getString("query");

        }catch (JSONException ex){
            ex.printStackTrace();
        }

    }

    public String getLocationString(){
        return getLatitude()+","+getLongitude()+","+getCountryCode();
    }

}
