package com.renravia.refreshlistview_library;

public final class R {
	public static final class drawable {
		public static final int common_listview_headview_red_arrow = 2130837602;
		public static final int custom_progressbar = 2130837603;
		public static final int ic_launcher = 2130837607;
	}
	public static final class id {
		public static final int iv_listview_header_arrow = 2131165389;
		public static final int listview_header = 2131165388;
		public static final int pb_progress = 2131165390;
		public static final int tv_last_update_time = 2131165392;
		public static final int tv_refresh_state = 2131165391;
	}
	public static final class layout {
		public static final int listview_footer = 2130903088;
		public static final int listview_header = 2130903089;
	}
	public static final class string {
		public static final int app_name = 2131034112;
	}
	public static final class style {
		public static final int AppBaseTheme = 2131099648;
		public static final int AppTheme = 2131099649;
	}
}
