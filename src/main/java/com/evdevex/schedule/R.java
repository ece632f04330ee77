package com.evdevex.schedule;

public final class R {
    public static final class anim {
        public static final int inline_animation = 0x7f040000;
    }

    public static final class drawable {
        public static final int focused = 0x7f0200a4;
        public static final int month_current_date_circle = 0x7f020087;
        public static final int month_selected_item = 0x7f020088;
        public static final int month_view_item_border = 0x7f020089;
        public static final int selected = 0x7f0200a5;
    }

    public static final class id {
        public static final int gridview = 0x7f0b0005;
        public static final int header_layout = 0x7f0b0129;
        public static final int linearLayout = 0x7f0b012a;
        public static final int monthLayout = 0x7f0b0119;
        public static final int month_cell_border = 0x7f0b011a;
        public static final int selectedDate = 0x7f0b012c;
        public static final int text = 0x7f0b011b;
        public static final int viewPager = 0x7f0b012b;
    }

    public static final class layout {
        public static final int month_tile = 0x7f030036;
        public static final int month_view = 0x7f030037;
        public static final int schedule_header = 0x7f03003e;
        public static final int schedule_layout = 0x7f03003f;
        public static final int selection_popup = 0x7f030040;
    }

    public static final class string {
        public static final int app_name = 0x7f060149;
    }
}
