/*
 * Maps each drawable resource name to its int identifier as a public static final constant with a
 * literal value. Callers inline these numbers at compile time and can use them as switch case
 * labels, so renumbering a field does not reach callers that are already compiled. Fields are
 * declared in strictly ascending value order, from 2131230754 to 2131231224, grouped by name
 * prefix, and no two share a value. Because the ids are plain ints, the compiler cannot tell a
 * drawable id from an animator id; only their separate numeric ranges do. A new field must take a
 * number that no field here already holds.
 */
package resource.ids;

/**
 * IDs for the <i>drawable</i> resources.
 */
public final class DrawableResIds {

    /**
     * This first value, 2131230754, is above every AnimResIds value, so the two classes never
     * share a number. The abc_ fields then climb by one per line through 2131230777.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230754;
    public static final int abc_action_bar_item_background_material = 2131230755;
    public static final int abc_btn_borderless_material = 2131230756;
    public static final int abc_btn_check_material = 2131230757;
    public static final int abc_btn_check_material_anim = 2131230758;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230759;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230760;
    public static final int abc_btn_colored_material = 2131230761;
    public static final int abc_btn_default_mtrl_shape = 2131230762;
    public static final int abc_btn_radio_material = 2131230763;
    public static final int abc_btn_radio_material_anim = 2131230764;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230765;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230766;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230767;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230768;
    public static final int abc_cab_background_internal_bg = 2131230769;
    public static final int abc_cab_background_top_material = 2131230770;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230771;
    public static final int abc_control_background_material = 2131230772;
    public static final int abc_dialog_material_background = 2131230773;
    public static final int abc_edit_text_material = 2131230774;
    public static final int abc_ic_ab_back_material = 2131230775;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230776;
    public static final int abc_ic_clear_material = 2131230777;
    /**
     * The run steps by two here: 2131230779 follows 2131230777, so no field in this class holds
     * 2131230778. An index computed as value minus 2131230754 gives 25 for this field even though
     * it is the 25th field, which is 0-based index 24, and every later index is off by at least
     * one. From here the values again rise by one per line up to 2131230833.
     */
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230779;
    public static final int abc_ic_go_search_api_material = 2131230780;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230781;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230782;
    public static final int abc_ic_menu_overflow_material = 2131230783;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230784;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230785;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230786;
    public static final int abc_ic_search_api_material = 2131230787;
    public static final int abc_ic_voice_search_api_material = 2131230788;
    public static final int abc_item_background_holo_dark = 2131230789;
    public static final int abc_item_background_holo_light = 2131230790;
    public static final int abc_list_divider_material = 2131230791;
    public static final int abc_list_divider_mtrl_alpha = 2131230792;
    public static final int abc_list_focused_holo = 2131230793;
    public static final int abc_list_longpressed_holo = 2131230794;
    public static final int abc_list_pressed_holo_dark = 2131230795;
    public static final int abc_list_pressed_holo_light = 2131230796;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230797;
    public static final int abc_list_selector_background_transition_holo_light = 2131230798;
    public static final int abc_list_selector_disabled_holo_dark = 2131230799;
    public static final int abc_list_selector_disabled_holo_light = 2131230800;
    public static final int abc_list_selector_holo_dark = 2131230801;
    public static final int abc_list_selector_holo_light = 2131230802;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230803;
    public static final int abc_popup_background_mtrl_mult = 2131230804;
    public static final int abc_ratingbar_indicator_material = 2131230805;
    public static final int abc_ratingbar_material = 2131230806;
    public static final int abc_ratingbar_small_material = 2131230807;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230808;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230809;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230810;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230811;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230812;
    public static final int abc_seekbar_thumb_material = 2131230813;
    public static final int abc_seekbar_tick_mark_material = 2131230814;
    public static final int abc_seekbar_track_material = 2131230815;
    public static final int abc_spinner_mtrl_am_alpha = 2131230816;
    public static final int abc_spinner_textfield_background_material = 2131230817;
    public static final int abc_star_black_48dp = 2131230818;
    public static final int abc_star_half_black_48dp = 2131230819;
    public static final int abc_switch_thumb_material = 2131230820;
    public static final int abc_switch_track_mtrl_alpha = 2131230821;
    public static final int abc_tab_indicator_material = 2131230822;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230823;
    public static final int abc_text_cursor_material = 2131230824;
    public static final int abc_text_select_handle_left_mtrl = 2131230825;
    public static final int abc_text_select_handle_middle_mtrl = 2131230826;
    public static final int abc_text_select_handle_right_mtrl = 2131230827;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230828;
    public static final int abc_textfield_default_mtrl_alpha = 2131230829;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230830;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230831;
    public static final int abc_textfield_search_material = 2131230832;
    public static final int abc_vector_test = 2131230833;

