package unnamed;

import android.view.View;

import butterknife.internal.Utils;

/**
 * The lookups of the hand-written *_ViewBinding classes: the view with the id, as the given class;
 * a missing view or one of another class fails naming the field it was for.
 */
public class ViewFinder {
    public static <T> T findViewAsType(View source, int id, String who, Class<T> cls) {
        return Utils.findRequiredViewAsType(source, id, who, cls);
    }

    public static <T> T findRequiredView(View source, int id, String who, Class<T> cls) {
        return Utils.findRequiredViewAsType(source, id, who, cls);
    }
}
