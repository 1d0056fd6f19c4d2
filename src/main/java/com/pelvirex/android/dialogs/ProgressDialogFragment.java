/*
 * Shows a message above a ProgressBar: the builder stores the message under ARG_MESSAGE, and
 * build() reads it back when the view is created.
 */
package com.pelvirex.android.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.ProgressBar;

/**
 * A spinner with a message while requests run.
 */
public class ProgressDialogFragment extends BaseDialogFragment {
	static final String ARG_MESSAGE = "message";

	/**
	 * Empty public constructor lets BaseDialogBuilder.show() create this class reflectively.
	 */
	public ProgressDialogFragment() {
	}

	public static ProgressDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new ProgressDialogBuilder(context, fragmentManager);
	}

	@Override
	protected Builder build(Builder builder) {
		builder.setView(new ProgressBar(getActivity()));
		Bundle args = getArguments();
		// If no message was set, the stored value is null and create() leaves the message row out.
		if (args != null) builder.setMessage(args.getString(ARG_MESSAGE));
		return builder;
	}

	public static class ProgressDialogBuilder extends BaseDialogBuilder<ProgressDialogBuilder> {
		private String mMessage;

		protected ProgressDialogBuilder(Context context, FragmentManager fragmentManager) {
			super(context, fragmentManager, ProgressDialogFragment.class);
		}

		@Override
		protected ProgressDialogBuilder self() {
			return this;
		}

		public ProgressDialogBuilder setMessage(String message) {
			mMessage = message;
			return this;
		}

		@Override
		protected Bundle prepareArguments() {
			Bundle args = new Bundle();
			args.putString(ARG_MESSAGE, mMessage);
			return args;
		}
	}
}
