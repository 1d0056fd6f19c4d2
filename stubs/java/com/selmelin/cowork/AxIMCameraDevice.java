// Stand-in for the AxIM video SDK's camera enumeration (the SDK is not served): one entry per android.hardware.Camera,
// named the WebRTC way ("Camera N, Facing front|back, Orientation D").
package com.selmelin.cowork;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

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
}
