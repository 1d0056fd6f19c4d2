/*
 * Parses one question object into id, title and a list of QuestionAtom answers, and through
 * parseQuestions a whole questionnaire, a helper that both questionnaire classes share. JSON
 * errors are printed and never thrown, so callers get whatever was read before the error.
 */
package cn.branovel.http.json.data;

import com.gallenia.libs.network.data.JsonData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题目：{"id":"1","title":"...","answers":[选项...]}
 */
public class Question extends JsonData {
	private static final long serialVersionUID = 1L;

	private String mId = "";
	private String mTitle = "";
	private List<QuestionAtom> mAnswers = new ArrayList<QuestionAtom>();

	public Question() {
	}

	@Override
	public void parseJsonData(String jsonData) {
		// Clearing first makes a reparse replace the answers instead of adding to them. If the
		// text is not a JSON object, the id and title keep their old values.
		mAnswers.clear();
		try {
			JSONObject jsObj = new JSONObject(jsonData);
			mId = jsObj.optString("id");
			mTitle = jsObj.optString("title");
			JSONArray arr = jsObj.optJSONArray("answers");
			// A missing answers array gives no answers. Each element is turned back into text for
			// QuestionAtom. An element that isn't an object throws, which ends the loop and keeps
			// the answers read so far.
			for (int i = 0; arr != null && i < arr.length(); i++) {
				QuestionAtom atom = new QuestionAtom();
				atom.parseJsonData(arr.getJSONObject(i).toString());
				mAnswers.add(atom);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析问卷：{"questions":[题目...]}，出错时返回已解析的部分
	 */
	static List<Question> parseQuestions(String jsonData) {
		List<Question> questions = new ArrayList<Question>();
		try {
			JSONArray arr = new JSONObject(jsonData).optJSONArray("questions");
			// A missing questions key gives an empty list; a bad element stops the loop and
			// returns the questions parsed before it.
			for (int i = 0; arr != null && i < arr.length(); i++) {
				Question q = new Question();
				q.parseJsonData(arr.getJSONObject(i).toString());
				questions.add(q);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return questions;
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public List<QuestionAtom> getAnswers() {
		return mAnswers;
	}
}
