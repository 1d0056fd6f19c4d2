package com.account.opener.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.account.opener.fragment.TCustodyFragment;

/**
 * Hosts the custody bank step (TCustodyFragment) over the agreement box (ticked, and the text opening the
 * bank's 《三方存管协议》); extras isrecgzd, kbdinfo when rebinding.
 */
public class TCustodyActivity extends BaseAccountActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout is set before showStepContent, which then skips activity_account, so the
		// checkbox views below exist.
		setContentView(R.layout.activity_third_custody);
		String step = getIntent().getStringExtra(EXTRA_STEP);
		showStepContent(step != null ? step : "cgzd");
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Runs after the base version, so the title and the 下一步 text are already set. The views
		// are looked up in this screen's own layout.
		if (fragment instanceof TCustodyFragment) {
			((TCustodyFragment) fragment).setChxTip((CheckBox) findViewById(R.id.chx_third_custody_tip), (TextView) findViewById(R.id.txt_third_custody_tip));
		}
	}
}
