/*
 * Drives one step of a multi-step flow, keyed by STEP_NAME, in which the user agrees to a list of
 * agreements and signs them with a certificate held on the device. onCreate requests the agreement
 * list and several tip texts; the handlers fill _khxy_array and the tip views in the list footer.
 * The next button runs a chain of calls: an optional certificate-status query, the agreement
 * check, a local signature through ClientForAndroid, a detached-signature request, and finally
 * saving the step data and moving to the next page. _khxy_array is shared by the list adapter,
 * signMessage and createCertData. qmlsh carries the record ID from the signature response into the
 * saved data.
 */
package com.account.opener.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.account.opener.app.CertInstallerActivity;
import com.account.opener.app.R;
import com.account.opener.data.WSKHData;
import com.account.opener.data.WSKHDetachedSign;
import com.account.opener.data.WSKHDownloadCert;
import com.account.opener.data.WSKHHTXYData;
import com.account.opener.data.WSKHHTXYDataContent;
import com.account.opener.data.WSKHHTXYSets;
import com.account.opener.data.WSKHQueryCertStatus;
import com.account.opener.data.WSKHResponse;
import com.account.opener.data.WSKHResponseProxy;
import com.account.opener.net.OpenerDataHandler;
import com.galvizo.data.LogoUtils;
import com.galvizo.data.UrlConstant;
import com.pelvirex.android.dialogs.ISimpleDialogListener;
import com.obrenor.raapi.implement.ClientForAndroid;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class CertFragment extends BaseFragment {
	
	private static  final String TAG = "[CertFragment]";
	/**
	 * One key ties together saveCurrStepInfo in onCreate, requestGotoStepParams for the agreement
	 * list, and saveStepInfo once signing is done.
	 */
	private static final String STEP_NAME = "zqzh";
	
	private CheckBox _cert_khyx_checkbox;
	private WSKHResponse _dkf_data;
	private WSKHResponse _yj_data;
	private WSKHResponse _spjz_data;
	/**
	 * The adapter is built on this same list instance, so the handler refills it in place and only
	 * needs notifyDataSetChanged. Assigning a new list here would leave the adapter showing the
	 * old one.
	 */
	private ArrayList<WSKHHTXYDataContent> _khxy_array = new ArrayList<WSKHHTXYDataContent>();
	private ViewGroup _list_footer;
	private TextView _cert_khf_txt;
	private TextView _cert_jytz_txt;
	private View _next_btn;
    
	/**
	 * On success the "KhxyArr" field holds a JSON array as text. It is wrapped as
	 * {"jsonArray":[...]} so WSKHHTXYData can parse it as an object. The parsed entries replace
	 * _khxy_array and are also handed to the shared HTXY sets.
	 */
	private OpenerDataHandler _khxy_handler = new OpenerDataHandler() {
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			LogoUtils.error(TAG, "_khxy_handler:" + response);
			try {
				WSKHResponse res = new WSKHResponse(response);
				WSKHResponseProxy.fillResponseData(response, res);
				if (res.isSuccess()) {
					JSONObject data = res.getJsonObject();
					
					String KhxyArr = "KhxyArr";
					if(data.has(KhxyArr)){
						String szzsContent = data.getString(KhxyArr);
						
						WSKHData wskhdata = getWSKHData();
						if(wskhdata != null){
							WSKHHTXYSets sets = wskhdata.getHTXYSets();
							// Creates and attaches the sets object on first use, so later steps
							// reading getHTXYSets find the agreements added below.
							if(sets == null){
								sets = new WSKHHTXYSets();
								wskhdata.setHTXYSets(sets);
							}
							
							String jsonstr = "{\"jsonArray\":" + szzsContent + "}";
							WSKHHTXYData wskhData =new WSKHHTXYData(jsonstr);
							WSKHResponseProxy.fillResponseData(jsonstr, wskhData);
							// Clearing first means a repeated response replaces the list instead
							// of appending duplicate rows.
							_khxy_array.clear();
							ArrayList<WSKHHTXYDataContent> khxyarr = wskhData.getXYArrayList();
							_khxy_array.addAll(khxyarr);
							sets.addHTXYData(_khxy_array);
						}
					}
					
					// Runs even when "KhxyArr" is absent. It does nothing if the response arrives
					// before initFragment has created the adapter; the adapter then picks up the
					// filled list when it is built.
					updateKhxyList();
					
				} else {
					showMessage(res.getNote());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * Set from the detached-signature response and written into every entry's QMLSH field by
	 * createCertData, so it must be assigned before createCertData runs.
	 */
	private String qmlsh = "";
	/**
	 * Last link of the next-button chain: a successful save moves the activity to the next page,
	 * and a failure shows the server note.
	 */
	private OpenerDataHandler _save_step_handler = new OpenerDataHandler() {
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			LogoUtils.error(TAG, "_save_step_handler:" + response);
			WSKHResponse res = new WSKHResponse(response);
			WSKHResponseProxy.fillResponseData(response, res);
			if (res.isSuccess()) {
				getBaseActivity().gotoNextPage();
			} else {
				showMessage(res.getNote());
			}
		};
	};
	
    private ListView _khxy_list = null;
    private KHXYAdapter khxyAdapter = null;
    /**
     * Shows each agreement title as underlined blue HTML text with a left drawable. Item IDs are
     * plain positions.
     */
    class KHXYAdapter extends BaseAdapter {
		
		Context context = null;
		ArrayList<WSKHHTXYDataContent> listArray = new ArrayList<WSKHHTXYDataContent>();
		
		class ViewHolder {
			public TextView _cert_content_txt;
		}

		public KHXYAdapter(Context _context, ArrayList<WSKHHTXYDataContent> list) {
			context = _context;
			listArray = list;
		}

		public int getCount() {
			return listArray.size();
		}

		public WSKHHTXYDataContent getItem(int position) {
			return listArray.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates only when there is no recycled row. The holder is stored in the tag, so
			// findViewById runs once per row view.
			if (convertView == null) {
				LayoutInflater infaltor = LayoutInflater.from(context);
				convertView = infaltor.inflate(R.layout.cert_list_item, null, false);
				if (convertView != null) {
					ViewHolder holder = new ViewHolder();
					holder._cert_content_txt = (TextView) convertView.findViewById(R.id.txt_cert_list_item);
					convertView.setTag(holder);
				}
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder != null && holder._cert_content_txt != null) {
				WSKHHTXYDataContent htxy = getItem(position);
				if (htxy != null) {
					holder._cert_content_txt.setText(Html.fromHtml("<html><u><font color=\"#0000ff\">" + htxy.getXYBT().trim() + "<font></u></html>"));
				}
				// Set on every bind because recycled rows are rebound here.
				holder._cert_content_txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.txt_layer_left, 0, 0, 0);
			}
			return convertView;
		}
	}
    
    /**
     * A successful response without a record ID stops the chain with a message. With an ID, the
     * step data is built and saved, which leads to _save_step_handler.
     */
    OpenerDataHandler _detached_sign_handler = new OpenerDataHandler() {
    	@Override
    	public void onSuccess(String response) {
    		super.onSuccess(response);
			LogoUtils.error(TAG, "_detached_sign_handler:" + response);
			WSKHDetachedSign res = new WSKHDetachedSign(response);
			WSKHResponseProxy.fillResponseData(response, res);
			if (res.isSuccess()) {
				qmlsh = res.getRecordid();
				if(qmlsh == null){
					String msg = "签名流水号为空";
					showMessage(msg);
				}else{
					String data = createCertData();
					saveStepInfo(STEP_NAME, data, _save_step_handler);
				}
			} else {
				showMessage(res.getNote());
			}
    	};
	};
	
	/**
	 * Keeps the parsed response in _yj_data; only a failure is reported to the user.
	 */
	OpenerDataHandler _yj_handler = new OpenerDataHandler() {
        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            LogoUtils.error(TAG, "_yj_handler:" + response);
            _yj_data = new WSKHResponse(response);
            WSKHResponseProxy.fillResponseData(response, _yj_data);
            if(!_yj_data.isSuccess()) {
            	showMessage(_yj_data.getNote());
            }
        }
    };
    
    /**
     * On success the footer's cert_tip_tzjy text shows the "tip" value as a link that opens a web
     * page through an ACTION_VIEW intent. It relies on _list_footer having been inflated in
     * initFragment.
     */
    OpenerDataHandler _spjz_handler = new OpenerDataHandler() {
        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            LogoUtils.error(TAG, "_spjz_handler:" + response);
            _spjz_data = new WSKHResponse(response);
            WSKHResponseProxy.fillResponseData(response, _spjz_data);
            if(_spjz_data.isSuccess()) {
            	_cert_jytz_txt = (TextView) _list_footer.findViewById(R.id.cert_tip_tzjy);
            	_cert_jytz_txt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse("http://www.securities.example/tzzedu/index.html");
						intent.setData(content_url);
						startActivity(intent);
					}
				});
            	if(_spjz_data.isSuccess()){
            		_cert_jytz_txt.setText(Html.fromHtml("<html><u><font color=\"#0000ff\">" + _spjz_data.getStringValue("tip") + "<font></u></html>"));
            		_cert_jytz_txt.setVisibility(View.VISIBLE);
            	}
            	else{
            		_cert_jytz_txt.setVisibility(View.GONE);
            	}
            }
            else{
            	showMessage(_spjz_data.getNote());
            }
        }
    };
    
	/**
	 * Requested only when getKHLX() is 1 (see onCreate). The footer tip is shown only when the
	 * response's "enable" flag is true, and hidden otherwise.
	 */
	OpenerDataHandler _dkf_handler = new OpenerDataHandler() {
        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            LogoUtils.error(TAG, "_dkf_handler:" + response);
            _dkf_data = new WSKHResponse(response);
            WSKHResponseProxy.fillResponseData(response, _dkf_data);
            if(_dkf_data.isSuccess()) {
            	_cert_khf_txt = (TextView) _list_footer.findViewById(R.id.cert_tip_khf);
            	if(_dkf_data.getBooleanValue("enable")){
            		_cert_khf_txt.setText(_dkf_data.getStringValue("tip"));
            		_cert_khf_txt.setVisibility(View.VISIBLE);
            	}
            	else{
            		_cert_khf_txt.setVisibility(View.GONE);
            	}
            }
            else{
            	showMessage(_dkf_data.getNote());
            }
        }
    };
    
    /**
     * queryCertRequestStatus increments the counter before checking it, so at most 10 status
     * requests are sent while this fragment lives. On the 11th press the counter reaches 11 and
     * nothing is sent. The counter is not reset in this class.
     */
    private static final int REQUEST_MAX_TIME = 10;
    private int _query_cert_time = 0;
    /**
     * Stores the returned certJson as the certificate status, then continues exactly as the next
     * button does when a status already exists: agreement check, then signing.
     */
    OpenerDataHandler _query_cert_handler = new OpenerDataHandler() {
        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            LogoUtils.error(TAG, "_query_cert_handler:" + response);
            WSKHResponse res = new WSKHResponse(response);
			WSKHResponseProxy.fillResponseData(response, res);
			if (res.isSuccess()) {
	            String certJson = res.getStringValue("certJson");
	            resetCertStatus(certJson);
	            if(checkKhxy()){	//合同协议
					detachedSignCert(); //签名验证
				}
			} else {
				showToastMessage(res.getNote());
			}
        }
    };
    
    private void updateKhxyList() {
		if (khxyAdapter != null) {
			khxyAdapter.notifyDataSetChanged();
		}
    }
    
	/**
	 * Records this step and starts the agreement-list and tip requests before any view exists.
	 * This is why the handlers guard on the adapter or read the footer lazily.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		saveCurrStepInfo(STEP_NAME);
		requestKhxyData(); //客户协议列表
		
		WSKHData wskhdata = getWSKHData();
		if(wskhdata.getKHLX() == 1){
			queryTip("TIP_DKF", _dkf_handler);
		}
		
		queryTip("TIP_SPJZ", _spjz_handler);
		queryTip("TIP_YJTS", _yj_handler);
	}
	
	@Override
	public int inflateViewGroupId() {
		return R.layout.fragment_cert;
	}

	/**
	 * Called after the layout from inflateViewGroupId is inflated. The null guards on the footer
	 * and adapter keep a second call from adding another footer or replacing the adapter.
	 */
	@Override
	public void initFragment() {
		ViewGroup root = getRootViewGroup();
    	_cert_khyx_checkbox = (CheckBox) root.findViewById(R.id.chx_cer_khyx);
    	_cert_khyx_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
    	
    	_next_btn = root.findViewById(R.id.btn_next);
    	_next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a stored certificate status, the status is fetched first and
				// _query_cert_handler continues the chain. Otherwise the chain starts here at the
				// agreement check.
				WSKHData wskhdata = getWSKHData();
				WSKHQueryCertStatus query = wskhdata.getCertStatus();
				if(query == null){
					queryCertRequestStatus();
				}else {
					if(checkKhxy()){	//合同协议
						detachedSignCert(); //签名验证
					}
				}
			}
		});
    	
    	_khxy_list = (ListView) root.findViewById(R.id.list_htxy);
    	
    	if (_list_footer == null) {
			_list_footer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.cert_tips_item, null, false);
			_khxy_list.addFooterView(_list_footer);
			_cert_khf_txt = (TextView) _list_footer.findViewById(R.id.cert_tip_khf);
			WSKHData wskhdata = getWSKHData();
			// The DKF tip is hidden for every KHLX other than 1, matching onCreate, which only
			// requests it for KHLX 1.
			if(wskhdata.getKHLX() != 1 && _cert_khf_txt != null){
				_cert_khf_txt.setVisibility(View.GONE);
			}
		}
		
		if (khxyAdapter == null) {
			khxyAdapter = new KHXYAdapter(getActivity(), _khxy_array);
			_khxy_list.setAdapter(khxyAdapter);
			_khxy_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The footer counts as a list row after the data rows, so with 3 agreements it
					// sits at position 3 and fails this check. Only real agreement rows open an
					// agreement via requestHtxy.
					int len = _khxy_array.size();
					if (position < len) {
						int htxy_id = _khxy_array.get(position).getHTXYID();
						requestHtxy(htxy_id, _htxy_handler);
					}
				}
			});
    	}
	}
	
	/**验证协议*/
	private boolean checkKhxy() {
		// Returns true only when the box is already ticked. Otherwise it shows the dialog and
		// returns false at once. Accepting only ticks the box, so the user must press next again.
		// Declining calls quitApp.
		if(_cert_khyx_checkbox != null && _cert_khyx_checkbox.isChecked()){
			return true;
		}
		String msg = "您是否同意签署所有开户协议？";
		VerifyXYFragment f = new VerifyXYFragment("温馨提示", msg, "同意", "不同意");
		f.show(getBaseActivity().getSupportFragmentManager(), "", new ISimpleDialogListener() {
			
			@Override
			public void onPositiveButtonClicked(int requestCode) {
				if(_cert_khyx_checkbox != null){
					_cert_khyx_checkbox.setChecked(true);
				}
			}
			
			@Override
			public void onNegativeButtonClicked(int requestCode) {
				getBaseActivity().quitApp();
			}
		});
		
		return false;
	}

	/**创建证书数据*/
	private String createCertData() {
		StringBuffer sb = new StringBuffer();
    	sb.append("{\"XYSTR\":[");
    	
    	String format = "{\"HTXY\":\"%s\",\"XYBH\":\"%s\",\"QMLSH\":\"%s\"}";
    	
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String date = sdf.format(new Date());
    	
    	int nLen = _khxy_array == null ? 0 : _khxy_array.size();
		for (int i = 0; i < nLen; i++) {
			WSKHHTXYDataContent data = _khxy_array.get(i);
			// (int)(1000 + r * 8999) with 0 ≤ r < 1 gives a value from 1000 to 9998, so XYBH is
			// always 12 characters.
			sb.append(String.format(format, data.getID(), date + String.valueOf((int) (1000 + Math.random() * (9999 - 1000))), qmlsh == null ? "" : qmlsh));
			if (i != nLen - 1) {
				sb.append(",");
			}
		}
		
		sb.append("]}");
		return sb.toString();
	}

	@Override
	public String getTitleName() {
		Resources res = getResources();
		return res != null ? res.getString(R.string.fragment_cert_name) : "速e融";
	}
	
	/**客户协议数据*/
	private void requestKhxyData() {
		requestGotoStepParams(STEP_NAME, _khxy_handler);
	}
	
	/**签名验证*/
	private void detachedSignCert(){
		WSKHData wskhData = getWSKHData();
		WSKHQueryCertStatus certstatus = wskhData.getCertStatus();
		
		WSKHDownloadCert download = wskhData.getDownloadCert();
		
		String SN = null;
		if(download == null){
			SN = null;
		}
		else{
			SN = download.getSN();
		}
		String DN = null;
		if(download == null){
			DN = null;
		}
		else{
			DN = download.getDN();
		}
		if(TextUtils.isEmpty(SN) && certstatus != null){
			SN = certstatus.getSN();
		}
		if(DN == null && certstatus != null){
			DN = certstatus.getDN();
		}
		
		if(DN == null){
			DN = getCertDN(SN);
		}
		
		String value = signMessage();
		ClientForAndroid client = getClientForAndroid();
		String ID = getCertId(SN);
		
		// With no matching certificate ID, or a stored password equal to this literal, the user is
		// offered CertInstallerActivity instead of signing, with isgotonext false and request code
		// 0.
		if (TextUtils.isEmpty(ID) || getBaseActivity().getUserCertPwd().equals("0Mozilla")) {
			String msg = "证书内容为空，是否下载安装证书？";
			VerifyXYFragment f = new VerifyXYFragment("温馨提示", msg, "确定", null);
			f.show(getBaseActivity().getSupportFragmentManager(), "", new ISimpleDialogListener() {
				
				@Override
				public void onPositiveButtonClicked(int requestCode) {
					Intent intent = new Intent(getBaseActivity(), CertInstallerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("isgotonext", false);
					startActivityForResult(intent, 0);
				}
				
				@Override
				public void onNegativeButtonClicked(int requestCode) {
				}
			});
		}
		else{
			client.VerifyUserPIN("", getBaseActivity().getUserCertPwd(), 0);
			String deatachSign = null;
			try {
				// The signed bytes are the GBK encoding of signMessage(). Any exception leaves
				// deatachSign null, which leads to the failure message below.
				deatachSign = client.SignMessageBYTE(value.getBytes("GBK"), ID, "SHA1", wskhData.getKHLX());
			} catch(Exception e) {
				e.printStackTrace();
			}
			if (deatachSign != null) {
				String bfjg = wskhData.getKHLX() + "";
				// The "value" sent is the same string that was signed, so any change to
				// signMessage changes both the signed bytes and the posted text.
				RequestParams signParams = prepareDetachedSignParams(SN, DN, bfjg, value, deatachSign);
				String url = UrlConstant.getDetachedSignUrl();
				requestData(url, signParams, _detached_sign_handler);
			} else {
				String msg = "验证签名失败";
				showMessage(msg);
			}
		}
	}
	
	/**
	 * Lists the certificates from FilterCert and compares each serial number with SN, calling
	 * VerifyUserPIN before each client call. It returns the subject of the last match, or null
	 * when nothing matches.
	 */
	private String getCertDN(String SN){
		ClientForAndroid client = getClientForAndroid();
		client.VerifyUserPIN("", getBaseActivity().getUserCertPwd(), 0);
		String[] certList = client.FilterCert("", "", "", 0, 30);
		String DN = null;
		if (certList != null) {
			// 获取证书主题
			String dn = null;
			String sn = null;
			for (String certID : certList) {
				client.VerifyUserPIN("", getBaseActivity().getUserCertPwd(), 0);
				sn = client.GetCertSerialNumber(certID);
				if(sn.equals(SN)){
					client.VerifyUserPIN("", getBaseActivity().getUserCertPwd(), 0);
					dn = client.GetCertSubject(certID);
					DN = dn;
				}
			}
		}
		return DN;
	}
	
	/**
	 * Same scan as getCertDN, returning the ID of the last certificate whose serial number equals
	 * SN, or null.
	 */
	private String getCertId(String SN){
		ClientForAndroid client = getClientForAndroid();
		client.VerifyUserPIN("", getBaseActivity().getUserCertPwd(), 0);
		String[] certList = client.FilterCert("", "", "", 0, 30);
		String ID = null;
		if (certList != null) {
			String sn = null;
			for (String certID : certList) {
				client.VerifyUserPIN("", getBaseActivity().getUserCertPwd(), 0);
				sn = client.GetCertSerialNumber(certID);
				if(sn.equals(SN)){
					ID = certID;
				}
			}
		}
		return ID;
	}
	
	/**签名参数*/
	private RequestParams prepareDetachedSignParams(String sn, String dn, String khlx, String content, String sign) {
		RequestParams params = new RequestParams();
		params.put("sn", sn);
		params.put("dn", dn);
		params.put("bfjg", khlx);
		params.put("value", content);
		params.put("sign", sign);
		
		return params;
	}
	
	/**生成客户协议签名字符串*/
	public String signMessage() {
		StringBuffer sb = new StringBuffer();
    	
    	int nLen = _khxy_array == null ? 0 : _khxy_array.size();
		for (int i = 0; i < nLen; i++) {
			WSKHHTXYDataContent data = _khxy_array.get(i);
			sb.append(data.getXYBT());
			String msg = String.format("、(ID=%s,版本号=%s)", data.getID(), data.getXYBB());
			sb.append(msg);
			if (i != nLen - 1) {
				sb.append("; ");
			}
		}
		String msg = sb.toString();
		return msg;
	}
	
	
	/**查询证书状态*/
	private void queryCertRequestStatus() {
		_query_cert_time ++;
		if(_query_cert_time <= REQUEST_MAX_TIME){
			WSKHData wskData = getWSKHData();
			String sj = wskData.getPhoneNum();
			String bfjg = wskData.getKHLX() + "";
			RequestParams params = prepareQueryCertParams(sj, bfjg);
			String url = UrlConstant.getQueryCertUrl();
			requestData(url, params, _query_cert_handler);
		}
	}
	
	/**查询证书状态参数---sj:手机号*/
	private RequestParams prepareQueryCertParams(String sj, String bfjg) {
		RequestParams params = new RequestParams();
		params.put("sj", sj);
		params.put("bfjg", bfjg);
		
		return params;
	}
	

	/**
	 * Only non-empty JSON replaces the stored status. Otherwise the previous value, possibly null,
	 * stays, and a later next-button press queries again.
	 */
	private void resetCertStatus(String certJson) {
		if (!isEmptyJsonData(certJson)) {
			WSKHQueryCertStatus _query_cert_data = new WSKHQueryCertStatus(certJson);
			WSKHResponseProxy.fillResponseData(certJson, _query_cert_data);
			WSKHData wskData = getWSKHData();
			wskData.setCertStatus(_query_cert_data);
		}
	}
}
