package unnamed;

/**
 * Collection of View IDs
 */
public final class ViewIds {
    /**
     * These are compile-time int constants, so code that reads them inlines the values.
     */
    public static final int squareProgressBar1 = 2131296871;
    public static final int imageView1 = 2131296588;
}
