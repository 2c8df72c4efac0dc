/*
 * Holds integer resource identifiers for string entries, one public static final int per name, so
 * code can refer to a string by a named constant instead of a raw number. Most fields get their
 * value in the declaration. Two are left blank and are filled in by the static initializer, which
 * runs once when the class is first initialized, before any field can be read.
 */
package app.resources;

/**
 * Declared final and has only static members. Nothing here needs an instance, and no field changes
 * after class initialization.
 */
public final class StringIds {
    /**
     * Most values rise by one from field to field, but some steps are larger. A value must not be
     * worked out from its neighbour's; read each constant by name.
     */
    public static final int abc_action_bar_home_description = 2131689472;
    public static final int abc_action_bar_up_description = 2131689473;
    public static final int abc_action_menu_overflow_description = 2131689474;
    public static final int abc_action_mode_done = 2131689475;
    public static final int abc_activity_chooser_view_see_all = 2131689476;
    public static final int abc_activitychooserview_choose_application = 2131689477;
    public static final int abc_capital_off = 2131689478;
    public static final int abc_capital_on = 2131689479;
    public static final int abc_font_family_body_1_material = 2131689480;
    public static final int abc_font_family_body_2_material = 2131689481;
    public static final int abc_font_family_button_material = 2131689482;
    public static final int abc_font_family_caption_material = 2131689483;
    public static final int abc_font_family_display_1_material = 2131689484;
    public static final int abc_font_family_display_2_material = 2131689485;
    public static final int abc_font_family_display_3_material = 2131689486;
    public static final int abc_font_family_display_4_material = 2131689487;
    public static final int abc_font_family_headline_material = 2131689488;
    public static final int abc_font_family_menu_material = 2131689489;
    public static final int abc_font_family_subhead_material = 2131689490;
    public static final int abc_font_family_title_material = 2131689491;
    public static final int abc_menu_alt_shortcut_label = 2131689492;
    public static final int abc_menu_ctrl_shortcut_label = 2131689493;
    public static final int abc_menu_delete_shortcut_label = 2131689494;
    public static final int abc_menu_enter_shortcut_label = 2131689495;
    public static final int abc_menu_function_shortcut_label = 2131689496;
    public static final int abc_menu_meta_shortcut_label = 2131689497;
    public static final int abc_menu_shift_shortcut_label = 2131689498;
    public static final int abc_menu_space_shortcut_label = 2131689499;
    public static final int abc_menu_sym_shortcut_label = 2131689500;
    public static final int abc_prepend_shortcut_label = 2131689501;
    public static final int abc_search_hint = 2131689502;
    public static final int abc_searchview_description_clear = 2131689503;
    public static final int abc_searchview_description_query = 2131689504;
    public static final int abc_searchview_description_search = 2131689505;
    public static final int abc_searchview_description_submit = 2131689506;
    public static final int abc_searchview_description_voice = 2131689507;
    public static final int abc_shareactionprovider_share_with = 2131689508;
    public static final int abc_shareactionprovider_share_with_application = 2131689509;
    public static final int abc_toolbar_collapse_description = 2131689510;
    public static final int appbar_scrolling_view_behavior = 2131689515;
    public static final int bottom_sheet_behavior = 2131689517;
    /**
     * This is a blank final with no initializer here, so, unlike the fields around it, it is not a
     * compile-time constant. Its value is read from the class at run time rather than copied into
     * callers, and it cannot serve as a switch case label.
     */
    public static final int character_counter_content_description;
    /**
     * Same blank-final form as the field above; the static block must assign it exactly once or
     * the class does not compile.
     */
    public static final int character_counter_pattern;
    public static final int fab_transformation_scrim_behavior = 2131689542;
    public static final int fab_transformation_sheet_behavior = 2131689543;
    public static final int hide_bottom_view_on_scroll_behavior = 2131689545;
    public static final int mtrl_chip_close_icon_content_description = 2131689593;
    public static final int password_toggle_content_description = 2131689608;
    public static final int path_password_eye = 2131689609;
    public static final int path_password_eye_mask_strike_through = 2131689610;
    public static final int path_password_eye_mask_visible = 2131689611;
    public static final int path_password_strike_through = 2131689612;
    public static final int search_menu_title = 2131689626;
    public static final int status_bar_notification_info_overflow = 2131689627;

    static {
        // Both blank finals are assigned here, and Java requires each to be set exactly once
        // before the class finishes initializing.
        character_counter_content_description = 2131689518;
        character_counter_pattern = 2131689519;
    }
}
