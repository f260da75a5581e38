/*
 * Lays out adapter items as a scrolling three-column staggered grid: adapter position p goes to
 * column p % 3, and each column stacks items of varying height. The first layout pass fills the
 * columns top-down until every column reaches the view's height or the items run out. Vertical
 * drags then remove children that leave the screen, shift the rest, and fetch new adapter views at
 * the edge that opened. Per-column arrays of height, edges and top/bottom adapter positions are
 * shared state that every layout step rereads and rewrites. A tap within the touch slop reports
 * the hit child and its position to the listener.
 */
package com.altelin.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

import java.util.HashMap;

public class CustomGridView extends ViewGroup {

	/**
	 * Counts populateLayout runs made from onLayout; once it reaches 1, later layout passes no
	 * longer fill the grid.
	 */
	int populateLayoutCall = 0;
	private Adapter mAdapter = null;
	private Context mContext = null;
	/**
	 * Used for the modulo and the loops, but several arrays and checks below are written for
	 * exactly three columns (literal {-1, -1, -1}, adapter positions above 2, column indexes 1 and
	 * 2), so this value cannot change on its own.
	 */
	private int colCount = 3;
	/**
	 * Set in onMeasure; every child is measured at exactly this width.
	 */
	private float columnWidth = 0;
	/**
	 * Sum of the measured heights of each column's attached children plus one columnGap for each
	 * child past the first row; 0 or less marks a column with no attached children.
	 */
	private float[] columnHeight = new float[colCount];
	/**
	 * Top is the y above the column's top child including its gap, and bottom is the bottom edge
	 * of its bottom child, both in this view's coordinates; they go negative or past the view
	 * height as content scrolls.
	 */
	private float[] columnTop = new float[colCount];
	private float[] columnBottom = new float[colCount];
	/**
	 * Adapter positions of the topmost and bottommost attached child in each column; -1 means none
	 * yet.
	 */
	private int[] columnTopItemAdapterPosition = { -1, -1, -1 };
	private int[] columnBottomItemAdapterPosition = { -1, -1, -1 };
	/**
	 * Set by populateLayout once it has placed the last adapter position, which stops its loop.
	 */
	private boolean mBottomReached = false;
	/**
	 * Coordinates of the ACTION_DOWN; mLastTouchY is then updated on each scrolling move, while
	 * mLastTouchX is not.
	 */
	private int mLastTouchY = 0;
	private int mLastTouchX = 0;
	/**
	 * Both the vertical gap between rows and the horizontal gap between columns, in pixels; zero
	 * until setAdapter sets it.
	 */
	private int columnGap;
	private int mTouchSlop = 0;
	private static final int TOUCH_STATE_IDLE = 0;
	private static final int TOUCH_STATE_CLICK = 1;
	private static final int TOUCH_STATE_SCROLL = 2;
	/**
	 * IDLE, then CLICK after ACTION_DOWN, then SCROLL once the finger has moved vertically by at
	 * least mTouchSlop.
	 */
	private int mTouchState = TOUCH_STATE_IDLE;
	/**
	 * Passed to addAndMeasureChild, where ABOVE (0) inserts at child index 0 and any other value
	 * appends.
	 */
	private static final int LAYOUT_MODE_BELOW = -1;
	private static final int LAYOUT_MODE_ABOVE = 0;
	public CustomGVOnClickListener customOnClickListener;

