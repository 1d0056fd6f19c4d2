/*
 * Shows the progress of an account-opening application as a four-step list and lets the user act
 * on some of the steps. Creating the fragment and pressing the refresh button both send the stored
 * phone number to the status query. _query_handler parses the reply into _open_status, builds the
 * step labels, button labels and current step index, and passes them to updateKHBDInfo, which
 * refills _item_data and refreshes the adapter. stepInfo, khbtninfo, _open_status and the
 * identifier fields are shared by the handlers and the step-click callback, so a click acts on
 * whatever the last reply set. Other members submit the application, query designated accounts or
 * a manager id, show a web dialog, and open helper screens keyed on the ID number.
 */
package com.account.opener.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.account.opener.app.BaseAccountActivity;
import com.account.opener.app.KhffActivity;
import com.account.opener.app.R;
import com.account.opener.app.TCustodyActivity;
import com.account.opener.app.YyjjrActivity;
import com.account.opener.data.WSKHData;
import com.account.opener.data.WSKHOpenStatus;
import com.account.opener.data.WSKHResponse;
import com.account.opener.data.WSKHResponseProxy;
import com.account.opener.fragment.sliding.ItemStepAdapter;
import com.account.opener.fragment.sliding.ItemStepData;
import com.account.opener.fragment.sliding.ItemStepName;
import com.account.opener.net.OpenerDataHandler;
import com.galvizo.data.LogoUtils;
import com.galvizo.data.UrlConstant;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseFragment; the root view, WSKHData, requestData and the message helpers used below
 * are all inherited.
 */
public class OpenStatusFragment extends BaseFragment {
	
	private final static String TAG = "[OpenStatusFragment]";
	private ListView _list_content = null;
	/**
	 * Backing model for the step list. The adapter is built over this instance, and updateKHBDInfo
	 * clears and refills it on each reply.
	 */
	private ItemStepData _item_data = new ItemStepData();
	
	private final String[] GDKH = {"gdkh_sh", "gdkh_sz", "gdkh_hj", "gdkh_sj"};
	private final String[] GDDJ = {"gddj_sh", "gddj_sz", "gddj_hj", "gddj_sj"};
	/**
	 * Market labels in sh, sz, hj, sj order. The query handler reads indexes 0, 2, 1, 3, so the
	 * labels come out in sh, hj, sz, sj order.
	 */
	private final String[] GDMC = {"沪A", "深A", "沪基金", "深基金"};
	
	/**
	 * Holds the label array last passed to updateKHBDInfo, not a copy, so _query_zdzh_handler can
	 * append to entry 2 and redraw with the same button labels.
	 */
	private String[] stepInfo;
	private String[] khbtninfo;
	
	private final static String STEP_NAME = "zqzh";
	/**
	 * Takes one %s argument: the state name, the reply note, or a fallback text.
	 */
	private static final String  OPEN_TIP = "您的开户申请%s，请您关注开户状态，有任何疑问请致电4000-123-456。";
	private WSKHOpenStatus _open_status;
	private String _gtkhh;
	private String _zjlb;
	private String _zjzh;
	
	// 存管指定状态
	private int _cgzd_status;
	/**
	 * Filled by _query_zdzh_handler and kept apart from _open_status, which the step-click
	 * callback reads.
	 */
	private WSKHOpenStatus _open_status_zdzh;  // 指定账号查询状态
	
	private static final String S_P_ANDROID = "3";
	
