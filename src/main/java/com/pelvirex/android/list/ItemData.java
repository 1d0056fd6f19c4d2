/*
 * Holds one question's title, option texts, adapter type and the answer string that the item
 * adapters read and rewrite.
 */
package com.pelvirex.android.list;

public class ItemData {
    private String title = "";
    private String[] _answer_array = {"", ""};
    private String _adapter_type;
    private String _answer_result;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getAnswerArray() {
        return _answer_array;
    }

    public void setAnswerArray(String[] answers) {
        this._answer_array = answers;
    }

    public String getAdapterType() {
        return _adapter_type;
    }

    public void setAdapterType(String adapter_type) {
        this._adapter_type = adapter_type;
    }

    public void setAnswerResult(String answer) {
        this._answer_result = answer;
    }

    public String getAnswerResult() {
        // Never returns null, so callers can test and append to the answer without a null check.
        return _answer_result == null ? "" : _answer_result;
    }

}
