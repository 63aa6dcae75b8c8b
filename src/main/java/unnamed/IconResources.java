package unnamed;

/**
 * Drawables of the loading animation: the failure mark is the platform's cross.
 */
public class IconResources {
    public static final int ic_failure_mark = android.R.drawable.ic_delete;
}
