/*
 * Runs a risk-assessment questionnaire. Each time the page resumes it either ends at once (not a
 * single test and the user already qualifies) or fetches the questions. The questions arrive in
 * updateFromJson and are laid out in mLstData as pairs of rows: a title row, then an answer row.
 * The adapter draws those rows, and each radio choice writes its index back into the row map and
 * re-checks the submit button. Submitting posts every question id with its chosen answer.
 * readJSONString and updateView then store the returned level on the shared UserInfo, show the
 * score, and close, advance or go to the main page, depending on mIsSingleTest and the result.
 */
package cn.branovel.page.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.data.DeviceUtil;
import cn.branovel.data.UserInfo;
import cn.branovel.http.json.data.Question;
import cn.branovel.http.json.data.QuestionAtom;
import cn.branovel.http.json.data.RiskQuestion;
import cn.branovel.http.trade.pkg.SubmitRiskPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.LoginPage;
import cn.branovel.page.PageImpl;
import cn.branovel.page.pledge.open.RiskPage;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.network.HttpTextResponseHandler;
import com.gallenia.libs.network.data.JsonData;
import com.gallenia.libs.network.model.HttpModel;
import com.gallenia.libs.network.model.HttpModelParams;
import com.gallenia.libs.page.PageIntent;
import com.gallenia.libs.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiskTestPage extends PageImpl {
	/**
	 * Bundle key read by receiveData; when true the page only shows the result and closes, and
	 * never ends a wizard step.
	 */
	public static final String EXTRA_KEY_IS_SINGLE_TEST = "key_is_single_test";
	/**
	 * Result code set just before finishStep when the test passes or the user already qualifies.
	 */
	public static final int RESULT_RISKTEST_SUCCESS = 4000;
	private TextView mTvGoNext = null;
	private PinnedSectionListView mListView = null;
	private QuestionListAdapter mAdapter = null;
	/**
	 * Each question adds two maps in a row: a section map (title, id) and an answer map (id,
	 * answers, checked index). The adapter, updateNextBtn and requestSubmitRisk all rely on this
	 * pairing.
	 */
	private List<Map<String, Object>> mLstData = new ArrayList<Map<String, Object>>();

	/**
	 * Keys into the row maps in mLstData; only rows with ITEM_IS_SECTION false carry ITEM_ANSWERS
	 * and ITEM_CHECKED_INDEX.
	 */
	private final String ITEM_IS_SECTION = "item_is_section";
	private final String ITEM_CHECKED_INDEX = "item_checked_index";
	private final String ITEM_QUESTION_TITLE = "item_question_title";
	private final String ITEM_QUESTION_ID = "item_question_id";
	private final String ITEM_ANSWERS = "item_answers";
	private boolean mIsSingleTest = false;

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_risktestpage);
		mTvGoNext = (TextView) findViewById(R.id.risktestpage_tv_gonext);
		if (mTvGoNext != null) {
			mTvGoNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestSubmitRisk();
				}
			});
		}

		mListView = (PinnedSectionListView) findViewById(R.id.risktestpage_listview);
		if (mListView != null) {
			mAdapter = new QuestionListAdapter();
			mListView.setAdapter(mAdapter);
		}

		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	public void receiveData(Bundle b) {
		if (b != null) {
			if (b.containsKey(EXTRA_KEY_IS_SINGLE_TEST)) {
				mIsSingleTest = b.getBoolean(EXTRA_KEY_IS_SINGLE_TEST);
			}

			// The label only changes if initPage has already found the button; otherwise it keeps
			// its layout text.
			if(mTvGoNext != null){
				if(mIsSingleTest){
					mTvGoNext.setText("完成");
				}
			}
		}
	}

	@Override
	protected void initData() {

	}

	private void updateNextBtn() {
		// Starts true, so an empty list leaves the button enabled. With three questions and the
		// second unanswered, the loop meets -1 on that answer row and disables it.
		boolean isOk = true;
		boolean isSection;
		for (int i = 0; i < mLstData.size(); i++) {
			Map<String, Object> map = mLstData.get(i);
			// Every row map holds this key, since updateQuestionList sets it on both row kinds.
			isSection = (Boolean) map.get(ITEM_IS_SECTION);
			if (isSection)
				continue;
			int position = (Integer) map.get(ITEM_CHECKED_INDEX);
			if (position == -1) {
				isOk = false;
				break;
			}
		}
		mTvGoNext.setEnabled(isOk);
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();

		UserInfo user = DataModule.getInstance().getUserInfo();
		// A single test always reloads the questions. That clears any earlier answers, because
		// updateQuestionList empties mLstData.
		if (mIsSingleTest) {
			requestRiskQuestions();
		}
		else{
			// Reads the level saved on the shared UserInfo, which updateView or updateFromTrade
			// may have set on an earlier pass.
			if (user.isRiskHighEnough()) {
				setResult(RESULT_RISKTEST_SUCCESS);
				finishStep();
			}
			else {
				requestRiskQuestions();
			}
		}
	}

	private void requestSubmitRisk() {
		StringBuffer sb = new StringBuffer();
		boolean isSecton;
		int checkedIndex;
		List<QuestionAtom> answer;
		String questionId;
		// each question occupies a section row plus an answer row
		int size = mLstData.size() / 2;
		// Counts answer rows seen so far, so the last one can be written without a trailing
		// separator.
		int realCount = 0;
		for (int i = 0; i < mLstData.size(); i++) {
			Map<String, Object> map = mLstData.get(i);
			isSecton = (Boolean) map.get(ITEM_IS_SECTION);
			if (isSecton) {
				continue;
			}
			// Needs a checked index of at least zero. updateNextBtn keeps the button disabled
			// until every answer row has one.
			answer = (List<QuestionAtom>) map.get(ITEM_ANSWERS);
			checkedIndex = (Integer) map.get(ITEM_CHECKED_INDEX);
			questionId = (String) map.get(ITEM_QUESTION_ID);
			questionId += "|" + answer.get(checkedIndex).getAnswer();

			// Two questions with ids a and b and answers A and C give size 2. Row 0 appends "a|A;"
			// and row 1 (realCount 1 == size - 1) appends "b|C", making "a|A;b|C".
			if (realCount == size - 1) {
				sb.append(questionId);
			}
			else {
				sb.append(questionId + ";");
			}

			realCount++;
		}

		Map<String, String> map2 = new HashMap<String, String>();
		String examCode = sb.toString();
		map2.put("exam_no", "9");
		map2.put("exam_code", examCode);

		doRequestSubmitRisk(map2);
	}

	private void doRequestSubmitRisk(Map<String, String> datas) {
		HttpModel model = new HttpModel(DataModule.HTTP_JR + "100126.ha");
		HttpModelParams params = new HttpModelParams();
		// Copies every caller entry into the request, then adds the device identifier under the
		// "imei" key.
		Set<String> keys = datas.keySet();
		for (String key : keys) {
			params.addParam(key, datas.get(key));
		}
		String imsi = DeviceUtil.getIMSI(getActivity());
		params.addParam("imei", imsi);
		model.setRequestParams(params);
		model.setMethod(1);

		getHttpClient().requestTextData(model, new HttpTextResponseHandler() {
			@Override
			public void onRequestStart(int reqCount) {
				super.onRequestStart(reqCount);
				showProgress();
			}

			@Override
			public void onRequestFinish(int reqCount) {
				super.onRequestFinish(reqCount);
				dismissProgress();
			}

			@Override
			public void onRequestSuccess(String result) {
				super.onRequestSuccess(result);
				try {
					JSONObject js = new JSONObject(result);
					// Status "1" passes the whole body on for parsing, "-99" opens LoginPage in
					// the main content area, and any other status shows the server's msg text.
					if ("1".equals(js.getString("status"))) {
						readJSONString(result);
					}
					else if ("-99".equals(js.getString("status"))) {
						PageIntent intent = new PageIntent(RiskTestPage.this,
								LoginPage.class);
						startPage(R.id.mainpage_content, intent);
					}
					else {
						Toast.makeText(getActivity(), js.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}

				}
				catch (JSONException e) {
					Log.e("RiskTestPage", e.toString());
					Toast.makeText(getActivity(), "获取数据失败！",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onRequestFailure(String content) {
				super.onRequestFailure(content);
				Toast.makeText(getActivity(), "网络连接错误！", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Reads a table-shaped reply: "head" lists column names and "data" holds rows of values in
	 * that order. Each row becomes one map with exam_score, risk_level and risk_level_name. A
	 * JSONException is only printed, so the user sees nothing.
	 */
	public void readJSONString(String result) {
		try {
			List<Map<String, String>> mResponseData = new ArrayList<Map<String, String>>();
			JSONObject jsObj = new JSONObject(result);
			JSONArray headArr = jsObj.getJSONArray("head");
			JSONArray dataArr = jsObj.getJSONArray("data");

			Map<String, Integer> keys = new HashMap<String, Integer>();
			// Maps each column name to its position. With head [risk_level, exam_score,
			// risk_level_name], exam_score maps to 1.
			for (int i = 0; i < headArr.length(); i++) {
				keys.put(headArr.getString(i), i);
			}

			for (int i = 0; i < dataArr.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONArray data = dataArr.getJSONArray(i);

				// Each pass writes the same three keys, so the map holds one value per column
				// however long the row is.
				for (int j = 0; j < data.length(); j++) {
					map.put("exam_score",
							data.getString(keys.get("exam_score")));

					map.put("risk_level",
							data.getString(keys.get("risk_level")));

					map.put("risk_level_name",
							data.getString(keys.get("risk_level_name")));
				}

				mResponseData.add(map);
			}
			
			updateView(mResponseData);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void updateView(List<Map<String, String>> mResponseData) {
		// An empty data array leaves the page as it is; otherwise only the first row is used.
		if (mResponseData.size() > 0) {
			Map<String, String> map = mResponseData.get(0);
			String score = map.get("exam_score");
			String level = map.get("risk_level");
			String levelName = map.get("risk_level_name");

			UserInfo userInfo = DataModule.getInstance().getUserInfo();
			// The level is stored before isRiskHighEnough is asked, so the check judges this new
			// result.
			userInfo.setRiskLevel(level);
			userInfo.setRiskLevelName(levelName);

			if (userInfo.isRiskHighEnough()) {
				showAlert("您的风险测评结果为：\n评测分数:" + score + "\n风险等级:"
						+ levelName, new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// When the dialog closes, a single test just closes the page. Otherwise a
						// passing result ends the wizard step with RESULT_RISKTEST_SUCCESS, and a
						// failing one goes to the main page.
						if (mIsSingleTest) {
							finish();
						}
						else {
							setResult(RESULT_RISKTEST_SUCCESS);
							finishStep();
						}
					}
				});
			}
			else {
				showAlert("您的风险测评结果为：\n评测分数:" + score + "\n风险等级:"
						+ levelName + "\n您属于保守型投资风格，不适合做小微贷业务！",
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								if (mIsSingleTest) {
									finish();
								}
								else {
									gotoMain(3);
								}
							}
						});
			}
		}
	}

	/**
	 * As a step of the pledge-opening wizard the test moves the wizard on; finish() would close it.
	 */
	private void finishStep() {
		// Callers set any result before calling this, so it is already in place whether the host
		// advances or the page closes.
		if (getParent() instanceof RiskPage) {
			((RiskPage) getParent()).showNext();
		}
		else {
			finish();
		}
	}

	private void requestRiskQuestions() {
		// The reply is parsed as RiskQuestion, named by class, and handed to updateFromJson.
		requestJson(DataModule.HTTP_JR + "100124.ha", RiskQuestion.class.getName());
	}

	@Override
	public void updateFromTrade(TradePackageImpl p) {
		// A non-zero error code only shows its message, and the page stays open.
		if (p.getErrCode() != 0) {
			showTip(p.getErrMsg());
		}
		else {
			// Same flow as updateView. On a pass outside a single test, though, it calls finish()
			// directly instead of finishStep, so a RiskPage host is not advanced.
			if (p instanceof SubmitRiskPackage) {
				List<Map<String, String>> mResponseData = p.getResponseData();
				if (mResponseData.size() > 0) {
					Map<String, String> map = mResponseData.get(0);
					String score = map.get("exam_score");
					String level = map.get("risk_level");
					String levelName = map.get("risk_level_name");

					UserInfo userInfo = DataModule.getInstance().getUserInfo();
					userInfo.setRiskLevel(level);
					userInfo.setRiskLevelName(levelName);

					if (userInfo.isRiskHighEnough()) {
						showAlert("您的风险测评结果为：\n评测分数:" + score + "\n风险等级:"
								+ levelName, new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								if (mIsSingleTest) {
									finish();
								}
								else {
									setResult(RESULT_RISKTEST_SUCCESS);
									finish();
								}
							}
						});
					}
					else {
						showAlert("您的风险测评结果为：\n评测分数:" + score + "\n风险等级:"
								+ levelName + "\n您属于保守型投资风格，不适合做小微贷业务！",
								new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialog) {
										if (mIsSingleTest) {
											finish();
										}
										else {
											gotoMain(3);
										}
									}
								});
					}
				}
			}
		}
	}

	@Override
	public void updateFromJson(JsonData data) {
		if (data instanceof RiskQuestion) {
			RiskQuestion ristQuestion = (RiskQuestion) data;
			List<Question> questions = ristQuestion.getQuestions();
			// An empty question list keeps the rows already shown.
			if (questions.size() > 0) {
				updateQuestionList(questions);
			}
		}
	}

	/**
	 * Rebuilds both rows for every question and drops any earlier choices. A title row reads, for
	 * example, "1,Title" for the first question, and each answer row starts at -1, meaning
	 * unanswered.
	 */
	private void updateQuestionList(List<Question> questions) {
		mLstData.clear();

		for (int i = 0; i < questions.size(); i++) {
			Question q = questions.get(i);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put(ITEM_IS_SECTION, true);
			map.put(ITEM_QUESTION_TITLE,
					(i + 1) + "," + q.getTitle());
			map.put(ITEM_QUESTION_ID, q.getId());

			mLstData.add(map);

			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put(ITEM_QUESTION_ID, q.getId());
			map1.put(ITEM_ANSWERS, q.getAnswers());
			map1.put(ITEM_IS_SECTION, false);
			map1.put(ITEM_CHECKED_INDEX, -1);

			mLstData.add(map1);
		}

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// With every answer row at -1, this disables the submit button until all questions are
		// answered.
		updateNextBtn();

		mListView.setSelection(0);
	}

	@Override
	public void onPageBarMenuItemSelected(int position, BarMenuItem menuitem) {
		// Item id 0 is the back image added in onCreatePageBarMenu; the title item (id 1) does
		// nothing.
		switch (menuitem.getItemId()) {
		case 0:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int position, BarMenu menu) {
		BarMenuImgItem leftItem = new BarMenuImgItem(0,
				R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);

		BarMenuTextItem centerItem = new BarMenuTextItem(
				1, "风险测评");
		centerItem.setTag(TitleBar.Position.CENTER);
		centerItem.setTextSize(18);
		menu.addItem(centerItem);

		return true;
	}

	/**
	 * Serves mLstData as two view types, and section rows stay pinned while the answers beneath
	 * them scroll.
	 */
	class QuestionListAdapter extends BaseAdapter implements
			PinnedSectionListView.PinnedSectionListAdapter {
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_GROUP = 1;

		@Override
		public int getItemViewType(int position) {
			Map<String, Object> map = (Map<String, Object>) getItem(position);
			boolean isSection = (Boolean) map.get(ITEM_IS_SECTION);
			return isSection ? TYPE_GROUP : TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			return mLstData.size();
		}

		@Override
		public Object getItem(int position) {
			return mLstData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new view on every call, so each radio's checked state always comes from the
		 * row map and never from a reused view.
		 */
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			View view = null;
			final Map<String, Object> map = (Map<String, Object>) getItem(position);
			int viewType = getItemViewType(position);
			switch (viewType) {
			case TYPE_ITEM:
				RadioGroup rg = (RadioGroup) View.inflate(getContext(),
						R.layout.layout_question_listitem, null);
				view = rg;
				int checkedIndex = (Integer) map.get(ITEM_CHECKED_INDEX);
				final List<QuestionAtom> questions = (List<QuestionAtom>) map
						.get(ITEM_ANSWERS);
				ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				for (int i = 0; i < questions.size(); i++) {
					QuestionAtom atom = questions.get(i);
					RadioButton rb = new RadioButton(getContext());
					rb.setText(atom.getAnswerTitle());
					// Set before the listener is attached, so restoring the saved choice does not
					// write back to the map.
					rb.setChecked(checkedIndex == i);
					rb.setTextColor(getContext().getResources().getColor(
							R.color.txt_normal));
					rb.setTextSize(14);
					rb.setLayoutParams(p);
					rb.setButtonDrawable(R.drawable.selector_radiobutton);
					final int index = i;
					rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Only the newly checked button records its index. The sibling the
							// RadioGroup unchecks fires with false and is ignored.
							if (isChecked) {
								map.put(ITEM_CHECKED_INDEX,
										Integer.valueOf(index));
								updateNextBtn();
								// Redraws the list so the stored index and the radio buttons shown
								// stay in step.
								notifyDataSetChanged();
							}
						}
					});
					rg.addView(rb);
				}
				break;
			case TYPE_GROUP:
				view = View.inflate(getContext(),
						R.layout.layout_question_groupitem, null);
				TextView tv = (TextView) view.findViewById(R.id.item_tv_title);
				String name = (String) map.get(ITEM_QUESTION_TITLE);
				tv.setText(name);
				break;
			}
			return view;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only TYPE_GROUP rows, the question titles, are pinned.
			return viewType == TYPE_GROUP;
		}
	}
}
