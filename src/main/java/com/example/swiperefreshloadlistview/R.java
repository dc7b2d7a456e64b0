package com.example.swiperefreshloadlistview;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int drag_edge=0x7f01001f;
        public static final int show_mode=0x7f010020;
    }
    public static final class color {
        public static final int backgroundColor=0x7f0c0057;
        public static final int backgroundColorPress=0x7f0c0058;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020095;
        public static final int item_selector=0x7f0200a4;
        public static final int trash=0x7f020151;
        public static final int xlistview_arrow=0x7f020269;
    }
    public static final class id {
        public static final int bottom=0x7f0b0003;
        public static final int delete=0x7f0b02fc;
        public static final int lay_down=0x7f0b0007;
        public static final int left=0x7f0b0005;
        public static final int ll_menu=0x7f0b02fa;
        public static final int position=0x7f0b02fd;
        public static final int pull_out=0x7f0b0008;
        public static final int right=0x7f0b0006;
        public static final int swipe=0x7f0b02f9;
        public static final int top=0x7f0b0004;
        public static final int trash=0x7f0b02fb;
        public static final int xListView=0x7f0b0131;
        public static final int xlistview_footer_content=0x7f0b042c;
        public static final int xlistview_footer_hint_textview=0x7f0b042e;
        public static final int xlistview_footer_progressbar=0x7f0b042d;
        public static final int xlistview_header_arrow=0x7f0b0433;
        public static final int xlistview_header_content=0x7f0b042f;
        public static final int xlistview_header_hint_textview=0x7f0b0431;
        public static final int xlistview_header_progressbar=0x7f0b0434;
        public static final int xlistview_header_text=0x7f0b0430;
        public static final int xlistview_header_time=0x7f0b0432;
    }
    public static final class layout {
        public static final int activity_main=0x7f03001f;
        public static final int listview_item=0x7f03006e;
        public static final int xlistview_footer=0x7f0300bf;
        public static final int xlistview_header=0x7f0300c0;
    }
    public static final class string {
        public static final int app_name=0x7f090005;
        public static final int xlistview_footer_hint_normal=0x7f090117;
        public static final int xlistview_footer_hint_ready=0x7f090118;
        public static final int xlistview_header_hint_loading=0x7f090115;
        public static final int xlistview_header_hint_normal=0x7f090113;
        public static final int xlistview_header_hint_ready=0x7f090114;
        public static final int xlistview_header_last_time=0x7f090116;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0001;
        public static final int AppTheme=0x7f0a0002;
    }
    public static final class styleable {
        /** Attributes that can be used with a SwipeLayout.
           @see #SwipeLayout_drag_edge
           @see #SwipeLayout_show_mode
         */
        public static final int[] SwipeLayout = {
            0x7f01001f, 0x7f010020
        };
        /**
          <p>This symbol is the offset where the {@link com.example.swiperefreshloadlistview.R.attr#drag_edge}
          attribute's value can be found in the {@link #SwipeLayout} array.
         */
        public static final int SwipeLayout_drag_edge = 0;
        /**
          <p>This symbol is the offset where the {@link com.example.swiperefreshloadlistview.R.attr#show_mode}
          attribute's value can be found in the {@link #SwipeLayout} array.
         */
        public static final int SwipeLayout_show_mode = 1;
    };
}
