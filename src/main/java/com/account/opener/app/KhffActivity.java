package com.account.opener.app;

import android.os.Bundle;

/**
 * 开户回访: hosts the return-visit questionnaire (QuestionnaireFragment); extra idNo.
 */
public class KhffActivity extends BaseAccountActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String step = getIntent().getStringExtra(EXTRA_STEP);
		// Started without a step name, this screen opens the return-visit questionnaire (hfwj).
		showStepContent(step != null ? step : "hfwj");
	}
}
