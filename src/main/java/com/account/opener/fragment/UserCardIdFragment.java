/*
 * Runs the basic-information step of account opening: it loads form choices and earlier answers
 * from the server, lets the user edit identity and address fields and choose occupation, education
 * and a branch, then validates and saves them. onCreate starts two requests whose responses may
 * come in either order. One builds the spinners and the agreement id. The other fills the text
 * fields from saved step data or else from OCR data. Both paths reapply remembered selections. The
 * OK button runs checkSubmitData and then a server identity check, whose success opens the gate
 * for submitUserInfo, which validates again, saves the step and moves to the next page.
 */
package com.account.opener.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.account.opener.app.BaseAccountActivity;
import com.account.opener.app.R;
import com.account.opener.data.WSKHData;
import com.account.opener.data.WSKHHTXYData;
import com.account.opener.data.WSKHHTXYDataContent;
import com.account.opener.data.WSKHHTXYSets;
import com.account.opener.data.WSKHOpenStatus;
import com.account.opener.data.WSKHResponse;
import com.account.opener.data.WSKHResponseProxy;
import com.account.opener.data.WSKHYXCJDataContent;
import com.account.opener.data.WSKHYYBDMData;
import com.account.opener.data.WSKHYYBDMItem;
import com.account.opener.data.WSKHZYDMData;
import com.account.opener.data.WSKHZYDMItem;
import com.account.opener.net.OpenerDataHandler;
import com.galvizo.data.LogoUtils;
import com.galvizo.data.UrlConstant;
import com.pelvirex.android.dialogs.ISimpleDialogListener;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCardIdFragment extends BaseFragment {
	
	private final static String TAG = UserCardIdFragment.class.getSimpleName();
	/**
	 * Step key sent with the step-params, step-info and save requests of this page.
	 */
	private final static String STEP_NAME = "jbzl";
	/**
	 * Step whose OCR data seeds the form when nothing is saved yet; also the page the
	 * previous-step button returns to.
	 */
	private final static String STEP_INFO = "yxcj";
	
	/**
	 * OCR result from the server, kept here and in the shared WSKHData, where checkSubmitData
	 * prefers it as the base object to submit.
	 */
	private WSKHYXCJDataContent _yxcj_data;
	
	private EditText _khxm_edt;
	private EditText _zjbh_edt;
	private EditText _zjyxq_edt;
	private EditText _zjdz_edt;
	private EditText _lxdz_edt;
	private EditText _yzbm_edt;
	private CheckBox _chx_szzrs_arr;
	private TextView _chx_szzrs_arr_txt;
	
	private Spinner _zydm_sp;
	private Spinner _xldm_sp;
	private Spinner _yyb_Value_sp;
	private Spinner _yyb_Province_sp;
	
	
	/**
	 * Spinner labels: index 0 is a blank placeholder and index i holds the NOTE of item i-1, so
	 * spinner position p maps to item p-1.
	 */
	private String[] zydmArray;
	private String[] xldmArray;

	private ArrayAdapter<String> zydmAdapter;
	private ArrayAdapter<String> xldmAdapter;
	/**
	 * Gate for submitUserInfo; set true only after a server identity check succeeds, so the OK
	 * button never saves directly.
	 */
	private boolean _is_can_submit;

	/**
	 * Length an ID number is cut to when filled into its field.
	 */
	private static final int S_ZJBH_MAX_LEN = 18;
	/**
	 * Used as the minimum number of Chinese characters an address must contain.
	 */
	private static final int S_DZ_MAX_LEN = 8;
	/**
	 * Postal codes must be exactly this many digits.
	 */
	private static final int S_YZBM_MAX_LEN = 6;

	private TextView _ok_btn;
	/**
	 * Agreement id used when opening or recording the agreement; replaced by the id of the first
	 * agreement received from the server.
	 */
	private int _htxy_id = 31;
	/**
	 * Parsed copy of the last submitted JSON; stored into WSKHData only after the save succeeds.
	 */
	private WSKHResponse _user_jbzl = null;
	private WSKHZYDMData xldmData = null,  zydmData = null;
	private WSKHYYBDMData yybData = null;
	private TextView _pre_btn = null;
	private String ZYDM;
	private String XL;
	private String YYB;
	/**
	 * Branch id of the validated submission, recorded by checkSubmitData and saved as YYBID once
	 * the save succeeds.
	 */
	private String xzyyid;
	/**
	 * Channel name for the chosen branch, sent as TBSM; cleared whenever the province changes and
	 * reset by each channel lookup.
	 */
	private String TBSM = "";
	/**
	 * Selected item indices into the data lists, where -1 means the blank row or no choice yet;
	 * yybIndex counts within the chosen province's branches.
	 */
	private int zydmIndex = -1;
	private int xldmIndex = -1;
	private int yybIndex = -1;
	
	private ArrayAdapter<String> yybProvinceAdapter;
	private ArrayAdapter<String> yybValueAdapter;
	/**
	 * Branch name waiting to be selected once its province's branch list is shown; consumed by the
	 * province listener.
	 */
	private String mYybName = null;
	/**
	 * Province name to its branch names, in the order they arrived.
	 */
	private Map<String, List<String>> mMapYYBData = new HashMap<String, List<String>>();
	/**
	 * Branch name to branch id as a string; a repeated name keeps the last id.
	 */
	private Map<String, String> mMapYYBKVData = new HashMap<String, String>();
	/**
	 * Backing list of the branch spinner, refilled on each province choice.
	 */
	private List<String> mLstYybs = new ArrayList<String>();
	private String[] yybProvinceArray;

	private Handler handler = new Handler();
	
	/**
	 * Handles the step-parameters response. Each of szzrsArr, zydm, xldm and yybJson is optional:
	 * a missing key keeps the data held before, and the spinners are rebuilt from whatever is
	 * held.
	 */
	private OpenerDataHandler _user_info_handler = new OpenerDataHandler() {
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			LogoUtils.error(TAG, "_user_info_handler" + response);
			
			if(isEmptyJsonData(response)) return;
			try {
				JSONObject obj = new JSONObject(response);
				if(obj.has("szzrsArr")) {
					String szzsContent = obj.getString("szzrsArr");
					
					WSKHData _data = getWSKHData();
					if(_data != null) {
						WSKHHTXYSets l_htxy_sets = _data.getHTXYSets();
						if(l_htxy_sets == null) {
							l_htxy_sets = new WSKHHTXYSets();
							_data.setHTXYSets(l_htxy_sets);
						}
							
						// The agreement list arrives as a bare JSON array, so it is wrapped in an
						// object under jsonArray before parsing.
						String szzsJson = "{\"jsonArray\":" + szzsContent + "}";
						WSKHHTXYData htxy = new WSKHHTXYData(szzsJson);
						WSKHResponseProxy.fillResponseData(szzsJson, htxy);
						ArrayList<WSKHHTXYDataContent> list = htxy.getXYArrayList();
						l_htxy_sets.addHTXYData(list);
						if(list.size() > 0) {
							_htxy_id = list.get(0).getHTXYID();
						}
					}
				}
				
				if(obj.has("zydm")) {		//职业代码
					String zydmContent = obj.getString("zydm");
					zydmData = new WSKHZYDMData(zydmContent);
					WSKHResponseProxy.fillResponseData(zydmContent, zydmData);
				}
				
				if(obj.has("xldm")) {		//学历代码
					String xldmContent = obj.getString("xldm");
					xldmData = new WSKHZYDMData(xldmContent);
					WSKHResponseProxy.fillResponseData(xldmContent, xldmData);
				}
				
				if(obj.has("yybJson")) {		//营业部
					String yybContent = obj.getString("yybJson");
					yybData = new WSKHYYBDMData(yybContent);
					WSKHResponseProxy.fillResponseData(yybContent, yybData);
				}
				
				ArrayList<WSKHZYDMItem> zyArrayList;
				if(zydmData != null) {
					zyArrayList = zydmData.getItemArray();
					zydmArray = new String[zyArrayList.size() + 1];
					zydmArray[0] = "　";
					for(int i = 1; i < zydmArray.length; i++) {
						zydmArray[i] = zyArrayList.get(i - 1).getNOTE();
					}
					
				}
				
				ArrayList<WSKHZYDMItem> xlArrayList;
				if(xldmData != null) {
					xlArrayList = xldmData.getItemArray();
					xldmArray = new String[xlArrayList.size() + 1];
					xldmArray[0] = "　";
					for(int i = 1; i < xldmArray.length; i++) {
						xldmArray[i] = xlArrayList.get(i - 1).getNOTE();
					}
				}
				
				if(yybData != null) {
					ArrayList<WSKHYYBDMItem> yybArrayList;
					yybArrayList = yybData.getItemArray();
					
					// Clearing first makes a repeated response replace the branch maps instead of
					// adding to them.
					mMapYYBData.clear();
					mMapYYBKVData.clear();
					List<String> provinces = new ArrayList<String>();
					
					for(int i = 0; i < yybArrayList.size(); i++) {
						WSKHYYBDMItem item = yybArrayList.get(i);
						
						mMapYYBKVData.put(item.getNAME(), String.valueOf(item.getID()));
						
						// Provinces are collected in first-seen order; items in provinces A, B, A
						// give the labels blank, A, B, with A holding two branches.
						if(!mMapYYBData.containsKey(item.getPROVINCEMC())) {
							List<String> yybs = new ArrayList<String>();
							yybs.add(item.getNAME());
							mMapYYBData.put(item.getPROVINCEMC(), yybs);
							provinces.add(item.getPROVINCEMC());
						} else {
							List<String> yybs = mMapYYBData.get(item.getPROVINCEMC());
							yybs.add(item.getNAME());
						}
					}
					
					yybProvinceArray = new String[provinces.size() + 1];
					yybProvinceArray[0] = "　";
					
					for(int i = 1; i < yybProvinceArray.length; i++) {
						yybProvinceArray[i] = provinces.get(i - 1);
					}
				}
				
				// Building the spinners here also reapplies any selections already read from saved
				// data by updateFragmentInfoArea.
				updateYYBSpinner(yybProvinceArray);
				updateSpinner(zydmArray, xldmArray);
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	};

	private OpenerDataHandler _get_ocr_info_handler = new OpenerDataHandler() {
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			LogoUtils.error(TAG, "_get_ocr_info_handler" + response);
			
			if(isEmptyJsonData(response)) return;
			
			WSKHData _data = getWSKHData();
			if(_data != null) {
				// Parses the OCR response, stores it for later submission and copies its values
				// into the text fields.
				_yxcj_data = new WSKHYXCJDataContent(response);
				WSKHResponseProxy.fillResponseData(response, _yxcj_data);
				
				_data.setYXCJContentData(_yxcj_data);
				WSKHYXCJDataContent l_yxcj_content = _yxcj_data;
				
				updateFragmentInfoArea(l_yxcj_content);
			} 
		}
	};
	
	private OpenerDataHandler _user_check_handler = new OpenerDataHandler() {
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogoUtils.error(TAG, "_user_check_handler" + content);
			
			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);
			
			if(response.isSuccess()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						_is_can_submit = true;
						submitUserInfo();
					}
				});
			} else {
				showMessage(response.getNote());
			}
		}
	};
	
	/**
	 * Handles the save response. On success the submitted data becomes the user's saved data, the
	 * chosen branch is stored and the activity moves on. Otherwise the server note is shown in a
	 * dialog.
	 */
	private OpenerDataHandler _user_submit_handler = new OpenerDataHandler() {
		@Override 
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogoUtils.error(TAG, "_user_submit_handler" + content);
			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);
			if(response.isSuccess()) {
				
				WSKHData _data = getWSKHData();
				if(_user_jbzl != null) {
					_data.setUserJbzl(_user_jbzl);
				}
				
				//保存营业部
				_data.setYYBID(xzyyid);
				((BaseAccountActivity)getActivity()).gotoNextPage();
			} else {
				showMessage("温馨提示", response.getNote(), "确定");
			}
		}
	};

	private OpenerDataHandler _gaw_sfyz_handler = new OpenerDataHandler() {		//公安网身份校验
		
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogoUtils.error(TAG, "_gaw_sfyz_handler" + content);
			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);
			
			if(response.isSuccess()) {
				_is_can_submit = true;
				handler.post(new Runnable() {
					@Override
					public void run() {
						_is_can_submit = true;
						submitUserInfo();
					}
				});
			} else {
				showMessage(response.getNote());
			}
		}
	};
	
	private OpenerDataHandler _query_khqzxx_handler = new OpenerDataHandler() {	//开户渠道接口
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogoUtils.error(TAG, "_query_khqzxx_handler" + content);
			
			JSONObject obj;
			try {
				obj = new JSONObject(content);
				// A missing KHQZMC clears TBSM so no earlier branch's channel is submitted; a
				// parse error leaves it as it was.
				if(obj.has("KHQZMC")) {
					TBSM = obj.getString("KHQZMC");
				} else {
					TBSM = "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	
	/**
	 * Receives the identity check started by the OK button. Success opens the submit gate and runs
	 * the save; failure shows the server note and nothing is saved.
	 */
	private OpenerDataHandler _gaw_xxhc_handler = new OpenerDataHandler() {
		
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogoUtils.error(TAG, "_gaw_xxhc_handler" + content);
			
			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);
			
			if(response.isSuccess()) {
				_is_can_submit = true;
				submitUserInfo();
			} else {
				showMessage(response.getNote());
			}
		}
	};
	
	/**
	 * Sends the identity-check request built from the current fields and the chosen branch.
	 */
	private void checkUserGawXxhc() {
		RequestParams params = prepareXxhcParams();
		requestData(UrlConstant.getGawAndXxhcUrl(), params, _gaw_xxhc_handler);
	}

	/**
	 * Needs a branch to be chosen: yybValueAdapter exists only after a province pick, and
	 * checkSubmitData has already confirmed yybIndex is not negative.
	 */
	private RequestParams prepareXxhcParams() {
		RequestParams params =  new RequestParams();
		params.put("sj", this.getWSKHData().getPhoneNum());
		params.put("khxm", this.getEdtKHXM());
		params.put("zjbh", this.getEdtZJBH());
		params.put("zjlb", "0");
		// yybIndex is the position within the selected province's branch list
		params.put("yyb", mMapYYBKVData.get(yybValueAdapter.getItem(yybIndex)));
		return params;
	}

	/**
	 * Fills a field with the whole string, without truncation.
	 */
	private void setEdtText(EditText edt, String temp) {
		setEdtText(edt, temp, temp == null ? 0 : temp.length());
	} 
	
	/**
	 * Leaves the field untouched when the text is null or empty, so missing server values do not
	 * erase what is shown. Longer text is cut, so a 20-character ID becomes 18 characters, and the
	 * cursor goes to the end.
	 */
	private void setEdtText(EditText edt, String temp, int maxLen) {
		if(TextUtils.isEmpty(temp) || edt == null) {
			return;
		} 
		
		if(temp.length() > maxLen) temp = temp.substring(0, maxLen);
		
		edt.setText(temp);
		edt.setSelection(temp.length());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks this step as current before its data is requested.
		saveCurrStepInfo(STEP_NAME);
		
		
		// Two independent requests: step parameters feed the spinners and step info feeds the
		// fields, and their answers can come in either order.
		requestGotoStepParams(STEP_NAME, _user_info_handler);
		requestData(UrlConstant.getStepInfoUrl(), prepareGetStepInfoParams(STEP_NAME), _jbzl_handler);
	}

	@Override
	public int inflateViewGroupId() {
		return R.layout.fragment_user_card_info;
	}

	@Override
	public void initFragment() {
		ViewGroup root = getRootViewGroup();
		
		_ok_btn = (TextView) root.findViewById(R.id.btn_ok);
		_ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkSubmitData returns null when validation fails or a dialog is shown, and
				// then no identity check is sent.
				if(checkSubmitData() != null)
					checkUserGawXxhc();
			}
		});
		
		_pre_btn = (TextView) root.findViewById(R.id.txt_prev_step);
		_pre_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getBaseActivity().gotoNextPage(STEP_INFO, true);
			}
		});
		
		_khxm_edt = (EditText)root.findViewById(R.id.edt_khxm);
		_zjbh_edt = (EditText)root.findViewById(R.id.edt_zjbh);
		_zjyxq_edt = (EditText)root.findViewById(R.id.edt_zjyxq);
		_zjdz_edt = (EditText)root.findViewById(R.id.edt_zjdz);
		_lxdz_edt = (EditText)root.findViewById(R.id.edt_lxdz);
		_yzbm_edt = (EditText)root.findViewById(R.id.edt_yzbm);
		
		_chx_szzrs_arr = (CheckBox) root.findViewById(R.id.chx_szzrs_arr);
		_chx_szzrs_arr_txt = (TextView) root.findViewById(R.id.chx_szzrs_arr_txt);
		// Shows the agreement checkbox and its underlined link text when shared data exists.
		if(_chx_szzrs_arr_txt != null) {
			WSKHData _data = getWSKHData();
			if(_data != null) {
					_chx_szzrs_arr_txt.setVisibility(View.VISIBLE);	
					_chx_szzrs_arr.setVisibility(View.VISIBLE);
					
					_chx_szzrs_arr_txt.setText(Html.fromHtml("<html>我已仔细阅读并同意签署<u><font color=\"#0000ff\">《个人数字证书申请责任书》<font></u></html>"));
			}
		}
		_zydm_sp = (Spinner) root.findViewById(R.id.sp_zydm);
		_xldm_sp = (Spinner) root.findViewById(R.id.sp_xldm);
		_yyb_Value_sp = (Spinner) root.findViewById(R.id.sp_yyb_value); 
		_yyb_Province_sp = (Spinner) root.findViewById(R.id.sp_yyb_province);
		
		// Tapping the agreement text opens it; afterHtxyRequest then marks it as read.
		_chx_szzrs_arr_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestHtxy(_htxy_id, _htxy_handler);
			}
		});
	}
	
	private boolean is_read_htxy = false;

	/**
	 * Runs after an agreement request; checkSubmitData needs the read flag it sets before it
	 * builds any data.
	 */
	@Override
	protected void afterHtxyRequest() {
		super.afterHtxyRequest();
		is_read_htxy = true;
	}

	/**
	 * Handles saved step info. A stored jbzl object fills the fields and becomes the user's saved
	 * data. An empty one, or a failed request, falls back to the OCR data of the previous step.
	 */
	private OpenerDataHandler _jbzl_handler = new OpenerDataHandler() {
		@Override
		public void onSuccess(String content) {
			LogoUtils.error(TAG, "_jbzl_handler" + content);
			
			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);
			
			if(response.isSuccess()) {
				String jbzl = response.getStringValue("jbzl");
				if(isEmptyJsonData(jbzl)) {
					getOcrInfo(STEP_INFO, _get_ocr_info_handler);
				} else {
					WSKHResponse jbzlResponse = new WSKHResponse(jbzl);
					WSKHData _data = getWSKHData();
					_data.setUserJbzl(jbzlResponse);
					updateFragmentInfoArea(jbzlResponse);
				}
			} else {
				getOcrInfo(STEP_INFO, _get_ocr_info_handler);
			}
		}
	};

	private WSKHOpenStatus _open_status_zdzh;
	
	/**
	 * Runs only once the gate is open. Validation is repeated because the fields may have changed
	 * during the server check. An empty result shows an error instead of saving.
	 */
	private void submitUserInfo() {
		if(_is_can_submit) {
			String submitData = checkSubmitData();
			if(isEmptyJsonData(submitData)) {
				showMessage("提交数据错误");
			} else {
				_user_jbzl = new WSKHResponse(submitData);
				WSKHResponseProxy.fillResponseData(submitData, _user_jbzl);
				saveStepInfo(STEP_NAME, submitData, _user_submit_handler);
			}
		}
	}
	
	/**
	 * Counts characters in the CJK Unified Ideographs range U+4E00 to U+9FA5 and ignores digits,
	 * letters and punctuation, so seven Chinese characters plus a house number count 7 and fail
	 * the minimum of 8.
	 */
	private int checkCNLen(String address) {
	    int charCount = 0;
	    for (int i = 0; i < address.length(); i++) {
	        char c = address.charAt(i);
	        if (c >= 0x4E00 && c <= 0x9FA5) {
	            charCount++;
	        }
	    }
	    return charCount;
	}
	
	/**
	 * Checks the fields in a fixed order and keeps only the first failure message, because each
	 * later check runs only while message is empty. On success it returns the JSON text to submit.
	 * It returns null on any failure, when an agreement dialog is shown, or when neither OCR nor
	 * saved data exists as a base. It also writes the ID type and number into WSKHData.
	 */
	private String checkSubmitData() {
		String patenName, khxm, zjbh, zjdz, lxdz, yzbm, zjyxq;
		String message = null;
		khxm = getEdtKHXM();
		if(khxm == null || khxm.length() == 0) {
			message = "开户姓名为空，请重新输入";
		} else {
			// One to ten Chinese characters, an optional single middle dot or period, then one to
			// ten more, so a name needs at least two characters.
			patenName = "^[\u4E00-\u9FA5]{1,10}[·.]{0,1}[\u4E00-\u9FA5]{1,10}$";
			if(!khxm.matches(patenName)) {
				message = "开户姓名输入不合法，请重新输入";
			}
		}
		
		zjbh = getEdtZJBH();
		if(TextUtils.isEmpty(message)) {
			if(zjbh == null || zjbh.length() == 0) {
				message = "身份证号码为空，请重新输入";
			} else {
				// Shorter IDs are rejected; only an 18-character ID goes on to the pattern and
				// birth-date checks.
				if(zjbh.length() < 18) {
					message = "身份证号码输入长度不对，请重新输入";
				} else if(zjbh.length() == 18) {
					String patenCardno = "^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$";
					if(!zjbh.matches(patenCardno)) {
						message = "身份证号码输入错误，请重新输入";
					} else {
							try {
								// Characters 6 to 13 hold the birth date as yyyyMMdd.
								String date = zjbh.substring(6, 14);
								int csrq = Integer.valueOf(date);
								SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
								Date now = new Date();

								// Both dates are yyyyMMdd integers, so dates exactly 18 years
								// apart differ by 180000. A birth date one day short of 18 years
								// gives 179999 and is refused.
								if(Math.abs(Integer.valueOf(formatter.format(now)) - csrq) < 180000) {
									message = "年龄未满18岁!";
								}
								WSKHData _data = getWSKHData();
								_data.setZJLB("0");
								_data.setZJBH(zjbh);
								
							} catch (Exception e) {
								message = "身份证号码输入错误，请重新输入";
								e.printStackTrace();
							}

					}
				}
			}
		}
		
		zjyxq = getEditText(_zjyxq_edt);
		if(TextUtils.isEmpty(message)) {
			if(TextUtils.isEmpty(zjyxq)) {
				message = "请输入证件有效截止日期";
			} else {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
				try {
					// An all-digit value is parsed as yyyyMMdd and must be later than the current
					// moment, so today's date already counts as expired. The only other accepted
					// value is the literal for a permanent ID.
					if(TextUtils.isDigitsOnly(zjyxq)) {
						Date date = formatter.parse(zjyxq);
						Date now = new Date();
						if(date.before(now)) {
							message = "您的身份证已过有效期，请确认";
						}
					} else if(!zjyxq.equals("长期")) {
						// Any other text is replaced by the permanent literal in both the field
						// and the local value, but the message still stops this submission.
						message = "证件有效截止日期只能是“长期”或8位有效日期";
						zjyxq = "长期";
						setEdtText(_zjyxq_edt, "长期");
					}
				} catch (Exception ex) {
					// A parse failure gets the same treatment as other invalid text.
					if(!zjyxq.equals("长期")) {
						message = "证件有效截止日期只能是“长期”或8位有效日期";
						zjyxq = "长期";
						setEdtText(_zjyxq_edt, "长期");
					}
					ex.printStackTrace();
				}
			}
		}
		
		zjdz = getEdtZJDZ();
		if(TextUtils.isEmpty(message)) {
			// An address needs at least 8 Chinese characters and must contain one of the
			// characters for province, county, city or district.
			if(zjdz == null || checkCNLen(zjdz) < S_DZ_MAX_LEN) {
				message = "不是有效证件地址,请重新输入";
			} else {
				if(!zjdz.contains("省") && !zjdz.contains("县") && !zjdz.contains("市") && !zjdz.contains("区")) {
					message = "不是有效证件地址,请重新输入";
				}
			}
		}
		
		lxdz = getEdtLXDZ();
		if(TextUtils.isEmpty(message)) {
			if(lxdz == null || checkCNLen(lxdz) < S_DZ_MAX_LEN) {
				message = "不是有效联系地址,请重新输入";
			} else {
				if(!lxdz.contains("省") && !lxdz.contains("县") && !lxdz.contains("市") && !lxdz.contains("区")) {
					message = "不是有效联系地址,请重新输入";
				}
			}
		}
		
		yzbm = getEdtYZBM();
		if(TextUtils.isEmpty(message)) {
			if(yzbm == null || yzbm.length() == 0) {
				message = "邮证编码输入错误，请重新输入";
			} else {
				String format = "\\p{Digit}{" + S_YZBM_MAX_LEN + "}";
				// Exactly six digits that are not all the same digit, so 000000 is refused.
				if(!yzbm.matches(format) || isRepetaNum(yzbm)) {
					message = "邮证编码输入错误，请重新输入";
				}
			}
		}
		
		if(TextUtils.isEmpty(message)) {
			// Each index must fall inside its data list; -1 comes from the blank spinner row or
			// from no choice yet.
			if(zydmData == null || zydmIndex < 0 || zydmData.getItemArray().size() ==0 || zydmIndex >= zydmData.getItemArray().size()) {		//职业代码
				message = "请选择职业";
			} 
		}
		
		if(TextUtils.isEmpty(message)) {
			if(xldmData == null || xldmIndex < 0 || xldmData.getItemArray().size() ==0 || xldmIndex >= xldmData.getItemArray().size()) {		//学历代码
				message = "请选择学历";
			} 
		}
		
		if(TextUtils.isEmpty(message)) {
			if(yybData == null || yybIndex < 0 || yybData.getItemArray().size() ==0 || yybIndex >= yybData.getItemArray().size()) {		//营业部
				message = "请选择营业部";
			} 
		}
		
		
		WSKHData _data = getWSKHData();
		//如果还没有签署协议进行弹出页面，让客户进行签署
		
		if(TextUtils.isEmpty(message) && _data != null) {
			// An unticked agreement box stops the build with a dialog. Agreeing ticks the box and
			// opens the agreement, and declining quits the app. The user must press OK again
			// afterwards.
			if(_chx_szzrs_arr == null || !_chx_szzrs_arr.isChecked()) {
				message = "您是否同意签署《个人数字证书申请责任书》？";
				VerifyXYFragment fragment = new VerifyXYFragment("温馨提示", message, "同意", "不同意");
				fragment.show(getBaseActivity().getSupportFragmentManager(), "", new ISimpleDialogListener() {
					
					@Override
					public void onPositiveButtonClicked(int requestCode) {
						_chx_szzrs_arr.setChecked(true);
						requestHtxy(_htxy_id, _htxy_handler);
					}
					
					@Override
					public void onNegativeButtonClicked(int requestCode) {
						getBaseActivity().quitApp();
					}
				});
				return null;
			}
		
		} 
		
		// The message is shown and null is returned.
		if(!TextUtils.isEmpty(message) && message.length() > 0) {
			showMessage(message);
		} else {
			if(_data != null) {
				// Even with the box ticked, the agreement must have been opened once; otherwise a
				// dialog offers to open it or to quit.
				if(TextUtils.isEmpty(message) && !is_read_htxy ) {
					message = "您还未阅读《个人数字证书申请责任书》？请点击阅读";
				}
				if(!TextUtils.isEmpty(message)) {
					VerifyXYFragment fragment = new VerifyXYFragment("温馨提示", message, "阅读", "取消");
					fragment.show(getBaseActivity().getSupportFragmentManager(), "", new ISimpleDialogListener() {
						
						@Override
						public void onPositiveButtonClicked(int requestCode) {
							requestHtxy(_htxy_id, _htxy_handler);
						}
						
						@Override
						public void onNegativeButtonClicked(int requestCode) {
							getBaseActivity().quitApp();
						}
					});
					return null;
				}
			}
			
			// The indices were range-checked above.
			WSKHZYDMItem zydmItem =  zydmData.getItemArray().get(zydmIndex);
			WSKHZYDMItem xldmItem =  xldmData.getItemArray().get(xldmIndex);
			String yybName = yybValueAdapter.getItem(yybIndex);
			String yybId = mMapYYBKVData.get(yybName);
			
			// OCR data is preferred as the base, with saved step data as the fallback. The fields
			// are written into that shared object, so it holds the edits afterwards too.
			WSKHResponse  l_data_content = _data.getYXCJContentData();
			if(l_data_content == null) {
				l_data_content = _data.getUserJbzl();
			}
			
			if(l_data_content != null) {
				l_data_content.put("KHXM", khxm);   //客户姓名
				l_data_content.put("ZJBH", zjbh);   //证件编号
				l_data_content.put("ZJDZ", zjdz);   //证件地址
				l_data_content.put("DZ", lxdz);     //联系地址
				l_data_content.put("YZBM", yzbm);   //邮政编码
				l_data_content.put("ZJLB", 0);
				l_data_content.put("GJ", 156);   //国籍
				l_data_content.put("ZJYXQ", zjyxq);
				l_data_content.put("ZYDM", zydmItem.getIBM() + "");
				l_data_content.put("XL", xldmItem.getIBM() + ""); 		//学历
				l_data_content.put("YYB", yybId); 	//营业部
				l_data_content.put("YYBMC", yybName); 	//营业部
				//根据证件号码获取出生日期
				String csrqStr = zjbh.substring(6, 14);
				l_data_content.put("CSRQ", csrqStr);							//出生日期
				
				xzyyid = yybId;
				//开户渠道
				l_data_content.put("TBSM", TBSM);
				
				//生成协议编号
				String dateStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
				// A four-digit number from 1000 to 9998; appended to today's yyyyMMdd it forms a
				// 12-character agreement number.
				String rand = String.valueOf((int)(Math.random() * 8999  + 1000));
				// XYSTR is a one-element JSON array holding the agreement number, an empty QMLSH
				// and the current agreement id.
				l_data_content.put("XYSTR", String.format("[{\"XYBH\":\"%s\",\"QMLSH\":\"\",\"HTXY\":\"%d\"}]", dateStr+rand, _htxy_id));
				return l_data_content.toString();
			}
		}
		return null;
	}
	
	//所有数字都相同时返回true
	private boolean isRepetaNum(String yzbm) {
		// Compares each character with the one before and stops at the first change; an empty
		// string returns true.
		char temp = 0;
		for(int i=0; i<yzbm.length(); i++) {
			if(i==0) {
				temp = yzbm.charAt(i);
			} else {
				if(temp != yzbm.charAt(i)) {
					return false;
				} else {
					temp = yzbm.charAt(i);
				}
			}
		}
		return true;
	}

	/**
	 * Rebuilds the province spinner. Picking a province resets the branch choice and channel,
	 * rebuilds the branch spinner from that province's list, and selects a pending branch name
	 * once.
	 */
	private void updateYYBSpinner(String[] yybProvinceArray) {
		if(yybProvinceArray != null && yybProvinceArray.length > 0) {
			yybProvinceAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, yybProvinceArray);
			yybProvinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_yyb_Province_sp.setAdapter(yybProvinceAdapter);
			_yyb_Province_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					mLstYybs.clear();
					
					yybIndex = -1;
					TBSM = "";
					
					// The blank row leaves no branch chosen.
					if(position == 0) return;
					
					String provinceName = yybProvinceAdapter.getItem(position);
					List<String> yybs = mMapYYBData.get(provinceName);
					if(yybs != null) {
						mLstYybs.addAll(yybs);
					}
					
					yybValueAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mLstYybs);
					yybValueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					_yyb_Value_sp.setAdapter(yybValueAdapter);
					
					_yyb_Value_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
							// Each branch pick records its position and looks up that branch's
							// channel name for TBSM.
							yybIndex = index;
							String yybName = yybValueAdapter.getItem(index);
							String yybId = mMapYYBKVData.get(yybName);
							queryKhqzxx(yybId);
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
					
					// A branch name restored by updateYYBSelected is selected once its list is
					// shown, then cleared so later province picks start fresh.
					int index = mLstYybs.indexOf(mYybName);
					mYybName = null;
					if(index != -1) {
						_yyb_Value_sp.setSelection(index, true);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	/**
	 * Rebuilds the occupation and education spinners; a pick stores position minus one, so the
	 * blank row gives -1.
	 */
	private void updateSpinner(String[] zydmArray, String[] xldmArray) {
		if(zydmArray != null && zydmArray.length > 0) {
			zydmAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, zydmArray);
			zydmAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_zydm_sp.setAdapter(zydmAdapter);
			_zydm_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					zydmIndex = position - 1;
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		}
		
		if(xldmArray != null && xldmArray.length > 0) {
			xldmAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, xldmArray);
			xldmAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_xldm_sp.setAdapter(xldmAdapter);
			_xldm_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					xldmIndex = position - 1;
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		}
		
		// Reapplies selections already read from saved data, for the case where the fields were
		// filled before the spinner data arrived.
		updateSelected(ZYDM, XL);
		updateYYBSelected(YYB);
	}

	@Override
	public String getTitleName() {
		Resources l_res = getResources();
		// Falls back to a fixed title when resources are unavailable.
		return l_res != null? l_res.getString(R.string.fragment_user_card_info_name) : "速e融";
	}
	
	/**
	 * Requests the OCR result of the given step for the user's phone number.
	 */
	private void getOcrInfo(String stepname, OpenerDataHandler handler) {
		RequestParams params = prepareOcrInfoReqParams(stepname);
		requestData(UrlConstant.getGetOcrInfoUrl(), params, handler);
	}

	private RequestParams prepareOcrInfoReqParams(String stepname) {
		RequestParams params = new RequestParams();
		params.put("stepname", stepname);
		params.put("sj", getWSKHData().getPhoneNum());
		return params;
	}
	
	private void checkUserJBZL() {
		RequestParams params = prepareCheckUserJBZLParams();
		requestData(UrlConstant.getSFXXHCUrl(), params, _user_check_handler);
	}

	private RequestParams prepareCheckUserJBZLParams() {
		RequestParams params = new RequestParams();
		params.put("zjlb", "0");
		params.put("zjbh", getEdtZJBH());
		return params;
	}
	
	private void checkUserGawSfyz() {
		RequestParams params = prepareCheckGawSfyzParams();
		requestData(UrlConstant.getGawSfyzUrl(), params, _gaw_sfyz_handler);
	}
	
	/**
	 * Looks up the channel of a branch id; the answer arrives in _query_khqzxx_handler.
	 */
	private void queryKhqzxx(String yyb) {
		RequestParams params = prepareQuerykhqzxxParams(yyb);
		requestData(UrlConstant.getQueryKhqzxxUrl(), params, _query_khqzxx_handler);
	}

	private RequestParams prepareQuerykhqzxxParams(String yyb) {
		RequestParams params = new RequestParams();
		params.put("yyb", yyb);
		return params;
	}

	private RequestParams prepareCheckGawSfyzParams() {
		RequestParams params = new RequestParams();
		params.put("sj", this.getWSKHData().getPhoneNum());
		params.put("khxm", this.getEdtKHXM());
		params.put("zjbh", this.getEdtZJBH());
		params.put("zjlb", "0");
		// yybIndex is the position within the selected province's branch list
		params.put("yyb", mMapYYBKVData.get(yybValueAdapter.getItem(yybIndex)));
		return params;
	}

	private String getEdtKHXM() { 
		return getEditText(_khxm_edt);
	}
	
	private String getEdtZJBH() {
		return getEditText(_zjbh_edt);
	}
	
	private String getEdtZJDZ() {
		return getEditText(_zjdz_edt);
	}
	
	private String getEdtLXDZ() {
		return getEditText(_lxdz_edt);
	}
	
	private String getEdtYZBM() {
		return getEditText(_yzbm_edt);
	}
	
	/**
	 * Removes all whitespace, so a name typed with spaces is checked and sent without them. A
	 * missing view gives an empty string.
	 */
	private String getEditText(EditText edt_text) {
		String text = "";
		if(edt_text != null) {
			Editable l_editable = edt_text.getText();
			return (l_editable != null) ? l_editable.toString().replaceAll("\\s*", "") : null;
		}
		return text;
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	public void onCancelled(int requestCode) {
		
	}
	
	/**
	 * Identifies the user by phone number and names the step whose saved data is wanted.
	 */
	private RequestParams prepareGetStepInfoParams(String stepname) {
		WSKHData _data = getWSKHData();
		RequestParams params = new RequestParams();
		params.put("sj", _data.getPhoneNum());
		params.put("stepname", stepname);
		return params;
	}
	
	/**
	 * Copies fields from a response into the form, cutting the ID and postal code to their limits.
	 * It also remembers the occupation, education and branch codes so they can be reselected now
	 * or when the spinner data arrives.
	 */
	private void updateFragmentInfoArea(WSKHResponse l_content) {
		if(l_content == null) {
			LogoUtils.error(TAG, "updateFragmentInfoArea l_content is null");
		}
		
		if(_khxm_edt != null) {
			setEdtText(_khxm_edt, l_content.getStringValue("KHXM"));
		}
		
		if(_zjbh_edt != null) {
			setEdtText(_zjbh_edt, l_content.getStringValue("ZJBH"), S_ZJBH_MAX_LEN);
		}

		if(_zjyxq_edt != null) {
			setEdtText(_zjyxq_edt, l_content.getStringValue("ZJYXQ"));
		}
		
		if(_zjdz_edt != null) {
			setEdtText(_zjdz_edt, l_content.getStringValue("ZJDZ"));
		}
		
		if(_lxdz_edt != null) {
			setEdtText(_lxdz_edt, l_content.getStringValue("DZ"));
		}
		
		if(_yzbm_edt != null) {
			setEdtText(_yzbm_edt, l_content.getStringValue("YZBM"), S_YZBM_MAX_LEN);
		}
		
		// Codes are kept only when present, so a response without them does not clear an earlier
		// value.
		if(l_content.hasKey("ZYDM")) {
			ZYDM = l_content.getStringValue("ZYDM");
		}
		
		if(l_content.hasKey("XL")) {
			XL = l_content.getStringValue("XL");
		}
		
		if(l_content.hasKey("YYB")) {
			YYB = l_content.getStringValue("YYB");
		}
		
		updateSelected(ZYDM, XL);
		updateYYBSelected(YYB);
	}
	
	/**
	 * The stored code is used directly as the spinner position. It is applied only when it is a
	 * non-negative number within the label array.
	 */
	private void updateSelected(String zydm, String xl) {
		int index = 0;
		if(zydmArray != null && zydmArray.length > 0 && zydm != null && TextUtils.isDigitsOnly(zydm)) {
			index = Integer.valueOf(zydm);
			if(_zydm_sp != null && index < zydmArray.length && index >= 0) {
				_zydm_sp.setSelection(index);
			}
		}
		
		if(xldmArray != null && xldmArray.length > 0 && xl != null && TextUtils.isDigitsOnly(xl)) {
			index = Integer.valueOf(xl);
			if(_xldm_sp != null && index < xldmArray.length && index >= 0) {
				_xldm_sp.setSelection(index);
			}
		}
	}
	
	/**
	 * Finds the name of the branch with the matching id and remembers it for the province
	 * listener. It then selects every province whose list contains that name. The outer loop ends
	 * at the first matching id, and a null id matches nothing.
	 */
	private void updateYYBSelected(String yyb) {
		Set<Entry<String, String>> yybKvEntries =  mMapYYBKVData.entrySet(); 
		
		for(Iterator<Entry<String, String>> kvIt = yybKvEntries.iterator(); kvIt.hasNext(); ) {
			Entry<String, String> kvEntry = kvIt.next();
			String name = kvEntry.getKey();
			String id = kvEntry.getValue();
			
			if(!id.equals(yyb)) continue;
			mYybName = name;
			
			Set<Entry<String, List<String>>> yybEntries =  mMapYYBData.entrySet(); 
			for(Iterator<Entry<String, List<String>>> lstIt = yybEntries.iterator(); lstIt.hasNext(); ) {
				Entry<String, List<String>> entry = lstIt.next();
				List<String> yybLst = entry.getValue();
				
				int i = 0;
				for(; i < yybLst.size(); i++) {
					if(name.equals(yybLst.get(i))) {
						break;
					}
				}
				
				if(i < yybLst.size()) {
					String provinceName = entry.getKey();
					for(i = 0; i < yybProvinceArray.length; i++) {
						if(provinceName.equals(yybProvinceArray[i])) {
							_yyb_Province_sp.setSelection(i);
							break;
						}
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Sets the ID field from outside, cut to the ID length; empty text or a missing view changes
	 * nothing.
	 */
	public void setZJBHText(String temp) {
		if(!TextUtils.isEmpty(temp) && _zjbh_edt != null) 
			setEdtText(_zjbh_edt, temp, S_ZJBH_MAX_LEN);
	}

	private void queryZdzhcx() {
		RequestParams params = new RequestParams();
		params.put("khxm", this.getEdtKHXM());
		params.put("zjbh", this.getEdtZJBH());
		
		requestData(UrlConstant.getQueryZdzhUrl(), params, _query_zdzh_handler);
	}
	
	private OpenerDataHandler _query_zdzh_handler = new OpenerDataHandler() {

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);			
			LogoUtils.error(TAG, "_query_zdzh_handler" + content);
			
			_open_status_zdzh = new WSKHOpenStatus(content);
			WSKHResponseProxy.fillResponseData(content, _open_status_zdzh);
			WSKHData _data = getWSKHData();
			int khlx = _data.getKHLX();
			
			if(_open_status_zdzh.isSuccess()) {
				JSONObject shgdzh = _open_status_zdzh.getJsonObject("SH_A");
				JSONObject szgdzh = _open_status_zdzh.getJsonObject("SZ_A");
				int shCount = 0,  szCount = 0;
				try {
					shCount = shgdzh.getInt("total");
					szCount = szgdzh.getInt("total");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				int count = shCount + szCount;
				
				if(khlx == 1) {		//开户
					if(count > 0) {
						VerifyXYFragment fragment = new VerifyXYFragment("温馨提示", "您有股东账号，请回到首页点击'转户'", "确定", null);
						fragment.setCancelable(false);
						fragment.show(getBaseActivity().getSupportFragmentManager(), "", new ISimpleDialogListener() {
							@Override
							public void onPositiveButtonClicked(int requestCode) {
								UserCardIdFragment.this.getBaseActivity().quitApp();
							}
							@Override
							public void onNegativeButtonClicked(int requestCode) {}
						});
					} else {
						_is_can_submit = true;
						submitUserInfo();
					}
				} else {			//转户
					if(count > 0) {
						_is_can_submit = true;
						submitUserInfo();
					} else {
						VerifyXYFragment fragment = new VerifyXYFragment("温馨提示", "您没有股东账号，请回到首页点击'开户'", "确定", null);
						fragment.setCancelable(false);
						fragment.show(getBaseActivity().getSupportFragmentManager(), "", new ISimpleDialogListener() {
							@Override
							public void onPositiveButtonClicked(int requestCode) {
								UserCardIdFragment.this.getBaseActivity().quitApp();
							}
							@Override
							public void onNegativeButtonClicked(int requestCode) {}
						});
					} 
				}
				
			} else {
				_is_can_submit = true;
				submitUserInfo();
			}
		}
	};
}
