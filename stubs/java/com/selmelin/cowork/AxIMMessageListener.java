// Stand-in for the AxIM video SDK's listener interface (the SDK is not served): state messages from the agent session.
package com.selmelin.cowork;

public interface AxIMMessageListener {
	void HandleMessage(String msg, int code, int sub_code);
}
