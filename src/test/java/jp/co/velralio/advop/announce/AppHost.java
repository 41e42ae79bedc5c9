package jp.co.velralio.advop.announce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Android's part of the device under Robolectric: broadcasts go to the manifest's receivers, and
 * each intent that the app hands to startService reaches the one AnnounceService (created once,
 * then startCommand), as the device's system does. Used by the start and by the tests.
 */
public class AppHost {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<AnnounceService> service;
	private int startId;

	public Context context() {
		return app;
	}

	public AnnounceService service() {
		return service == null ? null : service.get();
	}

	/** Sends a broadcast as a device service does, then runs what it starts. */
	public void send(Intent intent) {
		app.sendBroadcast(intent);
		settle();
	}

	/** Runs the main looper, the started service's commands and the app's own threads until all is quiet. */
	public void settle() {
		ShadowApplication shadowApp = shadowOf(app);
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowApp.getNextStartedService();
			if (started != null) {
				if (service == null) {
					service = Robolectric.buildService(AnnounceService.class).create();
				}
				service.withIntent(started).startCommand(0, ++startId);
				continue;
			}
			idleBackgroundLoopers();
			pause(20);
			shadowOf(Looper.getMainLooper()).idle();
			if (shadowApp.peekNextStartedService() == null && round > 2) {
				return;
			}
		}
	}

	/** Waits until the app's own looper threads (its CATS and worker threads) have run what they hold. */
	private static void idleBackgroundLoopers() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
				shadowOf(looper).idle();
			}
		}
	}

	/** Moves the clock on (main looper timers run) and settles. */
	public void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		settle();
	}

	/** The windows that the app has added through WindowManager, oldest first. */
	public List<View> windows() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		return new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
	}

	/** Every text shown in the visible views of all windows, one line per TextView. */
	public String shownText() {
		StringBuilder text = new StringBuilder();
		for (View window : windows()) {
			collect(window, text);
		}
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
