package jp.co.velralio.advop.announce;

import android.content.Intent;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as the device does at power on: BOOT_COMPLETED goes to the manifest's receivers,
 * and what they start runs in AnnounceService. The app's log goes to standard output. Run with
 * mvn -q test -Dtest=Start (the plain test run skips it).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void boot() {
		ShadowLog.stream = System.out;
		AppHost host = new AppHost();
		host.send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		for (AnnounceServiceAdapter adapter : adapters(host.service())) {
			System.out.println("AnnounceService adapter started: " + adapter.getClass().getSimpleName());
		}
	}

	/** The adapters of a running AnnounceService, in the order it calls them. */
	@SuppressWarnings("unchecked")
	static List<AnnounceServiceAdapter> adapters(AnnounceService service) {
		try {
			Field list = AnnounceService.class.getDeclaredField("serviceAdapterList");
			list.setAccessible(true);
			return (List<AnnounceServiceAdapter>) list.get(service);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
