/*
 * Public static String constants, not final, so any class can reassign them at run time; each
 * value equals its field name without the _ACTION or _KEY suffix.
 */
package unnamed;

/**
 * Action names and keys.
 */
public class ApiActions {
  public static String SUCCESS_ACTION = "SUCCESS";
  public static String FAILURE_ACTION = "FAILURE";
  public static String FOLLOW_ACTION = "FOLLOW";
  public static String UNFOLLOW_ACTION = "UNFOLLOW";
  public static String USER_KEY = "USER";
  public static String THUMB_KEY = "THUMB";
  public static String LIST_FOLLOWERS_KEY = "LIST_FOLLOWERS";
  public static String LIST_FOLLOWING_KEY = "LIST_FOLLOWING";
  public static String LOGIN_ACTION = "LOGIN";
  public static String USERNAME_KEY = "USERNAME";
  public static String REGISTER_ACTION = "REGISTER";

}
