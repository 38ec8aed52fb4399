package com.umeng;

public final class R {
  private R() {}

  public static final class drawable {
        public static final int umeng_socialize_back_icon=0x7f070167;

        public static final int umeng_socialize_btn_bg=0x7f070168;

        public static final int umeng_socialize_copy=0x7f070169;

        public static final int umeng_socialize_copyurl=0x7f07016a;

        public static final int umeng_socialize_delete=0x7f07016b;

        public static final int umeng_socialize_edit_bg=0x7f07016c;

        public static final int umeng_socialize_menu_default=0x7f07016e;

        public static final int umeng_socialize_more=0x7f07016f;

        public static final int umeng_socialize_share_music=0x7f070172;

        public static final int umeng_socialize_share_video=0x7f070173;

        public static final int umeng_socialize_share_web=0x7f070174;

        private drawable() {}
  }
  public static final class layout {
        public static final int socialize_share_menu_item=0x7f0b012d;

        public static final int umeng_socialize_oauth_dialog=0x7f0b0132;

        public static final int umeng_socialize_share=0x7f0b0133;

        private layout() {}
  }
  public static final class id {
        public static final int progress_bar_parent=0x7f0804c0;

        public static final int root=0x7f0804ec;

        public static final int socialize_image_view=0x7f08054e;

        public static final int socialize_text_view=0x7f08054f;

        public static final int umeng_back=0x7f0805cf;

        public static final int umeng_del=0x7f0805d0;

        public static final int umeng_image_edge=0x7f0805d1;

        public static final int umeng_share_btn=0x7f0805d2;

        public static final int umeng_share_icon=0x7f0805d3;

        public static final int umeng_socialize_follow=0x7f0805d4;

        public static final int umeng_socialize_follow_check=0x7f0805d5;

        public static final int umeng_socialize_share_bottom_area=0x7f0805d6;

        public static final int umeng_socialize_share_edittext=0x7f0805d7;

        public static final int umeng_socialize_share_titlebar=0x7f0805d8;

        public static final int umeng_socialize_share_word_num=0x7f0805d9;

        public static final int umeng_socialize_titlebar=0x7f0805da;

        public static final int umeng_title=0x7f0805db;

        public static final int umeng_web_title=0x7f0805dc;

        public static final int webView=0x7f0805f6;

        private id() {}
  }
  public static final class string {
        public static final int app_name=0x7f100028;

        public static final int umeng_socialize_sharetodouban=0x7f100160;

        public static final int umeng_socialize_sharetolinkin=0x7f100161;

        public static final int umeng_socialize_sharetorenren=0x7f100162;

        public static final int umeng_socialize_sharetosina=0x7f100163;

        public static final int umeng_socialize_sharetotencent=0x7f100164;

        public static final int umeng_socialize_sharetotwitter=0x7f100165;

        private string() {}
  }
  public static final class style {
        public static final int Theme_UMDefault=0x7f1101f0;

        public static final int umeng_socialize_popup_dialog=0x7f110290;

        private style() {}
  }
}
