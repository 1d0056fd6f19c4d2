/*
 * Message dialog whose title, message and button labels travel as fragment arguments, written by
 * SimpleDialogBuilder.prepareArguments and read back in build(). Each button appears only when its
 * label is non-null, and a click reports to the listener and then dismisses. The listener is the
 * target fragment if one is set, else the activity, and it is called only when it implements the
 * matching interface. All callbacks carry the request code kept in the arguments.
 */
package com.pelvirex.android.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * A message dialog with up to two buttons. Clicks go to the target fragment, else the activity,
 * when it is an ISimpleDialogListener, with the builder's request code.
 */
public class SimpleDialogFragment extends BaseDialogFragment {
	static final String ARG_TITLE = "title";
	static final String ARG_MESSAGE = "message";
	static final String ARG_POSITIVE = "positive_button";
	static final String ARG_NEGATIVE = "negative_button";

	public SimpleDialogFragment() {
	}

	public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		// The builder takes any SimpleDialogFragment subclass, so a subclass can reuse this
		// builder with its own class.
		return new SimpleDialogBuilder(context, fragmentManager, SimpleDialogFragment.class);
	}

	@Override
	public Builder build(Builder builder) {
		Bundle args = getArguments();
		// Without arguments the dialog shows only what the base Builder has, which is nothing.
		if (args == null) return builder;
		builder.setTitle(args.getString(ARG_TITLE));
		builder.setMessage(args.getCharSequence(ARG_MESSAGE));
		if (args.getString(ARG_POSITIVE) != null) {
			builder.setPositiveButton(args.getString(ARG_POSITIVE), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ISimpleDialogListener listener = getDialogListener();
					if (listener != null) listener.onPositiveButtonClicked(getRequestCode());
					// Dismisses even when no listener matches, so a button click always closes the
					// dialog.
					dismiss();
				}
			});
		}
		if (args.getString(ARG_NEGATIVE) != null) {
			builder.setNegativeButton(args.getString(ARG_NEGATIVE), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ISimpleDialogListener listener = getDialogListener();
					if (listener != null) listener.onNegativeButtonClicked(getRequestCode());
					dismiss();
				}
			});
		}
		return builder;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Object l = listener();
		// Looked up like the button listener but checked against a different interface, so an
		// object may implement either one or both.
		if (l instanceof ISimpleDialogCancelListener) ((ISimpleDialogCancelListener) l).onCancelled(getRequestCode());
	}

	protected int getRequestCode() {
		Bundle args = getArguments();
		// Falls back to DEFAULT_REQUEST_CODE when the arguments or the key are missing.
		return args != null ? args.getInt(BaseDialogBuilder.ARG_REQUEST_CODE, BaseDialogBuilder.DEFAULT_REQUEST_CODE)
				: BaseDialogBuilder.DEFAULT_REQUEST_CODE;
	}

	protected ISimpleDialogListener getDialogListener() {
		Object l = listener();
		return l instanceof ISimpleDialogListener ? (ISimpleDialogListener) l : null;
	}

	private Object listener() {
		// A set target fragment wins even if it implements neither interface; the activity is then
		// not asked.
		Fragment target = getTargetFragment();
		return target != null ? target : getActivity();
	}

	public static class SimpleDialogBuilder extends BaseDialogBuilder<SimpleDialogBuilder> {
		private String mTitle, mPositive, mNegative;
		private CharSequence mMessage;

		protected SimpleDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends SimpleDialogFragment> clazz) {
			super(context, fragmentManager, clazz);
		}

		@Override
		protected SimpleDialogBuilder self() {
			return this;
		}

		public SimpleDialogBuilder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public SimpleDialogBuilder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public SimpleDialogBuilder setPositiveButtonText(String text) {
			mPositive = text;
			return this;
		}

		public SimpleDialogBuilder setNegativeButtonText(String text) {
			mNegative = text;
			return this;
		}

		@Override
		protected Bundle prepareArguments() {
			Bundle args = new Bundle();
			args.putString(ARG_TITLE, mTitle);
			args.putCharSequence(ARG_MESSAGE, mMessage);
			args.putString(ARG_POSITIVE, mPositive);
			args.putString(ARG_NEGATIVE, mNegative);
			return args;
		}
	}
}
