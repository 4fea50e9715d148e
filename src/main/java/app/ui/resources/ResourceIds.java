/*
 * Declares named int ids as public static fields that other code reads by name; the class has no
 * methods and no instance state. Most fields are compile-time constants, so javac copies their
 * values into each class that uses them, and changing one needs those callers recompiled. Eight
 * fields are blank finals filled in by the static block at the end, so reads of those go through
 * the field at runtime once this class is initialized. Each value is larger than the one declared
 * before it.
 */
package app.ui.resources;

/**
 * The class is final and declares no constructor, so it gets the default public one, but an
 * instance carries nothing because every field is static.
 */
public final class ResourceIds
{
    /**
     * Every value in this file lies between 2131230789 here and 2131231917 at the end, well under
     * the int limit of 2147483647, so none overflows.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230789;

    /**
     * Within a run the ids step by exactly one, as 2131230790 here follows 2131230789 above.
     */
    public static final int abc_action_bar_item_background_material = 2131230790;
    public static final int abc_btn_borderless_material = 2131230791;
    public static final int abc_btn_check_material = 2131230792;
    public static final int abc_btn_check_material_anim = 2131230793;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230794;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230795;
    public static final int abc_btn_colored_material = 2131230796;
    public static final int abc_btn_default_mtrl_shape = 2131230797;
    public static final int abc_btn_radio_material = 2131230798;
    public static final int abc_btn_radio_material_anim = 2131230799;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230800;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230801;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230802;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230803;
    public static final int abc_cab_background_internal_bg = 2131230804;
    public static final int abc_cab_background_top_material = 2131230805;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230806;
    public static final int abc_control_background_material = 2131230807;
    public static final int abc_dialog_material_background = 2131230808;
    public static final int abc_edit_text_material = 2131230809;
    public static final int abc_ic_ab_back_material = 2131230810;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230811;
    public static final int abc_ic_clear_material = 2131230812;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230813;
    public static final int abc_ic_go_search_api_material = 2131230814;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230815;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230816;
    public static final int abc_ic_menu_overflow_material = 2131230817;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230818;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230819;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230820;
    public static final int abc_ic_search_api_material = 2131230821;
    public static final int abc_ic_voice_search_api_material = 2131230822;
    public static final int abc_item_background_holo_dark = 2131230823;
    public static final int abc_item_background_holo_light = 2131230824;
    public static final int abc_list_divider_material = 2131230825;
    public static final int abc_list_divider_mtrl_alpha = 2131230826;
    public static final int abc_list_focused_holo = 2131230827;
    public static final int abc_list_longpressed_holo = 2131230828;
    public static final int abc_list_pressed_holo_dark = 2131230829;
    public static final int abc_list_pressed_holo_light = 2131230830;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230831;
    public static final int abc_list_selector_background_transition_holo_light = 2131230832;
    public static final int abc_list_selector_disabled_holo_dark = 2131230833;
    public static final int abc_list_selector_disabled_holo_light = 2131230834;
    public static final int abc_list_selector_holo_dark = 2131230835;
    public static final int abc_list_selector_holo_light = 2131230836;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230837;
    public static final int abc_popup_background_mtrl_mult = 2131230838;
    public static final int abc_ratingbar_indicator_material = 2131230839;
    public static final int abc_ratingbar_material = 2131230840;
    public static final int abc_ratingbar_small_material = 2131230841;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230842;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230843;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230844;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230845;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230846;
    public static final int abc_seekbar_thumb_material = 2131230847;
    public static final int abc_seekbar_tick_mark_material = 2131230848;
    public static final int abc_seekbar_track_material = 2131230849;
    public static final int abc_spinner_mtrl_am_alpha = 2131230850;
    public static final int abc_spinner_textfield_background_material = 2131230851;
    /**
     * The sequence jumps from 2131230851 to 2131230854 here, so 2131230852 and 2131230853 belong
     * to no field in this class.
     */
    public static final int abc_switch_thumb_material = 2131230854;
    public static final int abc_switch_track_mtrl_alpha = 2131230855;
    public static final int abc_tab_indicator_material = 2131230856;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230857;
    public static final int abc_text_cursor_material = 2131230858;
    /**
     * Another jump, from 2131230858 to 2131230862, skipping three values.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230862;
    public static final int abc_textfield_default_mtrl_alpha = 2131230863;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230864;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230865;
    public static final int abc_textfield_search_material = 2131230866;
    public static final int abc_vector_test = 2131230867;

    /**
     * The numbering resumes at 2131230904 after ending at 2131230867, so values are not dense
     * across groups.
     */
    public static final int avd_hide_password = 2131230904;
    public static final int avd_show_password = 2131230905;

