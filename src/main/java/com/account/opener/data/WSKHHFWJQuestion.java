/*
 * Models one questionnaire question whose options sit in SANSWER separated by ";", and the first
 * character of each option is its answer letter. SCORE is either an Integer, which is one fixed
 * score for the question, or a String of ";"-separated scores matched to the options by position.
 * Every method branches on which of these two types SCORE holds.
 */
package com.account.opener.data;

import android.text.TextUtils;

/**
 * 风险测评--问卷
 */
public class WSKHHFWJQuestion extends WSKHResponse {

	public String ANSWER;
	/**
	 * 题目编号
	 */
	public int BH;
	public int JGBZ;
	/**
	 * 计算方式
	 */
	public int JSFS;
	/**
	 * 题目描述
	 */
	public String QDESCRIBE;
	public int QID;
	public int QTYPE;
	/**
	 * 题目答案描述（使用;分割）
	 */
	public String SANSWER;
	/**
	 * 题目分数
	 */
	public Object SCORE;
	/**
	 *问卷编码
	 */
	public String WJBM;
	/**
	 * 问卷id
	 */
	public int WJID;
	/**
	 * 问卷名称
	 */
	public String WJMC;

	/**
	 * 答案分割
	 */
	public String[] getANSWERArray() {
		String[] array = SANSWER.split(";");
		return array;
	}

	/**
	 * 默认的答案
	 */
	public String getDefaultAnswer() {
		String answer = "";
		// Picks the option with the lowest score, taking the first one on a tie because the test
		// is strict. For example, SCORE "3;1;1" gives index 1 and returns the second option's
		// first character. A non-numeric score throws NumberFormatException.
		if (SCORE instanceof Integer) {
			answer = getANSWERArray()[0].charAt(0) + "";
		} else if (SCORE instanceof String) {
			String[] scoreArr = ((String) SCORE).split(";");
			if (scoreArr.length > 0) {
				int index = 0;
				int score = Integer.valueOf(scoreArr[0]);
				for (int i = 0; i < scoreArr.length; i++) {
					if (Integer.valueOf(scoreArr[i]) < score) {
						index = i;
						score = Integer.valueOf(scoreArr[i]);
					}
				}
				String[] answerArr = getANSWERArray();
				if (index >= 0 && index < answerArr.length) {
					answer = answerArr[index].charAt(0)+"";
				}
			}
		}

		return answer;
	}

	/**
	 * 获取答案的分值
	 */
	public int getAnswerScore(String answerResult) {
		int answerScore = 0;
		if (SCORE instanceof Integer) {
			answerScore = (Integer) SCORE;
		} else if (!TextUtils.isEmpty(answerResult)) {
			// The pattern "[|]]" splits only on the two-character text "|]". Each piece adds the
			// score of every option whose trimmed text starts with it; for example, SCORE "1;2;3",
			// options "A..;B..;C.." and result "B" give 2.
			String[] splitArr=answerResult.split("[|]]");
			String[] answerArr=getANSWERArray();
			if (SCORE instanceof String) {
				String[] scoreArr=((String)SCORE).split(";");
				for(int i=0;i<splitArr.length;i++){
					String result = splitArr[i];
					for(int j=0;j<answerArr.length;j++){
						if(answerArr[j].trim().startsWith(result)){
							if(scoreArr !=null && j<scoreArr.length){
								answerScore+=Integer.valueOf(scoreArr[j]);
							}
						}
					}
				}
			}
		}
		return answerScore;
	}

	/**
	 * 获取对应开户年龄的答案
	 */
	public String getKHNLAnswer(int year) {
		try {
			String answerStr = "";
			if (SCORE instanceof Integer) {
				answerStr = getANSWERArray()[0].charAt(0) + "";
			} else if (SCORE instanceof String) {
				String[] answerArr = getANSWERArray();
				for (int i = 0; i < answerArr.length; i++) {
					// The text after the last "|" is read as an inclusive range "begin-end"; for
					// example, option "B|18-30" with year 25 returns "B". Options without "|" are
					// skipped, and any parse failure returns an empty string.
					String[] spilt = answerArr[i].trim().split("[|]");
					if (spilt.length > 1) {
						int begin=Integer.valueOf(spilt[spilt.length - 1].trim().split("-")[0]);
						int end=Integer.valueOf(spilt[spilt.length - 1].trim().split("-")[1]);
						if (year >=begin && year <=end) {
							answerStr = answerArr[i].charAt(0) + "";
							break;
						}
					}
				}
			}

			return answerStr;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 获取开户学历的答案
	 */
	public String getKHXLAnswer(String xl) {
		return getDefaultAnswer(xl);
	}

	public String getDefaultAnswer(String str) {
		String answer = "";
		if (SCORE instanceof Integer) {
			answer = getANSWERArray()[0].charAt(0) + "";
		} else if (SCORE instanceof String) {
			String[] array = getANSWERArray();
			for (int i = 0; i < array.length; i++) {
				// An option matches by its last character, so only a one-character str can match,
				// and the first match returns that option's first character.
				if ((array[i].charAt(array[i].length()-1)+"").equals(str)) {
					return array[i].charAt(0)+"";
				}
			}
		}

		return answer;
	}
}
