/*
 * Shows the "hfwj" questionnaire, scores the answers and submits them, then runs a chain of server
 * calls that ends on the next page. onCreate requests the step data. _hfwj_handler stores the
 * score bands in _bz_records and the questions in _tm_records, and turns the questions into list
 * rows in _questionnaire_data. submitData stops any answer set that differs from the questions'
 * default answers; otherwise the saved step triggers checkUserJBZL, whose success triggers
 * submitKhxx, whose success calls gotoNextPage. A failed reply at any link shows its note and
 * stops the chain.
 */
package com.account.opener.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.account.opener.app.BaseAccountActivity;
import com.account.opener.app.R;
import com.account.opener.data.WSKHData;
import com.account.opener.data.WSKHHFWJBZRecords;
import com.account.opener.data.WSKHHFWJData;
import com.account.opener.data.WSKHHFWJQuestion;
import com.account.opener.data.WSKHJsonObject;
import com.account.opener.data.WSKHResponse;
import com.account.opener.data.WSKHResponseProxy;
import com.account.opener.net.OpenerDataHandler;
import com.galvizo.data.LogoUtils;
import com.galvizo.data.UrlConstant;
import com.pelvirex.android.list.ItemData;
import com.pelvirex.android.list.ItemListView;
import com.pelvirex.android.list.ItemSingleChoose;
import com.pelvirex.android.list.QuestionnaireAdapter;
import com.pelvirex.android.list.QuestionnaireData;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireFragment extends BaseFragment {

	private static final String TAG = "[QuestionnaireFragment]";
	
	private static final String STEP_NAME = "hfwj";
	private static final String S_P_ANDROID = "3";
	
	//问卷调查列表
	private ItemListView _list_content;
	/**
	 * Created once in initFragment and kept when the view is rebuilt; row i here is paired by
	 * position with _tm_records.get(i) in createStepInfoFormJson and submitData.
	 */
	private QuestionnaireData _questionnaire_data;
	private QuestionnaireAdapter _questionnaire_adapter;
	
	//风险测试等级表
	private WSKHHFWJBZRecords bz_temp=null;
	/**
	 * 请求问卷调查数据
	 */
	private OpenerDataHandler _hfwj_handler = new OpenerDataHandler()
	{
		// One reply holds both the questions and the score bands under "hfwjJson"; the bands
		// replace the old list, so a repeated request does not add duplicates.
		@Override
		public void onSuccess(String content)
		{
			super.onSuccess(content);
			LogoUtils.error(TAG, "_hfwj_handler : " + content);
			WSKHHFWJData hfwj = new WSKHHFWJData(content,"hfwjJson");
			if(_bz_records != null){
				_bz_records.clear();
				_bz_records.addAll(hfwj.getBZRecords());
			}
			updateListContent(hfwj.getTmRecords());
			
		}
	};
	
	/**
	 * 保存问题数据
	 */
	private OpenerDataHandler _save_step_handler = new OpenerDataHandler()
	{
		// A saved step leads to the user check; a failed save stops here with the server note.
		@Override
		public void onSuccess(String content)
		{
			super.onSuccess(content);
			LogoUtils.error(TAG, "_save_step_handler : " + content);
			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);
			if(response.isSuccess()){
				checkUserJBZL();
			} else {
				showMessage(response.getNote());
			}
		}
	};
	
	/**
	 * 检查用户信息，成功后提交开户信息
	 */
	private OpenerDataHandler _user_check_handler = new OpenerDataHandler()
	{
		// Only a passed check goes on to submit the account data through submitKhxx.
		@Override
		public void onSuccess(String content)
		{
			super.onSuccess(content);
			LogoUtils.error(TAG, "_user_check_handler" + content);
			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);
			if(response.isSuccess()){
				submitKhxx();
			} else {
				showMessage(response.getNote());
			}
		}
	};
	private void checkUserJBZL()
	{
		RequestParams params = prepareCheckUserJBZLParams();
		requestData(UrlConstant.getSFXXHCUrl(), params, _user_check_handler);
	}
	
	/**
	 * 参数'yyb'营业部ID
	 * 参数'zjlb'证件类别
	 * 参数'zjbh'证件编号
	 */
	private RequestParams prepareCheckUserJBZLParams()
	{
		// Reads yyb, zjlb and zjbh from the WSKHData returned by getWSKHData().
		WSKHData _data = this.getWSKHData();
		RequestParams params = new RequestParams();
		params.put("yyb",_data.getYYBID());
		params.put("zjlb", _data.getZJLB());
		params.put("zjbh", _data.getZJBH());
		return params;
	}
	
	private ArrayList<WSKHHFWJQuestion> _tm_records = new ArrayList<WSKHHFWJQuestion>();
	private ArrayList<WSKHHFWJBZRecords> _bz_records = new ArrayList<WSKHHFWJBZRecords>();
	/**
	 * Does nothing when initFragment has not yet created _questionnaire_data, and then the records
	 * are not stored either. Otherwise the old rows are cleared and one single-choice row is added
	 * per non-null question, numbered from 1: the first title is "1、" followed by the description
	 * with CRLF removed.
	 */
	private void updateListContent(ArrayList<WSKHHFWJQuestion> tmRecords){
		if(_questionnaire_data != null){
			_questionnaire_data.clearAllData();
			
			_tm_records.clear();
			_tm_records.addAll(tmRecords);
			
			ArrayList<ItemData> questionlist = _questionnaire_data.getDataGroupArray();
			if(questionlist != null ){
				int i = 0;
				for(WSKHHFWJQuestion question : tmRecords){
					if(question != null){
						ItemData data = new ItemData();
						data.setTitle(++i+"、"+question.QDESCRIBE.replace("\r\n", ""));
						data.setAdapterType(ItemSingleChoose.class.getName());
						data.setAnswerArray(question.getANSWERArray());
						questionlist.add(data);
					}
				}
				LogoUtils.error(TAG, "questionlist size : "+ questionlist.size());
			}
			if(_questionnaire_adapter != null){
				_questionnaire_adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		saveCurrStepInfo(STEP_NAME);
		// The request goes out in onCreate, before the view exists; updateListContent shows the
		// rows only if initFragment has run by the time the reply arrives.
		requestQuestionnaireData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows from the retained data each time the fragment resumes.
		if(_questionnaire_adapter != null){
			_questionnaire_adapter.notifyDataSetChanged();
		}
	}
	
	private   void requestQuestionnaireData(){
		requestGotoStepParams(STEP_NAME, _hfwj_handler);
	}
	
	@Override
	public int inflateViewGroupId() {
		return R.layout.fragment_questionnaire;
	}

	@Override
	public void initFragment() {
		ViewGroup root = getRootViewGroup();
		_list_content = (ItemListView)root.findViewById(R.id.lst_content);
		// These guards keep the existing data and adapter, so answers already chosen survive when
		// the view is rebuilt.
		if(_questionnaire_data == null){
			_questionnaire_data = new QuestionnaireData();
		}
		if(_questionnaire_adapter == null){
			_questionnaire_adapter = new QuestionnaireAdapter(getActivity(), _questionnaire_data);
		}
		_list_content.setAdapter(_questionnaire_adapter);
		
		// Item clicks only log the group, positions and title.
		_list_content.setOnItemClickListener(new ItemListView.OnItemClickListener(){
			@Override
			public void OnItemClick(AdapterView<?> parent, View view,
					int group, int posInGroup, int posInGlobal, ItemData itemData) {
				LogoUtils.error(TAG, view.toString() + " group : " + group + " posIngroup : " + posInGroup + " g : " + posInGlobal + "   " + itemData.getTitle());
			}
		});
	}

	@Override
	public String getTitleName() {
		return "问卷";
	}

	/**
	 * TMDAC joins answers as "QID|answer" separated by ";", e.g. "1|A;2|B,C"; "|" inside each
	 * answer becomes "," so it cannot be read as a separator.
	 */
	private String createStepInfoFormJson(){
		// Builds TMDAC and a total score from the answers, picks the score band that contains the
		// total, and returns the form JSON for saveStepInfo.
		String TMDAC = "";
		int JGBZ = 1;
		int array_size = _tm_records.size();
		int data_count = _questionnaire_data.getDataCount();
		int score = 0;
		
		for(int i = 0; i < data_count; ++i){
			ItemData itemData = _questionnaire_data.getItem(i);
			WSKHHFWJQuestion question = _tm_records.get(i);
			
			if(TextUtils.isEmpty(TMDAC)){
				TMDAC = question.QID+"|"+itemData.getAnswerResult().replace("|", ",");
			}else{
				TMDAC = TMDAC + ";" + question.QID+"|"+itemData.getAnswerResult().replace("|", ",");
			}
			
			//set the evaluate result
			 if(i < array_size){
				// Adds each answer's score; answers worth 10, 5 and 20 give a total of 35.
				score += _tm_records.get(i).getAnswerScore(itemData.getAnswerResult());
			}
		}
		// Stops at the first band whose PFXX..PFSX range, both ends inclusive, holds the score;
		// with bands 0-20 and 21-40 a score of 35 stops at the second. If none matches, bz_temp is
		// left at the last band; with no bands it keeps the value from an earlier call, which is
		// null on the first call.
		int nLen = _bz_records==null?0:_bz_records.size();
		for(int i=0;i<nLen;i++){
			// Each band is rebuilt from its string form before its limits are read.
			String bzValueTemp = _bz_records.get(i).toString();
			bz_temp = new WSKHHFWJBZRecords(bzValueTemp);
			WSKHResponseProxy.fillResponseData(bzValueTemp, bz_temp);
			if(score >= bz_temp.getPFXX() && score <= bz_temp.getPFSX()){
				break;
			}
		}
		String formJson="";
		//有可能为空
		if(bz_temp!=null){
			String bzValue = bz_temp.toString();
			// A band with JSON content becomes the form itself: HFTMDAC, the band's WJID as HFWJID
			// and JGBZ as HFJG (always "1") are added, and the scoring and description keys below
			// are removed. Otherwise the form holds only HFTMDAC.
			if(bzValue.contains("{") && !isEmptyJsonData(bzValue)){
				WSKHJsonObject obj = 	new WSKHJsonObject(bzValue){
					@Override
					public void clearData() {
					}
				};
				obj.put("HFTMDAC", TMDAC);
				obj.put("HFWJID", bz_temp.getWJID());
				obj.put("HFJG", JGBZ+"");
				obj.getJsonObject().remove("PFXX");
				obj.getJsonObject().remove("PFSX");
				obj.getJsonObject().remove("FXCSNLMC");
				obj.getJsonObject().remove("TZMS");
				obj.getJsonObject().remove("FXCSNL");
				obj.getJsonObject().remove("WJID");
				formJson = obj.toString();
			}else{
				JSONObject obj = new JSONObject();
						try {
							obj.put("HFTMDAC", TMDAC);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						formJson = obj.toString();
			}
		}else{
			JSONObject obj = new JSONObject();
			try {
				obj.put("HFTMDAC", TMDAC);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			formJson = obj.toString();
		}
		
		return formJson;
	}
	
	/**
	 * Any row whose answer differs from its question's default answer opens a confirm dialog keyed
	 * by the current step and returns without saving. Only when every answer matches is the step
	 * saved.
	 */
	public void submitData(){
		//check the local data
		ArrayList<ItemData> arrayList = _questionnaire_data.getDataGroupArray();
		int nLen = _questionnaire_data.getDataCount();
		for(int i = 0; i < nLen; ++i){
			ItemData data = arrayList.get(i);
			if(!data.getAnswerResult().equals(_tm_records.get(i).getDefaultAnswer())){
				showMessage("温馨提示","您提交的答案不符合开户条件，您确定要退出开户程序吗？","确定","取消", getBaseActivity().getCurrentStep());
				return;
			}
		}
		saveStepInfo(STEP_NAME, createStepInfoFormJson(), _save_step_handler);
	}
	/*
	 * 参数'sj'手机号
	 * 参数'khzd' 3：android
	 */
	public void submitKhxx(){
		// Sends the phone number and the client type khzd; _submit_handler handles the reply.
		RequestParams khxx = prepareSubmitKHXXParams();
		requestData(UrlConstant.getSubmitKHXXUrl(), khxx, _submit_handler);
	}
	
	private RequestParams prepareSubmitKHXXParams(){
		WSKHData _data = this.getWSKHData();
		RequestParams params = new RequestParams();
		params.put("sj",_data.getPhoneNum());
		params.put("khzd", S_P_ANDROID);
		return params;
	}
	
	/**
	 * Last link of the chain: success moves the activity to the next page.
	 */
	private OpenerDataHandler _submit_handler = new OpenerDataHandler(){
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogoUtils.error(TAG, "_submit_handler : "+content);
			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);
			if(response.isSuccess()){
				((BaseAccountActivity)getActivity()).gotoNextPage();
			}else{
				showMessage(response.getNote());
			}
		}
	};
	
	/**
	 * Matches the request code given by the dialog in submitData, so confirming that dialog quits
	 * the app.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		super.onPositiveButtonClicked(requestCode);
		if(requestCode == getBaseActivity().getCurrentStep()){
			getBaseActivity().quitApp();
		}
	}
}
