/*
 * Checks under Robolectric that a boot broadcast brings up AnnounceService with its five adapters
 * in a fixed order. It then checks that a later broadcast's start command reaches every adapter in
 * that same order. Recording wrappers show the dispatch order without changing the adapters.
 */
package jp.co.velralio.advop.announce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.announce.papersetting.PaperSettingService;
import jp.co.velralio.advop.announce.weekly.logic.WeeklyClearSettingService;

/** A broadcast through the manifest starts AnnounceService and its five adapters. */
@RunWith(RobolectricTestRunner.class)
public class AnnounceServiceTest {

	@Test
	public void bootStartsServiceWithFiveAdaptersInOrderAndEachGetsEveryStartCommand() {
		AppHost host = new AppHost();
		host.send(new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertNotNull("BOOT_COMPLETED starts AnnounceService", host.service());
		List<AnnounceServiceAdapter> adapters = Start.adapters(host.service());
		List<Class<?>> kinds = new ArrayList<Class<?>>();
		for (AnnounceServiceAdapter adapter : adapters) {
			kinds.add(adapter.getClass());
		}
		// List.of compares in order, so a reordering of the adapters fails here just as a missing
		// one does.
		assertEquals(List.of(WeeklyClearService.class, WeeklyClearSettingService.class,
				PaperSettingService.class, ScErrorService.class, SystemBlueDialog.class), kinds);

		// Each adapter is wrapped so that the next start command is recorded as it reaches it.
		final List<String> reached = new ArrayList<String>();
		for (int i = 0; i < adapters.size(); i++) {
			final AnnounceServiceAdapter inner = adapters.get(i);
			// Replacing entries in place affects dispatch only if the list from Start.adapters is
			// the one the service iterates. The wrapper forwards after recording, so each inner
			// adapter still runs.
			adapters.set(i, new AnnounceServiceAdapter(host.context()) {
				@Override
				public void onStartCommand(Intent intent, int flags, int startId) {
					reached.add(inner.getClass().getSimpleName() + ":" + intent.getAction());
					inner.onStartCommand(intent, flags, startId);
				}
			});
		}
		host.send(new Intent(Intent.ACTION_TIME_CHANGED));
		// ACTION_TIME_CHANGED's action string is android.intent.action.TIME_SET, hence the
		// expected suffix. Only the first five records are compared.
		assertEquals(List.of("WeeklyClearService:android.intent.action.TIME_SET",
				"WeeklyClearSettingService:android.intent.action.TIME_SET",
				"PaperSettingService:android.intent.action.TIME_SET",
				"ScErrorService:android.intent.action.TIME_SET",
				"SystemBlueDialog:android.intent.action.TIME_SET"), reached.subList(0, 5));
	}
}
