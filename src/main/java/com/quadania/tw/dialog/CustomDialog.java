/*
 * Wraps an Android Dialog built from the dialog_custom layout behind an AlertDialog-style builder
 * API. The constructor inflates the layout and looks up its title, message, list container,
 * dividers and two buttons. The setters then fill or show those views, and create() styles the
 * buttons by which of them are visible and returns the Dialog. List rows and buttons report taps
 * through itemListener, itemClickListener and finishListener to the caller's
 * DialogInterface.OnClickListener and then dismiss the dialog. Call create() after the button
 * setters, since it reads their visibility.
 */
package com.quadania.tw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quadania.tw.R;

public class CustomDialog {
	Context context;
	Dialog dialog;
	View view;

	View line_btn;
	View line_content;
	LinearLayout lin_btn;
	LinearLayout lin_view;

	TextView text_title;
	TextView text_content;
	Button btn_left;
	Button btn_right;

	/**
	 * Listener for list rows, replaced by each setItems or setSingleChoiceItems call;
	 * itemClickListener reads it when a row is tapped.
	 */
	DialogInterface.OnClickListener itemListener;

	public CustomDialog(Context context) {
		this.context = context;
		init();
	}

	/**
	 * Runs once from the constructor, so every view field below is filled before any public method
	 * can use it.
	 */
	void init() {
		dialog = new Dialog(context, R.style.CustomDialog);
		view = View.inflate(context, R.layout.dialog_custom, null);

		line_btn = view.findViewById(R.id.line_btn);
		line_content = view.findViewById(R.id.line_content);
		lin_btn = (LinearLayout) view.findViewById(R.id.lin_btn);
		lin_view = (LinearLayout) view.findViewById(R.id.lin_view);

		text_title = (TextView) view.findViewById(R.id.text_title);
		text_content = (TextView) view.findViewById(R.id.text_content);
		btn_left = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);

