// Stand-in for WebRTC's org.webrtc.videoengine.CaptureCapabilityAndroid (shipped inside the AxIM video SDK, not served).
package org.webrtc.videoengine;

public class CaptureCapabilityAndroid {
	public int width = 0;
	public int height = 0;
	public int maxFPS = 0;
}
