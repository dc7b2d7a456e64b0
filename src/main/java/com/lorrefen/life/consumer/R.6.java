package com.lorrefen.life.consumer;

/**
 * Resource index for the consumer package: integer resource identifiers and styleable index arrays.
 */
public final class R {

	public static final class string {
		public static final int xlistview_header_hint_normal = 2131296531;
		public static final int xlistview_header_hint_ready = 2131296532;
		public static final int xlistview_header_hint_loading = 2131296533;
		public static final int xlistview_header_last_time = 2131296534;
		public static final int xlistview_footer_hint_normal = 2131296535;
		public static final int xlistview_footer_hint_ready = 2131296536;
		public static final int umeng_socialize_text_waitting_weixin = 2131296606;
		public static final int umeng_socialize_text_waitting_weixin_circle = 2131296607;
		public static final int umeng_socialize_text_waitting_yixin = 2131296608;
		public static final int umeng_socialize_text_waitting_yixin_circle = 2131296609;
		public static final int umeng_socialize_text_waitting_qzone = 2131296611;
		public static final int umeng_socialize_text_waitting_redirect = 2131296612;
		public static final int umeng_socialize_text_waitting_share = 2131296625;
		public static final int umeng_socialize_text_weixin_key = 2131296621;
		public static final int umeng_socialize_text_weixin_circle_key = 2131296622;
		public static final int umeng_socialize_tip_blacklist = 2131296583;
		public static final int umeng_socialize_tip_loginfailed = 2131296584;
		public static final int umeng_socialize_ucenter_login_title_guide = 2131296588;
		public static final int umeng_socialize_ucenter_login_title_platform = 2131296589;
		public static final int ynote_no_client = 2131296633;
		public static final int ynote_showword = 2131296632;
		public static final int ynote_content = 2131296634;
		public static final int ynote_no_content = 2131296635;
		public static final int wallet_base_bind_success = 2131296524;
		public static final int wallet_base_please_login = 2131296470;
		public static final int wallet_base_charge = 2131296473;
		public static final int wallet_card_num = 2131296503;
		public static final int wallet_score_dian = 2131296504;
		public static final int wallet_base_loading = 2131296432;
		public static final int wallet_base_help_phone_no = 2131296462;
		public static final int wallet_base_next_step = 2131296440;
		public static final int wallet_base_security_pp_top_banner = 2131296463;
		public static final int wallet_base_set_pwd_tips = 2131296525;
		public static final int wallet_base_wrong_number = 2131296474;
		public static final int wallet_base_login_fail = 2131296471;
		public static final int wallet_plugin_updateing_tips = 2131296527;
		public static final int wallet_plugin_update_tips = 2131296526;
		public static final int wallet_plugin_downloading = 2131296528;
		public static final int wallet_plugin_update_content_tips = 2131296530;
		public static final int wallet_plugin_network_style_tips = 2131296529;
		public static final int wallet_recommend_services = 2131296502;
		public static final int wallet_base_mode_debit = 2131296460;
		public static final int wallet_base_mode_credit = 2131296459;
		public static final int uncaughtexception = 2131296651;
	}