    /**
     * The avd_ pair takes 2131230844 and 2131230845, eleven above the last abc_ value of
     * 2131230833. Consecutive groups therefore need not have adjacent numbers.
     */
    public static final int avd_hide_password = 2131230844;
    public static final int avd_show_password = 2131230845;

    /**
     * The btn_ fields form two runs of four, 2131230851 to 2131230854 for the checkbox names and
     * 2131230860 to 2131230863 for the radio names, with a step of six between the runs. Look a
     * matching field up by its name, not by adding an offset to another field's value.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230851;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230852;
    public static final int btn_checkbox_unchecked_mtrl = 2131230853;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230854;
    public static final int btn_radio_off_mtrl = 2131230860;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230861;
    public static final int btn_radio_on_mtrl = 2131230862;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230863;

    /**
     * The design_ group starts at 2131231049, a jump of 186 from 2131230863, and its five fields
     * then run without gaps to 2131231053.
     */
    public static final int design_fab_background = 2131231049;
    public static final int design_ic_visibility = 2131231050;
    public static final int design_ic_visibility_off = 2131231051;
    public static final int design_password_eye = 2131231052;
    public static final int design_snackbar_background = 2131231053;

    /**
     * Values in the ic_ group are not contiguous: 2131231087, then 2131231091, then 2131231093 to
     * 2131231095, then 2131231097 to 2131231100. Neighbouring fields here differ by up to four.
     */
    public static final int ic_clock_black_24dp = 2131231087;
    public static final int ic_keyboard_black_24dp = 2131231091;
    public static final int ic_m3_chip_check = 2131231093;
    public static final int ic_m3_chip_checked_circle = 2131231094;
    public static final int ic_m3_chip_close = 2131231095;
    public static final int ic_mtrl_checked_circle = 2131231097;
    public static final int ic_mtrl_chip_checked_black = 2131231098;
    public static final int ic_mtrl_chip_checked_circle = 2131231099;
    public static final int ic_mtrl_chip_close_circle = 2131231100;

    /**
     * The eight m3_ fields run by one from 2131231115 to 2131231122.
     */
    public static final int m3_appbar_background = 2131231115;
    public static final int m3_popupmenu_background_overlay = 2131231116;
    public static final int m3_radiobutton_ripple = 2131231117;
    public static final int m3_selection_control_ripple = 2131231118;
    public static final int m3_tabs_background = 2131231119;
    public static final int m3_tabs_line_indicator = 2131231120;
    public static final int m3_tabs_rounded_line_indicator = 2131231121;
    public static final int m3_tabs_transparent_background = 2131231122;
    /**
     * This field jumps to 2131231125, three above the last m3_ value, and the material_ fields
     * continue by one from here to 2131231134.
     */
    public static final int material_cursor_drawable = 2131231125;
    public static final int material_ic_calendar_black_24dp = 2131231126;
    public static final int material_ic_clear_black_24dp = 2131231127;
    public static final int material_ic_edit_black_24dp = 2131231128;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231129;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231130;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231131;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231132;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231133;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231134;

