// Stand-in for the AxIM video SDK's camera description (the SDK is not served).
package com.selmelin.cowork;

public class AxIMCameraDeviceInfo {
	public String deviceUniqueName;
}
