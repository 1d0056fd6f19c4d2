/*
 * Base class for the account-opening step screens: subclasses supply a layout id, a title and an
 * init hook, and this class inflates the layout, reads the step level from the arguments and
 * offers helpers that build form parameters and post them through the application. Every request
 * goes through requestData, which attaches the shared requestObserver to the handler, counts the
 * request and shows one progress dialog. Agreement responses are parsed by _htxy_handler into the
 * application-wide WSKHData and shown in a dialog. The dialog helpers skip showing while the host
 * activity is finishing.
 */
package com.account.opener.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.account.opener.app.BaseAccountActivity;
import com.account.opener.app.OpenerApplication;
import com.account.opener.app.R;
import com.account.opener.data.WSKHData;
import com.account.opener.data.WSKHHTXYDataContent;
import com.account.opener.data.WSKHHTXYSets;
import com.account.opener.data.WSKHResponse;
import com.account.opener.data.WSKHResponseProxy;
import com.account.opener.net.OpenerDataHandler;
import com.account.opener.net.OpenerRequestObserver;
import com.galvizo.data.LogoUtils;
import com.galvizo.data.UrlConstant;
import com.pelvirex.android.dialogs.BaseDialogFragment;
import com.pelvirex.android.dialogs.ISimpleDialogCancelListener;
import com.pelvirex.android.dialogs.ISimpleDialogListener;
import com.pelvirex.android.dialogs.ProgressDialogFragment;
import com.pelvirex.android.dialogs.SimpleDialogFragment;
import com.obrenor.raapi.implement.ClientForAndroid;
import com.loopj.android.http.RequestParams;

/**
 * Clicks and dialog button callbacks land here; the dialog callbacks are empty so subclasses can
 * override only the ones they need.
 */
