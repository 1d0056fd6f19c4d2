package com.account.opener.app;

import android.os.Bundle;

/**
 * Hosts the certificate download and install step (CertInstallerFragment); extras isgotonext, kbdinfo.
 */
public class CertInstallerActivity extends BaseAccountActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String step = getIntent().getStringExtra(EXTRA_STEP);
		// Started without a step name, this screen opens the certificate install step (szzs).
		showStepContent(step != null ? step : "szzs");
	}
}
