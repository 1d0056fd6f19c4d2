/*
 * Drives the account-opening screens in AccountActivity, reached from SecurityHome's 我 tab,
 * against the opener part of the server, and checks what the server records for each applicant
 * phone. open launches home, takes the Intent it fires, builds AccountActivity from that Intent
 * and taps through to the phone login. login and code fill in the phone, ask for the SMS code and
 * wait for the page to fill it in. Tests seed an applicant's saved step, account type or committed
 * form before open, then assert which screen appears and which step the server moves to.
 * OpenerMoreTest reuses open, login, root and shows.
 */
package com.account.opener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import cn.branovel.AppRun;
import cn.branovel.SecurityHome;
import com.gallenia.libs.db.GlobalDBHelper;

import com.account.opener.app.AccountActivity;
import com.account.opener.app.R;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.WebOpener;

@RunWith(RobolectricTestRunner.class)
public class OpenerJobsTest {

	/** SecurityHome → 我 → 我要开户 → the opener's home page → 我要开户 → the phone login page. */
	static AccountActivity open() throws Exception {
		// Only the first-use flag is cleared before launch.
		new GlobalDBHelper(RuntimeEnvironment.getApplication(), "shzq_db_global").setBoolean("key_is_first_use", false);
		SecurityHome home = AppRun.launch();
		AppRun.tap(home.getWindow().getDecorView(), "我");
		AppRun.tap(home.getWindow().getDecorView(), "我要开户");
		// The Intent home fired is taken from its shadow, checked and used to build and set up
		// AccountActivity.
		Intent next = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class, next).setup().get();
		AppRun.idle(300);
		AppRun.tap(root(a), "我要开户");
		return a;
	}

	static View root(android.app.Activity a) {
		return a.getWindow().getDecorView();
	}

	private static WebOpener server() throws Exception {
		return AppRun.server().opener;
	}

	/** Asks for the SMS code (the page fills it in) and logs in. */
	static void login(final AccountActivity a, String phone) throws Exception {
		code(a, phone);
		AppRun.tap(root(a), "下一步");
	}

	private static void code(final AccountActivity a, String phone) throws Exception {
		((EditText) a.findViewById(R.id.edt_username)).setText(phone);
		AppRun.tap(root(a), "获取验证码");
		final EditText code = (EditText) a.findViewById(R.id.edt_verification_code);
		// Waits until the page has put a six-character code into the box.
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return code.getText().length() == 6;
			}
		}));
	}

	static boolean shows(final android.app.Activity a, final String text) throws Exception {
		return AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.find(root(a), text) != null;
			}
		});
	}

	/**
	 * Waits for the latest dialog to be showing with more than two texts, then returns all of them
	 * as one string for contains checks.
	 */
	static String dialogTexts() throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).size() > 2;
			}
		});
		return AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
	}

	@Test
	public void smsLoginOpensThePhotoStepAndRecordsIt() throws Exception {
		// External storage is reported as mounted, and the assertions below still require the log
		// to be written to the app's files directory and not to shared storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AccountActivity a = open();
		login(a, "13800000001");
		assertTrue(shows(a, "身份证正面"));
		WebOpener.Applicant ap = server().applicant("13800000001");
		// After a first login the server moves the applicant to step yxcj with account type 1.
		assertEquals("yxcj", ap.currentStep);
		assertEquals("1", ap.khlx);
		// the replies' log is kept in the app's own files, not on shared storage
		final File log = new File(a.getFilesDir(), "shzq/errInfo/13800000001.dat");
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return log.length() > 0;
			}
		}));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "shzq/errInfo/13800000001.dat").exists());
	}

	@Test
	public void loginResumesAtTheSavedStep() throws Exception {
		// Seeded at step mmsz with type 1, so login should open the password page.
		server().applicant("13800000002").currentStep = "mmsz";
		server().applicant("13800000002").khlx = "1";
		AccountActivity a = open();
		login(a, "13800000002");
		assertTrue(shows(a, "资金密码同交易密码"));
		((EditText) a.findViewById(R.id.edt_trade_password)).setText("135790");
		((EditText) a.findViewById(R.id.edt_confirm_trade_password)).setText("135790");
		((EditText) a.findViewById(R.id.edt_fun_password)).setText("246800");
		((EditText) a.findViewById(R.id.edt_confirm_fund_password)).setText("246800");
		AppRun.tap(root(a), "下一步");
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Submitting the passwords moves the server to step fxpc, and the mmsz form keeps
				// the trade password as JYMM and the fund password as ZJMM.
				return "fxpc".equals(server().applicant("13800000002").currentStep);
			}
		}));
		JSONObject form = server().applicant("13800000002").steps.get("mmsz");
		assertEquals("135790", form.getString("JYMM"));
		assertEquals("246800", form.getString("ZJMM"));
	}

	@Test
	public void otherAccountTypeOffersToStartOver() throws Exception {
		// Seeded with type 2, so login offers to start over in a 开户提示 dialog; confirming restarts
		// the application at step yxcj.
		server().applicant("13800000003").currentStep = "mmsz";
		server().applicant("13800000003").khlx = "2";
		AccountActivity a = open();
		login(a, "13800000003");
		assertTrue(dialogTexts().contains("开户提示"));
		AppRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertTrue(shows(a, "身份证正面"));
		assertEquals("yxcj", server().applicant("13800000003").currentStep);
	}

	@Test
	public void committedApplicationShowsItsStatus() throws Exception {
		WebOpener.Applicant ap = server().applicant("13800000004");
		// A committed application with basic info and an account number opens the status page
		// instead of a step.
		ap.steps.put("jbzl", new JSONObject().put("KHXM", "张三").put("ZJBH", "310101199001011234").put("YYB", "1001"));
		ap.committed = true;
		ap.gtkhh = "80000004";
		AccountActivity a = open();
		login(a, "13800000004");
		assertTrue(shows(a, "您的开户申请正在审核，请您关注开户状态，有任何疑问请致电4000-123-456。"));
		assertTrue(shows(a, "示例金融客户号(80000004)"));
		// the page's view made again, as on coming back to it from the back stack
		FragmentManager fm = a.getSupportFragmentManager();
		Fragment status = fm.findFragmentById(R.id.linely_account_content);
		fm.beginTransaction().detach(status).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(status).commit();
		fm.executePendingTransactions();
		// The status line must be drawn again after the view is rebuilt.
		assertTrue(shows(a, "示例金融客户号(80000004)"));
	}

	@Test
	public void wrongCodeShowsTheServerNote() throws Exception {
		AccountActivity a = open();
		code(a, "13800000005");
		((EditText) a.findViewById(R.id.edt_verification_code)).setText("000000".equals(server().codes.get("13800000005")) ? "111111" : "000000");
		AppRun.tap(root(a), "下一步");
		assertTrue(dialogTexts().contains("验证码错误或已失效"));
		// shows returns false after its wait, so the photo step never appeared.
		assertFalse(shows(a, "身份证正面"));
	}

	@Test
	public void shortPhoneIsRefusedByThePage() throws Exception {
		AccountActivity a = open();
		((EditText) a.findViewById(R.id.edt_username)).setText("1380000");
		AppRun.tap(root(a), "获取验证码");
		assertTrue(dialogTexts().contains("输入手机号长度不对，请重新输入"));
	}
}
