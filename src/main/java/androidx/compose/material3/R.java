package androidx.compose.material3;

/**
 * Auto-generated R file that lists all resources in this library.
 */
public final class R {

    private R() {}

    public static final class integer {

        private integer() {}

        public static int m3c_window_layout_in_display_cutout_mode = 0x7f060000;
    }

    public static final class string {

        private string() {}

        public static int m3c_bottom_sheet_collapse_description = 0x7f09006a;

        public static int m3c_bottom_sheet_dismiss_description = 0x7f09006b;

        public static int m3c_bottom_sheet_drag_handle_description = 0x7f09006c;

        public static int m3c_bottom_sheet_expand_description = 0x7f09006d;

        public static int m3c_bottom_sheet_pane_title = 0x7f09006e;

        public static int m3c_date_input_headline = 0x7f09006f;

        public static int m3c_date_input_headline_description = 0x7f090070;

        public static int m3c_date_input_invalid_for_pattern = 0x7f090071;

        public static int m3c_date_input_invalid_not_allowed = 0x7f090072;

        public static int m3c_date_input_invalid_year_range = 0x7f090073;

        public static int m3c_date_input_label = 0x7f090074;

        public static int m3c_date_input_no_input_description = 0x7f090075;

        public static int m3c_date_input_title = 0x7f090076;

        public static int m3c_date_picker_headline = 0x7f090077;

        public static int m3c_date_picker_headline_description = 0x7f090078;

        public static int m3c_date_picker_navigate_to_year_description = 0x7f090079;

        public static int m3c_date_picker_no_selection_description = 0x7f09007a;

        public static int m3c_date_picker_scroll_to_earlier_years = 0x7f09007b;

        public static int m3c_date_picker_scroll_to_later_years = 0x7f09007c;

        public static int m3c_date_picker_switch_to_calendar_mode = 0x7f09007d;

        public static int m3c_date_picker_switch_to_day_selection = 0x7f09007e;

        public static int m3c_date_picker_switch_to_input_mode = 0x7f09007f;

        public static int m3c_date_picker_switch_to_next_month = 0x7f090080;

        public static int m3c_date_picker_switch_to_previous_month = 0x7f090081;

        public static int m3c_date_picker_switch_to_year_selection = 0x7f090082;

        public static int m3c_date_picker_title = 0x7f090083;

        public static int m3c_date_picker_today_description = 0x7f090084;

        public static int m3c_date_picker_year_picker_pane_title = 0x7f090085;

        public static int m3c_date_range_input_invalid_range_input = 0x7f090086;

        public static int m3c_date_range_input_title = 0x7f090087;

        public static int m3c_date_range_picker_day_in_range = 0x7f090088;

        public static int m3c_date_range_picker_end_headline = 0x7f090089;

        public static int m3c_date_range_picker_scroll_to_next_month = 0x7f09008a;

        public static int m3c_date_range_picker_scroll_to_previous_month = 0x7f09008b;

        public static int m3c_date_range_picker_start_headline = 0x7f09008c;

        public static int m3c_date_range_picker_title = 0x7f09008d;

        public static int m3c_dialog = 0x7f09008e;

        public static int m3c_dropdown_menu_collapsed = 0x7f09008f;

        public static int m3c_dropdown_menu_expanded = 0x7f090090;

        public static int m3c_dropdown_menu_toggle = 0x7f090091;

        public static int m3c_floating_toolbar_collapse = 0x7f090092;

        public static int m3c_floating_toolbar_expand = 0x7f090093;

        public static int m3c_search_bar_search = 0x7f090094;

        public static int m3c_snackbar_dismiss = 0x7f090095;

        public static int m3c_snackbar_pane_title = 0x7f090096;

        public static int m3c_suggestions_available = 0x7f090097;

        public static int m3c_time_input_dialog_title = 0x7f090098;

        public static int m3c_time_picker_am = 0x7f090099;

        public static int m3c_time_picker_dialog_title = 0x7f09009a;

        public static int m3c_time_picker_hour = 0x7f09009b;

        public static int m3c_time_picker_hour_24h_suffix = 0x7f09009c;

        public static int m3c_time_picker_hour_selection = 0x7f09009d;

        public static int m3c_time_picker_hour_suffix = 0x7f09009e;

        public static int m3c_time_picker_hour_text_field = 0x7f09009f;

        public static int m3c_time_picker_minute = 0x7f0900a0;

        public static int m3c_time_picker_minute_selection = 0x7f0900a1;

        public static int m3c_time_picker_minute_suffix = 0x7f0900a2;

        public static int m3c_time_picker_minute_text_field = 0x7f0900a3;

        public static int m3c_time_picker_period_toggle_description = 0x7f0900a4;

        public static int m3c_time_picker_pm = 0x7f0900a5;

        public static int m3c_time_picker_toggle_keyboard = 0x7f0900a6;

        public static int m3c_time_picker_toggle_touch = 0x7f0900a7;

        public static int m3c_tooltip_long_press_label = 0x7f0900a8;

        public static int m3c_tooltip_pane_description = 0x7f0900a9;

        public static int m3c_wide_navigation_rail_close_rail = 0x7f0900aa;

        public static int m3c_wide_navigation_rail_pane_title = 0x7f0900ab;
    }

    public static final class style {

        private style() {}

        public static int EdgeToEdgeFloatingDialogTheme = 0x7f0a0001;

        public static int EdgeToEdgeFloatingDialogWindowTheme = 0x7f0a0002;
    }
}
