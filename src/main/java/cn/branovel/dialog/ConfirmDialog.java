/*
 * Builds a dialog on one frame layout: a title, an optional message, an optional subclass layout
 * and custom view, a table of name/value rows, and OK and Cancel buttons. Callers set the fields
 * through the setters before the dialog is shown. initDialog builds the views and wires the
 * buttons, receiveData takes rows and texts from the arguments Bundle, and initData adds the rows
 * and fills the tagged views. Subclasses override these methods and the protected visibility and
 * auto-dismiss fields.
 */
package cn.branovel.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.NameValuePair;

import com.gallenia.libs.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 确认对话框：标题、消息、名值对列表、自定义视图，确定及取消按钮
 * 其余对话框都在此基础上扩展
 */
public class ConfirmDialog extends CustomDialog {
	/**
	 * setArguments的Bundle中名值对列表的键
	 */
	public static final String KEY_NAMEVALUEPAIRS = "key_namevaluepairs";

	private String mTitle = "温馨提示";
	private String mMessage = null;
	private View mCustomView = null;
	/**
	 * mPairs holds rows added through addPair; mArgPairs holds rows from the arguments Bundle and
	 * is refilled on each receiveData. initData shows the mPairs rows first.
	 */
	private List<NameValuePair> mPairs = new ArrayList<NameValuePair>();
	private List<NameValuePair> mArgPairs = new ArrayList<NameValuePair>();
	private Map<String, String> mData = null;
	private String mOkLabel = null;
	private String mCancelLabel = null;
	private View.OnClickListener mOkListener = null;
	private View.OnClickListener mCancelListener = null;
	/**
	 * Read only in initDialog, so subclasses change them in their constructors or before the views
	 * are built.
	 */
	protected int mOkVisibility = View.VISIBLE;
	protected int mCancelVisibility = View.VISIBLE;
	/**
	 * 为true时确定按钮调用监听后关闭对话框；为false时由监听自行关闭（未设监听则直接关闭）
	 */
	protected boolean mAutoDismiss = true;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public void setCustomView(View view) {
		mCustomView = view;
	}

	public void addPair(NameValuePair pair) {
		mPairs.add(pair);
	}

	/**
	 * 按键名填充Tag相同的文本控件
	 */
	public void setData(Map<String, String> data) {
		mData = data;
	}

	public void setOnOkListener(View.OnClickListener listener) {
		mOkListener = listener;
	}

	public void setOnOkListener(String label, View.OnClickListener listener) {
		mOkLabel = label;
		mOkListener = listener;
	}

	public void setOnCancelListener(String label, View.OnClickListener listener) {
		mCancelLabel = label;
		mCancelListener = listener;
	}

	/**
	 * 内容区的布局，0表示没有
	 */
	protected int getContentLayoutId() {
		// initDialog calls this twice per build and inflates the layout into the content area,
		// above any custom view, so it must return the same id each time.
		return 0;
	}

	@Override
	protected void initDialog() {
		setContentView(R.layout.layout_dialog_frame);
		((TextView) findViewById(R.id.dialog_tv_title)).setText(mTitle);
		if (mMessage != null && mMessage.length() > 0) {
			TextView tvMsg = (TextView) findViewById(R.id.dialog_tv_message);
			tvMsg.setText(mMessage);
			tvMsg.setVisibility(View.VISIBLE);
		}
		ViewGroup content = (ViewGroup) findViewById(R.id.dialog_ll_content);
		if (getContentLayoutId() != 0) {
			View.inflate(getContext(), getContentLayoutId(), content);
		}
		if (mCustomView != null) {
			// 对话框重建时自定义视图可能仍挂在旧的父视图上
			if (mCustomView.getParent() instanceof ViewGroup) {
				((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
			}
			content.addView(mCustomView);
		}

		Button btnOk = (Button) findViewById(R.id.dialog_btn_ok);
		if (mOkLabel != null && mOkLabel.length() > 0) {
			btnOk.setText(mOkLabel);
		}
		btnOk.setVisibility(mOkVisibility);
		// OK runs its listener first and then closes only when there is no listener or
		// mAutoDismiss is true. With mAutoDismiss false and a listener set, the dialog stays open
		// until the listener dismisses it.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOkListener != null) {
					mOkListener.onClick(v);
				}
				if (mOkListener == null || mAutoDismiss) {
					close();
				}
			}
		});
		Button btnCancel = (Button) findViewById(R.id.dialog_btn_cancel);
		if (mCancelLabel != null && mCancelLabel.length() > 0) {
			btnCancel.setText(mCancelLabel);
		}
		btnCancel.setVisibility(mCancelVisibility);
		// Cancel always closes after its listener, whatever mAutoDismiss is.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelListener != null) {
					mCancelListener.onClick(v);
				}
				close();
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void receiveData(Bundle bundle) {
		// Clearing first keeps repeated calls from piling up Bundle rows; a null Bundle leaves
		// none.
		mArgPairs.clear();
		if (bundle == null) {
			return;
		}
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			// The list is cast without checking its elements. Other String values fill the view
			// with the same tag, and values of any other type are ignored.
			if (KEY_NAMEVALUEPAIRS.equals(key) && value instanceof List) {
				mArgPairs.addAll((List<NameValuePair>) value);
			} else if (value instanceof String) {
				fillView(key, (String) value);
			}
		}
	}

	@Override
	protected void initData() {
		TableLayout table = (TableLayout) findViewById(R.id.dialog_tl_pairs);
		addRows(table, mPairs);
		addRows(table, mArgPairs);
		// The table is hidden when neither list added a row.
		table.setVisibility(table.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		if (mData != null) {
			for (Map.Entry<String, String> entry : mData.entrySet()) {
				fillView(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Each pair becomes a row of two cells: a grey name padded 16 px on its right, and the value
	 * in the pair's own colour.
	 */
	private void addRows(TableLayout table, List<NameValuePair> pairs) {
		for (NameValuePair pair : pairs) {
			TableRow row = new TableRow(getContext());
			TextView tvName = new TextView(getContext());
			tvName.setText(pair.getName());
			tvName.setTextColor(0xFF666666);
			tvName.setPadding(0, 4, 16, 4);
			TextView tvValue = new TextView(getContext());
			tvValue.setText(pair.getValue());
			tvValue.setTextColor(pair.getColor());
			tvValue.setPadding(0, 4, 0, 4);
			row.addView(tvName);
			row.addView(tvValue);
			table.addView(row);
		}
	}

	/**
	 * 输入框不填充，留给用户输入
	 */
	protected void fillView(String key, String value) {
		// EditText is excluded here because it extends TextView. A missing tag or a view that
		// isn't text is skipped without error.
		View v = findViewByTag(key);
		if (v instanceof TextView && !(v instanceof EditText)) {
			((TextView) v).setText(value);
		}
	}

	private void close() {
		// 监听中可能已经关闭了对话框
		if (getDialog() != null) {
			dismiss();
		}
	}
}
