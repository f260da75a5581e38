/*
 * Holds the two selection end points as int fields and as matching Point objects, which each
 * setter and swapPoints rebuild together, plus bounds set by reset.
 */
package com.altelin.Utils;

import android.graphics.Point;

public class SelectionHelper {

	public int x1, y1, x2, y2; // Actual co-ordinates of selection.

	public int minX, minY, maxX, maxY, vw, vh;

	public Point point1 = new Point();
	public Point point2 = new Point();

	private static final int TOLERANCE = 450 * 450;

	public SelectionHelper() {

	}

	/**
	 * Bounds run from 4 to size minus one, e.g. width 800 gives maxX 799, and both points collapse
	 * to (4, 4).
	 */
	public void reset(int width, int height, int indentLeft, int indentTop) {
		vw = width;
		vh = height;

		minX = 4;
		minY = 4;
		maxX = vw - 1;
		maxY = vh - 1;

		x2 = x1 = minX;
		y2 = y1 = minY;
	}

	public void setP1(int x, int y) {
		x1 = x;
		y1 = y;
		point1 = new Point(this.x1, this.y1);
	}

	public void setP2(int x, int y) {
		x2 = x;
		y2 = y;
		point2 = new Point(this.x2, this.y2);
	}

	public void swapPoints() {
		int tmp = x2;
		x2 = x1;
		x1 = tmp;
		tmp = y2;
		y2 = y1;
		y1 = tmp;
		point1 = new Point(this.x1, this.y1);
		point2 = new Point(this.x2, this.y2);
	}
}