		dialog.setContentView(view);
	}

	/**
	 * set your custom view
	 * 
	 * @param view
	 */
	public void setView(View view) {
		// Showing lin_view and hiding text_content swaps the message for the caller's view; each
		// call appends another child rather than replacing earlier ones.
		lin_view.setVisibility(View.VISIBLE);
		text_content.setVisibility(View.GONE);
		lin_view.addView(view);
	}

	/**
	 * set dialog title
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		// A null or empty title hides the title row instead of showing a blank one.
		if (!TextUtils.isEmpty(title)) {
			text_title.setText(title);
			text_title.setVisibility(View.VISIBLE);
		} else {
			text_title.setVisibility(View.GONE);
		}
	}

	/**
	 * set dialog title
	 * 
	 * @param resId
	 */
	public void setTitle(int resId) {
		// An id of 0 is treated as no title and hides the row; any other id is resolved through
		// getString.
		if (resId != 0) {
			text_title.setText(context.getString(resId));
			text_title.setVisibility(View.VISIBLE);
		} else {
			text_title.setVisibility(View.GONE);
		}
	}

	/**
	 * message content
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		// A null or empty message leaves text_content untouched, so any earlier text and its
		// visibility stay as they were.
		if (!TextUtils.isEmpty(message)) {
			text_content.setText(message);
		}
	}

	/**
	 * message string ID
	 * 
	 * @param resId
	 */
	public void setMessage(int resId) {
		// An id of 0 is ignored, keeping whatever text is already shown.
		if (resId != 0) {
			text_content.setText(context.getString(resId));
		}
	}

	/**
	 * selections
	 * 
	 * @param array_id
	 * @param listener
	 */
	public void setItems(int array_id, DialogInterface.OnClickListener listener) {
		// Each entry becomes an inflated dialog_custom_item row tagged with its index, which
		// itemClickListener passes on as the which argument. Rows are appended to lin_view, so a
		// second call adds more rows after the existing ones.
		itemListener = listener;
		lin_view.setVisibility(View.VISIBLE);
		text_content.setVisibility(View.GONE);
		String[] items = context.getResources().getStringArray(array_id);
		int len = items.length;
		for (int i = 0; i < len; i++) {
			View view = View.inflate(context, R.layout.dialog_custom_item, null);
			TextView text = (TextView) view.findViewById(R.id.text_item);
			View lineView = view.findViewById(R.id.line);
			text.setText(items[i]);
			view.setTag(i);
			view.setOnClickListener(itemClickListener);
			// Only the last row loses its divider: with 3 items, i = 2 meets 2 >= 3 - 1, while
			// rows 0 and 1 keep theirs.
			if (i >= items.length - 1) {
				lineView.setVisibility(View.GONE);
			}
			lin_view.addView(view);
		}
	}
	
	/**
	 * Same as the resource version but takes the labels directly, showing each entry's toString().
	 */
	public void setItems(CharSequence[] items_char, DialogInterface.OnClickListener listener) {
		itemListener = listener;
		lin_view.setVisibility(View.VISIBLE);
		text_content.setVisibility(View.GONE);
		int len = items_char.length;
		for (int i = 0; i < len; i++) {
			View view = View.inflate(context, R.layout.dialog_custom_item, null);
			TextView text = (TextView) view.findViewById(R.id.text_item);
			View lineView = view.findViewById(R.id.line);
			text.setText(items_char[i].toString());
			view.setTag(i);
			view.setOnClickListener(itemClickListener);
			if (i >= items_char.length - 1) {
				lineView.setVisibility(View.GONE);
			}
			lin_view.addView(view);
		}
	}

	/**
	 * selections choice one
	 * 
	 * @param array_id
	 * @param select
	 * @param listener
	 */
	public void setSingleChoiceItems(int array_id, int select, DialogInterface.OnClickListener listener) {
		// Like setItems, but also shows each row's RadioButton and checks only the row whose index
		// equals select. A select outside 0 to length - 1, such as -1, leaves every button
		// unchecked. A tap still dismisses through itemClickListener.
		itemListener = listener;
		lin_view.setVisibility(View.VISIBLE);
		text_content.setVisibility(View.GONE);
		String[] items = context.getResources().getStringArray(array_id);
		int len = items.length;
		for (int i = 0; i < len; i++) {
			View view = View.inflate(context, R.layout.dialog_custom_item, null);
			TextView text = (TextView) view.findViewById(R.id.text_item);
			RadioButton rb = (RadioButton) view.findViewById(R.id.rb);
			View lineView = view.findViewById(R.id.line);
			text.setText(items[i].toString());
			view.setTag(i);
			view.setOnClickListener(itemClickListener);
			rb.setVisibility(View.VISIBLE);
			if (i >= items.length - 1) {
				lineView.setVisibility(View.GONE);
			}
			if(i==select){
				rb.setChecked(true);
			}
			lin_view.addView(view);
		}
	}
	
	/**
	 * Takes the labels directly; otherwise this matches the resource version, including how select
	 * is applied.
	 */
	public void setSingleChoiceItems(CharSequence[] items_char, int select,DialogInterface.OnClickListener listener) {
		itemListener = listener;
		lin_view.setVisibility(View.VISIBLE);
		text_content.setVisibility(View.GONE);
		int len = items_char.length;
		for (int i = 0; i < len; i++) {
			View view = View.inflate(context, R.layout.dialog_custom_item, null);
			TextView text = (TextView) view.findViewById(R.id.text_item);
			RadioButton rb = (RadioButton) view.findViewById(R.id.rb);
			View lineView = view.findViewById(R.id.line);
			text.setText(items_char[i].toString());
			view.setTag(i);
			view.setOnClickListener(itemClickListener);
			rb.setVisibility(View.VISIBLE);
			if (i >= items_char.length - 1) {
				lineView.setVisibility(View.GONE);
			}
			if(i==select){
				rb.setChecked(true);
			}
			lin_view.addView(view);
		}
	}


	/**
	 * left button
	 * 
	 * @param text
	 * @param listener
	 */
	public void setNegativeButton(String text, final DialogInterface.OnClickListener listener) {
		// Shows the left button. With a listener, a tap calls it with which = 0 and then
		// dismisses; with null, finishListener only dismisses.
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setText(text);
		if (listener != null) {
			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, 0);
					dialog.dismiss();
				}
			});
		} else {
			btn_left.setOnClickListener(finishListener);
		}
	}

	/**
	 * left button
	 * 
	 * @param resId
	 * @param listener
	 */
	public void setNegativeButton(int resId, final DialogInterface.OnClickListener listener) {
		// Resource-id form of the left button setter; the id is resolved to text at once.
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setText(context.getString(resId));
		if (listener != null) {
			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, 0);
					dialog.dismiss();
				}
			});
		} else {
			btn_left.setOnClickListener(finishListener);
		}
	}

	/**
	 * right button
	 * 
	 * @param text
	 * @param listener
	 */
	public void setPositiveButton(String text, final DialogInterface.OnClickListener listener) {
		// Mirrors setNegativeButton for the right button, which reports which = 1 before
		// dismissing.
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText(text);
		if (listener != null) {
			btn_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, 1);
					dialog.dismiss();
				}
			});
		} else {
			btn_right.setOnClickListener(finishListener);
		}
	}

	/**
	 * right button
	 * 
	 * @param resId
	 * @param listener
	 */
	public void setPositiveButton(int resId, final DialogInterface.OnClickListener listener) {
		// Resource-id form of the right button setter.
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText(context.getString(resId));
		if (listener != null) {
			btn_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, 1);
					dialog.dismiss();
				}
			});
		} else {
			btn_right.setOnClickListener(finishListener);
		}
	}

	/**
	 * lay out the visible buttons and return the dialog
	 */
	public Dialog create() {
		// With no visible button, the button bar and its separator keep their layout defaults.
		// With both, each button gets a side-specific background and the divider between them is
		// shown. With one, that button gets the single-button background.
		if (isHaveButtonVisible()) {
			lin_btn.setVisibility(View.VISIBLE);
			line_content.setVisibility(View.VISIBLE);
			if (isFullButtonVisible()) {
				line_btn.setVisibility(View.VISIBLE);
				btn_left.setBackgroundResource(R.drawable.dialog_custom_left);
				btn_right.setBackgroundResource(R.drawable.dialog_custom_right);
			} else {
				// Exactly one button is visible here, because isHaveButtonVisible passed and
				// isFullButtonVisible failed.
				if (btn_left.getVisibility() == View.VISIBLE) {
					btn_left.setBackgroundResource(R.drawable.dialog_custom_buttom);
				} else {
					btn_right.setBackgroundResource(R.drawable.dialog_custom_buttom);
				}
			}
		}
		return dialog;
	}

	private boolean isFullButtonVisible() {
		return (btn_right.getVisibility() == View.VISIBLE) && (btn_left.getVisibility() == View.VISIBLE);
	}

	private boolean isHaveButtonVisible() {
		return (btn_right.getVisibility() == View.VISIBLE) || (btn_left.getVisibility() == View.VISIBLE);
	}

	/**
	 * Used by buttons set with a null listener; the null and isShowing checks make a tap on an
	 * already closed dialog do nothing.
	 */
	View.OnClickListener finishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * Shared by every list row. The row's Integer tag, set to its index when inflated, becomes the
	 * which argument; for example, tapping the second row passes 1. The dialog closes after any
	 * row tap, even when no listener is set.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (itemListener != null) {
				int num = (Integer) v.getTag();
				itemListener.onClick(dialog, num);
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

		}
	};
}
