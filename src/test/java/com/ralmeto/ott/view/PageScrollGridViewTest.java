/*
 * Tests a grid that scrolls by whole pages under D-pad keys. Setup lays out 30 fixed-size items in
 * 5 columns inside a 500 by 200 px view, with two rows per page. It turns touch mode off and
 * focuses the grid so that key handling applies. The tests cover DOWN on a page's bottom row
 * starting a page scroll that holds further keys until the scroll is idle. They also cover keys
 * the grid leaves unhandled, row spacing, keys after a tap, and the rejection of a zero page row
 * count.
 */
package com.ralmeto.ott.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import androidx.test.platform.app.InstrumentationRegistry;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageScrollGridViewTest {
	private PageScrollGridView grid;

	/** 30 items in 5 columns of 100 px rows; a page is the 2 rows that fit in 200 px. */
	@Before
	public void layOutGrid() {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < 30; i++) {
			items.add("item " + i);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		grid = new PageScrollGridView(activity);
		grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// A fixed 100 by 100 item size makes rows predictable: two rows fill the 200 px
				// height, so a page is 10 items.
				view.setLayoutParams(new AbsListView.LayoutParams(100, 100));
				return view;
			}
		});
		grid.setNumColumns(5);
		grid.setPageRowNumber(2);
		activity.setContentView(grid, new ViewGroup.LayoutParams(500, 200));
		// With touch mode off, setSelection and key presses move a visible selection.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		grid.requestFocus();
		select(0);
	}

	private void select(int position) {
		grid.setSelection(position);
		// Idling the main looper runs the layout pass after setSelection before anything is
		// asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean press(int keyCode) {
		return grid.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void downOnThePageBottomScrollsAPageAndKeysWaitForIt() {
		// Positions 0-9 are visible, the two rows of the first page.
		assertEquals(9, grid.getLastVisiblePosition());
		// Item 7 is in the page's bottom row, where DOWN must scroll.
		select(7);

		assertTrue(press(KeyEvent.KEYCODE_DPAD_DOWN));
		assertTrue(grid.isScrollingDown());
		// While the scroll runs, keys are consumed but the selection stays at 7.
		assertTrue(press(KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(7, grid.getSelectedItemPosition());

		// The idle callback completes the move: the selection lands on 17, one page of 10 below 7.
		grid.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(17, grid.getSelectedItemPosition());
	}

	@Test
	public void leftOnTheFirstColumnAndBackAreNotHandled() {
		select(5);
		// Returning false leaves LEFT on the first column, and BACK, to the caller.
		assertFalse(press(KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(5, grid.getSelectedItemPosition());
		assertFalse(press(KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void verticalSpacingSpacesTheRows() {
		grid.setVerticalSpacing(20);
		shadowOf(Looper.getMainLooper()).idle();
		// Child 5 starts the second row, so its top must sit 20 px below the first row's bottom.
		assertEquals(20, grid.getChildAt(5).getTop() - grid.getChildAt(0).getBottom());
	}

	@Test
	public void keysStillWorkAfterATapThatDidNotScroll() {
		long now = SystemClock.uptimeMillis();
		// A tap without movement must not leave the grid in a scrolling state, so RIGHT still
		// moves the selection from 2 to 3.
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 50, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 150, 50, 0));
		shadowOf(Looper.getMainLooper()).idle();
		select(2);

		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(3, grid.getSelectedItemPosition());
	}

	/**
	 * A page row count of 0 is rejected with InvalidParameterException.
	 */
	@Test(expected = InvalidParameterException.class)
	public void pageRowNumberMustBePositive() {
		grid.setPageRowNumber(0);
	}
}
