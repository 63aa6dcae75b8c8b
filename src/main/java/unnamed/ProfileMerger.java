package unnamed;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

/**
 * Merges empty names and profile pictures with information from the DefaultProfile
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ProfileMerger implements Continuation<AuthResult, Task<AuthResult>> {

    public final AuthManager profileSource;

    public ProfileMerger(AuthManager profileSource) {
        this.profileSource = profileSource;
    }

    /**
     * Fills only a missing name or photo from the default profile, and always passes the original
     * auth result on.
     */
    @Override
    public Task<AuthResult> then(@NonNull Task<AuthResult> task) {
        // If the user already has a display name and a profile picture,
        // there is nothing to merge, so pass the result on unchanged
        final AuthResult result = task.getResult();
        final FirebaseUser user = result.getUser();
        final String displayName = user.getDisplayName();
        final Uri photoUri = user.getPhotoUrl();

        // A null or empty name counts as missing.
        if (!TextUtils.isEmpty(displayName) && photoUri != null) {
            return Tasks.forResult(result);
        }

        // If not, steal from the DefaultProfile
        final DefaultProfile defaultProfile = profileSource.getDefaultProfile();

        // Only a missing field is replaced; an existing name or photo is sent back unchanged.
        String newName = displayName;
        if (TextUtils.isEmpty(displayName)) {
            newName = defaultProfile.getName();
        }

        Uri newPhotoUri = photoUri;
        if (photoUri == null) {
            newPhotoUri = defaultProfile.getPhotoUri();
        }

        final UserProfileChangeRequest request = new UserProfileChangeRequest.Builder()
                .setDisplayName(newName)
                .setPhotoUri(newPhotoUri)
                .build();

        // continueWithTask runs whether the update succeeds or fails, so a failed update never
        // fails the sign-in.
        return user.updateProfile(request)
                // Do nothing on success, we continue to resume anyway
                // But if it fails, log the error
                .addOnFailureListener(new LoggingFailureListener("ProfileMerger",
                        "Error updating profile"))
                // Pass the result on to the next listener if this update task succeeds or fails
                .continueWithTask(new Continuation<Void, Task<AuthResult>>() {
                    @Override
                    public Task<AuthResult> then(@NonNull Task<Void> task) {
                        return Tasks.forResult(result);
                    }
                });
    }
}
