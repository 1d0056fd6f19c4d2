/*
 * Runs the risk-assessment questionnaire step of account opening. onCreate records the step name
 * and requests the step parameters. _hfwj_handler then fills the risk-level records and hands the
 * questions to updateListContent, which builds radio-group list items. createStepInfoFormJson
 * pairs each list item with its question by index, scores the answers and picks a risk level.
 * submitData checks that every question is answered and shows a confirmation dialog; confirming
 * saves the step through _save_step_handler, which advances the page on success.
 */
package com.account.opener.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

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
import com.pelvirex.android.dialogs.SimpleDialogFragment;
import com.pelvirex.android.list.ItemData;
import com.pelvirex.android.list.ItemListView;
import com.pelvirex.android.list.ItemRadioGroup;
import com.pelvirex.android.list.QuestionnaireAdapter;
import com.pelvirex.android.list.QuestionnaireData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class RiskFragment extends BaseFragment
{
	/**
	 * Step key used both to request this step's parameters and to save its result.
	 */
	private static final String STEP_NAME = "fxpc";
	
	private ItemListView _list_content;
	private QuestionnaireAdapter _questionnaire_adapter;
	private QuestionnaireData _questionnaire_data;
	/**
	 * Total answer score, recomputed from zero on every createStepInfoFormJson call and shown in
	 * the confirmation dialog.
	 */
	private int _score;
	
	/**
	 * Template whose %s takes a risk-level name (FXCSNLMC).
	 */
	private String _tip_value = "本人已经查看风险测评各项试题，并同意首次开户风险承受能力默认为%s，愿意承担因此出现的各种风险。";
	
	/**
	 * Risk level chosen by the last createStepInfoFormJson call; it persists between calls and
	 * stays null until a level record has been read.
	 */
	private WSKHHFWJBZRecords bz_temp = null;
	
	private String TAG = "[RiskFragment]";
	
	/**
	 * Parses the step parameters under the "fxpcJson" key, replaces the risk-level records, then
	 * rebuilds the question list.
	 */
	private OpenerDataHandler _hfwj_handler = new OpenerDataHandler()
	{
		@Override
		public void onSuccess(String content)
		{
			super.onSuccess(content);
			LogoUtils.error(TAG, "_hfwj_handler : " + content);
			
			WSKHHFWJData fxpcJsonData = new WSKHHFWJData(content, "fxpcJson");
			
			if( _bz_records != null ) {
				_bz_records.clear();
				_bz_records.addAll(fxpcJsonData.getBZRecords());
			}
			
			updateListContent(fxpcJsonData.getTmRecords());
		}
	};
	
	/**
	 * Handles the save reply: a successful response moves to the next page, otherwise its note is
	 * shown to the user.
	 */
	private OpenerDataHandler _save_step_handler = new OpenerDataHandler() {
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogoUtils.error(TAG, "_save_step_handler : " + content);
			
			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);
			if( response.isSuccess() ) {
				getBaseActivity().gotoNextPage();
			} else {
				showMessage(response.getNote());
			}
		}
	};

	/**
	 * Non-null questions in display order, so index i matches the i-th list item built in
	 * updateListContent.
	 */
	private ArrayList<WSKHHFWJQuestion> _tm_records = new ArrayList<WSKHHFWJQuestion>();
	private ArrayList<WSKHHFWJBZRecords> _bz_records = new ArrayList<WSKHHFWJBZRecords>();
	
	/**
	 * Does nothing until initFragment has created _questionnaire_data, so questions that arrive
	 * earlier are not shown.
	 */
	private void updateListContent(ArrayList<WSKHHFWJQuestion> tmRecords)
	{
		if( _questionnaire_data != null ) {
			_questionnaire_data.clearAllData();
			
			_tm_records.clear();
			_tm_records.addAll(tmRecords);
			// Drops null entries so the indexes stay aligned with the list items, which also skip
			// nulls.
			_tm_records.removeAll(Collections.singleton(null));
			
			ArrayList<ItemData> questionList = _questionnaire_data.getDataGroupArray();
			if( questionList != null ) {
				// i counts only non-null questions, so titles run 1、2、3… with no gaps even when
				// nulls are skipped.
				int i = 0;
				for( WSKHHFWJQuestion question : tmRecords ) {
					if( question != null ) {
						ItemData item_data = new ItemData();
						i++;
						item_data.setTitle(String.valueOf(i) + "、" + question.QDESCRIBE.replace("\r\n", ""));
						item_data.setAdapterType(ItemRadioGroup.class.getName());
						item_data.setAnswerArray(question.getANSWERArray());
						item_data.setAnswerResult(question.getDefaultAnswer());
						
						questionList.add(item_data);
					}
				}
				
				LogoUtils.error(TAG, "questionlist size : " + questionList.size());
			}
			
			if( _questionnaire_adapter != null ) {
				_questionnaire_adapter.notifyDataSetChanged();
			}
			
			// Recomputes the score and level from the default answers just loaded.
			createStepInfoFormJson();
			
			resetCheckTip();
		}
	}
	
	private void resetCheckTip()
	{
		if( bz_temp != null ) {
			String.format(_tip_value, bz_temp.getFXCSNLMC());
		}	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		saveCurrStepInfo(STEP_NAME);
		
		requestQuestionnaireData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Redraws the list when the fragment returns to the foreground, picking up answers changed
		// while it was paused.
		if( _questionnaire_adapter != null ) {
			_questionnaire_adapter.notifyDataSetChanged();
		}
	}
	
	private void requestQuestionnaireData() {
		requestGotoStepParams(STEP_NAME, _hfwj_handler);
	}
	
	@Override
	public int inflateViewGroupId() {
		return R.layout.fragment_risk;
	}
	
	@Override
	public void initFragment()
	{
		ViewGroup root = getRootViewGroup();
		
		_list_content = (ItemListView)root.findViewById(R.id.lst_content);
		
		if( _questionnaire_data == null ) {
			_questionnaire_data = new QuestionnaireData();
		}
		if( _questionnaire_adapter == null ) {
			_questionnaire_adapter = new QuestionnaireAdapter(getActivity(), _questionnaire_data);
		}
		_list_content.setAdapter(_questionnaire_adapter);
		_list_content.setOnItemClickListener(new ItemListView.OnItemClickListener() {
			@Override
			public void OnItemClick(AdapterView<?> parent, View view, int group, int posInGroup,
					int posInGlobal, ItemData itemData) {
				LogoUtils.error(TAG, view.toString() + " group : " + group + " posIngroup : " + posInGroup + " g : " + posInGlobal + "   " + itemData.getTitle());
				resetCheckTip();
			}
		});
	}
	
	/**
	 * 获取当前页面的标题
	 * @return 返回当前页面标题
	 */
	@Override
	public String getTitleName() {
		Resources l_res = getResources();
		// Falls back to the second title when no resources are available.
		return l_res != null ? "风险测评" : "示例机构";
	}

	/**
	 * Returns the chosen risk-level record as JSON with SCORE and TMDAC added, or an empty string
	 * when no usable level record exists; sets _score and bz_temp as side effects.
	 */
	private String createStepInfoFormJson()
	{
		WSKHJsonObject json = null;
		
		WSKHData _data = getWSKHData();
		
		WSKHResponse l_jbzl = _data.getUserJbzl();
		
		// from logininfo
		if( l_jbzl == null ) {
			// stepData is itself a JSON string whose "jbzl" value is parsed again into the user's
			// basic data.
			if( _data.getLoginResult() != null && _data.getLoginResult().getUserLoginInfo() != null ) {
				String valuetemp = _data.getLoginResult().getUserLoginInfo().getStringValue("stepData");
				if( valuetemp != null ) {
					WSKHResponse stepData = new WSKHResponse(valuetemp);
					WSKHResponseProxy.fillResponseData(valuetemp, stepData);
					
					String jbzlString = stepData.getStringValue("jbzl");

					l_jbzl = new WSKHResponse(jbzlString);
					WSKHResponseProxy.fillResponseData(jbzlString, l_jbzl);
				}
			}
		}
		
		int age = 0;
		if( l_jbzl != null && l_jbzl.hasKey("ZJBH") ) {
			String ZJBH = l_jbzl.getStringValue("ZJBH"); 
			if( ZJBH != null ) {
				try {
					// birth date (yyyyMMdd) taken from the ID number
					int csrq = Integer.valueOf(ZJBH.substring(6, 14));
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
					Date    now_date   =   new Date();
					int curr_date = Integer.valueOf(formatter.format(now_date));
					// Digits 7–14 of the ID are read as yyyyMMdd. Example: today 20240315 minus
					// 19900101 is 340214, and 340214/10000 gives age 34.
					age = Math.abs(curr_date - csrq)/10000;
					
				} catch(Exception e) {
					// A short or non-numeric ID leaves age at 0.
					e.printStackTrace();
				}
			}	
		}

		String XL = null;
		if( l_jbzl != null && l_jbzl.hasKey("XL") ) {
			XL = l_jbzl.getStringValue("XL"); 	
		}
		
		String formJson = new String();
		
		String TMDAC = "";
		
		int array_size = _tm_records.size();
		
		int data_count = _questionnaire_data.getDataCount();
		
		_score = 0;
		for( int i=0;i<data_count; i++ ) {
			ItemData itemData = _questionnaire_data.getItem(i);
			// Relies on the list item and question at index i coming from the same question.
			WSKHHFWJQuestion question = _tm_records.get(i);
			
			if( TextUtils.isEmpty(TMDAC) ) {
				// TMDAC has the form "QID|answer;QID|answer". In every entry, '|'
				// inside the answer is turned into ',' so that '|' only separates the id from the
				// answer.
				TMDAC = question.QID + "|" + itemData.getAnswerResult().replace("|", ",");
			} else {
				TMDAC = TMDAC + ";" + question.QID + "|" + itemData.getAnswerResult().replace("|", ",");
			}
			
			// Only answers that have a matching question add to the score; this uses the
			// question's per-answer score.
			if( i < array_size ) {
				_score += question.getAnswerScore(itemData.getAnswerResult());
			}
		}
		
		int nLen = (_bz_records == null) ? 0 : _bz_records.size();
		
		// pick the risk level whose score range contains the score
		for( int i=0;i<nLen; i++ ) {
			// Each record is re-parsed into a fresh bz_temp. The loop stops at the first level
			// where PFXX ≤ score ≤ PFSX, or at a level whose PFSX is 100 or more. With levels
			// 0–20, 21–40 and 41–100, a score of 35 stops at the second. If no level matches, the
			// last record is kept.
			String bzValueTemp = _bz_records.get(i).toString();
			bz_temp = new WSKHHFWJBZRecords(bzValueTemp);
			WSKHResponseProxy.fillResponseData(bzValueTemp, bz_temp);
			
			if( _score >= bz_temp.getPFXX() ) {
				if( _score <= bz_temp.getPFSX() || bz_temp.getPFSX() >= 100 ) {
					break;
				}
			}
		}
		
		if( bz_temp != null ) {
			String bzValue = bz_temp.toString();
			
			// Skips level records that are not JSON objects or are empty.
			if( bzValue.contains("{") && !isEmptyJsonData(bzValue) ) {
				json = new WSKHJsonObject(bzValue) {
					@Override
					public void clearData() {
					}
				};
				
				json.put("SCORE", String.valueOf(_score));
				json.put("TMDAC", TMDAC);
				
				// Strips the score bounds so that only the level fields, SCORE and TMDAC are
				// submitted.
				json.getJsonObject().remove("PFXX");
				json.getJsonObject().remove("PFSX");
				
				formJson = json.toString();
			}
		}
		
		return formJson;
	}
	
	
	
	/**
	 * Any unanswered item aborts with a message before scoring. With a level chosen, saving waits
	 * for the user's confirmation; otherwise it saves at once.
	 */
	public void submitData() {
		do {
			ArrayList<ItemData> arrayList = _questionnaire_data.getDataGroupArray();
			for( ItemData data : arrayList ) {
				if( TextUtils.isEmpty(data.getAnswerResult()) ) {
					showMessage("风险测评未完成");
					return;
				}
			}
			
			// score
			createStepInfoFormJson();
			
			if( bz_temp != null ) {
				String result = "风险测评分数为：" + _score + "\n风险等级为：" + bz_temp.getFXCSNLMC() + "\n确定提交风险测评结果？";
				showMessage("郑重提醒", result, "确定", "重做");
			} else {
				// Calls createStepInfoFormJson again to get the JSON itself; since bz_temp is null
				// here, it yields an empty string.
				saveStepInfo(STEP_NAME, createStepInfoFormJson(), _save_step_handler);
			}
			
		} while( false );	
	}
	
	/**
	 * Request code 100 ties this dialog to onPositiveButtonClicked.
	 */
	protected void showMessage(String title, CharSequence message, String btnName, String btnName2) {
		FragmentActivity context = getActivity();
		SimpleDialogFragment.createBuilder(context, context.getSupportFragmentManager())
		.setTitle(title)
		.setMessage(message)
		.setPositiveButtonText(btnName)
		.setNegativeButtonText(btnName2)
		.setRequestCode(100)
		.show();
	}
	
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		super.onPositiveButtonClicked(requestCode);
		
		// The JSON is rebuilt at confirmation time from the answers as they are then.
		if( requestCode == 100 ) {
			// 确定
			saveStepInfo(STEP_NAME, createStepInfoFormJson(), _save_step_handler);
			return;
		}
	}
}
