/*
 * Each step name from EXTRA_STEP picks both a fragment (createStepFragment) and the screen class
 * that hosts it (activityFor). showStepContent swaps that fragment into linely_account_content and
 * sets the menu row and the n/3 count. onAttachFragment then records the fragment as
 * _shown_fragment, so the title bar, the layout onClick forwarders and the dialog callbacks all
 * reach it. gotoNextPage walks STEPS in order: it shows the next step in place when this screen
 * class hosts it, and otherwise starts the hosting screen. _QUIT_APP_RESULT unwinds the stack: a
 * screen that finishes sets it, and onActivityResult finishes a parent whose REQUEST_STEP child
 * returned it.
 */
package com.account.opener.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.account.opener.fragment.AccountFragmentFactory;
import com.account.opener.fragment.AccountHomeFragment;
import com.account.opener.fragment.BaseFragment;
import com.account.opener.fragment.CertFragment;
import com.account.opener.fragment.CertInstallerFragment;
import com.account.opener.fragment.ChooseMarketFragment;
import com.account.opener.fragment.OpenStatusFragment;
import com.account.opener.fragment.PasswordFragment;
import com.account.opener.fragment.QuestionnaireFragment;
import com.account.opener.fragment.RiskFragment;
import com.account.opener.fragment.TCustodyFragment;
import com.account.opener.fragment.UserConfirmFragment;
import com.account.opener.fragment.VideoAuthFragment;
import com.obrenor.raapi.implement.ClientForAndroid;
import com.pelvirex.android.dialogs.ISimpleDialogCancelListener;
import com.pelvirex.android.dialogs.ISimpleDialogListener;
import com.pelvirex.android.dialogs.SimpleDialogFragment;

/**
 * Base of the account-opening screens: a title bar (step count, title, quit) over the content,
 * the step order and which screen hosts each step, and the dialogs' callbacks forwarded to the
 * shown step fragment. A screen that hands over to another one with finish=true ends with
 * _QUIT_APP_RESULT, and a screen that gets that result back ends too.
 */
public class BaseAccountActivity extends FragmentActivity implements ISimpleDialogListener, ISimpleDialogCancelListener {
	/**
	 * Means the whole flow should close. It is set by quitApp and by gotoNextPage with
	 * finish=true, and checked in onActivityResult.
	 */
	public static final int _QUIT_APP_RESULT = 0x2001;
	public static final String EXTRA_STEP = "stepname";
	/**
	 * Request code for steps started with finish=false; only a reply to this code can trigger the
	 * chained finish.
	 */
	private static final int REQUEST_STEP = 0x2002;
	/** The steps in order and their rows in the step menu (ItemStepMenuFragment). */
	private static final String[] STEPS = {"login", "yxcj", "jbzl", "spjz", "szzs", "zqzh", "mmsz", "fxpc", "cgzd", "gdzh", "qrtj", "khzt", "hfwj"};
	/**
	 * Indexed like STEPS, and also the source of the stage count: rows below 4 are stage 1, rows 4
	 * to 8 stage 2, and 9 up stage 3. For example "fxpc" at index 7 has row 8, so the bar shows
	 * 2/3.
	 */
	private static final int[] STEP_ROWS = {0, 1, 2, 3, 5, 6, 7, 8, 10, 11, 12, 13, 14};