	public CustomGridView(Context context) {
		super(context);
		mContext = context;
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Tap callback; adapterPosition is the position stored in the child's LayoutParams.
	 */
	public interface CustomGVOnClickListener {
		public void onItemClick(View view, int adapterPosition);
	}

	public CustomGVOnClickListener getCustomOnClickListener() {
		return customOnClickListener;
	}

	public void setCustomOnClickListener(CustomGVOnClickListener listener) {
		customOnClickListener = listener;
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Converts a 15 dp gap to pixels, e.g. 45 px at density 3.0, and then fills the grid; if the
	 * view has no height yet, populateLayout adds nothing and the first onLayout fills it instead.
	 */
	public void setAdapter(Adapter adapter) {
		columnGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

		mAdapter = adapter;
		mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

		// Falls back to a 10 px slop when the platform reports 0.
		if (mTouchSlop == 0) {
			mTouchSlop = 10;
		}
		populateLayout();
	}

	/**
	 * Accepts the given sizes whatever their mode.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(widthSize, heightSize);
		// Integer division splits the width into three columns after two gaps: width 1080 and gap
		// 45 give (1080 - 90) / 3 = 330.
		columnWidth = (widthSize - (columnGap * (colCount - 1))) / colCount;
	}

	/**
	 * Fills the grid on the first layout call only; later passes leave existing children at the
	 * positions set by scrolling.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (populateLayoutCall < 1) {
			populateLayout();
			populateLayoutCall++;
		}
	}

	/**
	 * Clears all column state and children and refills from adapter position 0; the arrays are
	 * rebuilt with exactly three entries.
	 */
	public void resetLayout() {
		columnHeight = new float[] { 0, 0, 0 };
		columnTop = new float[] { 0, 0, 0 };
		columnBottom = new float[] { 0, 0, 0 };
		columnTopItemAdapterPosition = new int[] { -1, -1, -1 };
		columnBottomItemAdapterPosition = new int[] { -1, -1, -1 };
		mBottomReached = false;
		removeAllViews();
		populateLayout();
	}

	/**
	 * Places adapter items in order from position 0, each below its column's current height, until
	 * every column is at least as tall as the view or the last position is placed. Does nothing
	 * with no adapter or an empty one, and adds nothing while getHeight() is 0, since
	 * isColumnsHeightGreater then returns true at once.
	 */
	private void populateLayout() {

		if ((mAdapter != null) && (mAdapter.getCount() != 0)) {

			float childTop = 0;
			float childLeft = 0;
			float childRight = 0;
			float childBottom = 0;
			int colIndex = 0;
			int adapterPos = 0;
			View childView = null;

			while ((mBottomReached == false) && (isColumnsHeightGreater() == false)) {

				// The flag is set before the last position is added, so that item is still placed
				// and the loop stops after it.
				if (adapterPos >= mAdapter.getCount() - 1) {
					mBottomReached = true;
				}

				childView = (View) mAdapter.getView(adapterPos, null, this);
				colIndex = adapterPos % colCount;

				addAndMeasureChild(childView, LAYOUT_MODE_BELOW, colIndex, adapterPos);

				// Positions 0 to 2 form the first row: they sit at y 0 with no gap and become each
				// column's top item; later items start one columnGap below the column's current
				// height.
				childTop = columnHeight[colIndex];
				childLeft = columnWidth * colIndex;

				if (adapterPos > 2) {
					childTop = childTop + columnGap;
				} else {
					columnTopItemAdapterPosition[colIndex] = adapterPos;
				}

				// One gap is added per column to the left: with width 330 and gap 45, column 2
				// spans 750 to 1080.
				if (colIndex > 0) {
					childLeft = childLeft + (columnGap * colIndex);
				}
				childRight = childLeft + columnWidth;

				childBottom = childTop + childView.getMeasuredHeight();
				// Adding the item height and its gap keeps columnHeight equal to the column's next
				// free y.
				columnHeight[colIndex] = columnHeight[colIndex] + childView.getMeasuredHeight();

				if (adapterPos > 2) {
					columnHeight[colIndex] = columnHeight[colIndex] + columnGap;
					// No gaps for first row items
				}

				childView.layout((int) childLeft, (int) childTop, (int) childRight, (int) childBottom);

				columnBottom[colIndex] = childBottom;
				columnBottomItemAdapterPosition[colIndex] = adapterPos;

				adapterPos++;

			}
		}
	}

	/**
	 * Attaches the child without requesting a new layout, tags its LayoutParams with column and
	 * adapter position, and measures it at exactly columnWidth wide; height is unbounded for
	 * WRAP_CONTENT, else exactly the requested pixels. Inserting ABOVE at index 0 and appending
	 * BELOW keeps children ordered top to bottom within each column, which positionItems relies
	 * on.
	 */
	private void addAndMeasureChild(final View child, final int layoutMode, int columnIndex, int adapterPosition) {
		LayoutParams params = (LayoutParams) child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		params.columnIndex = columnIndex;
		params.adapterPosition = adapterPosition;

		final int index = layoutMode == 0 ? 0 : -1;
		addViewInLayout(child, index, params, true);

		final int itemWidth = (int) columnWidth;
		int itemHeight = params.height == ViewGroup.LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);

		child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), itemHeight);
	}

	/**
	 * True only when every column's accumulated height is at least the view's current height; with
	 * a height of 0 every column qualifies.
	 */
	private boolean isColumnsHeightGreater() {
		for (int i = 0; i < colCount; i++) {
			if (columnHeight[i] < getHeight()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns false with no children so the event is not consumed; otherwise the whole gesture is
	 * consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildCount() == 0) {
			return false;
		}

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			startTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move first checks the slop, and the same move then scrolls if that switched the
			// state.
			if (mTouchState == TOUCH_STATE_CLICK) {
				startScrollIfNeeded(event);
			}
			if (mTouchState == TOUCH_STATE_SCROLL) {
				int y = (int) event.getY();
				// Positive deltaY means the finger moved up, so later items come into view: last y
				// 500 and now 470 give deltaY 30.
				int deltaY = mLastTouchY - y;

				// Once scrolling, every MOVE with any movement is applied, so slow drags still
				// scroll.
				if (deltaY != 0) {
					scrollList(deltaY);
				}
				mLastTouchY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a gesture that never crossed the slop counts as a tap; it hit-tests the
			// ACTION_DOWN point, since mLastTouchY is not updated in CLICK state. Listener
			// exceptions are caught and printed so endTouch still runs.
			if (mTouchState == TOUCH_STATE_CLICK) {
				View clickedChildView = pointToPosition(mLastTouchX, mLastTouchY);

				if (clickedChildView != null) {

					try {
						if (customOnClickListener != null) {
							LayoutParams lp = (LayoutParams) clickedChildView.getLayoutParams();
							if (lp != null) {
								customOnClickListener.onItemClick(clickedChildView, lp.adapterPosition);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			endTouch();
			break;
		// Any other action, such as ACTION_CANCEL, just returns to IDLE.
		default:
			endTouch();
			break;
		}
		return true;
	}

	/**
	 * Returns the visible child whose hit rectangle, in this view's coordinates, contains the
	 * point, searching from the last child back; null if none does.
	 */
	public View pointToPosition(int x, int y) {
		Rect frame = new Rect();

		final int count = getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				child.getHitRect(frame);
				if (frame.contains(x, y)) {
					final LayoutParams lp = (LayoutParams) child.getLayoutParams();
					return child;
				}
			}
		}
		return null;
	}

	private void endTouch() {
		mTouchState = TOUCH_STATE_IDLE;
	}

	/**
	 * Scrolls content by deltaY pixels, clamped at the ends, then removes children that leave the
	 * screen, shifts the rest and fills the edge that opened. Removal tests each child's pre-shift
	 * position minus deltaY, so it must run before positionItems.
	 */
	private void scrollList(int deltaY) {

		boolean isScrollDirectionDown = false;
		if (deltaY > 0) {
			isScrollDirectionDown = true;
		}

		if (isScrollDirectionDown == false) {
			// Scroll up
			View topChildView = getChildAt(0);
			int topColIndex = getColumnIndexWhichHasFirstAdapterItem();

			boolean scrollCanMove = true;
			int pos = 0;
			for (int i = 0; i < colCount; i++) {
				if ((topColIndex >= 0) && (columnTopItemAdapterPosition[topColIndex] != -1)) {
					if (columnTopItemAdapterPosition[topColIndex] == pos) {
						topColIndex++;
						topColIndex = topColIndex % colCount;
						pos++;
					} else {
						scrollCanMove = false;
						break;
					}
				} else {
					topColIndex++;
					topColIndex = topColIndex % colCount;
					pos++;
				}
			}

			if (scrollCanMove == true) {
				// Being at the top already stops the scroll; otherwise the move is cut so the top
				// child lands at y 0: top -20 and deltaY -50 would give 30, so deltaY becomes -20.
				if (topChildView.getTop() == 0) {
					return;
				} else if (topChildView.getTop() - deltaY > 0) {
					deltaY = topChildView.getTop();
				}
			}
		} else {
			// Scroll down
			View bottomChildView = getChildAt(getChildCount() - 1);
			int bottomChildColIndex = getColumnIndexWhichHasLastAdapterItem();
			int pos = mAdapter.getCount() - 1;

			boolean scrollCanMove = true;
			for (int i = 0; i < colCount; i++) {
				if ((bottomChildColIndex >= 0) && (columnBottomItemAdapterPosition[bottomChildColIndex] != -1)) {
					if (columnBottomItemAdapterPosition[bottomChildColIndex] == pos) {
						bottomChildColIndex--;
						bottomChildColIndex = bottomChildColIndex % colCount;
						pos--;
					} else {
						scrollCanMove = false;
						break;
					}
				} else {
					bottomChildColIndex--;
					bottomChildColIndex = bottomChildColIndex % colCount;
					pos--;
				}
			}

			if (scrollCanMove == true) {
				// With the last items attached, a bottom edge already inside the view stops the
				// scroll, else the move is cut so the lowest column ends at the view's bottom:
				// bottom 1900, height 1800 and deltaY 150 give deltaY 100.
				int colIndexWithMaxBottom = getColumnIndexForHighest();
				if (columnBottom[colIndexWithMaxBottom] <= getMeasuredHeight()) {
					return;
				} else if ((columnBottom[colIndexWithMaxBottom] - deltaY) < getMeasuredHeight()) {
					deltaY = (int) (columnBottom[colIndexWithMaxBottom] - getMeasuredHeight());
				}
			}
		}

		removeInvisibleItems(deltaY);
		positionItems(deltaY);
		if (isScrollDirectionDown == true) {
			fillListDown();
		} else {
			fillListUp();
		}
	}

	/**
	 * Returns the column whose bottom edge has the largest y, the lowest on screen; ties keep the
	 * lower index.
	 */
	private int getColumnIndexForHighest() {
		int colIndex = 0;

		if (columnBottom[1] > columnBottom[colIndex]) {
			colIndex = 1;
		}
		if (columnBottom[2] > columnBottom[colIndex]) {
			colIndex = 2;
		}

		return colIndex;
	}

	/**
	 * Column whose bottom item has the largest adapter position; ties keep the lower index.
	 */
	private int getColumnIndexWhichHasLastAdapterItem() {
		int colIndex = 0;

		colIndex = columnBottomItemAdapterPosition[1] > columnBottomItemAdapterPosition[colIndex] ? 1 : 0;
		colIndex = columnBottomItemAdapterPosition[2] > columnBottomItemAdapterPosition[colIndex] ? 2 : colIndex;

		return colIndex;
	}

	/**
	 * Column whose top item has the smallest adapter position, skipping columns 1 and 2 when they
	 * hold -1; column 0 is the default.
	 */
	private int getColumnIndexWhichHasFirstAdapterItem() {
		int colIndex = 0;

		colIndex = ((columnTopItemAdapterPosition[1] != -1) && (columnTopItemAdapterPosition[1] < columnTopItemAdapterPosition[colIndex])) ? 1 : 0;
		colIndex = ((columnTopItemAdapterPosition[2] != -1) && (columnTopItemAdapterPosition[2] < columnTopItemAdapterPosition[colIndex])) ? 2 : colIndex;

		return colIndex;
	}

	/**
	 * For each column from right to left, adds the item one row above (position minus 3) while
	 * positions remain and the column's top edge is still below y 0, stacking upward from
	 * columnTop.
	 */
	private void fillListUp() {
		for (int colIndex = colCount - 1; colIndex >= 0; colIndex--) {
			View childView = null;
			float childRight = 0;
			float childBottom = 0;
			float childTop = 0;
			float childLeft = 0;
			int adapterPos = columnTopItemAdapterPosition[colIndex];
			boolean shouldAddNewItem = false;

			// A column emptied by removeInvisibleItems keeps the top position it had, so that item
			// itself is added back first.
			if (columnHeight[colIndex] == 0) {
				shouldAddNewItem = true;
			}

			// A non-empty column already shows its top item, so start one row above it
			if (shouldAddNewItem == false) {
				adapterPos = adapterPos - colCount;
			}

			while ((adapterPos >= 0) && (columnTop[colIndex] > 0)) {
				childView = (View) mAdapter.getView(adapterPos, null, this);
				addAndMeasureChild(childView, LAYOUT_MODE_ABOVE, colIndex, adapterPos);

				// Each item's bottom sits at columnTop, and the edge then moves one more gap up
				// past the first row: columnTop 200, height 150 and position 7 give a child at 50
				// to 200 and columnTop 5, so position 4 is tried next.
				childTop = columnTop[colIndex] - childView.getMeasuredHeight();
				childLeft = columnWidth * colIndex;

				if (colIndex > 0) {
					childLeft = childLeft + (columnGap * colIndex);
				}
				childRight = childLeft + columnWidth;

				childBottom = columnTop[colIndex];
				columnHeight[colIndex] = columnHeight[colIndex] + childView.getMeasuredHeight();
				if (adapterPos > 2) {
					columnHeight[colIndex] = columnHeight[colIndex] + columnGap;
				}
				childView.layout((int) childLeft, (int) childTop, (int) childRight, (int) childBottom);

				columnTop[colIndex] = childTop;
				if (adapterPos > 2) {
					columnTop[colIndex] = columnTop[colIndex] + (-1 * columnGap);
				}
				columnTopItemAdapterPosition[colIndex] = adapterPos;
				adapterPos = adapterPos - colCount;
			}
		}
	}

	/**
	 * For each column, appends the column's next items (position plus 3) below its bottom edge
	 * while such positions exist and that edge is not past the view's height.
	 */
	private void fillListDown() {
		for (int colIndex = 0; colIndex < colCount; colIndex++) {
			View childView = null;
			float childRight = 0;
			float childBottom = 0;
			float childTop = 0;
			float childLeft = 0;
			int adapterPos = columnBottomItemAdapterPosition[colIndex];

			while (((adapterPos + colCount) < mAdapter.getCount()) && (columnBottom[colIndex] <= getMeasuredHeight())) {
				adapterPos = adapterPos + colCount;

				childView = (View) mAdapter.getView(adapterPos, null, this);
				addAndMeasureChild(childView, LAYOUT_MODE_BELOW, colIndex, adapterPos);

				// Items past the first row start one gap below the edge: bottom 1700 and gap 45
				// give a top of 1745.
				childTop = columnBottom[colIndex];
				if (adapterPos > 2) {
					childTop = childTop + columnGap;
				}
				childLeft = columnWidth * colIndex;

				if (colIndex > 0) {
					childLeft = childLeft + (columnGap * colIndex);
				}
				childRight = childLeft + columnWidth;

				childBottom = childTop + childView.getMeasuredHeight();
				columnHeight[colIndex] = columnHeight[colIndex] + childView.getMeasuredHeight();
				if (adapterPos > 2) {
					columnHeight[colIndex] = columnHeight[colIndex] + columnGap;

				}
				childView.layout((int) childLeft, (int) childTop, (int) childRight, (int) childBottom);

				columnBottom[colIndex] = childBottom;
				columnBottomItemAdapterPosition[colIndex] = adapterPos;
			}
		}
	}

	/**
	 * Moves every child up by top pixels (down when negative) and rebuilds each column's edges and
	 * adapter positions from the children still attached. The first child met in a column sets its
	 * top and the last sets its bottom, which holds because children stay ordered top to bottom
	 * within a column.
	 */
	private void positionItems(int top) {

		HashMap<Integer, String> columnCompleted = new HashMap<Integer, String>();
		for (int i = 0; i < colCount; i++) {
			// A column with no children keeps a moving edge so fillListUp and fillListDown still
			// know where to place its next item.
			if (columnHeight[i] <= 0) {
				// Column height become zero, maintain column bottom position
				if (columnBottomItemAdapterPosition[i] > -1) {
					columnBottom[i] = columnBottom[i] - top;
					columnTop[i] = columnBottom[i];
				}
			}
		}

		for (int index = 0; index < getChildCount(); index++) {
			View child = getChildAt(index);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Equals the columnIndex stored in lp, since both come from position % 3.
			int colIndex = lp.adapterPosition % colCount;

			float childTop = child.getTop() - top;
			float childLeft = child.getLeft();
			float childBottom;
			float childRight;

			if (columnCompleted.containsKey(colIndex) == false) {
				columnTop[colIndex] = childTop;
				if (lp.adapterPosition > 2) {
					// No gaps for first row items
					columnTop[colIndex] = columnTop[colIndex] + (-1 * columnGap);
				}
				columnCompleted.put(colIndex, "true");
				columnTopItemAdapterPosition[colIndex] = lp.adapterPosition;
			}

			childRight = child.getRight();
			childBottom = child.getBottom() - top;

			columnBottom[colIndex] = childBottom;
			columnBottomItemAdapterPosition[colIndex] = lp.adapterPosition;

			child.layout((int) childLeft, (int) childTop, (int) childRight, (int) childBottom);
		}
	}

	/**
	 * Removes children pushed fully off screen by a scroll of yOffset, updating column heights and
	 * edges. Scrolling down scans forward from the first child for items leaving the top;
	 * scrolling up scans back from the last child for items leaving the bottom. A column is done
	 * once it is empty or one of its children stays visible, and the scan ends when all columns
	 * are done or the index runs out.
	 */
	private void removeInvisibleItems(final int yOffset) {

		boolean isScrollDirectionDown = false;

		if (yOffset > 0) {
			isScrollDirectionDown = true;
		}

		boolean[] isColumnCompleted = new boolean[colCount];
		int numColumnsCompleted = 0;
		for (int index = 0; index < isColumnCompleted.length; index++) {
			isColumnCompleted[index] = false;
			if (columnHeight[index] <= 0) {
				if (!isColumnCompleted[index]) {
					numColumnsCompleted++;
				}
				isColumnCompleted[index] = true;
			}
		}

		int childId = 0;
		if (isScrollDirectionDown == false) {
			childId = getChildCount() - 1;
		}

		while (numColumnsCompleted < colCount) {
			View child = getChildAt(childId);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int colIndex = lp.columnIndex;

			boolean isOutOfBounds = false;
			if (isScrollDirectionDown == true) {
				// The bottom edge would end above y 0: bottom 80 and yOffset 100 give -20, so the
				// child goes.
				if ((child.getBottom() - yOffset) < 0) {
					isOutOfBounds = true;
				}
			} else {
				// For rows past the first, the gap above the child is counted too.
				if (lp.adapterPosition < 3) {
					if ((child.getTop() - yOffset) > getMeasuredHeight()) {
						isOutOfBounds = true;
					}
				} else {
					if (((child.getTop() - columnGap) - yOffset) > getMeasuredHeight()) {
						isOutOfBounds = true;
					}
				}
			}

			if (isOutOfBounds == false) {
				if (!isColumnCompleted[colIndex]) {
					numColumnsCompleted++;
				}
				isColumnCompleted[colIndex] = true;
			} else {
				columnHeight[colIndex] = columnHeight[colIndex] - child.getMeasuredHeight();

				// The column's edge moves to where the removed child was after the shift, so
				// positionItems and the fill methods see the open space.
				if (isScrollDirectionDown == true) {
					columnTop[colIndex] = child.getBottom() - yOffset;
					if (lp.adapterPosition > 2) {
						columnHeight[colIndex] = columnHeight[colIndex] - columnGap;
						// No gaps for first row items
					}
				} else {
					columnBottom[colIndex] = child.getTop() - yOffset;
					if (lp.adapterPosition > 2) {
						columnHeight[colIndex] = columnHeight[colIndex] - columnGap;
						columnBottom[colIndex] = columnBottom[colIndex] - columnGap;
					}
				}

				removeView(child);

				if (columnHeight[colIndex] <= 0) {
					if (!isColumnCompleted[colIndex]) {
						numColumnsCompleted++;
					}
					isColumnCompleted[colIndex] = true;

					if (childId >= getChildCount()) {
						childId = getChildCount() - 1;
					}
				}
			}

			// After a removal the next child slides into the same index, so the forward scan does
			// not advance, while the backward scan still steps down.
			if (isOutOfBounds == false) {
				if (isScrollDirectionDown == true) {
					childId++;
				} else {
					childId--;
				}
			} else {
				if (isScrollDirectionDown == false) {
					childId--;
				}
			}

			if ((childId >= getChildCount()) || (childId < 0)) {
				break;
			}
		}
	}

	/**
	 * Only the vertical distance from the ACTION_DOWN y decides; x is ignored.
	 */
	private void startScrollIfNeeded(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		if (Math.abs(mLastTouchY - y) >= mTouchSlop) {
			mTouchState = TOUCH_STATE_SCROLL;
		}
	}

	private void startTouch(MotionEvent event) {
		mLastTouchX = (int) event.getX();
		mLastTouchY = (int) event.getY();
		mTouchState = TOUCH_STATE_CLICK;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	/**
	 * Any other LayoutParams type is replaced by a default WRAP_CONTENT height instead of being
	 * converted.
	 */
	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return generateDefaultLayoutParams();
	}

	/**
	 * Width is always MATCH_PARENT, and children are measured at columnWidth; a MATCH_PARENT
	 * height becomes WRAP_CONTENT so items size to their content. columnIndex and adapterPosition
	 * are written by addAndMeasureChild.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public LayoutParams(int height) {
			super(ViewGroup.LayoutParams.MATCH_PARENT, height);

			if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
				this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}

		// Using with inflated layout
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			width = ViewGroup.LayoutParams.MATCH_PARENT;

			if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
				this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}

			final TypedArray a = c.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
			a.recycle();
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			width = ViewGroup.LayoutParams.MATCH_PARENT;

			if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
				this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}

		public int columnIndex = 0;
		public int adapterPosition = 0;
		private static final int[] LAYOUT_ATTRS = new int[] { android.R.attr.layout_span };

	}

}
