/*
 * On-screen search keyboard for key or remote navigation: a grid shows either letters or digits,
 * clicking a key appends it to a text view, and buttons clear the text, delete its last character
 * or switch between the two sets. Every change to the text goes through one TextWatcher, which
 * hands the listener the full current text. The adapter reads mCurrentImeType for its item count
 * and labels, so switching the set means updating that field and then notifying the adapter.
 * Selection and focus changes also redraw the grid so the enlarged, highlighted key follows the
 * selection.
 */
package com.valnotec;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selveria.R;

public class SearchKeyboardView extends FrameLayout {
	/**
	 * A grid position is used directly as an index into the active array, so key order here is the
	 * order on screen.
	 */
	private static final String[] KEYBOARD_ABC = new String[] { "A", "B", "C",
			"D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private static final String[] KEYBOARD_123 = new String[] { "0", "1", "2",
			"3", "4", "5", "6", "7", "8", "9" };

	private static final int IME_ABC = 0;
	private static final int IME_123 = 1;

	/**
	 * Position 12 in KEYBOARD_ABC is "M".
	 */
	private static final int DEFAULT_ABC_KEYBOARD_SELECTED = 12;
	private static final int DEFAULT_123_KEYBOARD_SELECTED = 0;

	/**
	 * Read by getCount, getView and the click handler; change it through the switch button so
	 * updateImeUI redraws the grid.
	 */
	private int mCurrentImeType = IME_ABC;

	private GridView mGridView;
	private TextView mSearchTextView;
	private ImageButton mClearButton;
	private ImageButton mImeSwitchButton;
	private ImageButton mDeleteButton;
	private KeyboardAdapter mKeyboardAdapter;
	private onSearchKeyboardListener mSearchKeyboardListener;

	public SearchKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SearchKeyboardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchKeyboardView(Context context) {
		this(context, null);
	}
	
	private void init(Context context) {
		// Passing this as the root attaches the inflated layout as this frame's children.
		LayoutInflater.from(context).inflate(R.layout.search_keyboard_layout,
				this);

		mSearchTextView = (TextView) findViewById(R.id.searchKeyboardTextView);
		mSearchTextView.addTextChangedListener(mSearchTextWatcher);
		mImeSwitchButton = (ImageButton) findViewById(R.id.searchKeyboardSwitchButton);
		mImeSwitchButton.setOnClickListener(mImeSwitchClickListener);
		mClearButton = (ImageButton) findViewById(R.id.searchKeyboardClearButton);
		mClearButton.setOnClickListener(mClearClickListener);
		mDeleteButton = (ImageButton) findViewById(R.id.searchKeyboardDeleteButton);
		mDeleteButton.setOnClickListener(mDeleteClickListener);

		mGridView = (GridView) findViewById(R.id.searchKeyboardGridView);
		mKeyboardAdapter = new KeyboardAdapter();
		mGridView.setAdapter(mKeyboardAdapter);
		mGridView.setOnItemSelectedListener(mKeyboardItemSelectedListener);
		mGridView.setOnFocusChangeListener(mKeyboardFocusChangeListener);
		mGridView.setOnItemClickListener(mKeyboardItemClickListener);
		mImeSwitchButton.setImageResource(R.drawable.ic_search_num);//初始化输入法显示的符号
		// Starts with a key selected and the grid focused so a remote can type at once.
		mGridView.setSelection(DEFAULT_ABC_KEYBOARD_SELECTED);
		mGridView.setSelected(true);
		mGridView.requestFocus();
	}

	public void setSearchKeyboardListener(
			onSearchKeyboardListener searchKeyboardListener) {
		mSearchKeyboardListener = searchKeyboardListener;
	}

	public void requestSearchKeyboardFocus() {
		mGridView.setSelected(true);
		mGridView.requestFocus();
	}

