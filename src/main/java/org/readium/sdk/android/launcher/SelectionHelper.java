/*
 * Holds the two ends of a text selection in view pixels, clamped to a box from (4,4) to one less
 * than the view size. Each setter ignores a move that would put its point more than 450 px past
 * the other point in the wrong vertical direction, so the start cannot jump far below the end, nor
 * the end far above the start.
 */
package org.readium.sdk.android.launcher;

public class SelectionHelper {

	static final private int TOLERANCE = 450 * 450;
	
	public int x1, y1, x2, y2;
	public int minX, minY, maxX, maxY;
	public int vw, vh;

	public void reset(int vWidth, int vHeight, int offset, int spineItemPageIndex) {
		
		vw = vWidth;
		vh = vHeight;

		minX = 4;
		minY = 4;

		maxX = vWidth - 1;
		maxY = vHeight - 1;
		
		x1 = x2 = minX;
		y1 = y2 = minY;

	}

	public void setP1(int pX, int pY) {

		if ((pY - y2) * (pY - y2) > TOLERANCE && pY > y2) 
			return;
		
		if (pX < minX) {
			x1 = minX;
		} else if (pX > maxX) {
			x1 = maxX;
		} else {
			x1 = pX;
		}

		if (pY < minY) {
			y1 = minY;
		} else if (pY > maxY) {
			y1 = maxY;
		} else {
			y1 = pY;
		}
	}

	public void setP2(int pX, int pY) {

		if ((pY - y1) * (pY - y1) > TOLERANCE && pY < y1) 
			return;
		
		if (pX < minX) {
			x2 = minX;
		} else if (pX > maxX) {
			x2 = maxX;
		} else {
			x2 = pX;
		}

		if (pY < minY) {
			y2 = minY;
		} else if (pY > maxY) {
			y2 = maxY;
		} else {
			y2 = pY;
		}
	}
}
