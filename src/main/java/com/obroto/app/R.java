package com.obroto.app;

/**
 * Automatically generated for all resources of project
 * so that the system can locate and reference content outside of source code.
 * This class should not be edited.
 */
public final class R {
	private R() {}

	public static final class color {
		private color() {}

		public static int celadon = 0x7f020004;
		public static int ink = 0x7f020005;
		public static int porcelain = 0x7f020008;
	}

	public static final class drawable {
		private drawable() {}

		public static int ic_launcher_foreground = 0x7f040007;
	}
	
	public static final class mipmap {
		private mipmap() {}

		public static int ic_launcher = 0x7f080000;
		public static int ic_launcher_round = 0x7f080001;
	}
	
	public static final class string {
		private string() {}

		public static int app_name = 0x7f090001;
	}

	public static final class style {
		private style() {}

		public static int Theme_ObroTo = 0x7f0a000a;
	}

	public static final class xml {
		private xml() {}

		public static int file_paths = 0x7f0c0000;
	}
}
