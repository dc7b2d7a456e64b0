package com.example.baoziszxing;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class color {
        public static final int bg_gray=0x7f0c005a;
        public static final int black=0x7f0c0012;
        public static final int transparent=0x7f0c0059;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f08000f;
        public static final int activity_vertical_margin=0x7f080010;
        public static final int dialog_base_text_size_small=0x7f080040;
        public static final int market_dialog_title_font_size=0x7f080041;
    }
    public static final class drawable {
        public static final int arrow_left=0x7f02001c;
        public static final int bar_bg=0x7f020023;
        public static final int ic_launcher=0x7f020095;
        public static final int mo_scanner_album=0x7f0200cb;
        public static final int mo_scanner_arrow=0x7f0200cc;
        public static final int mo_scanner_back_img=0x7f0200cd;
        public static final int mo_scanner_bg=0x7f0200ce;
        public static final int mo_scanner_light=0x7f0200cf;
        public static final int mo_scanner_light_light=0x7f0200d0;
        public static final int ui_botton_album_bg_focused=0x7f020152;
        public static final int ui_botton_album_bg_normal=0x7f020153;
        public static final int ui_botton_camera_bg_focused=0x7f020154;
        public static final int ui_botton_camera_bg_normal=0x7f020155;
        public static final int ui_botton_info_bg_focused=0x7f020156;
        public static final int ui_botton_info_bg_normal=0x7f020157;
        public static final int ui_button_album_selector=0x7f020158;
        public static final int ui_button_camera_selector=0x7f020159;
        public static final int ui_button_info_selector=0x7f02015a;
        public static final int ui_dialog_bg=0x7f02015b;
    }
    public static final class id {
        public static final int auto_focus=0x7f0b0009;
        public static final int btn_back=0x7f0b0045;
        public static final int container=0x7f0b01d1;
        public static final int decode=0x7f0b000a;
        public static final int decode_failed=0x7f0b000b;
        public static final int decode_succeeded=0x7f0b000c;
        public static final int dialog_base_view=0x7f0b023a;
        public static final int dialog_bottom=0x7f0b0243;
        public static final int dialog_contentPanel=0x7f0b023e;
        public static final int dialog_custom=0x7f0b0242;
        public static final int dialog_customPanel=0x7f0b0241;
        public static final int dialog_line2=0x7f0b0240;
        public static final int dialog_message=0x7f0b023f;
        public static final int dialog_negativebutton=0x7f0b0244;
        public static final int dialog_positivebutton=0x7f0b0245;
        public static final int dialog_title=0x7f0b023d;
        public static final int dialog_titleicon=0x7f0b023c;
        public static final int dialog_top=0x7f0b023b;
        public static final int encode_failed=0x7f0b000d;
        public static final int encode_succeeded=0x7f0b000e;
        public static final int launch_product_query=0x7f0b000f;
        public static final int mo_scanner_back=0x7f0b030d;
        public static final int mo_scanner_light=0x7f0b030b;
        public static final int mo_scanner_photo=0x7f0b030c;
        public static final int mo_scanner_preview_view=0x7f0b0309;
        public static final int mo_scanner_viewfinder_view=0x7f0b030a;
        public static final int quit=0x7f0b0010;
        public static final int restart_preview=0x7f0b0011;
        public static final int return_scan_result=0x7f0b0012;
        public static final int search_book_contents_failed=0x7f0b0013;
        public static final int search_book_contents_succeeded=0x7f0b0014;
        public static final int tv_title=0x7f0b0046;
        public static final int wv_content=0x7f0b01d2;
    }
    public static final class layout {
        public static final int activity_qr_webview=0x7f03002f;
        public static final int dialog_base=0x7f03004e;
        public static final int dialog_info=0x7f03004f;
        public static final int mo_scanner_main=0x7f030070;
        public static final int qr_titlebar=0x7f030079;
    }
    public static final class raw {
        public static final int mo_scanner_beep=0x7f060002;
    }
    public static final class string {
        public static final int action_settings=0x7f09011a;
        public static final int app_name=0x7f090005;
        public static final int hello_world=0x7f090119;
    }
    public static final class style {
        public static final int NobackDialog=0x7f0a0016;
    }
}