	private ClientForAndroid _client;
	/**
	 * Menu row of the shown step; it is 0 for the home page or a name not in STEPS, and
	 * getCurrentStep reads it.
	 */
	private int _current_step = 0;
	/**
	 * Null while the home page is up. That makes gotoNextPage(String, boolean) start a new screen
	 * even for a step this class hosts.
	 */
	private String _step_name;
	/**
	 * The BaseFragment that attached last. The quit button, the onClick forwarders and the dialog
	 * callbacks act on it; it is null until the first attach.
	 */
	private BaseFragment _shown_fragment;
	private TextView _title_txt, _quit_txt, _backup_txt;
	/**
	 * 7 sets all three bits, so title, quit and count all show. It is stored so a call made before
	 * setContentView still applies once the bar is built.
	 */
	private int _bar_options = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One client per screen instance, handed out by getClientForAndroid.
		_client = new ClientForAndroid();
	}

	/** Puts the title bar above the given layout. */
	@Override
	public void setContentView(int layoutResID) {
		// Every subclass that calls setContentView(layout) gets the bar stacked above its layout
		// in this vertical root.
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		View bar = getLayoutInflater().inflate(R.layout.account_title_bar, root, false);
		_backup_txt = (TextView) bar.findViewById(R.id.txt_bar_backup);
		_title_txt = (TextView) bar.findViewById(R.id.txt_bar_title);
		_quit_txt = (TextView) bar.findViewById(R.id.txt_bar_quit);
		_quit_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On steps that submit from the bar this button reads 下一步 and sends the form; it
				// quits only when the shown fragment is none of those.
				if (!submitShown()) quitApp();
			}
		});
		root.addView(bar);
		// Applies the stored options now that the three text views exist.
		setActionBarDisplayShow(_bar_options);
		// attachToRoot is true, so the given layout becomes the second child of the root, under
		// the bar.
		getLayoutInflater().inflate(layoutResID, root, true);
		super.setContentView(root);
	}

	/** Shows the step's fragment in this screen's content, the home page for none. */
	protected void showStepContent(String step) {
		// AccountActivity gets the default layout here, while TCustodyActivity calls
		// setContentView first and skips this.
		if (_title_txt == null) {
			setContentView(R.layout.activity_account);
		}
		_step_name = step;
		// A null step means the home page; a name no branch matches, such as "khzt", ends in
		// OpenStatusFragment.
		BaseFragment fragment = step == null ? createHomeFragment() : createStepFragment(step);
		int index = indexOf(step);
		// The home page or an unknown name maps to row 0.
		_current_step = index < 0 ? 0 : STEP_ROWS[index];
		// The commit runs later, so the title and the quit text change only in onAttachFragment,
		// while the count below is set at once.
		getFragmentTransaction().replace(R.id.linely_account_content, fragment).commit();
		// Example: "cgzd" has row 10, which is not below 9, so the count reads 3/3; "login" has
		// row 0 and reads 1/3.
		resetBackupText(String.format("%d/%d", _current_step < 4 ? 1 : _current_step < 9 ? 2 : 3, 3));
	}

	private BaseFragment createHomeFragment() {
		AccountHomeFragment home = new AccountHomeFragment();
		home.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores 1 in the shared data when the tapped view is btn_kh and 2 for any other,
				// then shows login in this same screen.
				OpenerApplication app = (OpenerApplication) getApplication();
				app.getWSKHData().setKHLX(v.getId() == R.id.btn_kh ? 1 : 2);
				showStepContent("login");
			}
		});
		return home;
	}

	/**
	 * The first three steps come from the factory by code; "khzt" and every unmatched name fall
	 * through to OpenStatusFragment.
	 */
	private static BaseFragment createStepFragment(String step) {
		if ("login".equals(step)) return AccountFragmentFactory.createFragment(0x100001);
		if ("yxcj".equals(step)) return AccountFragmentFactory.createFragment(0x100002);
		if ("jbzl".equals(step)) return AccountFragmentFactory.createFragment(0x100003);
		if ("spjz".equals(step)) return new VideoAuthFragment();
		if ("szzs".equals(step)) return new CertInstallerFragment();
		if ("zqzh".equals(step)) return new CertFragment();
		if ("mmsz".equals(step)) return new PasswordFragment();
		if ("fxpc".equals(step)) return new RiskFragment();
		if ("cgzd".equals(step)) return new TCustodyFragment();
		if ("gdzh".equals(step)) return new ChooseMarketFragment();
		if ("qrtj".equals(step)) return new UserConfirmFragment();
		if ("hfwj".equals(step)) return new QuestionnaireFragment();
		return new OpenStatusFragment();
	}

	/**
	 * Only these four steps get their own screen class; every other step, and null, is hosted by
	 * AccountActivity.
	 */
	private static Class<? extends BaseAccountActivity> activityFor(String step) {
		if ("spjz".equals(step)) return VideoAuthAxImActivity.class;
		if ("szzs".equals(step)) return CertInstallerActivity.class;
		if ("cgzd".equals(step)) return TCustodyActivity.class;
		if ("hfwj".equals(step)) return KhffActivity.class;
		return AccountActivity.class;
	}

	/**
	 * Returns -1 for null or an unknown name, since equals never matches null.
	 */
	private static int indexOf(String step) {
		for (int i = 0; i < STEPS.length; i++) {
			if (STEPS[i].equals(step)) return i;
		}
		return -1;
	}

	/** The step after the one shown; the flow ends after the last. */
	public void gotoNextPage() {
		// From the home page the index is -1, so the next step is "login"; after "hfwj", the last
		// entry, the flow quits.
		int index = indexOf(_step_name);
		if (index + 1 < STEPS.length) {
			// Always passes finish=true, so this screen closes whenever the next step lives in
			// another screen class.
			gotoNextPage(STEPS[index + 1], true);
		} else {
			quitApp();
		}
	}

	/**
	 * Shows the step here when this screen hosts it, else starts its screen; finish ends this
	 * screen (and those waiting on it) once the step's screen is up.
	 */
	public void gotoNextPage(String stepname, boolean finish) {
		Class<? extends BaseAccountActivity> target = activityFor(stepname);
		// Compares the exact runtime class, so a screen hosts in place only the steps mapped to
		// it. For example, in TCustodyActivity "gdzh" maps to AccountActivity and starts a new
		// screen.
		if (target == getClass() && _step_name != null) {
			showStepContent(stepname);
			return;
		}
		Intent intent = new Intent(this, target);
		intent.putExtra(EXTRA_STEP, stepname);
		if (finish) {
			startActivity(intent);
			// Lets a parent that started this screen with REQUEST_STEP finish as well.
			setResult(_QUIT_APP_RESULT);
			finish();
		} else {
			// If the child returns _QUIT_APP_RESULT, onActivityResult finishes this screen; any
			// other result keeps it showing.
			startActivityForResult(intent, REQUEST_STEP);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_STEP && resultCode == _QUIT_APP_RESULT) {
			finish();
		}
	}

	public int getCurrentStep() {
		return _current_step;
	}

	public void quitApp() {
		// The result is set before finish so that a parent waiting with REQUEST_STEP closes too.
		setResult(_QUIT_APP_RESULT);
		finish();
	}

	public ClientForAndroid getClientForAndroid() {
		return _client;
	}

	public String getUserCertPwd() {
		return getPreferenceValue("userpwd");
	}

	/** A saved value; the certificate store's default PIN when none is saved. */
	public String getPreferenceValue(String key) {
		return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "0Mozilla");
	}

	public void savePreferenValue(String key, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString(key, value);
		// commit writes synchronously, so a getPreferenceValue call right after this sees the new
		// value.
		editor.commit();
	}

	public void showMessage(String title, CharSequence msg, String btn1, String btn2, int requestCode) {
		// No dialog is shown once the screen is finishing. The requestCode returns through the
		// three dialog callbacks to the shown fragment.
		if (isFinishing()) return;
		SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle(title).setMessage(msg)
				.setPositiveButtonText(btn1).setNegativeButtonText(btn2).setRequestCode(requestCode).show();
	}

	/** Bits: 1 title, 2 quit, 4 step count. */
	protected void setActionBarDisplayShow(int options) {
		_bar_options = options;
		// Before setContentView only the options are kept. INVISIBLE keeps each hidden text's
		// space in the layout. For example, 5 hides only the quit text.
		if (_title_txt == null) return;
		_title_txt.setVisibility((options & 1) != 0 ? View.VISIBLE : View.INVISIBLE);
		_quit_txt.setVisibility((options & 2) != 0 ? View.VISIBLE : View.INVISIBLE);
		_backup_txt.setVisibility((options & 4) != 0 ? View.VISIBLE : View.INVISIBLE);
	}

	protected FragmentTransaction getFragmentTransaction() {
		return getSupportFragmentManager().beginTransaction();
	}

	protected void resetTitleText(String text) {
		if (_title_txt != null) _title_txt.setText(text);
	}

	protected void resetQuitText(String text) {
		if (_quit_txt != null) _quit_txt.setText(text);
	}

	protected void resetBackupText(String text) {
		if (_backup_txt != null) _backup_txt.setText(text);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof BaseFragment) {
			_shown_fragment = (BaseFragment) fragment;
			resetTitleText(_shown_fragment.getTitleName());
			// The same three steps that submitShown handles; every other BaseFragment gets 退出.
			boolean submit = fragment instanceof RiskFragment || fragment instanceof QuestionnaireFragment || fragment instanceof TCustodyFragment;
			resetQuitText(submit ? "下一步" : "退出");
		}
	}

	/** The steps whose form is sent from the title bar's right button (下一步) through their submitData(). */
	private boolean submitShown() {
		// Returns true when the shown step submitted, so the quit handler does not quit.
		if (_shown_fragment instanceof RiskFragment) ((RiskFragment) _shown_fragment).submitData();
		else if (_shown_fragment instanceof QuestionnaireFragment) ((QuestionnaireFragment) _shown_fragment).submitData();
		else if (_shown_fragment instanceof TCustodyFragment) ((TCustodyFragment) _shown_fragment).submitData();
		else return false;
		return true;
	}

	/** android:onClick targets of the step layouts, passed to the shown step. */
	public void getFXJSS(View v) {
		// These forwarders do nothing when another step is shown.
		if (_shown_fragment instanceof OpenStatusFragment) ((OpenStatusFragment) _shown_fragment).getFXJSS(v);
	}

	public void getKHHF(View v) {
		if (_shown_fragment instanceof OpenStatusFragment) ((OpenStatusFragment) _shown_fragment).getKHHF(v);
	}

	public void changeToZjzd(View v) {
		if (_shown_fragment instanceof TCustodyFragment) ((TCustodyFragment) _shown_fragment).changeToZjzd(v);
	}

	public void changeToYzd(View v) {
		if (_shown_fragment instanceof TCustodyFragment) ((TCustodyFragment) _shown_fragment).changeToYzd(v);
	}

	public void onPositiveButtonClicked(int requestCode) {
		// Dialog answers from showMessage reach whichever BaseFragment attached last; before any
		// attach, they are dropped.
		if (_shown_fragment != null) _shown_fragment.onPositiveButtonClicked(requestCode);
	}

	public void onNegativeButtonClicked(int requestCode) {
		if (_shown_fragment != null) _shown_fragment.onNegativeButtonClicked(requestCode);
	}

	public void onCancelled(int requestCode) {
		if (_shown_fragment != null) _shown_fragment.onCancelled(requestCode);
	}
}