    /**
     * The mtrl_ block is an unbroken run of 37 fields, from 2131231144 to 2131231180, each one
     * above the previous.
     */
    public static final int mtrl_bottomsheet_drag_handle = 2131231144;
    public static final int mtrl_checkbox_button = 2131231145;
    public static final int mtrl_checkbox_button_checked_unchecked = 2131231146;
    public static final int mtrl_checkbox_button_icon = 2131231147;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231148;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231149;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231150;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231151;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231152;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231153;
    public static final int mtrl_checkbox_button_unchecked_checked = 2131231154;
    public static final int mtrl_dialog_background = 2131231155;
    public static final int mtrl_dropdown_arrow = 2131231156;
    public static final int mtrl_ic_arrow_drop_down = 2131231157;
    public static final int mtrl_ic_arrow_drop_up = 2131231158;
    public static final int mtrl_ic_cancel = 2131231159;
    public static final int mtrl_ic_check_mark = 2131231160;
    public static final int mtrl_ic_checkbox_checked = 2131231161;
    public static final int mtrl_ic_checkbox_unchecked = 2131231162;
    public static final int mtrl_ic_error = 2131231163;
    public static final int mtrl_ic_indeterminate = 2131231164;
    public static final int mtrl_navigation_bar_item_background = 2131231165;
    public static final int mtrl_popupmenu_background = 2131231166;
    public static final int mtrl_popupmenu_background_overlay = 2131231167;
    /**
     * Ten mtrl_switch_thumb_ fields take 2131231168 to 2131231177 in a row. Every number from
     * 2131231144 to 2131231180 is already taken, so a field added in this block needs a value
     * outside that range.
     */
    public static final int mtrl_switch_thumb = 2131231168;
    public static final int mtrl_switch_thumb_checked = 2131231169;
    public static final int mtrl_switch_thumb_checked_pressed = 2131231170;
    public static final int mtrl_switch_thumb_checked_unchecked = 2131231171;
    public static final int mtrl_switch_thumb_pressed = 2131231172;
    public static final int mtrl_switch_thumb_pressed_checked = 2131231173;
    public static final int mtrl_switch_thumb_pressed_unchecked = 2131231174;
    public static final int mtrl_switch_thumb_unchecked = 2131231175;
    public static final int mtrl_switch_thumb_unchecked_checked = 2131231176;
    public static final int mtrl_switch_thumb_unchecked_pressed = 2131231177;
    public static final int mtrl_switch_track = 2131231178;
    public static final int mtrl_switch_track_decoration = 2131231179;
    public static final int mtrl_tabs_default_indicator = 2131231180;

    /**
     * This field stands alone at 2131231182, two above the last mtrl_ value; no field here holds
     * 2131231181.
     */
    public static final int navigation_empty_icon = 2131231182;

    /**
     * The twelve notification_ and notify_ fields run by one from 2131231185 to 2131231196.
     */
    public static final int notification_action_background = 2131231185;
    public static final int notification_bg = 2131231186;
    public static final int notification_bg_low = 2131231187;
    public static final int notification_bg_low_normal = 2131231188;
    public static final int notification_bg_low_pressed = 2131231189;
    public static final int notification_bg_normal = 2131231190;
    public static final int notification_bg_normal_pressed = 2131231191;
    public static final int notification_icon_background = 2131231192;
    public static final int notification_template_icon_bg = 2131231193;
    public static final int notification_template_icon_low_bg = 2131231194;
    public static final int notification_tile_bg = 2131231195;
    public static final int notify_panel_notification_icon_bg = 2131231196;

    /**
     * At 2131231216 this field lies twenty above the notification run and is alone in its group.
     */
    public static final int test_level_drawable = 2131231216;

    /**
     * The two tooltip_ fields, 2131231223 and 2131231224, close the class. 2131231224 is the
     * largest value in either class and is still below Integer.MAX_VALUE, 2147483647, so every id
     * here fits in an int.
     */
    public static final int tooltip_frame_dark = 2131231223;
    public static final int tooltip_frame_light = 2131231224;
}
