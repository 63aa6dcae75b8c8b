/*
 * Maps each layout name to a fixed int id and does nothing more: the final class has only static
 * fields and no methods. The values are unique and rise strictly from 0x7f0c0000 to 0x7f0c00b3. Of
 * those 180 values, 82 have a field here. Within each prefix group the names are also in
 * alphabetical order, so the file is sorted by name and by value at once.
 */
package unnamed;

/**
 * Each field is a compile-time int constant, so javac copies its value into every class that reads
 * it. After changing a value, recompile those classes too, or they keep the old number. Fields are
 * grouped by name prefix, and the groups follow the same rising order.
 */
public final class LayoutIds {
  /**
   * Values rise strictly down the file, but the sequence has gaps, so an id cannot be found by
   * adding an offset to another one.
   */
  public static final int abc_action_bar_title_item = 0x7f0c0000;

  /**
   * Inside a run, each id is exactly one more than the one above it, as 0x7f0c0001 follows
   * 0x7f0c0000.
   */
  public static final int abc_action_bar_up_container = 0x7f0c0001;

  public static final int abc_action_menu_item_layout = 0x7f0c0002;

  public static final int abc_action_menu_layout = 0x7f0c0003;

  public static final int abc_action_mode_bar = 0x7f0c0004;

  public static final int abc_action_mode_close_item_material = 0x7f0c0005;

  public static final int abc_activity_chooser_view = 0x7f0c0006;

  public static final int abc_activity_chooser_view_list_item = 0x7f0c0007;

  public static final int abc_alert_dialog_button_bar_material = 0x7f0c0008;

  public static final int abc_alert_dialog_material = 0x7f0c0009;

  public static final int abc_alert_dialog_title_material = 0x7f0c000a;

  public static final int abc_dialog_title_material = 0x7f0c000b;

  public static final int abc_expanded_menu_layout = 0x7f0c000c;

  public static final int abc_list_menu_item_checkbox = 0x7f0c000d;

  public static final int abc_list_menu_item_icon = 0x7f0c000e;

  public static final int abc_list_menu_item_layout = 0x7f0c000f;

  public static final int abc_list_menu_item_radio = 0x7f0c0010;

  public static final int abc_popup_menu_header_item_layout = 0x7f0c0011;

  public static final int abc_popup_menu_item_layout = 0x7f0c0012;

  public static final int abc_screen_content_include = 0x7f0c0013;

  public static final int abc_screen_simple = 0x7f0c0014;

  public static final int abc_screen_simple_overlay_action_mode = 0x7f0c0015;

  public static final int abc_screen_toolbar = 0x7f0c0016;

  public static final int abc_search_dropdown_item_icons_2line = 0x7f0c0017;

  public static final int abc_search_view = 0x7f0c0018;

  /**
   * Closes the abc run: 26 fields from 0x7f0c0000 through 0x7f0c0019 with no value skipped. The 51
   * values 0x7f0c001a to 0x7f0c004c that follow have no field.
   */
  public static final int abc_select_dialog_material = 0x7f0c0019;

  /**
   * Gap: the previous value is 0x7f0c0019 and this one is 0x7f0c004d.
   */
  public static final int cast_expanded_controller_activity = 0x7f0c004d;

  public static final int cast_help_text = 0x7f0c004e;

  public static final int cast_intro_overlay = 0x7f0c004f;

  public static final int cast_mini_controller = 0x7f0c0050;

  public static final int cast_tracks_chooser_dialog_layout = 0x7f0c0051;

  /**
   * Closes the cast run of six consecutive values, 0x7f0c004d to 0x7f0c0052.
   */
  public static final int cast_tracks_chooser_dialog_row_layout = 0x7f0c0052;

  /**
   * Gap: 0x7f0c0053 through 0x7f0c0059 have no field here.
   */
  public static final int design_bottom_navigation_item = 0x7f0c005a;

  public static final int design_bottom_sheet_dialog = 0x7f0c005b;

  public static final int design_layout_snackbar = 0x7f0c005c;

  public static final int design_layout_snackbar_include = 0x7f0c005d;

  public static final int design_layout_tab_icon = 0x7f0c005e;

  public static final int design_layout_tab_text = 0x7f0c005f;

  public static final int design_menu_item_action_area = 0x7f0c0060;

  public static final int design_navigation_item = 0x7f0c0061;

