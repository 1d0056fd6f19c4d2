/*
 * Drives the account-opening pages under Robolectric against the server object from
 * AppRun.server(), which keeps each applicant's current step and saved forms. Helpers place an
 * applicant at a step, seed the server's per-phone images, cards and holder accounts, log in by
 * SMS through OpenerJobsTest and fill the pages. Each test then polls until the server records the
 * next step and checks the fields it saved. Server records are keyed by phone number, so every
 * test uses its own number.
 */
package com.account.opener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.account.opener.OpenerJobsTest.dialogTexts;
import static com.account.opener.OpenerJobsTest.root;
import static com.account.opener.OpenerJobsTest.shows;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import cn.branovel.AppRun;
import cn.branovel.SecurityHome;

import com.account.opener.app.AccountActivity;
import com.account.opener.app.R;
import com.account.opener.app.VideoAuthAxImActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.WebOpener;
import stub.server.WebOpenerSteps;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenerStepsTest {

	/** SecurityHome → 我 → 我要开户 → 我要开户 → SMS login with the phone (as OpenerJobsTest does). */
	private static AccountActivity login(String phone) throws Exception {
		// The activity lands on whatever step the server holds for this phone at login.
		AccountActivity a = OpenerJobsTest.open();
		OpenerJobsTest.login(a, phone);
		return a;
	}

	private static WebOpener server() throws Exception {
		return AppRun.server().opener;
	}

	private static WebOpenerSteps steps() throws Exception {
		// Holds the per-phone images and cards, and the per-ID-number holder accounts, that the
		// pages read back.
		return AppRun.server().opener.steps;
	}

	/** An applicant resuming at the given step of a new account. */
	private static WebOpener.Applicant at(String phone, String step) throws Exception {
		// The record is changed before login, so the app resumes at this step when it asks the
		// server.
		WebOpener.Applicant ap = server().applicant(phone);
		ap.currentStep = step;
		ap.khlx = "1";
		return ap;
	}

	private static boolean until(Callable<Boolean> c) throws Exception {
		// waitFor polls the condition and returns whether it came true, so callers assert its
		// result to fail on a timeout.
		return AppRun.waitFor(c);
	}

	private static void writeJpeg(File f, int color) throws Exception {
		// The target folder may not exist yet, as with the crop output path, so it is created
		// first.
		f.getParentFile().mkdirs();
		// 450x300 is the size the upload test later expects the server to have received.
		Bitmap b = Bitmap.createBitmap(450, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream o = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		o.close();
	}

	/** Picks a side's photo from the gallery; the crop app writes its 450x300 output and returns its Uri. */
	private static void photo(AccountActivity a, String side, int color) throws Exception {
		AppRun.tap(root(a), side);
		// The negative button takes the gallery route, which the ACTION_PICK check below confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets the click's posted work start the pick before the started-activity queue is read.
		AppRun.idle(100);
		ShadowActivity sa = Shadows.shadowOf(a);
		Intent pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		writeJpeg(picked, color);
		// Answering the pick makes the app start a crop request next.
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// No crop app runs here, so the test writes the cropped image itself to the output Uri the
		// app asked for.
		Uri out = crop.getParcelableExtra("output");
		writeJpeg(new File(out.getPath()), color);
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent().setData(out).putExtras(new Bundle()));
		// Upload success is shown only as a toast naming the side, so the test polls for that
		// text.
		final String note = side + "上传成功";
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return note.equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	private static JSONObject card(String name, String id) throws Exception {
		// CSRQ is characters 6 to 13 of the ID, e.g. 310101198506061234 gives 19850606.
		return new JSONObject().put("KHXM", name).put("ZJBH", id).put("CSRQ", id.substring(6, 14)).put("ZJDZ", "上海市浦东新区世纪大道一百号")
				.put("ZJYXQ", "长期").put("FZJG", "上海市公安局浦东分局").put("XB", "1").put("XBMC", "男").put("MZMC", "汉");
	}

	/** An applicant at jbzl whose two photos are on the server and show the given card. */
	private static AccountActivity atBasicInfo(String phone, JSONObject card) throws Exception {
		at(phone, "jbzl");
		HashMap<Integer, WebOpenerSteps.Image> im = new HashMap<Integer, WebOpenerSteps.Image>();
		// Keys 275 and 276 hold the front and back images, the same keys the upload test reads.
		im.put(275, new WebOpenerSteps.Image("front.jpg", 450, 300, new byte[] {(byte) 0xff, (byte) 0xd8}));
		im.put(276, new WebOpenerSteps.Image("back.jpg", 450, 300, new byte[] {(byte) 0xff, (byte) 0xd8}));
		steps().images.put(phone, im);
		steps().cards.put(phone, card);
		final AccountActivity a = login(phone);
		final String name = card.getString("KHXM");
		// The name appearing in edt_khxm shows the basic-info page has loaded and been filled from
		// the seeded card.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				EditText e = (EditText) a.findViewById(R.id.edt_khxm);
				return e != null && name.equals(e.getText().toString());
			}
		}));
		return a;
	}

	/** Types the contact address and postcode, picks occupation, education, province and branch, reads and ticks the agreement. */
	/** Waits until the branch query's reply has set the channel name that the form sends as TBSM. */
	private static void channel(AccountActivity a, final String text) throws Exception {
		final Object form = a.getSupportFragmentManager().findFragmentById(R.id.linely_account_content);
		// TBSM is a private field of the form fragment and can only be read by reflection;
		// renaming the field makes getDeclaredField throw.
		final java.lang.reflect.Field tbsm = form.getClass().getDeclaredField("TBSM");
		tbsm.setAccessible(true);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return text.equals(tbsm.get(form));
			}
		}));
	}

	/**
	 * The postcode is a parameter because the tests vary it to reach the page's own check.
	 */
	private static void fillBasicInfo(AccountActivity a, String postcode) throws Exception {
		((EditText) a.findViewById(R.id.edt_lxdz)).setText("上海市黄浦区淮海中路二百号");
		((EditText) a.findViewById(R.id.edt_yzbm)).setText(postcode);
		((Spinner) a.findViewById(R.id.sp_zydm)).setSelection(1);
		((Spinner) a.findViewById(R.id.sp_xldm)).setSelection(3);
		((Spinner) a.findViewById(R.id.sp_yyb_province)).setSelection(1);
		channel(a, "网上开户"); // the first branch's channel has come before the next is asked for
		((Spinner) a.findViewById(R.id.sp_yyb_value)).setSelection(1);
		// Picking the second branch must replace the channel with 手机开户, which the saved form
		// carries as TBSM.
		channel(a, "手机开户");
		((CheckBox) a.findViewById(R.id.chx_szzrs_arr)).setChecked(true);
		// Tapping the agreement text opens it in a dialog, which is checked for its wording and
		// then dismissed.
		a.findViewById(R.id.chx_szzrs_arr_txt).performClick();
		assertTrue(dialogTexts().contains("申请人应妥善保管数字证书及其密码。"));
		AppRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		// Submits the form; the idle gives validation dialogs and server requests time to start
		// before callers check them.
		a.findViewById(R.id.btn_ok).performClick();
		AppRun.idle(300);
	}

	@Test
	public void idPhotosUploadAndTheCardIsReadBack() throws Exception {
		String phone = "13800000011";
		steps().cards.put(phone, card("李四", "310101198506061234"));
		new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
		final AccountActivity a = login(phone);
		assertTrue(shows(a, "身份证正面"));
		// Pressing next before any upload must be refused with a dialog naming the front side.
		AppRun.tap(root(a), "下一步");
		assertTrue(dialogTexts().contains("身份证正面未上传成功，请重新上传"));
		AppRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		photo(a, "身份证正面", Color.LTGRAY);
		photo(a, "身份证反面", Color.DKGRAY);
		// The front image's size shows the 450x300 crop output is what reached the server.
		WebOpenerSteps.Image front = steps().images.get(phone).get(275);
		assertEquals(450, front.width);
		assertEquals(300, front.height);
		assertNotNull(steps().images.get(phone).get(276));
		AppRun.tap(root(a), "下一步");
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				EditText e = (EditText) a.findViewById(R.id.edt_zjbh);
				return e != null && "310101198506061234".equals(e.getText().toString());
			}
		}));
		final String ph = phone;
		// The result is ignored, so the assertEquals below reports the actual step if this wait
		// times out.
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "jbzl".equals(server().applicant(ph).currentStep); // the step is saved after the page moves on
			}
		});
		assertEquals("jbzl", server().applicant(phone).currentStep);
	}

	@Test
	public void basicInfoPassesTheIdentityCheckAndIsSaved() throws Exception {
		String phone = "13800000012";
		// a person the stand-in's register ships with (README)
		final AccountActivity a = atBasicInfo(phone, card("刘洋", "310101199003151230"));
		fillBasicInfo(a, "200021");
		final WebOpener.Applicant ap = server().applicant(phone);
		// The server moves to spjz only after the identity check passes and the jbzl form is
		// saved.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return "spjz".equals(ap.currentStep);
			}
		}));
		JSONObject form = ap.steps.get("jbzl");
		assertEquals("刘洋", form.getString("KHXM"));
		// The branch at position 1 is saved as YYB 1002, and the spinner positions 1 and 3 are
		// saved as ZYDM "1" and XL "3".
		assertEquals("1002", form.getString("YYB"));
		assertEquals("手机开户", form.getString("TBSM"));
		assertEquals("1", form.getString("ZYDM"));
		assertEquals("3", form.getString("XL"));
		// After saving, the activity finishes and starts the video witness activity.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		}));
		assertEquals(VideoAuthAxImActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void identityNotInTheRegisterShowsTheServerNote() throws Exception {
		AccountActivity a = atBasicInfo("13800000013", card("王五", "310101198707071235"));
		fillBasicInfo(a, "200021");
		// The server's refusal is shown as a dialog, and no jbzl form is kept.
		assertTrue(dialogTexts().contains("公安网核查不通过：查无此身份证号码"));
		assertFalse(server().applicant("13800000013").steps.containsKey("jbzl"));
	}

	@Test
	public void repeatedDigitPostcodeIsRefusedByThePage() throws Exception {
		AccountActivity a = atBasicInfo("13800000014", card("赵六", "310101198808081236"));
		fillBasicInfo(a, "111111");
		// A postcode of one repeated digit is refused by the page itself with this dialog.
		assertTrue(dialogTexts().contains("邮证编码输入错误，请重新输入"));
	}

	@Test
	public void marketsKeepTheHeldAccountAndOpenTheOthers() throws Exception {
		String phone = "13800000015";
		WebOpener.Applicant ap = at(phone, "gdzh");
		// A saved jbzl form supplies the ID number that the holder accounts are looked up by.
		ap.steps.put("jbzl", card("钱七", "310101197901011238"));
		// One held Shanghai A account is seeded, so the page should show its number and keep it.
		steps().holderAccounts.put("310101197901011238", new JSONArray().put(new JSONObject().put("JYS", "SH").put("ZHLB", "1").put("ZDGDH", "A123456789")));
		AccountActivity a = login(phone);
		assertTrue(shows(a, "上海A股账户:"));
		assertTrue(shows(a, "A123456789"));
		AppRun.tap(root(a), "创业板");
		View sz = a.findViewById(R.id.item_onemarket_sza);
		// Choosing rb2 on the Shenzhen row without typing an account number is refused; rb1 then
		// lets the form submit.
		sz.findViewById(R.id.item_rb2).performClick();
		a.findViewById(R.id.btn_ok).performClick();
		assertTrue(dialogTexts().contains("请输入深圳A股账号!"));
		AppRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		sz.findViewById(R.id.item_rb1).performClick();
		a.findViewById(R.id.btn_ok).performClick();
		final WebOpener.Applicant saved = ap;
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return "qrtj".equals(saved.currentStep);
			}
		}));
		JSONObject form = ap.steps.get("gdzh");
		// Shanghai is saved with the held account number and GDKH_SH "9", and Shenzhen with
		// GDKH_SZ "1" from the rb1 choice.
		assertEquals("9", form.getString("GDKH_SH"));
		assertEquals("A123456789", form.getString("GDDJ_SH"));
		assertEquals("1;2", form.getString("GDJYQX_SH"));
		assertEquals("1", form.getString("GDKH_SZ"));
		assertEquals("2", form.getString("GDKH_SJ"));
	}
}