	public static final class style {
		public static final int fileChooserName = 2131361792;
		public static final int AppBaseTheme = 2131361793;
		public static final int AppTheme = 2131361794;
		public static final int Theme_PageIndicatorDefaults = 2131361795;
		public static final int Widget = 2131361796;
		public static final int Widget_TabPageIndicator = 2131361797;
		public static final int TextAppearance_TabPageIndicator = 2131361798;
		public static final int Widget_IconPageIndicator = 2131361799;
		public static final int AlertDialogStyle = 2131361800;
		public static final int ActionSheetDialogStyle = 2131361801;
		public static final int ActionSheetDialogAnimation = 2131361802;
		public static final int EbpayActivityAnim = 2131361803;
		public static final int EbpayActivityAnim2 = 2131361804;
		public static final int EbpayThemeActivityBase = 2131361805;
		public static final int EbpayThemeActivitTranslucent = 2131361806;
		public static final int EbpayThemeActivityWelcome = 2131361807;
		public static final int bd_wallet_title_bar_title = 2131361808;
		public static final int bd_wallet_custom_dialog_theme = 2131361809;
		public static final int EbpayPromptDialog = 2131361810;
		public static final int EditCommonStyle = 2131361811;
		public static final int EbpayThemeActivit = 2131361812;
		public static final int bd_wallet_plugin_update_progressbar = 2131361813;
		public static final int NobackDialog = 2131361814;
		public static final int scrshot_dlg_style = 2131361815;
		public static final int lan_DialogWindowAnim = 2131361816;
		public static final int snapshotDialogWindowAnim = 2131361817;
		public static final int notitleDialog = 2131361818;
		public static final int Dialog_Fullscreen = 2131361819;
		public static final int Notitle_Fullscreen = 2131361820;
		public static final int umeng_socialize_action_bar_itemlayout = 2131361821;
		public static final int umeng_socialize_action_bar_item_im = 2131361822;
		public static final int umeng_socialize_action_bar_item_tv = 2131361823;
		public static final int umeng_socialize_popup_dialog_anim = 2131361824;
		public static final int umeng_socialize_popup_dialog = 2131361825;
		public static final int umeng_socialize_dialog_animations = 2131361826;
		public static final int umeng_socialize_dialog_anim_fade = 2131361827;
		public static final int umeng_socialize_shareboard_animation = 2131361828;
		public static final int Theme_UMDialog = 2131361829;
		public static final int Theme_UMDefault = 2131361830;
		public static final int umeng_socialize_divider = 2131361831;
		public static final int umeng_socialize_list_item = 2131361832;
		public static final int umeng_socialize_edit_padding = 2131361833;
		public static final int Spinner = 2131361834;
		public static final int StyledIndicators = 2131361835;
		public static final int CustomTabPageIndicator = 2131361836;
		public static final int scoreRatingBar = 2131361837;
		public static final int scoreRatingBar_Small = 2131361838;
		public static final int CustomTabPageIndicator_Text = 2131361839;
		public static final int leba_bg_top_and_buttom_layout = 2131361840;
		public static final int leba_bg_personal_center_layout = 2131361841;
		public static final int tab_item_background = 2131361842;
		public static final int articlelist_item_ratingbar_style = 2131361843;
		public static final int articlelist_item_ratingbar_style_custom = 2131361844;
		public static final int more_linearLayout_all = 2131361845;
		public static final int more_linearLayout_one = 2131361846;
		public static final int more_linearLayout_two = 2131361847;
		public static final int more_linearLayout_two2 = 2131361848;
		public static final int more_imageView_all = 2131361849;
		public static final int more_textView_all = 2131361850;
		public static final int more_left_direction = 2131361851;
		public static final int more_left_direction_tv = 2131361852;
		public static final int HoloDialog = 2131361853;
		public static final int PopupAnimation = 2131361854;
	}

	public static final class xml {
		public static final int mimetypes = 2131034112;
	}

	public static final class styleable {
		public static final int[] ZrcAbsListView = { 16843003, 16843004, 16843005, 16843006, 16843008, 16843009,
				16843051, 16843313 };
		public static final int ZrcAbsListView_android_listSelector = 0;
		public static final int ZrcAbsListView_android_drawSelectorOnTop = 1;
		public static final int ZrcAbsListView_android_stackFromBottom = 2;
		public static final int ZrcAbsListView_android_scrollingCache = 3;
		public static final int ZrcAbsListView_android_transcriptMode = 4;
		public static final int ZrcAbsListView_android_cacheColorHint = 5;
		public static final int ZrcAbsListView_android_choiceMode = 6;
		public static final int ZrcAbsListView_android_smoothScrollbar = 7;

		public static final int[] ListView = { 16842930, 16843049, 16843050, 16843310, 16843311, 16843458, 16843459 };
		public static final int ListView_android_entries = 0;
		public static final int ListView_android_divider = 1;
		public static final int ListView_android_dividerHeight = 2;
		public static final int ListView_android_headerDividersEnabled = 3;
		public static final int ListView_android_footerDividersEnabled = 4;
		public static final int ListView_android_overScrollHeader = 5;
		public static final int ListView_android_overScrollFooter = 6;

		public static final int[] ViewPagerIndicator = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972,
				2130771973 };
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
		public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
		public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
		public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;

		public static final int[] PullToRefresh = { 2130772001, 2130772002, 2130772003, 2130772004, 2130772005,
				2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013,
				2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019 };
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrDrawableBottom = 18;