  public static final int design_navigation_item_header = 0x7f0c0062;

  public static final int design_navigation_item_separator = 0x7f0c0063;

  public static final int design_navigation_item_subheader = 0x7f0c0064;

  public static final int design_navigation_menu = 0x7f0c0065;

  public static final int design_navigation_menu_item = 0x7f0c0066;

  /**
   * Closes the design run of 14 consecutive values, 0x7f0c005a to 0x7f0c0067.
   */
  public static final int design_text_input_password_icon = 0x7f0c0067;

  /**
   * Gap: 0x7f0c0068 through 0x7f0c0070 have no field here.
   */
  public static final int fui_activity_register_email = 0x7f0c0071;

  public static final int fui_activity_register_phone = 0x7f0c0072;

  public static final int fui_auth_method_picker_layout = 0x7f0c0073;

  public static final int fui_check_email_layout = 0x7f0c0074;

  public static final int fui_confirmation_code_layout = 0x7f0c0075;

  public static final int fui_dgts_country_row = 0x7f0c0076;

  public static final int fui_forgot_password_layout = 0x7f0c0077;

  public static final int fui_idp_button_facebook = 0x7f0c0078;

  public static final int fui_idp_button_google = 0x7f0c0079;

  public static final int fui_idp_button_twitter = 0x7f0c007a;

  public static final int fui_phone_layout = 0x7f0c007b;

  public static final int fui_phone_progress_dialog = 0x7f0c007c;

  public static final int fui_provider_button_email = 0x7f0c007d;

  public static final int fui_provider_button_phone = 0x7f0c007e;

  public static final int fui_register_email_layout = 0x7f0c007f;

  public static final int fui_welcome_back_idp_prompt_layout = 0x7f0c0080;

  /**
   * Closes the fui run of 17 consecutive values, 0x7f0c0071 to 0x7f0c0081. The 14 values
   * 0x7f0c0082 to 0x7f0c008f that follow have no field.
   */
  public static final int fui_welcome_back_password_prompt_layout = 0x7f0c0081;

  /**
   * Gap from 0x7f0c0081 to 0x7f0c0090. Within this group 0x7f0c0092 and 0x7f0c0095 are also
   * skipped.
   */
  public static final int notification_action = 0x7f0c0090;

  public static final int notification_action_tombstone = 0x7f0c0091;

  /**
   * The notification run skips 0x7f0c0092 here, so these two neighbours differ by 2, not 1.
   */
  public static final int notification_media_action = 0x7f0c0093;

  public static final int notification_media_cancel_action = 0x7f0c0094;

  /**
   * This is the group's second skip: 0x7f0c0094 is followed directly by 0x7f0c0096.
   */
  public static final int notification_template_big_media = 0x7f0c0096;

  public static final int notification_template_big_media_custom = 0x7f0c0097;

  public static final int notification_template_big_media_narrow = 0x7f0c0098;

  public static final int notification_template_big_media_narrow_custom = 0x7f0c0099;

  public static final int notification_template_custom_big = 0x7f0c009a;

  public static final int notification_template_icon_group = 0x7f0c009b;

  public static final int notification_template_lines_media = 0x7f0c009c;

  public static final int notification_template_media = 0x7f0c009d;

  public static final int notification_template_media_custom = 0x7f0c009e;

  public static final int notification_template_part_chronometer = 0x7f0c009f;

  /**
   * Closes the notification run: 15 fields spread over the 17 values 0x7f0c0090 to 0x7f0c00a0. The
   * 13 values 0x7f0c00a1 to 0x7f0c00ad that follow have no field.
   */
  public static final int notification_template_part_time = 0x7f0c00a0;

  /**
   * Gap from 0x7f0c00a0 to 0x7f0c00ae.
   */
  public static final int select_dialog_item_material = 0x7f0c00ae;

  public static final int select_dialog_multichoice_material = 0x7f0c00af;

  /**
   * Closes the select run of three consecutive values, 0x7f0c00ae to 0x7f0c00b0.
   */
  public static final int select_dialog_singlechoice_material = 0x7f0c00b0;

  /**
   * This is the last and highest value; 0x7f0c00b1 and 0x7f0c00b2 are skipped before it.
   */
  public static final int support_simple_spinner_dropdown_item = 0x7f0c00b3;
}
