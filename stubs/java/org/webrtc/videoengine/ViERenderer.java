// Stand-in for WebRTC's org.webrtc.videoengine.ViERenderer (shipped inside the AxIM video SDK, not served):
// the local and remote renderers are plain SurfaceViews.
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {
	public static SurfaceView CreateLocalRenderer(Context context) {
		return new SurfaceView(context);
	}

	/**
	 * useOpenGLES2 is ignored here; WebRTC returns a GLES 2.0 view when it is set and supported.
	 */
	public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
		return new SurfaceView(context);
	}
}