    public static final int btn_checkbox_checked_mtrl = 2131230931;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230932;
    public static final int btn_checkbox_unchecked_mtrl = 2131230933;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230934;

    public static final int btn_radio_off_mtrl = 2131230952;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230953;
    public static final int btn_radio_on_mtrl = 2131230954;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230955;

    /**
     * Blank final with no initializer here, so javac requires the static block to assign it
     * exactly once. Because it is not a constant expression, it cannot be used as a case label in
     * a switch, unlike its neighbours.
     */
    public static final int design_bottom_navigation_item_background;
    public static final int design_fab_background = 2131231047;
    public static final int design_ic_visibility = 2131231048;
    public static final int design_ic_visibility_off = 2131231049;
    /**
     * Also a blank final; the static block gives it 2131231050, which fills the slot between
     * 2131231049 above and 2131231051 below and keeps the order rising.
     */
    public static final int design_password_eye;
    public static final int design_snackbar_background = 2131231051;

    /**
     * The two ic_ values jump from 2131231244 to 2131231371, a gap of 127.
     */
    public static final int ic_clock_black_24dp = 2131231244;
    public static final int ic_keyboard_black_24dp = 2131231371;

    public static final int ic_mtrl_checked_circle = 2131231398;
    public static final int ic_mtrl_chip_checked_black = 2131231399;
    public static final int ic_mtrl_chip_checked_circle = 2131231400;
    public static final int ic_mtrl_chip_close_circle = 2131231401;

    public static final int material_cursor_drawable = 2131231644;
    /**
     * Blank final set to 2131231645 in the static block, between 2131231644 above and 2131231646
     * below.
     */
    public static final int material_ic_calendar_black_24dp;
    public static final int material_ic_clear_black_24dp = 2131231646;
    /**
     * Blank final set to 2131231647, between the two constants on either side.
     */
    public static final int material_ic_edit_black_24dp;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231648;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231649;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231650;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231651;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231652;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231653;

    public static final int mtrl_dialog_background = 2131231672;

    /**
     * This and the next field are blank finals receiving 2131231673 and 2131231674, directly after
     * mtrl_dialog_background at 2131231672.
     */
    public static final int mtrl_dropdown_arrow;
    public static final int mtrl_ic_arrow_drop_down;
    public static final int mtrl_ic_arrow_drop_up = 2131231675;
    /**
     * Blank final set to 2131231676, between 2131231675 above and 2131231677 below.
     */
    public static final int mtrl_ic_cancel;
    public static final int mtrl_ic_error = 2131231677;
    public static final int mtrl_popupmenu_background = 2131231678;
    public static final int mtrl_popupmenu_background_dark = 2131231679;
    public static final int mtrl_tabs_default_indicator = 2131231680;

    /**
     * Blank final set to 2131231693 in the static block, which still sorts below
     * notification_action_background at 2131231707.
     */
    public static final int navigation_empty_icon;
    public static final int notification_action_background = 2131231707;

    public static final int notification_bg = 2131231708;
    public static final int notification_bg_low = 2131231709;
    public static final int notification_bg_low_normal = 2131231710;
    public static final int notification_bg_low_pressed = 2131231711;
    public static final int notification_bg_normal = 2131231712;
    public static final int notification_bg_normal_pressed = 2131231713;

    /**
     * Runs here skip values: 2131231714 and 2131231716 to 2131231718 belong to no field.
     */
    public static final int notification_icon_background = 2131231715;
    public static final int notification_template_icon_bg = 2131231719;
    public static final int notification_template_icon_low_bg = 2131231720;
    public static final int notification_tile_bg = 2131231721;

    public static final int notify_panel_notification_icon_bg = 2131231722;
    /**
     * Jumps from 2131231722 to 2131231909 in one step.
     */
    public static final int test_custom_background = 2131231909;

    /**
     * The last two ids, 2131231916 and 2131231917, are the largest in the file.
     */
    public static final int tooltip_frame_dark = 2131231916;
    public static final int tooltip_frame_light = 2131231917;

    // These ids are set at class initialization, so they are not compile-time constants.
    static
    {
        // Each assignment targets a blank final declared above. Assigning one twice, or assigning
        // a field that already has an initializer, is a compile error, and leaving any of the
        // eight unassigned also fails to compile.
        design_bottom_navigation_item_background = 2131231046;
        design_password_eye = 2131231050;
        material_ic_calendar_black_24dp = 2131231645;
        material_ic_edit_black_24dp = 2131231647;
        mtrl_dropdown_arrow = 2131231673;
        mtrl_ic_arrow_drop_down = 2131231674;
        mtrl_ic_cancel = 2131231676;
        // The static block runs once, when the class is first initialized, so code that reads
        // these eight fields sees the assigned values and never the default 0.
        navigation_empty_icon = 2131231693;
    }

}
