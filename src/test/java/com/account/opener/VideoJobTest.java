/*
 * Places an applicant at spjz with a saved jbzl form, logs in, and captures the intent that starts
 * VideoAuthAxImActivity. The test builds that activity from the intent and waits for the pass
 * dialog. It reads the agent number from the screen text, then confirms the dialog. The server's
 * spjz form must then hold that agent and a video name tied to branch 1002, the step must be szzs,
 * and the certificate installer must start next.
 */
package com.account.opener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.branovel.AppRun;
import cn.branovel.SecurityHome;

import com.account.opener.app.AccountActivity;
import com.account.opener.app.CertInstallerActivity;
import com.account.opener.app.R;
import com.account.opener.app.VideoAuthAxImActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stub.server.WebOpener;

@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {

	/** An applicant resuming at spjz logs in: SecurityHome → 我 → 我要开户 → 我要开户 → SMS login → the video witness screen; the agent passes it. */
	@Test
	public void videoWitnessPassesAndTheCertificateStepOpens() throws Exception {
		String phone = "13800000031";
		final WebOpener.Applicant ap = AppRun.server().opener.applicant(phone);
		ap.currentStep = "spjz";
		ap.khlx = "1";
		ap.steps.put("jbzl", new JSONObject().put("KHXM", "孙八").put("ZJBH", "310101198909091239").put("ZJDZ", "上海市浦东新区世纪大道一百号")
				.put("ZJYXQ", "长期").put("YYB", "1002"));
		final AccountActivity a = OpenerJobsTest.open();
		OpenerJobsTest.login(a, phone);
		// A one-element array lets the anonymous Callable hand back the intent it polled.
		final Intent[] next = new Intent[1];
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent from the queue, so it is kept here
				// rather than read a second time.
				return (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null;
			}
		}));
		assertEquals(VideoAuthAxImActivity.class.getName(), next[0].getComponent().getClassName());
		// Robolectric does not launch started activities, so the test builds this one from the
		// captured intent.
		final VideoAuthAxImActivity v = Robolectric.buildActivity(VideoAuthAxImActivity.class, next[0]).setup().get();
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && AppRun.find(d.getWindow().getDecorView(), "视频见证通过") != null;
			}
		}));
		String des = ((TextView) v.findViewById(R.id.txt_des)).getText().toString();
		assertTrue(des, des.contains("视频见证时请保持光线充足"));
		// Pulls the agent number from text like "…工号X为您服务…"; (?s) lets .* cross line breaks, and
		// if nothing matches, the whole text comes back and the JZR check fails.
		String agent = des.replaceAll("(?s).*工号(\\w+)为您服务.*", "$1");
		AppRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.isFinishing();
			}
		}));
		JSONObject form = ap.steps.get("spjz");
		assertEquals(agent, form.getString("JZR"));
		// The video name begins with openaccount_ followed by the YYB of the saved jbzl form.
		assertTrue(form.getString("KHSP").startsWith("openaccount_1002-"));
		assertEquals("szzs", ap.currentStep);
		assertEquals(CertInstallerActivity.class.getName(), Shadows.shadowOf(v).getNextStartedActivity().getComponent().getClassName());
	}
}
