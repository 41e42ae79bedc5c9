package jp.co.velralio.advop.announce;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

/**
 * Base of the parts that AnnounceService runs. The service passes each of its lifecycle callbacks
 * on to every adapter; an adapter overrides only the ones it acts on, the others do nothing.
 */
public class AnnounceServiceAdapter extends ContextWrapper {

	public AnnounceServiceAdapter(Context base) {
		super(base);
	}

	public void onCreate() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	public void onRebind(Intent intent) {
	}

	public void onStart(Intent intent, int startId) {
	}

	public void onStartCommand(Intent intent, int flags, int startId) {
	}

	public void onTaskRemoved(Intent rootIntent) {
	}

	public void onTrimMemory(int level) {
	}
}
