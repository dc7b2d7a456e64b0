package com.zf.iosdialog;

public final class R {
	public static final class layout {
		public static final int activity_main = 0x7f03001f;
		public static final int main = 0x7f03006f;
		public static final int timepicker = 0x7f030082;
		public static final int toast_view_actionsheet = 0x7f030086;
		public static final int toast_view_alertdialog = 0x7f030087;
	}
	public static final class color {
		public static final int black = 0x7f0c0012;
		public static final int trans = 0x7f0c0011;
		public static final int alertdialog_line = 0x7f0c0013;
		public static final int actionsheet_blue = 0x7f0c0014;
		public static final int actionsheet_red = 0x7f0c0015;
		public static final int actionsheet_gray = 0x7f0c0016;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f08000f;
		public static final int activity_vertical_margin = 0x7f080010;
	}
	public static final class id {
		public static final int timePicker1 = 0x7f0b033d;
		public static final int month = 0x7f0b033f;
		public static final int year = 0x7f0b033e;
		public static final int day = 0x7f0b0340;
		public static final int hour = 0x7f0b0341;
		public static final int min = 0x7f0b0342;
		public static final int sLayout_content = 0x7f0b0347;
		public static final int txt_title = 0x7f0b0346;
		public static final int lLayout_content = 0x7f0b0348;
		public static final int txt_cancel = 0x7f0b0349;
		public static final int lLayout_bg = 0x7f0b034a;
		public static final int txt_msg = 0x7f0b034b;
		public static final int edittxt_result = 0x7f0b034c;
		public static final int dialog_Group = 0x7f0b034d;
		public static final int dialog_marBottom = 0x7f0b034e;
		public static final int btn_neg = 0x7f0b034f;
		public static final int img_line = 0x7f0b0350;
		public static final int btn_pos = 0x7f0b0351;
	}
	public static final class anim {
		public static final int actionsheet_dialog_in = 0x7f040000;
		public static final int actionsheet_dialog_out = 0x7f040001;
	}
	public static final class string {
		public static final int app_name = 0x7f090005;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f0a0001;
		public static final int AppTheme = 0x7f0a0002;
		public static final int AlertDialogStyle = 0x7f0a0008;
		public static final int ActionSheetDialogStyle = 0x7f0a0009;
		public static final int ActionSheetDialogAnimation = 0x7f0a000a;
	}
	public static final class drawable {
		public static final int actionsheet_bottom_selector = 0x7f020003;
		public static final int actionsheet_middle_selector = 0x7f020004;
		public static final int actionsheet_single_selector = 0x7f020005;
		public static final int actionsheet_top_selector = 0x7f020006;
		public static final int alertdialog_left_selector = 0x7f02000f;
		public static final int alertdialog_right_selector = 0x7f020010;
		public static final int alertdialog_single_selector = 0x7f020011;
		public static final int app_icon = 0x7f020019;
		public static final int toast_actionsheet_bottom_normal = 0x7f02013f;
		public static final int toast_actionsheet_bottom_pressed = 0x7f020140;
		public static final int toast_actionsheet_middle_normal = 0x7f020141;
		public static final int toast_actionsheet_middle_pressed = 0x7f020142;
		public static final int toast_actionsheet_single_normal = 0x7f020143;
		public static final int toast_actionsheet_single_pressed = 0x7f020144;
		public static final int toast_actionsheet_top_normal = 0x7f020145;
		public static final int toast_actionsheet_top_pressed = 0x7f020146;
		public static final int toast_alert_bg = 0x7f020147;
		public static final int toast_alert_btn_left_pressed = 0x7f020148;
		public static final int toast_alert_btn_right_pressed = 0x7f020149;
		public static final int toast_alert_btn_single_pressed = 0x7f02014a;
		public static final int toast_trans_bg = 0x7f02014b;
		public static final int wheel_bg = 0x7f020266;
		public static final int wheel_val = 0x7f020267;
	}

}