	private OnClickListener mImeSwitchClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The type must change before updateImeUI, because the adapter takes its count and
			// labels from mCurrentImeType.
			setCurrentIme(mCurrentImeType == IME_ABC ? IME_123 : IME_ABC);
			updateImeUI(mCurrentImeType);
		}

	};

	private OnClickListener mClearClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mSearchTextView.setText("");
		}

	};

	private OnClickListener mDeleteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String text = mSearchTextView.getText().toString();
			int len = text.length();

			// Without this guard, substring(0, -1) on empty text would throw.
			if (len == 0) {
				return;
			}

			// "abc" becomes "ab"; the watcher then reports the shorter text.
			mSearchTextView.setText(text.substring(0, len - 1));

		}

	};

	private TextWatcher mSearchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clear, delete and key clicks all end here, so the listener also receives "" after a
			// clear.
			if (mSearchKeyboardListener != null) {
				mSearchKeyboardListener.onSearchKeyboardText(
						SearchKeyboardView.this, mSearchTextView.getText()
								.toString());
			}
		}

	};
	
	public interface onSearchKeyboardListener {
		public void onSearchKeyboardText(View v, String text);
	}

	private void setCurrentIme(int ime) {
		mCurrentImeType = ime;
	}

	private void updateImeUI(int ime) {
		if (ime == IME_ABC) {
			mImeSwitchButton.setImageResource(R.drawable.ic_search_num);
			// The letter keyboard opens on its default letter index 12.
			mGridView.setSelection(DEFAULT_ABC_KEYBOARD_SELECTED);
			// Notifying makes the grid ask getCount again, 26 keys for letters against 10 for
			// digits.
			mKeyboardAdapter.notifyDataSetChanged();
		} else if (ime == IME_123) {
			mImeSwitchButton.setImageResource(R.drawable.ic_search_letter);
			mGridView.setSelection(DEFAULT_123_KEYBOARD_SELECTED);// 切换IME后选中第一个数字0
			mKeyboardAdapter.notifyDataSetChanged();
		}
	}

	private AdapterView.OnItemSelectedListener mKeyboardItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Each selection move redraws every key so only the new selection keeps the highlight.
			mKeyboardAdapter.notifyDataSetChanged();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			mKeyboardAdapter.notifyDataSetChanged();
		}
	};

	private OnFocusChangeListener mKeyboardFocusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			mKeyboardAdapter.notifyDataSetChanged();
		}

	};

	private AdapterView.OnItemClickListener mKeyboardItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			String text = mSearchTextView.getText().toString();

			if (mCurrentImeType == IME_ABC) {
				// Position stays within the array, because getCount returned that same array's
				// length.
				mSearchTextView.setText(text + KEYBOARD_ABC[position]);
			} else if (mCurrentImeType == IME_123) {
				mSearchTextView.setText(text + KEYBOARD_123[position]);
			}

			// Remembered so getView can still highlight the clicked key when the grid reports no
			// selected position.
			mKeyboardAdapter.currentItem = position;
			mKeyboardAdapter.notifyDataSetChanged();
		}
	};

	class KeyboardAdapter extends BaseAdapter {
		/**
		 * -1 means no key has been clicked yet.
		 */
		int currentItem = -1;

		@Override
		public int getCount() {
			return mCurrentImeType == IME_ABC ? KEYBOARD_ABC.length
					: (mCurrentImeType == IME_123 ? KEYBOARD_123.length : 0);
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not used; getView takes each label straight from the arrays by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Recycled views keep their ViewHolder in the tag, so the TextView lookup happens once
			// per view.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.search_keyboard_item, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.textView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mCurrentImeType == IME_ABC) {
				holder.textView.setText(KEYBOARD_ABC[position]);
			} else if (mCurrentImeType == IME_123) {
				holder.textView.setText(KEYBOARD_123[position]);
			}

			float scale = getContext().getResources().getDisplayMetrics().density;

			// Since && binds tighter than ||, a key is highlighted when the grid has focus and
			// either it is the selected position or nothing is selected and it is the last clicked
			// key.
			if ((mGridView.getSelectedItemPosition() != -1 && mGridView
					.getSelectedItemPosition() == position)
					&& mGridView.hasFocus()
					|| (mGridView.getSelectedItemPosition() == -1
							&& currentItem == position && mGridView.hasFocus())) {
				// At density 2.0 this gives (int)(25 + 0.5) = 25; at 1.5, 33.3 + 0.5 gives 33.
				holder.textView.setTextSize(
						(int) (50 / scale + 0.5f));// 对于代码TextView 默认textSize值为sp，单位为sp
				convertView
						.setBackgroundResource(R.drawable.bg_search_detail_selected);
			} else {
				holder.textView.setTextSize(
						(int) (40 / scale + 0.5f));
				// Resource 0 removes the background, which a recycled view may still carry from a
				// highlighted key.
				convertView.setBackgroundResource(0);
			}

			return convertView;
		}

		class ViewHolder {
			private TextView textView;
		}

	}

	/**
	 * 获取搜索框文字
	 */
	public String getSearchText() {
		return mSearchTextView.getText().toString();
	}
}
