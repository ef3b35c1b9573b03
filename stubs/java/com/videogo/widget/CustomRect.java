// Stand-in for the camera SDK's CustomRect (not served by any registry): a view rectangle for zooming the picture.
package com.videogo.widget;

import org.MediaPlayer.PlayM4.Player;

public class CustomRect {
	private final float left;
	private final float top;
	private final float right;
	private final float bottom;

	public CustomRect(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public float getWidth() {
		return right - left;
	}

	public float getHeight() {
		return bottom - top;
	}

	/** Moves rect inside bounds, and shrinks it to bounds where it is larger. */
	public static void judgeRect(Player.MPRect bounds, Player.MPRect rect) {
		int width = Math.min(rect.right - rect.left, bounds.right - bounds.left);
		int height = Math.min(rect.bottom - rect.top, bounds.bottom - bounds.top);
		rect.left = Math.max(bounds.left, Math.min(rect.left, bounds.right - width));
		rect.top = Math.max(bounds.top, Math.min(rect.top, bounds.bottom - height));
		rect.right = rect.left + width;
		rect.bottom = rect.top + height;
	}
}
