/*
 * Grid that turns D-pad up or down on the edge row of the visible page into one smooth scroll of a
 * page, or of fewer rows near either end, and then moves the selection by the rows scrolled.
 * calculateDistance sets mScrollRowNumber, smoothScrollBy records the direction and blocks keys,
 * and the idle callback in onScrollStateChanged uses both to pick the new selection and unblock
 * keys. Touch scrolling suspends this paging until it goes idle. setPageRowNumber should be called
 * before keys arrive, since the edge checks and page distances use it.
 */
package com.ralmeto.ott.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;

import java.security.InvalidParameterException;

public class PageScrollGridView extends GridView implements OnScrollListener {

	private static final String TAG = PageScrollGridView.class.toString();

	private static final int DEFAULT_DURATION = 1000;
	private int mPageRowNumber;
	private int mScrollRowNumber;
	private int mDuration = DEFAULT_DURATION;
	private boolean mIsScrollingDown;
	private int mVerticalSpacing;
	private int mChildHeight;
	private boolean mIsCanScroll = true;
	private OnScrollListener mScrollListener;
	private boolean mIsTouchScroll = false;

	public PageScrollGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageScrollGridView(Context context) {
		this(context, null);
	}

	public PageScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Registered through super so that the override below does not store this as the outside
		// listener; outside listeners get their events forwarded from this class.
		super.setOnScrollListener(this);
	}

	/**
	 * Set how many rows can be displayed in one page
	 */
	public void setPageRowNumber(int rowNumber) {
		if (rowNumber <= 0) {
			throw new InvalidParameterException("row number > 0");
		}
		mPageRowNumber = rowNumber;
	}

	public int getPageRowNumber() {
		return mPageRowNumber;
	}

	/**
	 * Set the duration of the page scroll animation
	 */
	public void setDuration(int duration) {
		mDuration = duration;
	}

	public int getDuration() {
		return mDuration;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		if (l != this) {
			mScrollListener = l;
		} else {
			super.setOnScrollListener(l);
		}
	}

	@Override
	public void setVerticalSpacing(int verticalSpacing) {
		// The spacing is stored for page distance math and passed on to GridView for its rows.
		mVerticalSpacing = verticalSpacing;
		super.setVerticalSpacing(verticalSpacing);
	}

	@Override
	public int getVerticalSpacing() {
		return mVerticalSpacing;
	}

	public boolean isScrollingDown() {
		return mIsScrollingDown;
	}
	
	/**
	 * Clears touch mode and re-enables key paging at once.
	 */
	public void resetScrollState(){
		mIsTouchScroll = false;
		mIsCanScroll = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		Log.v(TAG, "getFirstVisiblePosition=" + this.getFirstVisiblePosition()
				+ ", getLastVisiblePosition="
				+ this.getLastVisiblePosition());
		// Any key ends touch mode, so the next idle state runs the selection step.
		mIsTouchScroll = false;
		// Keys that arrive while a page scroll runs are consumed and dropped.
		if (!mIsCanScroll) {
			return true;
		}

		int p = this.getSelectedItemPosition();

		// Left in the first column returns false, leaving the key unhandled. With 3 page rows of 5
		// columns and first visible 10, up pages from positions 10 to 14 and down from 20 to the
		// last visible item.
		if (p % this.getNumColumns() == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// do nothing
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP 
				&& p >= getFirstVisiblePosition()
				&& p < getFirstVisiblePosition() + getNumColumns()
				&& getFirstVisiblePosition() != 0) {
			pageUp();
			r = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				&& getLastVisiblePosition() != this.getAdapter().getCount()-1
				&& p <= getLastVisiblePosition()
				&& p >= getFirstVisiblePosition() + (getPageRowNumber() - 1) * getNumColumns()) {
			pageDown();
			r = true;
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			// A touch that scrolls disables key paging; it comes back when the touch scroll goes
			// idle or resetScrollState is called. A tap that does not scroll leaves keys working.
			mIsTouchScroll = true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Every call, including outside ones, sets the direction from the sign of the distance and
	 * blocks key paging until the scroll goes idle.
	 */
	@Override
	public void smoothScrollBy(int distance, int duration) {
		if(distance > 0){
			mIsScrollingDown = true;
		} else {
			mIsScrollingDown = false;
		}
		mIsCanScroll = false;
		super.smoothScrollBy(distance, duration);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
		// A finger drag blocks key paging until the scroll goes idle.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			mIsCanScroll = false;
		}
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// After a touch scroll, keys are only re-enabled; the selection is not moved.
			if (mIsTouchScroll){
				mIsCanScroll = true;
				return;
			}
			int nextItemPosition = 0;
			// Scrolled rows times columns, e.g. 2 rows by 5 columns gives 10.
			int scrollItemCount = mScrollRowNumber * this.getNumColumns();
			if(mIsScrollingDown){
				// Going down, 2 scrolled rows of 5 from selection 22 gives 32, clamped to 29 when
				// there are 30 items.
				nextItemPosition = getSelectedItemPosition() + scrollItemCount;
				if(nextItemPosition > getAdapter().getCount()-1){
					nextItemPosition = getAdapter().getCount()-1;
				}
			} else {
				// Going up moves back a full page of rows, e.g. 22 minus 2 times 5 gives 12; a
				// negative result keeps the current selection.
				nextItemPosition = getSelectedItemPosition() - getPageRowNumber() * this.getNumColumns();
				if(getSelectedItemPosition() == nextItemPosition || nextItemPosition < 0){
					nextItemPosition = getSelectedItemPosition();
				}
			}
			setSelection(nextItemPosition);
			mIsCanScroll = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	private void pageUp() {
		smoothScrollBy(calculateDistance(false), mDuration);
	}

	private void pageDown() {
		smoothScrollBy(calculateDistance(true), mDuration);
	}

	/**
	 * Returns a pixel distance that is positive for down. With count 30, last visible 24, 5
	 * columns and 3 page rows, 6 is below 15 per page, so the scroll is 1 row of child height; a
	 * full page is the content height, with vertical spacing added when going up.
	 */
	private int calculateDistance(boolean scrollDown) {
		int distance = 0;
		int perPageItemCount = getPageRowNumber() * getNumColumns();
		if(scrollDown){
			int remainItemNumber = getAdapter().getCount() - getLastVisiblePosition();
			if (remainItemNumber < perPageItemCount) {
				mScrollRowNumber = remainItemNumber / getNumColumns();
				if (mScrollRowNumber == 0) {
					mScrollRowNumber = 1;
				}
				distance = getChildHeight() * mScrollRowNumber;
			} else {
				mScrollRowNumber = getPageRowNumber();
				distance = (getHeight() - getPaddingBottom() - getPaddingTop());
			}
		} else {
			// Near the top, first visible 5 with 5 columns scrolls 1 row; a result of 0 rows is
			// raised to 1.
			if(getFirstVisiblePosition() < perPageItemCount){
				mScrollRowNumber = getFirstVisiblePosition() / getNumColumns();
				if (mScrollRowNumber == 0) {
					mScrollRowNumber = 1;
				}
				distance = (0 - mScrollRowNumber * getChildHeight());
			} else {
				mScrollRowNumber = getPageRowNumber();
				distance = 0 - ((getHeight() - getPaddingBottom() - getPaddingTop()) + getVerticalSpacing());
			}
		}
		return distance;
	}

	/**
	 * The row pitch, the first child's height plus spacing, is measured once and cached, so later
	 * changes to row height or spacing are not seen; a child must be laid out at the first call.
	 */
	private int getChildHeight() {
		if (mChildHeight == 0) {
			mChildHeight = getChildAt(0).getHeight() + getVerticalSpacing();
		}
		return mChildHeight;
	}
}