		public static final int[] CirclePageIndicator = { 16842948, 16842964, 2130771974, 2130771976, 2130771978,
				2130771979, 2130771980, 2130771981, 2130771982 };
		public static final int CirclePageIndicator_android_orientation = 0;
		public static final int CirclePageIndicator_android_background = 1;
		public static final int CirclePageIndicator_centered = 2;
		public static final int CirclePageIndicator_strokeWidth = 3;
		public static final int CirclePageIndicator_fillColor = 4;
		public static final int CirclePageIndicator_pageColor = 5;
		public static final int CirclePageIndicator_radius = 6;
		public static final int CirclePageIndicator_snap = 7;
		public static final int CirclePageIndicator_strokeColor = 8;

		public static final int[] LinePageIndicator = { 16842964, 2130771974, 2130771975, 2130771976, 2130771977,
				2130771983, 2130771984 };
		public static final int LinePageIndicator_android_background = 0;
		public static final int LinePageIndicator_centered = 1;
		public static final int LinePageIndicator_selectedColor = 2;
		public static final int LinePageIndicator_strokeWidth = 3;
		public static final int LinePageIndicator_unselectedColor = 4;
		public static final int LinePageIndicator_lineWidth = 5;
		public static final int LinePageIndicator_gapWidth = 6;

		public static final int[] TitlePageIndicator = { 16842901, 16842904, 16842964, 2130771975, 2130771985,
				2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993,
				2130771994, 2130771995 };
		public static final int TitlePageIndicator_android_textSize = 0;
		public static final int TitlePageIndicator_android_textColor = 1;
		public static final int TitlePageIndicator_android_background = 2;
		public static final int TitlePageIndicator_selectedColor = 3;
		public static final int TitlePageIndicator_clipPadding = 4;
		public static final int TitlePageIndicator_footerColor = 5;
		public static final int TitlePageIndicator_footerLineHeight = 6;
		public static final int TitlePageIndicator_footerIndicatorStyle = 7;
		public static final int TitlePageIndicator_footerIndicatorHeight = 8;
		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
		public static final int TitlePageIndicator_footerPadding = 10;
		public static final int TitlePageIndicator_linePosition = 11;
		public static final int TitlePageIndicator_selectedBold = 12;
		public static final int TitlePageIndicator_titlePadding = 13;
		public static final int TitlePageIndicator_topPadding = 14;

		public static final int[] UnderlinePageIndicator = { 16842964, 2130771975, 2130771996, 2130771997, 2130771998 };
		public static final int UnderlinePageIndicator_android_background = 0;
		public static final int UnderlinePageIndicator_selectedColor = 1;
		public static final int UnderlinePageIndicator_fades = 2;
		public static final int UnderlinePageIndicator_fadeDelay = 3;
		public static final int UnderlinePageIndicator_fadeLength = 4;

		public static final int[] TitleBar = { 2130772020, 2130772021, 2130772022, 2130772023 };
		public static final int TitleBar_showLeft = 0;
		public static final int TitleBar_showRight = 1;
		public static final int TitleBar_titleText = 2;
		public static final int TitleBar_rightText = 3;

		public static final int[] slideswitch = { 2130772024, 2130772025, 2130772026 };
		public static final int slideswitch_themeColor = 0;
		public static final int slideswitch_isOpen = 1;
		public static final int slideswitch_shape = 2;

		public static final int[] ViewFlow = { 2130772027 };
		public static final int ViewFlow_sidebuffer = 0;

		public static final int[] CircleFlowIndicator = { 2130772028, 2130772029, 2130772030, 2130772031, 2130772032,
				2130772033, 2130772034 };
		public static final int CircleFlowIndicator_activeColor = 0;
		public static final int CircleFlowIndicator_inactiveColor = 1;
		public static final int CircleFlowIndicator_fadeOut = 2;
		public static final int CircleFlowIndicator_inactiveType = 3;
		public static final int CircleFlowIndicator_activeType = 4;
		public static final int CircleFlowIndicator_circleSeparation = 5;
		public static final int CircleFlowIndicator_activeRadius = 6;

		public static final int[] CircleImageView = { 2130772035, 2130772036, 2130772037 };
		public static final int CircleImageView_border_width = 0;
		public static final int CircleImageView_border_color = 1;
		public static final int CircleImageView_border_overlay = 2;

		public static final int[] SwipeLayout = { 2130771999, 2130772000 };
		public static final int SwipeLayout_drag_edge = 0;
		public static final int SwipeLayout_show_mode = 1;
	}
}
