package com.cybelix.game.client.payment;

public final class R {
    public static final class array {
        public static final int select_image_dialog_items=0x7f080000;
    }
    public static final class dimen {
         public static final int activity_horizontal_margin=0x7f050000;
         public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020024;
        public static final int icon=0x7f020026;
    }
    public static final class id {
         public static final int change_log=0x7f0a000c;
        public static final int live_sdk_liveroom=0x7f0a00e0;
        public static final int text=0x7f0a0000;
        public static final int update_contents=0x7f0a0119;
        public static final int update_time=0x7f0a000b;
        public static final int update_title=0x7f0a000a;
    }
    public static final class layout {
        public static final int activity_uninstall_watcher=0x7f030000;
        public static final int changelog=0x7f030003;
        public static final int live_video_room_view=0x7f030023;
         public static final int main=0x7f030024;
        public static final int update_content=0x7f03002f;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int btn_update_no=0x7f060006;
        public static final int btn_update_yes=0x7f060005;
        public static final int change_portrait_prompt=0x7f060011;
        public static final int crash_dialog_cancel=0x7f06000f;
        public static final int crash_dialog_message=0x7f06000a;
        public static final int crash_dialog_report=0x7f06000e;
        public static final int crash_dialog_title=0x7f060009;
        public static final int crash_report_send_toast=0x7f060008;
        public static final int crop_portrait_failed=0x7f060015;
        public static final int download_complete_message=0x7f060004;
        public static final int download_complete_title=0x7f060003;
        public static final int hello=0x7f060007;
        public static final int hello_world=0x7f060002;
        public static final int load_portrait_failed=0x7f060014;
        public static final int pick_portrait_title=0x7f060012;
        public static final int processing=0x7f060010;
        public static final int report_email_subject=0x7f06000b;
        public static final int report_email_text=0x7f06000c;
        public static final int report_email_title=0x7f06000d;
        public static final int unable_to_use_camara=0x7f060013;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int Transparent_Dialog=0x7f070002;
    }
}
