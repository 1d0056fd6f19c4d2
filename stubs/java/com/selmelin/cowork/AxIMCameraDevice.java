// Stand-in for the AxIM video SDK's camera enumeration (the SDK is not served): one entry per android.hardware.Camera,
// named the WebRTC way ("Camera N, Facing front|back, Orientation D"), and the capture capabilities the SDK's native part asks for.
package com.selmelin.cowork;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.videoengine.CaptureCapabilityAndroid;

public class AxIMCameraDevice {
	public static List<AxIMCameraDeviceInfo> GetDeviceList() {
		List<AxIMCameraDeviceInfo> list = new ArrayList<AxIMCameraDeviceInfo>();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.CameraInfo ci = new Camera.CameraInfo();
			Camera.getCameraInfo(i, ci);
			AxIMCameraDeviceInfo d = new AxIMCameraDeviceInfo();
			d.deviceUniqueName = "Camera " + i + ", Facing " + (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
					+ ", Orientation " + ci.orientation;
			list.add(d);
		}
		return list;
	}

	/** The named camera's preview sizes at its top preview frame rate, as WebRTC lists them; none without a camera. */
	public static CaptureCapabilityAndroid[] GetCapabilities(String deviceUniqueName) {
		if (deviceUniqueName.length() == 0) {
			return new CaptureCapabilityAndroid[0];
		}
		Camera camera = open(deviceUniqueName);
		Camera.Parameters p = camera.getParameters();
		camera.release();
		int fps = 0;
		for (int[] range : p.getSupportedPreviewFpsRange()) {
			fps = Math.max(fps, range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] / 1000);
		}
		List<Camera.Size> sizes = p.getSupportedPreviewSizes();
		CaptureCapabilityAndroid[] caps = new CaptureCapabilityAndroid[sizes.size()];
		for (int i = 0; i < caps.length; i++) {
			caps[i] = new CaptureCapabilityAndroid();
			caps[i].width = sizes.get(i).width;
			caps[i].height = sizes.get(i).height;
			caps[i].maxFPS = fps;
		}
		return caps;
	}

	/** The named camera captures at the capability's size and frame rate. */
	public static void SetCapability(String deviceUniqueName, CaptureCapabilityAndroid cap) {
		Camera camera = open(deviceUniqueName);
		Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(cap.width, cap.height);
		p.setPreviewFrameRate(cap.maxFPS);
		camera.setParameters(p);
		camera.release();
	}

	/** The camera a name from GetDeviceList names ("Camera N, ..."). */
	private static Camera open(String deviceUniqueName) {
		return Camera.open(Integer.parseInt(deviceUniqueName.split("[ ,]")[1]));
	}
}
