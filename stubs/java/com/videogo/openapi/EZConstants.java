// Stand-in for the camera SDK's EZConstants (not served by any registry): the picture quality levels.
package com.videogo.openapi;

public class EZConstants {
	public enum EZVideoLevel {
		VIDEO_LEVEL_FLUNET(0), VIDEO_LEVEL_BALANCED(1), VIDEO_LEVEL_HD(2);

		private final int level;

		EZVideoLevel(int level) {
			this.level = level;
		}

		public int getVideoLevel() {
			return level;
		}
	}
}
