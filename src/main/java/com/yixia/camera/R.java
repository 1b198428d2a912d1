package com.yixia.camera;

public final class R {
	public static final class attr {
		public static final int iconMargin=0x7f010023;
		public static final int iconSrc=0x7f010024;
		public static final int iconWidth=0x7f010025;
	};
	public static final class color {
		public static final int forty_alpha_white=0x7f0d002f;
		public static final int tw_blue=0x7f0d0067;
		public static final int tw_light_gray=0x7f0d007a;
		public static final int tw_null=0x7f0d007f;
		public static final int tw_white=0x7f0d0086;
	};
	public static final class dimen {
		public static final int dp120=0x7f090039;
		public static final int dp5=0x7f090041;
	};
	public static final class drawable {
		public static final int ic_launcher=0x7f02025f;
		public static final int ic_repeat_black_24dp=0x7f020289;
		public static final int take_photo_change_camera=0x7f020427;
		public static final int video_cancel=0x7f02045c;
		public static final int video_focus=0x7f02045d;
		public static final int video_ok=0x7f02045e;
	};
	public static final class id {
		public static final int btn_false=0x7f0e04bb;
		public static final int iv_back=0x7f0e06cb;
		public static final int iv_finish=0x7f0e06cc;
		public static final int list=0x7f0e01ae;
		public static final int rb_start=0x7f0e06cd;
		public static final int rl_black=0x7f0e06c9;
		public static final int rl_bottom=0x7f0e06ca;
		public static final int rl_switch=0x7f0e06c8;
		public static final int tv_hint=0x7f0e06ce;
		public static final int video_view=0x7f0e0571;
		public static final int vv_play=0x7f0e06c7;
	};
	public static final class layout {
		public static final int activity_video_play=0x7f030128;
		public static final int jcamera_view_layout=0x7f0301a7;
	};
	public static final class string {
		public static final int app_name=0x7f07001e;
	};
	public static final class style {
		public static final int AppBaseTheme=0x7f0b0000;
		public static final int AppTheme=0x7f0b0054;
	};
	public static final class styleable {
		public static final int JCameraView_iconMargin = 0x000000;
		public static final int JCameraView_iconSrc = 0x000001;
		public static final int JCameraView_iconWidth = 0x000002;
		/** Attributes that can be used with a JCameraView.
         @see #JCameraView_iconMargin
         @see #JCameraView_iconSrc
         @see #JCameraView_iconWidth
         */
		public static final int[] JCameraView={
			0x7f010023, 0x7f010024,
			0x7f010025
		};
	};
}
