package cn.branovel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.branovel.data.DataModule;

import com.gallenia.libs.page.Page;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stub.server.StubServer;

/** Starts the app the way a user does, against the stand-in server named by -Dstub.base or one started here. */
public final class AppRun {
	private static StubServer sServer;

	private AppRun() {
	}

	public static StubServer server() throws Exception {
		if (sServer == null) {
			sServer = StubServer.start(0);
		}
		return sServer;
	}

	/** The one address setting: the stand-in's base URL from -Dstub.base, else the in-process server. */
	public static void pointApp() throws Exception {
		String base = System.getProperty("stub.base");
		StubServer.pointApp(base != null && base.length() > 0 ? base : server().baseUrl());
	}

	/** Launches SecurityHome and lets the splash pass. */
	public static SecurityHome launch() throws Exception {
		pointApp();
		DataModule.getInstance().clear();
		ActivityController<SecurityHome> c = Robolectric.buildActivity(SecurityHome.class).setup();
		idle(3500);
		return c.get();
	}

	public static void idle(long ms) {
		for (long t = 0; t < ms; t += 100) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	/** Idles the main looper until the condition holds (replies arrive on loopj's threads). */
	public static boolean waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (cond.call()) {
				return true;
			}
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		return cond.call();
	}

	public static Page top(SecurityHome home) {
		return home.getPageManager().getTopPage();
	}

	/** The shown texts under a view, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The first shown view of the given class. */
	public static <T extends View> T first(View v, Class<T> cls) {
		if (!v.isShown()) {
			return null;
		}
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = first(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The first shown view whose text equals the given one. */
	public static TextView find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Taps the shown text, or the nearest clickable view holding it. */
	public static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view shows " + text + " in " + texts(root));
		}
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle(300);
	}

	/** Sets the text of the shown EditText with the given id. */
	public static void type(SecurityHome home, int id, String text) {
		((android.widget.EditText) home.findViewById(id)).setText(text);
	}

	/** On CheckPage: asks the stand-in for an SMS code and verifies it. */
	public static void check(final SecurityHome home, String phone) throws Exception {
		final View root = top(home).getView();
		type(home, R.id.checkpage_edt_mobile, phone);
		tap(root, "获取验证码");
		final String p = phone;
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return server().smsCode(p) != null;
			}
		});
		type(home, R.id.checkpage_edt_authcode, server().smsCode(phone));
		tap(root, "验证");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !(top(home) instanceof cn.branovel.page.CheckPage);
			}
		});
	}

	/** On LoginPage: types account, password and the captcha the stand-in drew, and logs in. */
	public static void login(final SecurityHome home, String account, String pwd) throws Exception {
		final View root = top(home).getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return server().lastCaptcha() != null;
			}
		});
		type(home, R.id.loginpage_tv_account, account);
		type(home, R.id.loginpage_tv_pwd, pwd);
		type(home, R.id.loginpage_tv_securitycode, server().lastCaptcha());
		tap(root, "登录");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cn.branovel.data.DataModule.getInstance().getUserInfo().isLogined()
						&& !(top(home) instanceof cn.branovel.page.LoginPage);
			}
		});
		idle(300);
	}

	public static void shot(View root, String file) throws Exception {
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		FileOutputStream o = new FileOutputStream(file);
		try {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		} finally {
			o.close();
		}
	}

	static boolean onMain() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
}
