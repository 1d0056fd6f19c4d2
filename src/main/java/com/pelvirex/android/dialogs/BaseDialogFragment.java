/*
 * Builds dialog content in code instead of from a layout. onCreateDialog makes a title-less Dialog
 * that applies the touch-outside flag from the builder's arguments. onCreateView hands a fresh
 * Builder to the subclass's build() and returns the view that create() assembles. create() stacks
 * the title, message, custom view and a right-aligned button row in a white vertical layout,
 * leaving out each part that is null.
 */
package com.pelvirex.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog whose content a subclass describes through a Builder: title, message, a custom view
 * and up to two buttons.
 */
public abstract class BaseDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle args = getArguments();
		if (args != null) {
			// Applied only when arguments exist; without them the Dialog keeps its own default.
			dialog.setCanceledOnTouchOutside(args.getBoolean(BaseDialogBuilder.ARG_CANCELABLE_ON_TOUCH_OUTSIDE));
		}
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new Builder on every view creation, so the content always comes from what build() sets
		// at that moment.
		return build(new Builder(getActivity())).create();
	}

	protected abstract Builder build(Builder initialBuilder);

	public static class Builder {
		private final Context mContext;
		private String mTitle;
		private CharSequence mMessage;
		private View mView;
		private String mPositiveText, mNegativeText;
		private View.OnClickListener mPositiveListener, mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public Builder setPositiveButton(String text, View.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, View.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public View create() {
			// 16 dp in pixels: at density 2.0 this is 32, and the bottom padding and the message's
			// vertical padding are half of it, 16 px.
			int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
			LinearLayout root = new LinearLayout(mContext);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(Color.WHITE);
			root.setPadding(pad, pad, pad, pad / 2);
			if (mTitle != null) {
				TextView title = new TextView(mContext);
				title.setText(mTitle);
				title.setTextSize(18);
				title.setTextColor(Color.BLACK);
				root.addView(title);
			}
			if (mMessage != null) {
				TextView message = new TextView(mContext);
				message.setText(mMessage);
				message.setTextColor(Color.DKGRAY);
				message.setPadding(0, pad / 2, 0, pad / 2);
				root.addView(message);
			}
			if (mView != null) {
				root.addView(mView);
			}
			// The button row is added only when at least one label is set; a listener alone adds
			// no button.
			if (mPositiveText != null || mNegativeText != null) {
				LinearLayout buttons = new LinearLayout(mContext);
				buttons.setGravity(Gravity.RIGHT);
				// Negative is added before positive, so with right gravity the positive button
				// ends up rightmost.
				if (mNegativeText != null) buttons.addView(button(mNegativeText, mNegativeListener));
				if (mPositiveText != null) buttons.addView(button(mPositiveText, mPositiveListener));
				root.addView(buttons);
			}
			return root;
		}

		private Button button(String text, View.OnClickListener listener) {
			Button b = new Button(mContext);
			b.setText(text);
			b.setOnClickListener(listener);
			return b;
		}
	}
}
