/*
 * isTampered gives true unless a config exists and SignatureUtils accepts its signature; any
 * exception also counts as tampered. showWarning builds a dark dialog that cannot be cancelled,
 * from the config's texts. It reads AppConfig.getInstance() without a null check, so a config must
 * already be loaded.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The tamper check: the app's signing certificate must match the config's signature
 * (SignatureUtils compares its SHA-1). Without a config, or when the check cannot run, the app
 * counts as tampered. isRestricted and isDeviceCompromised are the other names of isTampered,
 * handleRestriction and showWarning those of the warning dialog.
 */
public class DeviceSecurityChecker {

    public static boolean isTampered(Context context) {
        try {
            // The || short-circuits, so getSignature is never reached when there is no config.
            return AppConfig.getInstance() == null
                    || !new SignatureUtils().verifySignature(context, AppConfig.getInstance().getSignature());
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static boolean isRestricted(Activity activity) {
        return isTampered(activity);
    }

    public static boolean isDeviceCompromised(Activity activity) {
        return isTampered(activity);
    }

    /**
     * Shows the config's tamper title and message; its button opens the config's update link.
     */
    public static void showWarning(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
        builder.setTitle(AppConfig.getInstance().getTamperTitle());
        builder.setMessage(AppConfig.getInstance().getTamperMessage());
        // Back and outside taps cannot dismiss the dialog; only its buttons close it.
        builder.setCancelable(false);
        builder.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // The dialog closes first; then ACTION_VIEW opens the update link in whichever app
                // handles it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getInstance().getForcedUpdateUrl())));
            }
        });
        builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // CLOSE only dismisses the dialog; the activity carries on.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public static void handleRestriction(Activity activity) {
        showWarning(activity);
    }
}
