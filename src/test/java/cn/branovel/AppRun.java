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
	/**
	 * One server is shared by all tests in this JVM. Port 0 lets the system pick a free port.
	 */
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
		// A non-empty -Dstub.base is used as given, and then no in-process server is started here.
		String base = System.getProperty("stub.base");
		StubServer.pointApp(base != null && base.length() > 0 ? base : server().baseUrl());
	}

	/** DataModule's static settings as a new process has them. */
	private static final java.util.Map<java.lang.reflect.Field, Object> DEFAULTS = new java.util.HashMap<java.lang.reflect.Field, Object>();

	static {
		// The snapshot is taken once, when this class loads, before any test changes DataModule's
		// statics. Only static non-final fields are kept. The field holding the DataModule
		// instance is skipped because launch() clears it separately.
		for (java.lang.reflect.Field f : DataModule.class.getDeclaredFields()) {
			int m = f.getModifiers();
			if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && f.getType() != DataModule.class) {
				f.setAccessible(true);
				try {
					DEFAULTS.put(f, f.get(null));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Launches SecurityHome as a new process would (statics outlive a test here) and lets the splash pass. */
	public static SecurityHome launch() throws Exception {
		for (java.util.Map.Entry<java.lang.reflect.Field, Object> e : DEFAULTS.entrySet()) {
			// int arrays are copied so a test that writes into one cannot change the saved
			// default. Other values are restored by reference.
			e.getKey().set(null, e.getValue() instanceof int[] ? ((int[]) e.getValue()).clone() : e.getValue());
		}
		// The instance kept from an earlier launch is cleared.
		java.lang.reflect.Field one = DataModule.class.getDeclaredField("mInstance");
		one.setAccessible(true);
		one.set(null, null);
		pointApp();
		ActivityController<SecurityHome> c = Robolectric.buildActivity(SecurityHome.class).setup();
		// 3.5 s of main-looper time lets the splash pass.
		idle(3500);
		return c.get();
	}

	public static void idle(long ms) {
		// Time advances in 100 ms steps, so posted delays run in order. Requests round up:
		// idle(250) runs 300 ms, and idle(0) runs nothing.
		for (long t = 0; t < ms; t += 100) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	/** Idles the main looper until the condition holds (replies arrive on loopj's threads). */
	public static boolean waitFor(Callable<Boolean> cond) throws Exception {
		// Each round waits 50 ms of real time and 50 ms of looper time, so 300 rounds give about
		// 15 s of each. On timeout it returns the last result instead of throwing, so callers must
		// check it when it matters.
		for (int i = 0; i < 300; i++) {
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
		// Hidden views and everything under them are skipped.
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
		// The whole text must match exactly, including spaces, as in " 编辑 ".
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

	/** Taps the shown text, or the nearest clickable view holding it; refuses one with no width or height. */
	public static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view shows " + text + " in " + texts(root));
		}
		// The nearest clickable ancestor takes the tap. If there is none, the topmost view is
		// clicked.
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		// A view laid out at 0 px would still accept performClick, so it is rejected here as
		// unreachable by a user.
		if (v.getWidth() == 0 || v.getHeight() == 0) {
			throw new AssertionError(text + " is " + v.getWidth() + "x" + v.getHeight() + " px: no finger reaches it");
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
		synchronized (server()) {
			// An earlier code for the same phone is removed, so the wait below sees only this
			// request's code.
			server().smsCodes.remove(phone); // an earlier test's code is stale
		}
		tap(root, "获取验证码");
		final String p = phone;
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				String t = cn.branovel.data.DataModule.getInstance().getUserInfo().getLastAuthCodeTime();
				// Both must hold: the app has recorded the reply, and the server has a code for
				// this phone.
				return t != null && t.length() > 0 && server().smsCode(p) != null; // the app has its reply
			}
		});
		// the code the stand-in holds now (a retried request may have replaced the first)
		for (int attempt = 0; attempt < 3 && top(home) instanceof cn.branovel.page.CheckPage; attempt++) {
			org.robolectric.shadows.ShadowToast.reset();
			type(home, R.id.checkpage_edt_authcode, server().smsCode(phone));
			tap(root, "验证");
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !(top(home) instanceof cn.branovel.page.CheckPage)
							|| org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null;
				}
			});
		}
		if (top(home) instanceof cn.branovel.page.CheckPage) {
			throw new AssertionError("phone check failed: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + texts(root));
		}
		org.robolectric.shadows.ShadowToast.reset();
	}

	/** On LoginPage: types account, password and the captcha the stand-in drew, and logs in (a stale captcha is retried). */
	public static void login(final SecurityHome home, String account, String pwd) throws Exception {
		final View root = top(home).getView();
		final android.widget.ImageView image = (android.widget.ImageView) home.findViewById(R.id.img_auth_code);
		// The image is cleared before tapping. A new image appearing means the page loaded a new
		// captcha, which signals a failed attempt and starts another try.
		for (int attempt = 0; attempt < 3 && top(home) instanceof cn.branovel.page.LoginPage; attempt++) {
			waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return image.getDrawable() != null;
				}
			});
			idle(300);
			type(home, R.id.loginpage_tv_account, account);
			type(home, R.id.loginpage_tv_pwd, pwd);
			// This is read after the image is shown, so it belongs to the current captcha.
			type(home, R.id.loginpage_tv_securitycode, server().lastCaptcha());
			image.setImageDrawable(null);
			tap(root, "登录");
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !(top(home) instanceof cn.branovel.page.LoginPage) || image.getDrawable() != null;
				}
			});
		}
		if (top(home) instanceof cn.branovel.page.LoginPage) {
			throw new AssertionError("login failed: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + texts(root));
		}
		org.robolectric.shadows.ShadowToast.reset(); // a retried captcha's tip is not the job's
		idle(300);
	}

	public static void shot(View root, String file) throws Exception {
		// The root must already be laid out; a width or height of 0 makes createBitmap throw.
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
