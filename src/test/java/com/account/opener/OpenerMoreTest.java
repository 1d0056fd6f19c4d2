/*
 * Continues the account-opening tests from later steps. Each test seeds an applicant at a given
 * step with account type 1 and a saved basic-info form, logs in through OpenerJobsTest.open and
 * login, then follows the hand-off to CertInstallerActivity, TCustodyActivity, KhffActivity or
 * YyjjrActivity. Robolectric does not launch started activities, so started waits for the current
 * one to finish, reads the Intent it fired and builds the next activity from it; next returns that
 * activity. installCert is shared by the certificate, agreement and custody tests. Results are
 * checked in the server's applicant steps and in the certs, signatures and agents maps of
 * WebOpenerMore.
 */
package com.account.opener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.account.opener.OpenerJobsTest.root;
import static com.account.opener.OpenerJobsTest.shows;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.branovel.AppRun;
import cn.branovel.SecurityHome;

import com.account.opener.app.AccountActivity;
import com.account.opener.app.BaseAccountActivity;
import com.account.opener.app.CertInstallerActivity;
import com.account.opener.app.KhffActivity;
import com.account.opener.app.R;
import com.account.opener.app.TCustodyActivity;
import com.account.opener.app.YyjjrActivity;
import com.obrenor.raapi.implement.ClientForAndroid;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.WebOpener;
import stub.server.WebOpenerMore;

@RunWith(RobolectricTestRunner.class)
public class OpenerMoreTest {

	/** SecurityHome → 我 → 我要开户 → 我要开户 → SMS login, for an applicant of a new account resuming at the step, basic info saved. */
	private static AccountActivity login(String phone, String step) throws Exception {
		// Overwrites the applicant's step, type and jbzl form before login, so the screen opened
		// depends only on the step argument.
		WebOpener.Applicant ap = server().applicant(phone);
		ap.currentStep = step;
		ap.khlx = "1";
		ap.steps.put("jbzl", new JSONObject().put("KHXM", "孙八").put("ZJBH", "310101198001011230").put("ZJDZ", "上海市浦东新区世纪大道一百号")
				.put("ZJYXQ", "长期").put("DZ", "上海市黄浦区淮海中路二百号").put("YZBM", "200021").put("ZYDM", "1").put("XL", "3").put("YYB", "1002").put("TBSM", "手机开户"));
		AccountActivity a = OpenerJobsTest.open();
		OpenerJobsTest.login(a, phone);
		return a;
	}

	private static WebOpener server() throws Exception {
		return AppRun.server().opener;
	}

	private static WebOpenerMore more() throws Exception {
		return AppRun.server().opener.more;
	}

	private static boolean until(Callable<Boolean> c) throws Exception {
		return AppRun.waitFor(c);
	}

