package com.alderen.cameratuner;

public final class R {
    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
    }
    public static final class drawable {
        public static final int logo_banner   = 0x7f020028;
        public static final int ic_phone      = 0x7f020019;
        public static final int ic_camera_ui  = 0x7f020009;
        public static final int ic_tab_status = 0x7f020020;
        public static final int ic_tab_func   = 0x7f02001f;
        public static final int ic_tab_about  = 0x7f02001e;
        public static final int ic_zoom        = 0x7f020026;
        public static final int ic_tilt        = 0x7f020022;
        public static final int ic_flash       = 0x7f02000e;
        public static final int ic_hdr         = 0x7f02000f;
        public static final int ic_tone        = 0x7f020023;
        public static final int ic_star        = 0x7f02001d;
        public static final int ic_night       = 0x7f020018;
        public static final int ic_moon        = 0x7f020015;
        public static final int ic_tele        = 0x7f020021;
        public static final int ic_watermark   = 0x7f020025;
        public static final int ic_search      = 0x7f02001b;
        public static final int ic_livephoto   = 0x7f020013;
        public static final int ic_zoom_mute   = 0x7f020027;
        public static final int ic_ai               = 0x7f020006;
        public static final int ic_pixel            = 0x7f02001a;
        public static final int ic_lens_bokeh       = 0x7f020012;
        public static final int ic_clapper          = 0x7f02000a;
        public static final int ic_water            = 0x7f020024;
        public static final int ic_color            = 0x7f02000b;
        public static final int ic_loop             = 0x7f020014;
        public static final int ic_film             = 0x7f02000d;
        public static final int ic_movie            = 0x7f020017;
        public static final int ic_smart_scene      = 0x7f02001c;
        public static final int ic_motion           = 0x7f020016;
        public static final int ic_dual_pipeline    = 0x7f02000c;
        public static final int ic_brand            = 0x7f020007;
        public static final int ic_camera           = 0x7f020008;
        public static final int ic_launcher_bg      = 0x7f020010;
        public static final int ic_launcher_fg      = 0x7f020011;
        // 头像
        public static final int avatar_gemini     = 0x7f020002;
        public static final int avatar_xiaocha    = 0x7f020005;
        public static final int avatar_roddywise  = 0x7f020004;
        public static final int avatar_moying     = 0x7f020003;
        public static final int avatar_claude     = 0x7f020000;
        public static final int avatar_deepseek   = 0x7f020001;
    }
    public static final class array {
        public static final int xposed_scope = 0x7f010000;
    }
}
