package com.zalterix.log;

public final class R {
	public static final class style {
		public static final int MyDialogStyle = 2131361988;
		public static final int WinDialog = 2131362130;
		public static final int custom_dialog = 2131362132;
		public static final int dialog_no_title = 2131362134;
	}

	public static final class id {
		public static final int alertBg1 = 2131558805;
		public static final int alertBg2 = 2131558810;
		public static final int alert_cancel = 2131558813;
		public static final int alert_custom = 2131558814;
		public static final int alert_ok = 2131558808;
		public static final int my_alert1 = 2131558804;
		public static final int my_alert1_content = 2131558807;
		public static final int my_alert1_title = 2131558806;
		public static final int my_alert2 = 2131558809;
		public static final int my_alert2_content = 2131558812;
		public static final int my_alert2_title = 2131558811;
		public static final int my_alert3 = 2131558815;
		public static final int my_alert3_content = 2131558818;
		public static final int my_alert3_password = 2131558817;
		public static final int my_alert3_title = 2131558816;
		public static final int progress1 = 2131558857;
	}

	public static final class layout {
		public static final int base_alert1 = 2130968658;
		public static final int base_alert2 = 2130968659;
		public static final int base_alert3 = 2130968660;
		public static final int base_alert_main = 2130968661;
		public static final int de_ui_dialog_loading = 2130968668;
	}

	public static final class string {
		public static final int NO = 2131165261;
		public static final int OK = 2131165262;
		public static final int YES = 2131165263;
		public static final int cancel = 2131165283;
		public static final int prompt = 2131165357;
	}

	public static final class drawable {
		public static final int alert = 2130837581;
		public static final int loading_bar = 2130837867;
		public static final int loading_drawable = 2130837868;
		public static final int pwd_tips = 2130837904;
		public static final int shape_circle_alert_bg = 2130837941;
		public static final int shape_modify_password = 2130837950;
		public static final int xuanzhuan = 2130838028;
		public static final int xuxian = 2130838029;
		public static final int drawable_color_dddddd = 2130838070;
	}

	public static final class color {
		public static final int app_484b50_color = 2131492870;
		public static final int app_b3ffffff_color = 2131492871;
		public static final int app_e5e5e5_color = 2131492872;
		public static final int color_383d48 = 2131492957;
		public static final int color_normal_divider = 2131492960;
		public static final int common_division_color = 2131492964;
		public static final int red = 2131493037;
		public static final int transparent = 2131493069;
		public static final int transparent_20 = 2131493070;
		public static final int transparent_30 = 2131493071;
		public static final int transparent_40 = 2131493072;
		public static final int transparent_50 = 2131493073;
		public static final int transparent_60 = 2131493074;
		public static final int transparent_80 = 2131493075;
		public static final int transparentw_20 = 2131493077;
		public static final int transparentw_30 = 2131493078;
		public static final int transparentw_40 = 2131493079;
		public static final int transparentw_50 = 2131493080;
		public static final int transparentw_60 = 2131493081;
		public static final int transparentw_80 = 2131493082;
		public static final int upgrade_dialog_divider = 2131493096;
	}
}
