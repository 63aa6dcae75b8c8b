/*
 * Holds constants only; each _KEY name equals its plain counterpart, so code using either form
 * reads the same JSON member.
 */
package unnamed;

/**
 * Key names of the social server's replies and of its manifest.
 */
public class ResponseKeys {
    public static final String STATUS = "STATUS";
    public static final String STATUS_KEY = STATUS;
    public static final String DATA = "DATA";
    public static final String DATA_KEY = DATA;
    /**
     * The member name is CODE, but the only constant for it is CODE_KEY.
     */
    public static final String CODE_KEY = "CODE";
    public static final String ACTION = "ACTION";
    public static final String RESULT = "RESULT";
    public static final String BASE_URL = "BASE_URL";
    public static final String ACCOUNT_URL = "ACCOUNT_URL";
    public static final String API_URL = "API_URL";
    public static final String LIST_URL = "LIST_URL";
}
