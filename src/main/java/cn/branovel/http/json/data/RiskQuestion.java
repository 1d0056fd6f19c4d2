/*
 * Holds the risk questionnaire. As in CreditQuestion, each parse replaces the list with
 * Question.parseQuestions' result, which is empty or partial on unreadable input.
 */
package cn.branovel.http.json.data;

import com.gallenia.libs.network.data.JsonData;

import java.util.ArrayList;
import java.util.List;

/**
 * 风险测评问卷：{"questions":[...]}
 */
public class RiskQuestion extends JsonData {
	private static final long serialVersionUID = 1L;

	private List<Question> mQuestions = new ArrayList<Question>();

	public RiskQuestion() {
	}

	@Override
	public void parseJsonData(String jsonData) {
		mQuestions = Question.parseQuestions(jsonData);
	}

	public List<Question> getQuestions() {
		return mQuestions;
	}
}
