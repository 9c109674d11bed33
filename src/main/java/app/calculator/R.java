package app.calculator;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int ic_bg = 0x7f020004;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_back_arrow = 0x7f040000;
        public static int ic_fg = 0x7f040007;
        public static int ic_history = 0x7f040008;
        public static int ic_settings = 0x7f040009;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f090007;
        public static int app_title = 0x7f090008;
        public static int help = 0x7f090014;
        public static int terms = 0x7f090036;
        public static int about_tagline = 0x7f090001;
        public static int about = 0x7f090000;
        public static int help_title = 0x7f090016;
        public static int help_text = 0x7f090015;
        public static int close = 0x7f090012;
        public static int hist_title = 0x7f09001d;
        public static int hist_empty = 0x7f09001c;
        public static int hist_clear_ask = 0x7f090018;
        public static int hist_clear = 0x7f090017;
        public static int hist_use_result = 0x7f09001f;
        public static int hist_use_expr = 0x7f09001e;
        public static int hist_copy_result = 0x7f09001a;
        public static int hist_copy_expr = 0x7f090019;
        public static int hist_delete = 0x7f09001b;
        public static int settings = 0x7f090034;
        public static int set_decimal = 0x7f090029;
        public static int set_auto = 0x7f090027;
        public static int set_comma = 0x7f090028;
        public static int set_point = 0x7f090031;
        public static int set_decimal_note = 0x7f09002a;
        public static int set_group = 0x7f09002d;
        public static int set_group_note = 0x7f09002e;

        public static int set_angle = 0x7f090025;
        public static int set_angle_note = 0x7f090026;
        public static int set_keepon = 0x7f09002f;
        public static int set_keepon_note = 0x7f090030;
        public static int act_copy = 0x7f090003;
        public static int act_paste = 0x7f090005;
        public static int act_clear = 0x7f090002;
        public static int act_from = 0x7f090004;
        public static int set_update_title = 0x7f090033;
        public static int set_update_note = 0x7f090032;
        public static int set_feedback = 0x7f09002b;
        public static int set_feedback_note = 0x7f09002c;
        public static int on = 0x7f090021;
        public static int off = 0x7f090020;
        public static int row_switch = 0x7f090024;
        public static int row_off = 0x7f090023;
        public static int row_n = 0x7f090022;
        public static int cancel = 0x7f090010;
        public static int chip_adv = 0x7f090011;
        public static int contact_email = 0x7f090013;
        public static int toast_no_result = 0x7f090038;
        public static int toast_nothing_paste = 0x7f090039;
        public static int toast_copied = 0x7f090037;
    }
}
