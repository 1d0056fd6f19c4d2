/*
 * Runnable that reposts itself on the client's handler every client.interval and hands a non-null
 * client.target to ClientForAndroid.access$3900.
 */
package com.obrenor.raapi.implement;

final class PeriodicTask implements Runnable {
	private ClientForAndroid client;

	PeriodicTask(ClientForAndroid paramClient) {
		this.client = paramClient;
	}

	@Override
	public final void run() {
		try {
			// schedule the next run before handling the current target
			this.client.handler.postDelayed(this, this.client.interval);
			if (this.client.target != null)
				ClientForAndroid.access$3900(this.client, this.client.target);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
}