public abstract class BaseFragment extends Fragment implements
		OnClickListener, ISimpleDialogListener,
		ISimpleDialogCancelListener {
	private static final String TAG = BaseFragment.class.getSimpleName();
	/**
	 * Set in onCreateView and null before that, which is what isRootViewGroupEmpty reports.
	 */
	private ViewGroup _root_vgroup;
	private final static int REQUEST_PROGRESS = 1;
	/**
	 * Stays -1 without arguments; with arguments but no "step_level" key, Bundle.getInt yields 0.
	 */
	private int _int_step_level = -1;
	/**
	 * Clicks are forwarded to this listener and dropped while it is null.
	 */
	private OnClickListener _listener = null;
	/**
	 * Handler used by saveCurrStepInfo: it only logs the reply and parses it into a local
	 * WSKHResponse.
	 */
	protected OpenerDataHandler _save_current_step = new OpenerDataHandler() {

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogoUtils.error(TAG, content);

			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);
		}

	};
	/**
	 * Handler for agreement-text requests; after its onFinish runs, subclasses get the
	 * afterHtxyRequest hook.
	 */
	protected OpenerDataHandler _htxy_handler = new OpenerDataHandler() {

		@Override
		public void onFinish() {
			super.onFinish();
			afterHtxyRequest();
		}

		@Override
		public void onSuccess(String response) {
			LogoUtils.error(TAG, "_htxy_handler" + response);
			// Replies rejected by isEmptyJsonData are ignored with no message.
			if (!isEmptyJsonData(response)) {
				WSKHResponse content = new WSKHResponse(response);
				WSKHResponseProxy.fillResponseData(response, content);
				if (content.isSuccess()) {
					WSKHData _data = getWSKHData();
					if (_data != null) {
						WSKHHTXYSets l_wskh_htxy_sets = _data.getHTXYSets();
						// The set is created on first use and stored back so later agreements are
						// appended to the same set.
						if (l_wskh_htxy_sets == null) {
							l_wskh_htxy_sets = new WSKHHTXYSets();
							_data.setHTXYSets(l_wskh_htxy_sets);
						}
						WSKHHTXYDataContent htxy = new WSKHHTXYDataContent(
								response);
						WSKHResponseProxy.fillResponseData(response, htxy);
						l_wskh_htxy_sets.addHTXYData(htxy);
						// The body is wrapped in html tags and passed through Html.fromHtml so its
						// markup shows as formatted text.
						showMessage(htxy.getXYBT(), Html.fromHtml("<html>"+ htxy.getXYNR().trim()+"</html>"), "确定");
					}
				} else {
					// On a failed reply the server's note is shown as a short toast.
					showToastMessage(content.getNote());
				}
			}
		}
	};

	protected void showToastMessage(String message){		
		// getBaseActivity is null once the fragment is detached, so the toast is skipped then and
		// while the activity is finishing.
		if (getBaseActivity() != null && !getBaseActivity().isFinishing()) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
		
	}

	protected void afterHtxyRequest() {

	}

	/**
	 * requestNum counts outstanding requests; dialogFragment holds the single progress dialog, so
	 * overlapping requests share one dialog.
	 */
	protected OpenerRequestObserver requestObserver = new OpenerRequestObserver() {
		int requestNum = 0;
		DialogFragment dialogFragment = null;

		public void addRequest(int num) {

			requestNum = requestNum + num;
		}

		public void removeRequest(int num) {

			requestNum = requestNum - num;
		}

		// A second request while the dialog is up only raises the count to 2 and does not open
		// another dialog; a null activity throws inside the try and is printed, not rethrown.
		public void ShowRequestMessage(String message) {
			try {
				if (dialogFragment == null && !isEmptyRequest()
						&& !getBaseActivity().isFinishing()) {
					dialogFragment = ProgressDialogFragment
							.createBuilder(
									getBaseActivity(),
									getBaseActivity()
											.getSupportFragmentManager())
							.setMessage(message)
							.setRequestCode(REQUEST_PROGRESS)
							.setCancelableOnTouchOutside(false).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void ShowErrorMessage(String content) {
			showMessage( content);
		}

		// Clearing the reference lets the next ShowRequestMessage build a new dialog.
		public void dismissMessage() {
			try {
				if (dialogFragment != null && !getBaseActivity().isFinishing()) {
					dialogFragment.dismiss();
					dialogFragment = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public boolean isEmptyRequest() {
			return requestNum == 0;
		}

		public void clearRequestNum() {
			requestNum = 0;
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle l_bundle = getArguments();
		_int_step_level = (l_bundle != null) ? l_bundle.getInt("step_level")
				: -1;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated without attaching to the container because the fragment returns the view;
		// initFragment runs afterwards so subclasses can find views through getRootViewGroup.
		_root_vgroup = (ViewGroup) inflater.inflate(inflateViewGroupId(),
				container, false);
		initFragment();
		return _root_vgroup;
	}

	public void onClick(View v) {
		if (_listener != null) {
			_listener.onClick(v);
		}
	}

	public void setListener(OnClickListener listener) {
		_listener = listener;
	}

	public int getStepLevel() {
		return _int_step_level;
	}

	public boolean isRootViewGroupEmpty() {
		return _root_vgroup == null;
	}

	public ViewGroup getRootViewGroup() {
		return _root_vgroup;
	}

	/**
	 * Returns null when detached; otherwise the cast requires the application to be an
	 * OpenerApplication.
	 */
	public OpenerApplication getApplication() {
		Activity _activity = getActivity();
		return (_activity == null) ? null : (OpenerApplication) _activity
				.getApplication();
	}

	public WSKHData getWSKHData() {
		OpenerApplication l_application = getApplication();
		return (l_application != null) ? l_application.getWSKHData() : null;
	}

	public void onPositiveButtonClicked(int requestCode) {

	}

	public void onNegativeButtonClicked(int requestCode) {

	}

	public void onCancelled(int requestCode) {

	}
	/**
	 * Does nothing when detached; otherwise it posts, then wires the observer, context, phone
	 * number and a url-plus-params description onto the handler, counts the request and shows the
	 * loading dialog.
	 */
	public void requestData(String url, RequestParams l_params,
			OpenerDataHandler handler) {
		OpenerApplication l_application = getApplication();
		if (l_application != null) {
			Log.e("request", "url:"+url+"----------l_params:"+l_params);
			l_application.post(getActivity(), url, l_params, handler);
			handler.setOpenerRequestObserver(requestObserver);
			handler.setContext(getActivity());
			// getWSKHData must be non-null here or this throws.
			handler.setFileName(getWSKHData().getPhoneNum());
			handler.setReqeustContent(url + ":" + l_params);
			requestObserver.addRequest(1);
			requestObserver.ShowRequestMessage("数据载入中……");
		}
	}
	

	/**
	 * "[]" has length 2 but no brace, so it counts as empty; "{}" passes.
	 */
	protected boolean isEmptyJsonData(String json_data) {
		return (json_data == null) || (json_data.length() < 2)
				|| !json_data.contains("{");
	}

	protected void saveCurrStepInfo(String stepname) {
		requestData(UrlConstant.getSaveCurrStepInfoUrl(), prepareCurrStepInfoParams(stepname), _save_current_step);
	}

	/**
	 * The phone number and step name are added only when the verification code is set; otherwise
	 * empty parameters are posted.
	 */
	private RequestParams prepareCurrStepInfoParams(String stepname) {
		RequestParams params = new RequestParams();
		WSKHData _data = getWSKHData();
		Object sessionID = _data.getVerifCode();
		if (sessionID != null) {
			params.put("sj", _data.getPhoneNum());
			params.put("stepname", stepname);
		}
		return params;
	}

	public void requestGotoStepParams(String stepname, OpenerDataHandler handler) {
		RequestParams l_params = prepareGotoStepParams(stepname);
		requestData(UrlConstant.getGotoStepParamsURL(), l_params, handler);
	}

	/**
	 * isnewWskh is sent as the text form of getKHLX, and sj only when a phone number is present.
	 */
	private RequestParams prepareGotoStepParams(String stepname) {
		RequestParams l_params = new RequestParams();
		WSKHData _data = getWSKHData();
		l_params.put("isnewWskh", "" + _data.getKHLX());
		l_params.put("stepname", stepname);
		if (_data != null && _data.getPhoneNum() != null) {
			l_params.put("sj", _data.getPhoneNum());
		}
		return l_params;
	}

	protected void requestHtxy(int htxyid, OpenerDataHandler handler) {
		RequestParams params = prepareHtxy(htxyid);
		requestData(UrlConstant.getHtxyUrl(), params, handler);
	}

	/**
	 * The id travels as text, for example 12 becomes "12".
	 */
	protected RequestParams prepareHtxy(int htxyid) {
		RequestParams params = new RequestParams();
		params.put("id", "" + htxyid);
		return params;
	}

	protected void saveStepInfo(String stepname, String formjson,
			OpenerDataHandler handler) {
		RequestParams params = prepareSaveStepInfoParams(stepname, formjson);
		requestData(UrlConstant.getSaveStepInfoUrl(), params, handler);
	}

	/**
	 * formjson is left out of the request when null; sj and stepname are always sent.
	 */
	protected RequestParams prepareSaveStepInfoParams(String stepname,
			String formjson) {
		RequestParams params = new RequestParams();
		params.put("sj", getWSKHData().getPhoneNum());
		params.put("stepname", stepname);
		if (formjson != null)
			params.put("formjson", formjson);
		return params;
	}

	/**
	 * Subclasses supply the title, the layout id inflated in onCreateView and the setup run right
	 * after inflation.
	 */
	public abstract String getTitleName();

	public abstract int inflateViewGroupId();

	public abstract void initFragment();

	/**
	 * Built once with a fixed title and button, then reused so each later call only swaps the
	 * message.
	 */
	SimpleDialogFragment.SimpleDialogBuilder msgBuilder = null;

	public void showMessage( String message) {
		if (getBaseActivity() != null && !getBaseActivity().isFinishing()) {
			if (msgBuilder == null) {
				FragmentActivity _activity = getActivity();
				msgBuilder = SimpleDialogFragment.createBuilder(
						_activity, _activity.getSupportFragmentManager());
				msgBuilder.setTitle("温馨提示");
				msgBuilder.setPositiveButtonText("确定");
			}
			msgBuilder.setMessage(message);
			msgBuilder.show();
		}
	}
	/**
	 * 获取证书验证的Android服务
	 */
	protected ClientForAndroid getClientForAndroid() {
		Activity act = getActivity();
		return ((BaseAccountActivity) act).getClientForAndroid();
	}

	/**
	 * A fresh builder per call, so title and button text can differ from the shared msgBuilder
	 * dialog.
	 */
	protected void showMessage(String title, CharSequence message,
			String btnName) {

		if (!getBaseActivity().isFinishing()) {
			FragmentActivity _activity = getActivity();
			SimpleDialogFragment.createBuilder(_activity,
					_activity.getSupportFragmentManager()).setTitle(title)
					.setMessage(message).setPositiveButtonText(btnName).show();
		}

	}

	/**
	 * Two-button dialogs are delegated to the activity, which receives the request code.
	 */
	protected void showMessage(String title, CharSequence message,
			String btnName, String btnName2, int requestCode) {
		getBaseActivity().showMessage(title, message, btnName, btnName2,
				requestCode);
	}

	/**
	 * Dialog whose positive and negative buttons appear only when their text is non-empty; each
	 * reports request code 0 to the listener and then dismisses.
	 */
	public static class VerifyXYFragment extends SimpleDialogFragment {
		ISimpleDialogListener _listener = null;
		String _title, _msg, _btn_ok, _btn_cancle;

		/**
		 * Fragments need a public no-argument constructor for recreation; a dialog built this way
		 * has null title, message and button texts.
		 */
		public VerifyXYFragment() {
		}

		VerifyXYFragment(String title, String msg, String btnOk, String btnCancle) {
			this._title = title;
			this._btn_cancle = btnCancle;
			this._btn_ok = btnOk;
			this._msg = msg;
		}

		@Override
		public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
			final ViewGroup nullParent = null;
			ViewGroup content = (ViewGroup) LayoutInflater.from(getActivity())
					.inflate(R.layout.dlg_cert_pwd, nullParent);
			builder.setTitle(_title);
			builder.setMessage(_msg);
			if (!TextUtils.isEmpty(_btn_ok))
				builder.setPositiveButton(_btn_ok, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (_listener != null) {
							_listener.onPositiveButtonClicked(0);
						}
						dismiss();
					}
				});

			if (!TextUtils.isEmpty(_btn_cancle))
				builder.setNegativeButton(_btn_cancle, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (_listener != null) {
							_listener.onNegativeButtonClicked(0);
						}
						dismiss();
					}
				});

			return builder;
		}

		/**
		 * The listener is stored before showing so the button handlers built in build can reach
		 * it.
		 */
		public void show(FragmentManager manager, String tag,
				ISimpleDialogListener listener) {
			_listener = listener;
			super.show(manager, tag);
		}
	}

	/**
	 * Returns null when detached; callers that call isFinishing on it directly need an attached
	 * fragment.
	 */
	public BaseAccountActivity getBaseActivity() {

		return (BaseAccountActivity) getActivity();
	}
	
	public boolean isMobileNO(String mobiles) 
	{
		return true;
	}
	
	/**
	 * Posts the key as "tipkey" through requestData, so the loading dialog and counter apply here
	 * too.
	 */
	protected void queryTip(String key, OpenerDataHandler handler) {
		RequestParams params = new RequestParams();
		params.put("tipkey", key);
		requestData(UrlConstant.getTipsUrl(), params, handler);
	}
}
