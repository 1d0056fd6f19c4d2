/*
 * Holds the credit questionnaire. Each parse replaces the list with what Question.parseQuestions
 * returns, which is empty or partial when the text cannot be fully read.
 */
package cn.branovel.http.json.data;

import com.gallenia.libs.network.data.JsonData;

import java.util.ArrayList;
import java.util.List;

/**
 * 信用测评问卷：{"questions":[...]}
 */
public class CreditQuestion extends JsonData {
	private static final long serialVersionUID = 1L;

	private List<Question> mQuestions = new ArrayList<Question>();

	public CreditQuestion() {
	}

	@Override
	public void parseJsonData(String jsonData) {
		mQuestions = Question.parseQuestions(jsonData);
	}

	public List<Question> getQuestions() {
		return mQuestions;
	}
}