	private TextView _open_tip_txt;
	private ItemStepAdapter _item_adapter;
	private TextView _refresh_btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The query goes out before any view exists. The handler checks _open_tip_txt for null,
		// and updateKHBDInfo skips a null adapter, so an early reply only fills _item_data.
		queryOpenStatus();
	}
	
	@Override
	public int inflateViewGroupId() {
		return R.layout.fragment_open_status;
	}

	@Override
	public void initFragment() {
		ViewGroup rootViewGroup = this.getRootViewGroup();
		_open_tip_txt = (TextView) rootViewGroup.findViewById(R.id.txt_open_status_title);
		_refresh_btn = (TextView) rootViewGroup.findViewById(R.id.btn_refresh);
		_refresh_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the same phone-number query again; its reply rebuilds the list from
				// scratch.
				queryOpenStatus();
			}
		});
		// The handler for the manager-id query hides lyoutBottom.
		lyoutBottom = (LinearLayout) rootViewGroup.findViewById(R.id.lyout_fxjss_khhf);
		fxjshBtn = (TextView) rootViewGroup.findViewById(R.id.btn_fxjss);
		khhfBtn = (TextView) rootViewGroup.findViewById(R.id.btn_khhf);	}

	@Override
	public String getTitleName() {
		Resources l_res = this.getResources();
		String titleName = l_res != null? l_res.getString(R.string.fragment_open_status):l_res.getString(R.string.app_name);
		return titleName;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created only once, so it survives view recreation. The list is looked up
		// in the current view and bound to it every time this runs.
		if(_item_adapter == null){
			// The adapter reads _item_data, so a status reply that arrived before this point is
			// already in place when the list is bound.
			_item_adapter = new ItemStepAdapter(this.getActivity(), _item_data, R.layout.status_menu_item_step);
			int step_colors[] = new int[2];
			step_colors[0] = this.getBaseActivity().getResources().getColor(R.color.black);
			step_colors[1] = this.getBaseActivity().getResources().getColor(R.color.step_red);
			_item_adapter.setStepColor(step_colors);
			_item_adapter.setShowName(true);
		}
		ViewGroup l_root_view = this.getRootViewGroup();
		_list_content = (ListView) l_root_view.findViewById(R.id.list_content);
		if(_list_content != null){
			_list_content.setAdapter(_item_adapter);
		}
	}
	
	/**
	 * Sends the phone number and the khzd code; _submit_handler only shows the note from the
	 * reply.
	 */
	public void submitKhxx(){
		RequestParams khxx_params = prepareSubmitKHXXParams();
		this.requestData(UrlConstant.getSubmitKHXXUrl(), khxx_params, _submit_handler);
	}
	private RequestParams prepareSubmitKHXXParams() {
		WSKHData wsData = this.getWSKHData();
		RequestParams params = new RequestParams();
		params.put("sj", wsData.getPhoneNum());
		params.put("khzd", S_P_ANDROID);
		return params;
	}
	
	public void queryOpenStatus(){
		RequestParams khxx_params = prepareQueryKHXXParams();
		this.requestData(UrlConstant.getQueryKHXXUrl(), khxx_params, _query_handler);
	}
	/**
	 * The phone number from WSKHData is the only parameter, so it alone identifies the application
	 * being queried.
	 */
	private RequestParams prepareQueryKHXXParams() {
		WSKHData wsData = this.getWSKHData();
		RequestParams params = new RequestParams();
		params.put("sj", wsData.getPhoneNum());
		return params;
	}
	
	/**
	 * Deletes the cached log only when the reply has success set to true. A missing key, false, or
	 * unparsable JSON leaves the file in place. A success value that is neither a boolean nor a
	 * "true"/"false" string throws a JSONException, which is only printed.
	 */
	private void dealFileCache(String resultJson){
		try {
			JSONObject jObject = new JSONObject (resultJson);
			if(jObject.has("success")){
				if(jObject.getBoolean("success")){
					deletFile();}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes <app files>/shzq/errInfo/<phone>.dat, the request log OpenerDataHandler keeps. It does
	 * nothing when storage is not mounted, the phone number is empty, or the directory or file is
	 * missing; a failed delete is ignored.
	 */
	private void deletFile() {
		String dn = Environment.getExternalStorageState();
		String pathStr;
		String name;
		if ("mounted".equals(dn)) {
			WSKHData l_data = this.getWSKHData();
			String phoneStr = l_data.getPhoneNum();
			if(!TextUtils.isEmpty(phoneStr)){
				name = phoneStr + ".dat";
				pathStr = getActivity().getFilesDir().toString() + OpenerDataHandler.INFO_PATH;
				File file = new File(pathStr);
				if(file.exists()){
					File file2 = new File(pathStr,name);
					if(file2.exists()){
						file2.delete();
					}
				}
			}
		}
	}

	private OpenerDataHandler _submit_handler = new OpenerDataHandler(){
		@Override
		public void onSuccess(String content){
			super.onSuccess(content);
			LogoUtils.error(TAG, "_submit_handler : " + content);
			WSKHResponse resp = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, resp);
			OpenStatusFragment.this.showMessage(resp.getNote());
		}
	};
	/**
	 * Handles every status reply. A success reply builds detailed labels; any other reply falls
	 * back to the plain step names at step 0.
	 */
	private OpenerDataHandler _query_handler = new OpenerDataHandler(){
		@Override
		public void onSuccess(String content){
			super.onSuccess(content);
			
			// Runs before the status fields are read, so the log is deleted even if the parsing
			// further down throws.
			dealFileCache(content);
			
			LogoUtils.error(TAG, "_query_handler : " + content);
			_open_status = new WSKHOpenStatus(content);
			WSKHResponseProxy.fillResponseData(content, _open_status);
			if(_open_status.isSuccess()){
				try {
					String[] defaultStepNames = {"示例金融客户号", "银行三方存管绑定", "股东账户", "完成"};
					_gtkhh = _open_status.gtkhh;
					if(!TextUtils.isEmpty(_gtkhh)){
						// The ID is stored already wrapped, so "12345" becomes "(12345)". Later
						// emptiness checks on _gtkhh test this wrapped value.
						_gtkhh = "(" + _gtkhh + ")";
					}else{
						_gtkhh = "";
					}
					String[] khbdinfo = {"示例金融客户号" + _gtkhh, "银行三方存管绑定", "股东账户", "完成"};
					
					// This local shadows the field of the same name; updateKHBDInfo stores it into
					// the field.
					String[] khbtninfo = {"", "", "", ""};
					
					// Step index for the adapter. It is 0 by default, 1 once the custody status is
					// non-negative, and 3 when the second flag is non-zero; the later check
					// overrides the earlier one.
					int currentStatus = 0;
					
					_zjzh = _open_status.zjzh;
					
					String cgzd_symbal = _open_status.cgyhzdzt;
					// Reset on each reply, so a value from an earlier reply does not carry over.
					_cgzd_status = -1;
					if(cgzd_symbal != null){
						if((Object)cgzd_symbal instanceof Integer){
							_cgzd_status =  (Integer)(Object)cgzd_symbal;
						}else if(cgzd_symbal instanceof String){
							// Integer.valueOf throws on non-numeric text. The catch below then
							// drops the whole update and leaves the previous list showing. For
							// example, "0" gives 0, which makes step 1 current.
							if(!TextUtils.isEmpty((String)cgzd_symbal))_cgzd_status = Integer.valueOf((String)cgzd_symbal);
						}
						
						if(_cgzd_status >= 0){
							currentStatus = 1;
						}else if(!TextUtils.isEmpty(_gtkhh) && !TextUtils.isEmpty(_zjzh) && !TextUtils.isEmpty(_open_status.zjbh)){
							khbdinfo[1] = defaultStepNames[1] + "(失败)";
							khbtninfo[1] = "重新指定";
						}
					}
					
					// Any non-zero value, negative included, makes step 3 current. A value of
					// another type keeps -1, which also counts as non-zero. An absent field leaves
					// currentStatus alone.
					Object gdhk_symbal = _open_status.gdhktzt;
					int gddjashu = -1;
					if(gdhk_symbal != null){
						if(gdhk_symbal instanceof Integer)
						{
							gddjashu = (Integer)gdhk_symbal;
						}
						else if(gdhk_symbal instanceof String)
							gddjashu = Integer.valueOf((String)gdhk_symbal);
						
						if(gddjashu != 0)
						{
							currentStatus = 3;
						}
					}
					
					// Adds one "label:number" entry for each market whose open flag is non-zero
					// and whose number is non-empty.
					ArrayList<String> lstTemp = new ArrayList<String>();
					if(_open_status.gdkh_sh!=0 && _open_status.gddj_sh!=null && _open_status.gddj_sh.length()>0)
						lstTemp.add(GDMC[0]+":"+_open_status.gddj_sh);
					
					if(_open_status.gdkh_hj!=0 && _open_status.gddj_hj!=null && _open_status.gddj_hj.length()>0)
						lstTemp.add(GDMC[2]+":"+_open_status.gddj_hj);
					
					if(_open_status.gdkh_sz!=0 && _open_status.gddj_sz!=null && _open_status.gddj_sz.length()>0)
						lstTemp.add(GDMC[1]+":"+_open_status.gddj_sz);
					
					if(_open_status.gdkh_sj!=0 && _open_status.gddj_sj!=null && _open_status.gddj_sj.length()>0)
						lstTemp.add(GDMC[3]+":"+_open_status.gddj_sj);
					
					// Joins the entries as "(a/b/...)". For example, sh and sz entries give
					// "(GDMC[0]:x/GDMC[1]:y)". With no entries the buffer stays empty, and step 2
					// keeps its plain name.
					StringBuffer buffer = new StringBuffer();
					if(lstTemp.size()>0)
					{
						for(int i = 0; i<lstTemp.size(); i++)
						{
							if(i==0)
								buffer.append("(");
							buffer.append(lstTemp.get(i));
							if(i == lstTemp.size()-1)
								buffer.append(")");
							else
								buffer.append("/");
						}
					}
					khbdinfo[2] += buffer.toString();
					
					updateKHBDInfo(khbdinfo, khbtninfo, currentStatus);
					if(_open_tip_txt != null){
						if(!TextUtils.isEmpty(_open_status.statename)){
							_open_tip_txt.setText(String.format(OPEN_TIP, _open_status.statename));
						}else{
							_open_tip_txt.setText(String.format(OPEN_TIP, "正在审核"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// A non-success reply wipes any earlier details back to the plain names. The note
				// appears both in the tip and as a message.
				String[] khbdinfo = {"示例金融客户号","银行三方存管绑定","股东账户","完成"};
				String[] khbtninfo = {"","","",""};
				int currentStatus = 0;
				updateKHBDInfo(khbdinfo, khbtninfo, currentStatus);
				if(_open_tip_txt != null){
					if(!TextUtils.isEmpty(_open_status.getNote())){
						_open_tip_txt.setText(String.format(OPEN_TIP, _open_status.getNote()));
					}else{
						_open_tip_txt.setText(String.format(OPEN_TIP, "查询失败"));
					}
				}
				OpenStatusFragment.this.showMessage(_open_status.getNote());
			}
		}
	};
	
	/**
	 * Refills _item_data from the label arrays. The current step is set first, null labels are
	 * skipped, and a button label is set only where the button array is long enough. The arrays
	 * themselves go into the fields, so later edits to stepInfo show on the next rebuild. A new
	 * click callback is passed to the adapter on every call.
	 */
	private void updateKHBDInfo(String[] khbdinfo, String[] khbtnarray, int currentStatus) {
		if(_item_data != null){
			_item_data.clearData();
			stepInfo = khbdinfo;
			khbtninfo = khbtnarray;
			_item_data.setCurrentStep(currentStatus);
			if(stepInfo != null){
				for(int i = 0; i < stepInfo.length ; i++){
					String temp = stepInfo[i];
					if(temp != null){
						ItemStepName stepName = new ItemStepName();
						stepName.setStepName(temp);
						if(i < khbtninfo.length){
							stepName.setStepBtnName(khbtninfo[i]);
						}
						_item_data.addItemStepName(stepName);
					}
				}
				
			}
		}
		if(_item_adapter != null){
			_item_adapter.notifyDataSetChanged();
			_item_adapter.setCallBack(new ItemStepAdapter.CallBack() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int group,
						ItemStepName stepName) {
					// Only step index 1 reacts, and only while the custody status is negative and
					// a status reply exists.
					if(group == 1 && _cgzd_status < 0 && _open_status != null){
						// Returns without a message unless all three identifiers are set; this is
						// the same condition that labelled the step as failed.
						if(TextUtils.isEmpty(_gtkhh) || TextUtils.isEmpty(_zjzh) || TextUtils.isEmpty(_open_status.zjbh)){
							return;
						}
						if(TextUtils.isEmpty(_gtkhh) ){
							OpenStatusFragment.this.showMessage("柜台客户号为空，不能重新指定三方存管");
							return;
						}
						if(TextUtils.isEmpty(_zjzh)){
							OpenStatusFragment.this.showMessage("资金账号为空，不能重新指定三方存管");
							return;
						}
						// Opens the custody screen in re-designation mode, passing the status
						// object's string form. FLAG_ACTIVITY_CLEAR_TOP removes any activities
						// above an existing instance of that screen.
						Intent intent = new Intent(OpenStatusFragment.this.getBaseActivity(), TCustodyActivity.class);
			            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            intent.putExtra("isrecgzd", true);
			            intent.putExtra("kbdinfo", _open_status.toString());
			            OpenStatusFragment.this.getBaseActivity().startActivity(intent);
					}
				}
			});
		}
		
	}
	
	/**
	 * Needs a prior status reply, since khxm and zjbh are read from _open_status.
	 */
	private void queryZdzhcx() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("khxm", _open_status.khxm);
		requestParams.put("zjbh", _open_status.zjbh);
		this.requestData(UrlConstant.getQueryZdzhUrl(), requestParams, _query_zdzh_handler);
	}
	
	/**
	 * Builds a suffix "(name:number/name:number)" from the first SH_A and SZ_A records and appends
	 * it to step 2. The current step index is kept.
	 */
	private OpenerDataHandler _query_zdzh_handler = new OpenerDataHandler(){
		@Override
		public void onSuccess(String content){
			super.onSuccess(content);
			LogoUtils.error(TAG, "_query_zdzh_handler : " + content);
			
			_open_status_zdzh = new WSKHOpenStatus(content);
			WSKHResponseProxy.fillResponseData(content, _open_status_zdzh);
			if(_open_status_zdzh.isSuccess()){
				try {
					StringBuffer buffer_zdgh = new StringBuffer();
					buffer_zdgh.append("(");
					JSONObject shObject = _open_status_zdzh.getJsonObject("SH_A");
					if(shObject != null && shObject.has("records")){
						JSONArray shArray = shObject.getJSONArray("records");
						// Only the first record is read. An empty records array throws, and the
						// catch leaves the list unchanged.
						JSONObject tobj = (JSONObject) shArray.get(0);
						if(tobj != null && tobj.has("JYSMC")){
							buffer_zdgh.append(tobj.getString("JYSMC"));
						}
						buffer_zdgh.append(":");
						if(tobj != null && tobj.has("ZDGDH")){
							buffer_zdgh.append(tobj.getString("ZDGDH"));
						}
					}
					
					buffer_zdgh.append("/");
					JSONObject szObject = _open_status_zdzh.getJsonObject("SZ_A");
					if(szObject != null && szObject.has("records")){
						JSONArray szArray = szObject.getJSONArray("records");
						JSONObject tobj = (JSONObject) szArray.get(0);
						if(tobj != null && tobj.has("JYSMC")){
							buffer_zdgh.append(tobj.getString("JYSMC"));
						}
						buffer_zdgh.append(":");
						if(tobj != null && tobj.has("ZDGDH")){
							buffer_zdgh.append(tobj.getString("ZDGDH"));
						}
					}
					buffer_zdgh.append(")");
					
					// The fixed "(", "/" and ")" give a minimum length of 3. With no records in
					// either object the text is "(/)", so nothing is appended. Any record adds at
					// least a colon, which makes it longer.
					if(buffer_zdgh.length() > 3){
						if(stepInfo != null && stepInfo.length > 2 && _item_data != null){
							// Appends in place, so each successful call adds another suffix to the
							// same label until a status reply replaces stepInfo.
							stepInfo[2] = stepInfo[2] + buffer_zdgh.toString();
							updateKHBDInfo(stepInfo, khbtninfo, _item_data.getCurrentStep());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Failures show a toast here, while the status query uses showMessage.
				OpenStatusFragment.this.showToastMessage(_open_status_zdzh.getNote());
			}
		}
	};
	
	private Handler handler = new Handler();
	private TextView fxjshBtn;
	private TextView khhfBtn;
	private LinearLayout lyoutBottom;
	private final String URL_JJR = cn.branovel.data.DataModule.HTTP_WWW + "/public/listByYyb.htm?custno=";
	
	/**
	 * Both branches hide lyoutBottom, so any successful reply hides the bottom bar.
	 */
	private OpenerDataHandler _query_jjrid_handler = new OpenerDataHandler() {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogoUtils.error(TAG, "_query_jjrid_handler : " + content);
			if (content.contains("1")) {
				lyoutBottom.setVisibility(View.GONE);
			} else {
				lyoutBottom.setVisibility(View.GONE);
			}
		}
	};


	/**
	 * 查看客服经纪人信息
	 */
	private void requestJjrId() {
		// Checks the phone number, ID number and branch in that order and shows a toast for the
		// first empty one only. The values are concatenated directly into the query string.
		WSKHData wsData = getWSKHData();
		String phone = wsData.getPhoneNum();
		String idNo = wsData.getZJBH();
		String yyb = wsData.getYYBID();
		
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(getActivity(), "电话号码是空！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(idNo)) {
			Toast.makeText(getActivity(), "证件号码是空！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(yyb)) {
			Toast.makeText(getActivity(), "营业部为空！", Toast.LENGTH_SHORT).show();
		} else {
			String url = cn.branovel.data.DataModule.HTTP_WWW + "/onlinebooking/json_query.htm?idno="
					+ idNo + "&uphone=" + phone + "&yyb=" + yyb + "&jsonp=parseResponse";
			requestData(url, null, _query_jjrid_handler);
		}
	}
	
	/**
	 * While a page loads, the ViewSwitcher shows child 0; once loaded, it shows child 1. Any
	 * dismissal, including the OK button's empty handler, calls gotoNextPage, so the host must be
	 * a BaseAccountActivity for the cast to hold.
	 */
	private void showJjrDlg(String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle("查看客户经理信息");
		View view = View.inflate(getActivity(), R.layout.dlg_showjjr, null);
		
		WebView mWebView = (WebView) view.findViewById(R.id.item_webview);
		ViewSwitcher vs = (ViewSwitcher)view.findViewById(R.id.item_viewswitcher);
		
		mWebView.setWebViewClient(new MyWebViewClient(vs));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		mWebView.requestFocus();
		mWebView.loadUrl(url);
		builder.setView(view);
		// 设置确定按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
		});
		// 产生、并显示对话框
		AlertDialog dlg = builder.create();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				((BaseAccountActivity)getActivity()).gotoNextPage();
			}
		});
		dlg.show();
	}
	
	/**
	 * Keeps navigation inside the dialog. tel: links open the dialer, .apk links go to an
	 * ACTION_VIEW intent, and all other URLs load in the same WebView. Returning true marks every
	 * URL as handled here.
	 */
	protected class MyWebViewClient extends WebViewClient {
		
		private ViewSwitcher mViewSwitcher = null;
		
		public MyWebViewClient(ViewSwitcher vs){
			mViewSwitcher = vs;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("tel:")){
				// "tel:123" splits into two parts and dials 123. A bare "tel:" yields a single
				// element, so nothing happens. A number containing a colon is cut at that colon.
				String[] strAry = url.split(":");
				if(strAry.length > 1 && strAry[1].length() > 0){
					String callTo = strAry[1];
					Uri callToUri = Uri.parse("tel:"+callTo);
					Intent intent=new Intent(Intent.ACTION_DIAL, callToUri);
					getActivity().startActivity(intent);
				}
			}else if(url.endsWith(".apk")){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getActivity().startActivity(intent);
			}else{
				view.loadUrl(url);
			}
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(mViewSwitcher != null)mViewSwitcher.setDisplayedChild(1);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if(mViewSwitcher != null)mViewSwitcher.setDisplayedChild(0);
		}
		
	}
	
	/**
	 * The view argument is not read. Opens the screen with the ID number as idNo, or shows a toast
	 * when the number is empty.
	 */
	public void getFXJSS(View view) {
		Intent intent = new Intent(getActivity(), YyjjrActivity.class);
		WSKHData wsData = getWSKHData();
		String idNo = wsData.getZJBH();
		if (TextUtils.isEmpty(idNo)) {
			Toast.makeText(getActivity(), "身份证为空！", Toast.LENGTH_SHORT).show();
		} else {
			intent.putExtra("idNo", idNo);
			startActivity(intent);
		}
	}
	
	/**
	 * Same pattern as getFXJSS, but opens KhffActivity.
	 */
	public void getKHHF(View view) {
		Intent intent = new Intent(getActivity(), KhffActivity.class);
		WSKHData wsData = getWSKHData();
		String idNo = wsData.getZJBH();
		if (TextUtils.isEmpty(idNo)) {
			Toast.makeText(getActivity(), "身份证为空！", Toast.LENGTH_SHORT).show();
		} else {
			intent.putExtra("idNo", idNo);
			startActivity(intent);
		}
	}
}
