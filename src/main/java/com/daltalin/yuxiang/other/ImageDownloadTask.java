/*
 * Stores a display width and height set by callers; both start at zero.
 */
package com.daltalin.yuxiang.other;

public class ImageDownloadTask {
	private int displayWidth;
	private int displayHeight;

	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}

	public void setDisplayHeight(int displayHeight) {
		this.displayHeight = displayHeight;
	}
}
