/*
 * Loads a credit questionnaire over HTTP each time the page resumes, lets the user pick one answer
 * per question, and submits all answers as one trade. A non-empty question list is flattened into
 * mLstData as header/answer row pairs, which QuestionListAdapter renders and whose radio buttons
 * write the chosen index back into the same row maps. Each selection re-checks whether every
 * question is answered before enabling the continue button. A successful submission stores the
 * returned score, level and limit in the shared UserInfo, then advances the parent RiskPage once
 * the result alert is dismissed. Picking an answer flagged important shows a notice and closes the
 * page.
 */
package cn.branovel.page.pledge.open;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.data.UserInfo;
import cn.branovel.dialog.NoticeDialog;
import cn.branovel.http.json.data.CreditQuestion;
import cn.branovel.http.json.data.Question;
import cn.branovel.http.json.data.QuestionAtom;
import cn.branovel.http.trade.pkg.SubmitCreditPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.network.data.JsonData;
import com.gallenia.libs.widget.PinnedSectionListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditQuestionPage extends PageImpl{
    /* 继续按钮 */
    private TextView mTvGoNext = null;
    private PinnedSectionListView mListView = null;
    private QuestionListAdapter mAdapter = null;
    /**
     * Each question adds two consecutive maps: a section row holding the numbered title and id,
     * then an answer row holding the answer list, the id and the checked index. Submission relies
     * on this pairing when it takes half the size as the question count.
     */
    private List<Map<String, Object>> mLstData = new ArrayList<Map<String,Object>>();

    /**
     * Map keys shared by the adapter, the submit builder and the continue-button check, so a
     * renamed key must change in all of them together.
     */
    private final String ITEM_IS_SECTION = "item_is_section";
    private final String ITEM_CHECKED_INDEX = "item_checked_index";
    private final String ITEM_QUESTION_TITLE = "item_question_title";
    private final String ITEM_QUESTION_ID = "item_question_id";
    private final String ITEM_ANSWERS = "item_answers";

    public CreditQuestionPage(){

    }

    @Override
    protected void initPage() {
        setContentView(R.layout.layout_creditquestionpage);
        mTvGoNext = (TextView)findViewById(R.id.userinfopage_tv_gonext);
        if (mTvGoNext != null) {
            mTvGoNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestSubmitCredit();
                }
            });
        }
        mListView = (PinnedSectionListView)findViewById(R.id.creditquestionpage_listview);
        if (mListView != null) {
            mAdapter = new QuestionListAdapter();
            mListView.setAdapter(mAdapter);
        }
        bindBar(R.id.mainpage_titlebar);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onPageResume() {
        super.onPageResume();
        // The request is repeated on every resume, so a non-empty response rebuilds the list and
        // resets all answers to unselected.
        requestJson(DataModule.HTTP_PLEDGE_CREDIT, CreditQuestion.class.getName());
    }

    /**
     * Two questions titled "A" and "B" become four rows: section "1,A", answers of A, section
     * "2,B", answers of B; numbering is 1-based and joined with a comma.
     */
    private void updateQuestionList(List<Question> questions) {
        mLstData.clear();
        for (int i = 0; i < questions.size(); i ++) {
            Question q = questions.get(i);

            Map<String, Object> map = new HashMap<String, Object>();
            map.put(ITEM_IS_SECTION, true);
            map.put(ITEM_QUESTION_TITLE, (i + 1) + "," + q.getTitle());
            map.put(ITEM_QUESTION_ID, q.getId());
            mLstData.add(map);

            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put(ITEM_ANSWERS, q.getAnswers());
            map1.put(ITEM_QUESTION_ID, q.getId());
            map1.put(ITEM_IS_SECTION, false);
            // -1 marks an unanswered question; updateNextBtn keeps continue disabled while any
            // answer row still holds it.
            map1.put(ITEM_CHECKED_INDEX, -1);
            mLstData.add(map1);
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Re-evaluated here so a freshly loaded list, with every answer reset to -1, disables
        // continue.
        updateNextBtn();
    }

    @Override
    protected void updateFromJson(JsonData json) {
        if (json instanceof CreditQuestion) {
            CreditQuestion creditQuestion = (CreditQuestion) json;
            List<Question> questions = creditQuestion.getQuestions();
            // An empty question list leaves the rows already shown untouched.
            if (questions.size() > 0) {
                updateQuestionList(questions);
            }
        }
    }

    /**
     * 发送提交答案交易
     */
    private void requestSubmitCredit() {
        // Produces "id|answerTitle" pairs joined by ';' with none after the last, e.g. ids Q1 and
        // Q2 answered X and Y give "Q1|X;Q2|Y". Every answer row must hold a selection, since
        // index -1 would throw in get; the continue button is enabled only when that holds.
        StringBuffer sb = new StringBuffer();
        int count = 0;
        // Half the rows is the question count, so count == size - 1 identifies the last pair.
        int size = mLstData.size() / 2;
        for (int i = 0; i < mLstData.size(); i ++) {
            Map<String, Object> map = mLstData.get(i);
            boolean isSection = (Boolean)map.get(ITEM_IS_SECTION);
            if (!isSection) {
                @SuppressWarnings("unchecked")
                List<QuestionAtom> answer = (List<QuestionAtom>)map.get(ITEM_ANSWERS);
                int checkedIndex = (Integer)map.get(ITEM_CHECKED_INDEX);
                String qId = (String)map.get(ITEM_QUESTION_ID);
                String str = qId + "|" + answer.get(checkedIndex).getAnswerTitle();
                if (count == size - 1) {
                    sb.append(str);
                } else {
                    sb.append(str + ";");
                }
                count ++;
            }
        }
        Map<String, String> data = new HashMap<String, String>();
        // Every '%' is doubled, so an answer "50%" is sent as "50%%".
        String examCode = sb.toString().replaceAll("%", "%%");
        data.put("exam_code", examCode);
        // The reply arrives through updateFromTrade.
        requestTrade((short)4315, data);
    }

    /**
    * 检查是否完成客户勾选
    */
    private void updateNextBtn() {
        // Stops at the first answer row still at -1; with an empty list the loop finds nothing, so
        // continue becomes enabled.
        boolean isOk = true;
        for (int i = 0; i < mLstData.size(); i ++) {
            Map<String, Object> map = mLstData.get(i);
            boolean isSection = (Boolean)map.get(ITEM_IS_SECTION);
            if (!isSection) {
                int checkedIndex = (Integer)map.get(ITEM_CHECKED_INDEX);
                if (checkedIndex == -1) {
                    isOk = false;
                    break;
                }
            }
        }
        mTvGoNext.setEnabled(isOk);
    }

    @Override
    protected void updateFromTrade(TradePackageImpl pkg) {
        // A non-zero error code only shows the server message; nothing is stored and the page
        // stays.
        if (pkg.getErrCode() != 0) {
            showTip(pkg.getErrMsg());
        } else {
            if (pkg instanceof SubmitCreditPackage) {
                List<Map<String, String>> data = pkg.getResponseData();
                // Only the first response row is read.
                if (data.size() > 0) {
                    Map<String, String> map = data.get(0);
                    String serialNo = map.get("serial_no");
                    String examScore = map.get("exam_score");
                    String creditLevel = map.get("credit_level");
                    String creditLevelName = map.get("credit_level_name");
                    String creditLimit = map.get("credit_limit");
                    // Writing into the DataModule singleton's UserInfo makes the new score, level
                    // and limit visible to other pages.
                    UserInfo userInfo = DataModule.getInstance().getUserInfo();
                    userInfo.setCreditScore(examScore);
                    userInfo.setCreditLevel(creditLevel);
                    userInfo.setCreditLevelName(creditLevelName);
                    userInfo.setCreditLimit(creditLimit);
                    DecimalFormat format = new DecimalFormat("0.00万");
                    Double val = Double.parseDouble(creditLimit);
                    val = val / 10000;
                    format.format(val);
                    // The alert lists serial number, score and level name; the credit limit is
                    // stored but not shown.
                    showAlert("征信表单提交成功!\n" +
                            "征信结果如下:\n" +
                            "流水号:" + serialNo + "\n" +
                            "分数:" + examScore + "\n" +
                            "信用等级:" + creditLevelName,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Requires this page to be hosted by a RiskPage, otherwise the
                                    // cast throws; dismissing the alert moves to the next step.
                                    RiskPage page = (RiskPage)getParent();
                                    page.showNext();
                                }
                            });
                }
            }
        }
    }

    @Override
    public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
        // Id 0 is the back image added in onCreatePageBarMenu; the centre title (id 1) is ignored.
        if (menuitem.getItemId() == 0) {
            finish();
        }
    }

    @Override
    public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
        // Back image on the left with id 0, title text in the centre with id 1; the ids are what
        // onPageBarMenuItemSelected tests.
        BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
        leftItem.setTag(TitleBar.Position.LEFT);
        menu.addItem(leftItem);

        BarMenuTextItem centerItem = new BarMenuTextItem(1, "客户征信");
        centerItem.setTag(TitleBar.Position.CENTER);
        centerItem.setTextSize(18);
        menu.addItem(centerItem);

        return true;
    }

    /**
     * Section rows are pinned headers showing the question title; answer rows are radio groups
     * built from the answer list.
     */
    class QuestionListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_GROUP = 1;

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == TYPE_GROUP;
        }

        @Override
        public int getItemViewType(int position) {
            // The row's ITEM_IS_SECTION flag alone decides its type.
            Map<String, Object> map = (Map<String, Object>)getItem(position);
            boolean isSection = (Boolean)map.get(ITEM_IS_SECTION);
            return isSection ? TYPE_GROUP : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct TYPE constants returned by getItemViewType.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            final Map<String, Object> map = (Map<String, Object>)getItem(position);
            int viewType = getItemViewType(position);
            switch (viewType) {
                case TYPE_ITEM:
                    view = View.inflate(getContext(), R.layout.layout_question_listitem, null);
                    RadioGroup rg = (RadioGroup)view;
                    int checkedIndex = (Integer)map.get(ITEM_CHECKED_INDEX);
                    @SuppressWarnings("unchecked")
                    List<QuestionAtom> questions = (List<QuestionAtom>)map.get(ITEM_ANSWERS);
                    ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    for (int i = 0; i < questions.size(); i ++) {
                        final QuestionAtom atom = questions.get(i);

                        RadioButton rb = new RadioButton(getContext());
                        rb.setLayoutParams(p);
                        rb.setBackgroundResource(R.drawable.selector_listitem);
                        rb.setText(atom.getAnswerTitle());
                        // Set before the listener is attached, so restoring the saved selection
                        // does not fire the callback.
                        rb.setChecked(checkedIndex == i);
                        rb.setTextColor(getResources().getColor(R.color.txt_normal));
                        rb.setTextSize(14);
                        rb.setButtonDrawable(R.drawable.selector_radiobutton);

                        // Copied into a final local so each button's listener records its own
                        // position.
                        final int index = i;
                        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {
                                // Only the newly checked button acts; the button the RadioGroup
                                // unchecks reports false and is ignored.
                                if (isChecked) {
                                    // Stores the choice in the row map first, so the continue
                                    // check and the redraw triggered next both see it.
                                    map.put(ITEM_CHECKED_INDEX, index);
                                    updateNextBtn();
                                    notifyDataSetChanged();
                                    // 选中重要选项表示不符合开通条件
                                    if (atom.isImportant()) {
                                        // The chosen index stays recorded, but dismissing the
                                        // notice closes the page through finish.
                                        NoticeDialog dlg = new NoticeDialog();
                                        dlg.setTitle("系统提示");
                                        dlg.setMessage("您不符合开通股票质押业务的条件！");
                                        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                finish();
                                            }
                                        });
                                        dlg.show(getFragmentManager());
                                    }
                                }
                            }
                        });

                        rg.addView(rb);
                    }
                    break;
                case TYPE_GROUP:
                    // Header rows show the numbered title built in updateQuestionList.
                    view = View.inflate(getContext(), R.layout.layout_question_groupitem, null);
                    TextView tv = (TextView)view.findViewById(R.id.item_tv_title);
                    String name = (String)map.get(ITEM_QUESTION_TITLE);
                    tv.setText(name);
                    break;
            }
            return view;
        }

    }

}
