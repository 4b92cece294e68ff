/*
 * A pop-up menu placed in a RelativeLayout wrapper above the view anchorId, hidden until its
 * toggle button is checked. Showing it hides the menus given to setViewsToHide and unchecks their
 * buttons. It holds either a view (setView) or a list (setList) whose selected item is marked.
 */
package com.zaldanex.quran.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

public class QuickActionMenu implements View.OnClickListener {

	private Context context;
	private ToggleButton button;
	private LinearLayout menu;
	/**
	 * The empty default lets show() loop over nothing until setViewsToHide is called.
	 */
	private QuickActionMenu[] viewsToHide = {};
	private ArrayAdapter<String> adapter;
	/**
	 * This defaults to 0, so the first list item is marked until setSelectedItem says otherwise.
	 */
	private int selectedItem;

	public QuickActionMenu(ViewGroup wrapper, ToggleButton mButton, int anchorId) {
		context = wrapper.getContext();
		button = mButton;

		menu = new LinearLayout(context);
		menu.setBackgroundColor(0xFFF5F5F5);
		menu.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The ABOVE rule takes effect only when the wrapper is a RelativeLayout. It keeps the menu
		// just over the anchor view.
		params.addRule(RelativeLayout.ABOVE, anchorId);
		wrapper.addView(menu, params);

		// A ToggleButton flips its checked state before calling its click listener, so onClick
		// below sees the new state.
		button.setOnClickListener(this);
	}

	private int toPixels(int dp) {
		// The value is converted from dp to pixels and truncated; for example, 200 dp at density
		// 1.5 gives 300 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	public void setMenuWidth(int width) {
		// This changes the layout params that addView set in the constructor, so it can only be
		// called after construction, which is always the case.
		menu.getLayoutParams().width = toPixels(width);
	}

	public void setMenuHeight(int height) {
		menu.getLayoutParams().height = toPixels(height);
	}

	public void setView(View view) {
		menu.addView(view);
	}

	public void setViewsToHide(QuickActionMenu[] menus) {
		viewsToHide = menus;
	}

	public void setSelectedItem(int position) {
		selectedItem = position;
	}

	public ListView setList(String[] items, String tag) {
		ListView list = new ListView(context);
		// The tag lets callers find the list later with findViewWithTag.
		list.setTag(tag);

		adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView item = (CheckedTextView) super.getView(position, convertView, parent);
				// The checked state is set both ways on every bind, so a recycled row that was
				// marked earlier is cleared.
				item.setChecked(position == selectedItem);
				return item;
			}
		};
		list.setAdapter(adapter);
		menu.addView(list);

		return list;
	}

	public ArrayAdapter<String> getAdapter() {
		return adapter;
	}

	private void show() {
		for (QuickActionMenu other : viewsToHide) {
			other.hide();
			// setChecked does not fire the other menu's click listener, which is why its hide() is
			// called directly just above.
			other.button.setChecked(false);
		}
		menu.setVisibility(View.VISIBLE);
	}

	public void hide() {
		menu.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		if (button.isChecked()) {
			show();
		} else {
			hide();
		}
	}
}