	private static boolean atStep(final String phone, final String step) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return step.equals(server().applicant(phone).currentStep);
			}
		});
	}

	/**
	 * Waits for the latest showing dialog to contain the text among its texts. The assertion then
	 * fails with the texts seen if the wait ran out.
	 */
	private static Dialog dialog(final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).toString().contains(text);
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.texts(d.getWindow().getDecorView()).toString(), AppRun.texts(d.getWindow().getDecorView()).toString().contains(text));
		return d;
	}

	/** The screen the activity handed over to, once it has finished. */
	private static <T extends Activity> T next(final Activity a, Class<T> cls) throws Exception {
		return started(a, cls).get();
	}

	/** The same, with its controller. */
	private static <T extends Activity> ActivityController<T> started(final Activity a, Class<T> cls) throws Exception {
		// Waits for a to finish before reading the Intent it started. The class name check fails
		// if a handed over to another screen, and the new activity is set up before a 300 ms idle.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		Intent i = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		ActivityController<T> t = Robolectric.buildActivity(cls, i).setup();
		AppRun.idle(300);
		return t;
	}

	/** szzs: sets the certificate password, waits out the review, downloads and installs the certificate; returns the next screen. */
	private static AccountActivity installCert(String phone) throws Exception {
		return installCert(phone, false);
	}

	/** The same, the screen turned while it asks for the password when rotate is set. */
	private static AccountActivity installCert(String phone, boolean rotate) throws Exception {
		// Logging in at step szzs hands over to CertInstallerActivity, whose controller is kept so
		// it can be recreated.
		ActivityController<CertInstallerActivity> cc = started(login(phone, "szzs"), CertInstallerActivity.class);
		CertInstallerActivity c = cc.get();
		((EditText) c.findViewById(R.id.edt_input_cert_pwd)).setText("147258");
		((EditText) c.findViewById(R.id.edt_input_cert_submit_pwd)).setText("147258");
		AppRun.tap(root(c), "设置证书密码");
		// 11 seconds of idle time let the wait before the password prompt pass.
		AppRun.idle(11000);
		Dialog d = dialog("请输入证书密码");
		if (rotate) {
			// recreate rebuilds the activity as a turn of the screen would. The prompt must show
			// again on the new instance and is looked up anew.
			c = cc.recreate().get();
			AppRun.idle(300);
			d = dialog("请输入证书密码");
		}
		((EditText) d.findViewById(R.id.edt_cert_verify_pwd)).setText("147258");
		AppRun.tap(d.getWindow().getDecorView(), "确定");
		// After the certificate is installed, the installer finishes and hands back to
		// AccountActivity.
		return next(c, AccountActivity.class);
	}

	@Test
	public void riskQuestionnaireIsScoredAndSavedFromTheTitleBar() throws Exception {
		String phone = "13800000021";
		AccountActivity a = login(phone, "fxpc");
		assertTrue(shows(a, "1、您的投资经验有多少年？"));
		// Tapping next without changing any answer is scored 6 with level 保守型. The server stores
		// 1|A;2|A;3|A, moves to cgzd and the screen hands over to custody.
		AppRun.tap(root(a), "下一步");
		Dialog d = dialog("风险等级为：保守型");
		AppRun.tap(d.getWindow().getDecorView(), "确定");
		assertTrue(atStep(phone, "cgzd"));
		JSONObject form = server().applicant(phone).steps.get("fxpc");
		assertEquals("6", form.getString("SCORE"));
		assertEquals("1|A;2|A;3|A", form.getString("TMDAC"));
		next(a, TCustodyActivity.class);
	}

	@Test
	public void certificateIsIssuedForTheApplicantAndInstalled() throws Exception {
		String phone = "13800000022";
		AccountActivity a = installCert(phone, true);
		assertTrue(shows(a, "证券交易委托代理协议"));
		WebOpenerMore.Cert cert = more().certs.get(phone);
		// The certificate must reach status 2, with a DN built from the seeded name and ID number.
		assertEquals(2, cert.status);
		assertTrue(cert.dn.startsWith("CN=孙八,OU=310101198001011230"));
		// The local certificate store must hold exactly one certificate with the issued serial.
		String[] local = new ClientForAndroid().FilterCert("", cert.sn, "", 0, 30);
		assertEquals(1, local.length);
	}

	@Test
	public void accountAgreementsAreSignedWithTheCertificate() throws Exception {
		String phone = "13800000023";
		AccountActivity a = installCert(phone);
		assertTrue(shows(a, "风险揭示书"));
		((CheckBox) a.findViewById(R.id.chx_cer_khyx)).setChecked(true);
		AppRun.tap(root(a), "下一步");
		assertTrue(atStep(phone, "mmsz"));
		// The second entry of the XYSTR list is agreement 33, and its QMLSH serial keys the signed
		// text kept by the server.
		JSONObject xy = server().applicant(phone).steps.get("zqzh").getJSONArray("XYSTR").getJSONObject(1);
		assertEquals("33", xy.getString("HTXY"));
		assertTrue(more().signatures.get(xy.getString("QMLSH")).contains("风险揭示书、(ID=33,版本号=1.0)"));
	}

	@Test
	public void custodyBankIsBoundWithASignedAgreement() throws Exception {
		String phone = "13800000024";
		installCert(phone);
		// the SMS code's 180 s resend wait has passed
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("wskh_last_auth_code").commit();
		TCustodyActivity t = next(login(phone, "cgzd"), TCustodyActivity.class);
		assertTrue(shows(t, "工商银行"));
		// On this screen the title bar's button reads 下一步.
		assertEquals("下一步", ((android.widget.TextView) t.findViewById(R.id.txt_bar_quit)).getText().toString());
		((EditText) t.findViewById(R.id.edt_input_bank)).setText("6222020200112233445");
		((EditText) t.findViewById(R.id.edt_input_bank_pwd)).setText("123456");
		AppRun.tap(root(t), "下一步");
		Dialog d = dialog("您是否同意签署三方存管协议？");
		AppRun.tap(d.getWindow().getDecorView(), "同意");
		// Agreeing in the dialog ticks the custody tip box; a second 下一步 then submits.
		assertTrue(((CheckBox) t.findViewById(R.id.chx_third_custody_tip)).isChecked());
		AppRun.tap(root(t), "下一步");
		assertTrue(atStep(phone, "gdzh"));
		JSONObject form = server().applicant(phone).steps.get("cgzd");
		// The bank code is stored in CGYHSTR, and the agreement's signature serial must be known
		// to the server.
		assertEquals("ICBC", form.getJSONArray("CGYHSTR").getJSONObject(0).getString("YHDM"));
		assertTrue(more().signatures.containsKey(form.getJSONArray("CGXYSTR").getJSONObject(0).getString("QMLSH")));
	}

	@Test
	public void confirmSavesTheBasicInfoAndAsksTheWebsiteForAnAgent() throws Exception {
		String phone = "13800000025";
		AccountActivity a = login(phone, "qrtj");
		// Editing the contact address and submitting stores it as DZ in jbzl. The step stays qrtj
		// and the status page with its return-visit button shows.
		assertTrue(shows(a, "310101198001011230"));
		((EditText) a.findViewById(R.id.edt_lxdz)).setText("上海市静安区南京西路三百号");
		AppRun.tap(root(a), "提交");
		assertTrue(shows(a, "开户回访"));
		assertEquals("上海市静安区南京西路三百号", server().applicant(phone).steps.get("jbzl").getString("DZ"));
		assertEquals("qrtj", server().applicant(phone).currentStep);
	}

	@Test
	public void returnVisitFromTheStatusPageCommitsTheApplication() throws Exception {
		final String phone = "13800000026";
		AccountActivity a = login(phone, "khzt");
		assertTrue(shows(a, "开户回访"));
		AppRun.tap(root(a), "预约经纪人");
		// The agent button's Intent carries the ID number from the saved form; it is only read
		// here, not launched.
		Intent agent = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(YyjjrActivity.class.getName(), agent.getComponent().getClassName());
		assertEquals("310101198001011230", agent.getStringExtra("idNo"));
		AppRun.tap(root(a), "开户回访");
		Intent visit = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(KhffActivity.class.getName(), visit.getComponent().getClassName());
		// The return-visit screen is built from its Intent, and two answers are tapped before
		// submitting.
		BaseAccountActivity k = Robolectric.buildActivity(KhffActivity.class, visit).setup().get();
		assertTrue(shows(k, "A.是"));
		AppRun.tap(root(k), "A.是");
		AppRun.tap(root(k), "A.没有");
		AppRun.tap(root(k), "下一步");
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return server().applicant(phone).committed;
			}
		}));
		// The answers are stored as 11|A;12|A, and the application is committed.
		assertEquals("11|A;12|A", server().applicant(phone).steps.get("hfwj").getString("HFTMDAC"));
	}

	@Test
	public void agentPickedFromTheStatusPageIsBooked() throws Exception {
		AccountActivity a = login("13800000027", "khzt");
		assertTrue(shows(a, "您的开户申请待完成视频见证，请您关注开户状态，有任何疑问请致电4000-123-456。"));
		AppRun.tap(root(a), "预约经纪人");
		final YyjjrActivity y = Robolectric.buildActivity(YyjjrActivity.class, Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
		assertTrue(shows(y, "郑洁"));
		// The agent list must show some entries and leave another out.
		assertTrue(AppRun.texts(root(y)).containsAll(java.util.Arrays.asList("吴强", "示例证券上海淮海中路营业部", "S0010115020002")));
		assertTrue(AppRun.find(root(y), "王磊") == null);
		((CheckBox) ((ViewGroup) AppRun.find(root(y), "郑洁").getParent()).getChildAt(0)).setChecked(true);
		AppRun.tap(root(y), "确定");
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return y.isFinishing();
			}
		}));
		// the other tests' applicants share the ID number: the booking is taken back as it is checked
		assertEquals("郑洁", more().agents.remove("310101198001011230"));
		// The booking ends with a toast naming the chosen agent.
		assertEquals("预约成功，您的经纪人：郑洁", ShadowToast.getTextOfLatestToast());
	}
}
