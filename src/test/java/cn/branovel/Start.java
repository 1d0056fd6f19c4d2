/*
 * Launches the app with the guide turned off, waits until 上证指数 is shown and no text is exactly
 * "--", then idles a little more before dumping and capturing the screen. print() walks the view
 * tree depth-first and appends the non-empty texts of visible views, separated by spaces.
 */
package cn.branovel;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallenia.libs.db.GlobalDBHelper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the default test run): starts the stand-in server (or uses
 * -Dstub.base), launches SecurityHome, lets the splash pass, prints the texts on the screen and
 * writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		new GlobalDBHelper(RuntimeEnvironment.getApplication(), "shzq_db_global").setBoolean("key_is_first_use", false);
		SecurityHome home = AppRun.launch();
		final View root = home.getWindow().getDecorView();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// texts() compares whole strings, so the wait ends once no single text equals
				// "--".
				return AppRun.find(root, "上证指数") != null && !AppRun.texts(root).contains("--");
			}
		});
		AppRun.idle(500);
		StringBuilder sb = new StringBuilder();
		print(root, sb);
		System.out.println("Screen of " + AppRun.top(home).getClass().getSimpleName() + ":\n" + sb);
		AppRun.shot(root, "target/screen.png");
		System.out.println("Wrote target/screen.png");
	}

	private static void print(View v, StringBuilder sb) {
		Rect r = new Rect();
		// A hidden view or one with no on-screen area is skipped together with all its children.
		if (!v.isShown() || !v.getGlobalVisibleRect(r)) {
			return;
		}
		// Empty texts are skipped; the rest follow tree order with a trailing space each.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(' ');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
