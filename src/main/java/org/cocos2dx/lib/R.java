package org.cocos2dx.lib;

public final class R {

	private R() {
	}

	public static final class string {
		public static final int search = 2131493018;

		public static final int done = 2131492955;

		public static final int next = 2131492998;

		public static final int send = 2131493020;

		public static final int go = 2131492966;

		private string() {
		}
	}

	public static final class layout {
		public static final int splash_layout = 2131361859;

		private layout() {
		}
	}

	public static final class drawable {
		public static final int app_bg_splash = 2131165268;

		private drawable() {
		}
	}

}
