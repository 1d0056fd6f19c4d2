/*
 * Reads one answer option, made up of its code, its text and the important flag.
 */
package cn.branovel.http.json.data;

import com.gallenia.libs.network.data.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题目选项：{"answer":"A","answer_title":"...","important":false}
 * important为true表示选此项即不符合条件
 */
public class QuestionAtom extends JsonData {
	private static final long serialVersionUID = 1L;

	private String mAnswer = "";
	private String mAnswerTitle = "";
	private boolean mIsImportant = false;

	public QuestionAtom() {
	}

	@Override
	public void parseJsonData(String jsonData) {
		// optString and optBoolean give an empty string and false for missing keys. Text that
		// isn't JSON prints the error and leaves the previous values.
		try {
			JSONObject jsObj = new JSONObject(jsonData);
			mAnswer = jsObj.optString("answer");
			mAnswerTitle = jsObj.optString("answer_title");
			mIsImportant = jsObj.optBoolean("important");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAnswer() {
		return mAnswer;
	}

	public String getAnswerTitle() {
		return mAnswerTitle;
	}

	public boolean isImportant() {
		return mIsImportant;
	}
}
