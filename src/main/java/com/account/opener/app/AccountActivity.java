package com.account.opener.app;

import android.os.Bundle;

/**
 * The account-opening flow from its home page (开户 or 转户) through login and the steps this screen hosts.
 */
public class AccountActivity extends BaseAccountActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a step name (null) this screen shows the home page, where the user picks 开户 or
		// 转户.
		String step = getIntent().getStringExtra(EXTRA_STEP);
		showStepContent(step);
	}
}
