/*
 * Collects 186 int constants named after string resources, one public static final field each,
 * with no methods. Values rise strictly from top to bottom in the same order as the names sort,
 * and they form runs of consecutive numbers with gaps between the runs. Each field is a
 * compile-time constant, so Java inlines its value into every class that reads it. A changed
 * number here only takes effect in those classes after they are recompiled.
 */
package unnamed;

/**
 * final stops subclassing, but with no declared constructor Java adds a public no-argument one, so
 * instances can still be made; they carry no state.
 */
public final class StringResourceIds
{
    /**
     * The 29 abc_ constants make one unbroken run: 2131755037 − 2131755009 = 28 steps, which gives
     * 29 values for 29 names.
     */
    public static final int abc_action_bar_home_description = 2131755009;
    public static final int abc_action_bar_up_description = 2131755010;
    public static final int abc_action_menu_overflow_description = 2131755011;
    public static final int abc_action_mode_done = 2131755012;
    public static final int abc_activity_chooser_view_see_all = 2131755013;
    public static final int abc_activitychooserview_choose_application = 2131755014;
    /**
     * abc_capital_off sorts before abc_capital_on because f precedes n, and its id is one lower,
     * as the name order predicts.
     */
    public static final int abc_capital_off = 2131755015;
    public static final int abc_capital_on = 2131755016;
    public static final int abc_font_family_body_1_material = 2131755017;
    public static final int abc_font_family_body_2_material = 2131755018;
    public static final int abc_font_family_button_material = 2131755019;
    public static final int abc_font_family_caption_material = 2131755020;
    public static final int abc_font_family_display_1_material = 2131755021;
    public static final int abc_font_family_display_2_material = 2131755022;
    public static final int abc_font_family_display_3_material = 2131755023;
    public static final int abc_font_family_display_4_material = 2131755024;
    public static final int abc_font_family_headline_material = 2131755025;
    public static final int abc_font_family_menu_material = 2131755026;
    public static final int abc_font_family_subhead_material = 2131755027;
    public static final int abc_font_family_title_material = 2131755028;
    public static final int abc_search_hint = 2131755029;
    public static final int abc_searchview_description_clear = 2131755030;
    public static final int abc_searchview_description_query = 2131755031;
    public static final int abc_searchview_description_search = 2131755032;
    public static final int abc_searchview_description_submit = 2131755033;
    public static final int abc_searchview_description_voice = 2131755034;
    public static final int abc_shareactionprovider_share_with = 2131755035;
    public static final int abc_shareactionprovider_share_with_application = 2131755036;
    public static final int abc_toolbar_collapse_description = 2131755037;
    /**
     * After the abc_ run the numbers jump from 2131755037 to 2131755070. app_name comes before
     * appbar_scrolling_view_behavior because underscore sorts before b in ASCII, yet their ids
     * 2131755070 and 2131755072 are not adjacent. Adjacent fields do not mean adjacent ids.
     */
    public static final int app_name = 2131755070;
    public static final int appbar_scrolling_view_behavior = 2131755072;
    public static final int bottom_sheet_behavior = 2131755077;
    /**
     * The 41 cast_ constants form the next unbroken run, 2131755085 through 2131755125 (40 steps).
     * For example, cast_forward, cast_forward_10 and cast_forward_30 take three adjacent numbers
     * in name order.
     */
    public static final int cast_ad_label = 2131755085;
    public static final int cast_casting_to_device = 2131755086;
    public static final int cast_closed_captions = 2131755087;
    public static final int cast_closed_captions_unavailable = 2131755088;
    public static final int cast_connecting_to_device = 2131755089;
    public static final int cast_disconnect = 2131755090;
    public static final int cast_expanded_controller_ad_image_description = 2131755091;
    public static final int cast_expanded_controller_ad_in_progress = 2131755092;
    public static final int cast_expanded_controller_background_image = 2131755093;
    public static final int cast_expanded_controller_live_stream_indicator = 2131755094;
    public static final int cast_expanded_controller_loading = 2131755095;
    public static final int cast_expanded_controller_skip_ad_label = 2131755096;
    public static final int cast_forward = 2131755097;
    public static final int cast_forward_10 = 2131755098;
    public static final int cast_forward_30 = 2131755099;
    public static final int cast_intro_overlay_button_text = 2131755100;
    public static final int cast_invalid_stream_duration_text = 2131755101;
    public static final int cast_invalid_stream_position_text = 2131755102;
    public static final int cast_mute = 2131755103;
    public static final int cast_notification_connected_message = 2131755104;
    public static final int cast_notification_connecting_message = 2131755105;
    public static final int cast_notification_default_channel_name = 2131755106;
    public static final int cast_notification_disconnect = 2131755107;
    public static final int cast_pause = 2131755108;
    public static final int cast_play = 2131755109;
    public static final int cast_rewind = 2131755110;
    public static final int cast_rewind_10 = 2131755111;
    public static final int cast_rewind_30 = 2131755112;
    public static final int cast_seek_bar = 2131755113;
    public static final int cast_skip_next = 2131755114;
    public static final int cast_skip_prev = 2131755115;
    public static final int cast_stop = 2131755116;
    public static final int cast_stop_live_stream = 2131755117;
    public static final int cast_tracks_chooser_dialog_audio = 2131755118;
    public static final int cast_tracks_chooser_dialog_cancel = 2131755119;
    public static final int cast_tracks_chooser_dialog_closed_captions = 2131755120;
    public static final int cast_tracks_chooser_dialog_default_track_name = 2131755121;
    public static final int cast_tracks_chooser_dialog_none = 2131755122;
    public static final int cast_tracks_chooser_dialog_ok = 2131755123;
    public static final int cast_tracks_chooser_dialog_subtitles = 2131755124;
    public static final int cast_unmute = 2131755125;
    /**
     * character_counter_pattern and com_crashlytics_android_build_id stand alone at 2131755199 and
     * 2131755202 rather than in a run.
     */
    public static final int character_counter_pattern = 2131755199;
    public static final int com_crashlytics_android_build_id = 2131755202;
    /**
     * The 18 entries from common_google_play_services_enable_button to
     * common_signin_button_text_long are consecutive, 2131755204 through 2131755221.
     */
    public static final int common_google_play_services_enable_button = 2131755204;
    public static final int common_google_play_services_enable_text = 2131755205;
    public static final int common_google_play_services_enable_title = 2131755206;
    public static final int common_google_play_services_install_button = 2131755207;
    public static final int common_google_play_services_install_text = 2131755208;
    public static final int common_google_play_services_install_title = 2131755209;
    public static final int common_google_play_services_notification_channel_name = 2131755210;
    public static final int common_google_play_services_notification_ticker = 2131755211;
    public static final int common_google_play_services_unknown_issue = 2131755212;
    public static final int common_google_play_services_unsupported_text = 2131755213;
    public static final int common_google_play_services_update_button = 2131755214;
    public static final int common_google_play_services_update_text = 2131755215;
    public static final int common_google_play_services_update_title = 2131755216;
    public static final int common_google_play_services_updating_text = 2131755217;
    public static final int common_google_play_services_wear_update_text = 2131755218;
    public static final int common_open_on_phone = 2131755219;
    public static final int common_signin_button_text = 2131755220;
    public static final int common_signin_button_text_long = 2131755221;
    /**
     * default_web_client_id, the two facebook_ entries and fcm_fallback_notification_channel_label
     * sit at 2131755230, 2131755247, 2131755248 and 2131755250; only the facebook_ pair is
     * adjacent.
     */
    public static final int default_web_client_id = 2131755230;
    public static final int facebook_application_id = 2131755247;
    public static final int facebook_login_protocol_scheme = 2131755248;
    public static final int fcm_fallback_notification_channel_label = 2131755250;
    /**
     * The fui_ group is the longest run: 73 names from 2131755259 to 2131755331. Each id is
     * 2131755259 plus the field's zero-based position in the group; fui_done is eleventh, so
     * 2131755259 + 10 = 2131755269.
     */
    public static final int fui_accessibility_logo = 2131755259;
    public static final int fui_button_text_save = 2131755260;
    public static final int fui_button_text_send = 2131755261;
    public static final int fui_code_sent = 2131755262;
    public static final int fui_confirm_recovery_body = 2131755263;
    public static final int fui_continue_phone_login = 2131755264;
    public static final int fui_create_account_preamble_pp_only = 2131755265;
    public static final int fui_create_account_preamble_tos_and_pp = 2131755266;
    public static final int fui_create_account_preamble_tos_only = 2131755267;
    public static final int fui_default_toolbar_title = 2131755268;
    public static final int fui_done = 2131755269;
    public static final int fui_email_account_creation_error = 2131755270;
    public static final int fui_email_field_name = 2131755271;
    public static final int fui_email_hint = 2131755272;
    public static final int fui_enter_confirmation_code = 2131755273;
    public static final int fui_error_email_does_not_exist = 2131755274;
    public static final int fui_error_invalid_password = 2131755275;
    public static final int fui_error_quota_exceeded = 2131755276;
    public static final int fui_error_session_expired = 2131755277;
    public static final int fui_error_too_many_attempts = 2131755278;
    public static final int fui_error_unknown = 2131755279;
    public static final int fui_error_user_collision = 2131755280;
    /**
     * The three fui_idp_name_ entries take 2131755281 to 2131755283 in the alphabetical order
     * facebook, google, twitter.
     */
    public static final int fui_idp_name_facebook = 2131755281;
    public static final int fui_idp_name_google = 2131755282;
    public static final int fui_idp_name_twitter = 2131755283;
    public static final int fui_incorrect_code_dialog_body = 2131755284;
    public static final int fui_incorrect_code_dialog_positive_button_text = 2131755285;
    public static final int fui_invalid_email_address = 2131755286;
    public static final int fui_invalid_phone_number = 2131755287;
    public static final int fui_missing_email_address = 2131755288;
    public static final int fui_name_hint = 2131755289;
    public static final int fui_next_default = 2131755290;
    public static final int fui_password_hint = 2131755291;
    public static final int fui_password_recovery_body = 2131755292;
    public static final int fui_phone_hint = 2131755293;
    public static final int fui_privacy_policy = 2131755294;
    public static final int fui_progress_dialog_checking_accounts = 2131755295;
    public static final int fui_progress_dialog_loading = 2131755296;
    public static final int fui_progress_dialog_sending = 2131755297;
    public static final int fui_progress_dialog_signing_in = 2131755298;
    public static final int fui_progress_dialog_signing_up = 2131755299;
    public static final int fui_provider_name_email = 2131755300;
    public static final int fui_provider_name_phone = 2131755301;
    public static final int fui_required_field = 2131755302;
    public static final int fui_resend_code = 2131755303;
    public static final int fui_resend_code_in = 2131755304;
    public static final int fui_resending = 2131755305;
    public static final int fui_retrieving_sms = 2131755306;
    public static final int fui_sign_in_default = 2131755307;
    public static final int fui_sign_in_with_email = 2131755308;
    public static final int fui_sign_in_with_facebook = 2131755309;
    public static final int fui_sign_in_with_google = 2131755310;
    public static final int fui_sign_in_with_phone = 2131755311;
    public static final int fui_sign_in_with_phone_number = 2131755312;
    public static final int fui_sign_in_with_twitter = 2131755313;
    public static final int fui_signed_in_with_specific_account = 2131755314;
    public static final int fui_sms_terms_of_service = 2131755315;
    public static final int fui_terms_of_service = 2131755316;
    public static final int fui_title_confirm_recover_password = 2131755317;
    public static final int fui_title_recover_password_activity = 2131755318;
    public static final int fui_title_register_email = 2131755319;
    public static final int fui_title_welcome_back_idp_prompt = 2131755320;
    public static final int fui_title_welcome_back_password_prompt = 2131755321;
    public static final int fui_trouble_signing_in = 2131755322;
    public static final int fui_verified = 2131755323;
    public static final int fui_verify_phone_number = 2131755324;
    public static final int fui_verify_phone_number_title = 2131755325;
    public static final int fui_verify_your_phone_title = 2131755326;
    public static final int fui_verifying = 2131755327;
    public static final int fui_welcome_back_email_header = 2131755328;
    public static final int fui_welcome_back_idp_header = 2131755329;
    public static final int fui_welcome_back_idp_prompt = 2131755330;
    public static final int fui_welcome_back_password_prompt_body = 2131755331;
    /**
     * password_toggle_content_description and the four path_ constants are consecutive, 2131755403
     * to 2131755407.
     */
    public static final int password_toggle_content_description = 2131755403;
    public static final int path_password_eye = 2131755404;
    public static final int path_password_eye_mask_strike_through = 2131755405;
    public static final int path_password_eye_mask_visible = 2131755406;
    public static final int path_password_strike_through = 2131755407;
    public static final int s1 = 2131755423;
    public static final int s2 = 2131755424;
    public static final int s3 = 2131755425;
    public static final int s4 = 2131755426;
    public static final int s5 = 2131755427;
    public static final int s6 = 2131755428;
    public static final int s7 = 2131755429;
    /**
     * The last four fields are spread out at 2131755438, 2131755455, 2131755474 and 2131755475;
     * only the two twitter_ ids are adjacent.
     */
    public static final int search_menu_title = 2131755438;
    public static final int status_bar_notification_info_overflow = 2131755455;
    /**
     * Only int ids are kept here; the text named by twitter_consumer_key and
     * twitter_consumer_secret is not stored in this class.
     */
    public static final int twitter_consumer_key = 2131755474;
    public static final int twitter_consumer_secret = 2131755475;
}
