/*
 * Wraps the private preference file "axbits" to read and write string ids and a terms-agreement
 * flag. String writes make a new editor per call, while the flag setter reuses the editor made in
 * the constructor; both commit synchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

	public Context context;
	public SharedPreferences prefs;
	public SharedPreferences.Editor editor;
	public int pendingCount = 0 ;

	public AppPrefs(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("axbits", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * A missing key yields the literal text "NULL", not null, so callers must compare against that
	 * string.
	 */
	public String getString(String key){
		return prefs.getString(key, "NULL");
	}
	
	public void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getAuthId() {
		return getString("auth_id");
	}

	public String getAccessId() {
		return getString("access_id");
	}

	public void setAccessId(String value) {
		putString("access_id", value);
	}

	public void setAuthId(String value) {
		putString("auth_id", value);
	}
	public void setTosAgreed(boolean value) {

		editor.putBoolean("tos_agreement", value);
		editor.commit();
	}

	public boolean isTosAgreed() {
		// When FeatureFlags.isEnabled() returns true, the stored flag is ignored and false is
		// returned.
		if(FeatureFlags.isEnabled()){
			return false;
		}else{
			return prefs.getBoolean("tos_agreement", false);
		}
	}

}
