/*
 * Runs MainActivity under Robolectric with one shadow camera and System.out captured into a UTF-8
 * buffer, tapping buttons by their labels through AppRun. After start, it waits for the final
 * printed session state and checks that the states appear in order. It then reads the camera's
 * preview size across two resolution taps and checks that stop empties the local view container.
 */
package com.selmelin.cowork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import cn.branovel.AppRun;
import cn.branovel.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CoworkDemoTest {

	/** The SDK's demo on a device with a back camera: a session runs and prints its states, the capture size steps, stop takes the local video away. */
	@Test
	public void demoRunsASessionSwitchesResolutionAndStops() throws Exception {
		// A default CameraInfo has facing 0, which is the back camera; without this entry the app
		// sees no camera.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream sysout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			View root = a.getWindow().getDecorView();
			LinearLayout local = (LinearLayout) a.findViewById(R.id.left);
			AppRun.tap(root, "开始服务");
			assertTrue(AppRun.waitFor(() -> out.toString("UTF-8").contains("视频见证服务结束")));
			String s = out.toString("UTF-8");
			// (?s) lets . match newlines, so each state may be printed on its own line.
			assertTrue(s, s.matches("(?s).*视频见证服务开始.*视频连接完成.*见证未通过.*视频见证结果.*视频连接结束.*视频见证服务结束.*"));
			assertTrue(local.getChildAt(0) instanceof SurfaceView);
			assertEquals("640x480", Camera.open(0).getParameters().get("preview-size"));
			AppRun.tap(root, "切换分辨率");
			assertEquals("320x240", Camera.open(0).getParameters().get("preview-size"));
			AppRun.tap(root, "切换分辨率");
			assertEquals("640x480", Camera.open(0).getParameters().get("preview-size"));
			AppRun.tap(root, "停止服务");
			assertEquals(0, local.getChildCount());
		} finally {
			// Restores the real stream and replays the captured text, so the output reaches the
			// test log even when an assertion fails.
			System.setOut(sysout);
			System.out.print(out.toString("UTF-8"));
		}
	}
}
