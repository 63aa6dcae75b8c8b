/*
 * Keeps one lazily created shared record of whether access is active, judged from an expiry time
 * in milliseconds. update reads a JSON object, and setExpiryDate stores the expiry and recomputes
 * active against the current clock, so active is only as fresh as the last update.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDeviceState {
    public static ActiveDeviceState instance = null;

    public boolean active = false;
    public long expiryDate = 0;

    public long getExpiryDate() {
        return expiryDate;
    }

    public void setActiveDevice(String activeDevice) {

    }

    public static ActiveDeviceState getInstance() {
        if (instance == null) {
            instance = new ActiveDeviceState();
            instance.setActive(false);
        }

        return instance;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void update(JSONObject object) {
        try {
            // getString runs first, so a missing active_device key throws before expiry_date is
            // read, and the old expiry and active values stay.
            setActiveDevice(object.getString("active_device"));
            setExpiryDate(object.getLong("expiry_date"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setExpiryDate(long expiryDate) {
        this.expiryDate = expiryDate;
        this.setActive(System.currentTimeMillis() < expiryDate);
    }

    public boolean isActive() {
        return active;
    }
}
