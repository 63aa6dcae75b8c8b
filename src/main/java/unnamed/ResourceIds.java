/*
 * Holds public static final int constants. Because they are compile-time constants, Java inlines
 * their values into every class that uses them. Changing a value therefore takes effect only after
 * those classes are recompiled as well.
 */
package unnamed;

public final class ResourceIds {
  public static final int abc_config_activityDefaultDur = 2131361792;

  public static final int abc_config_activityShortDur = 2131361793;

  public static final int app_bar_elevation_anim_duration = 2131361794;

  public static final int bottom_sheet_slide_duration = 2131361795;

  public static final int cancel_button_image_alpha = 2131361796;

  public static final int cast_libraries_material_featurehighlight_pulse_base_alpha = 2131361797;

  public static final int config_tooltipAnimTime = 2131361798;

  public static final int design_snackbar_text_max_lines = 2131361799;

  public static final int fui_min_password_length = 2131361800;

  public static final int google_play_services_version = 2131361801;

  public static final int hide_password_duration = 2131361802;

  public static final int show_password_duration = 2131361806;

  public static final int status_bar_notification_info_maxnum = 2131361807;
}
