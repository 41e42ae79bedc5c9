/*
 * Drives the limit count window through the monitor service's LimitCountScreenInfo broadcasts,
 * each sent as a map extra through AppHost. The tests check the window's text, its overlay
 * registration at level 35 and the setLimitCountScreenDisplay call file left in the temporary
 * folder. setUp and tearDown both send disp 0, so the singleton screen starts and ends each test
 * with nothing shown. Size-label ids of 0 show the built-in labels; other ids are fetched through
 * GET_STRING from a receiver the test registers.
 */
package jp.co.velralio.advop.announce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.cats.CatsClient;

/** The limit count window, driven by the monitor service's broadcasts through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class LimitCountScreenTest {
	private static final String MONITOR = "jp.co.velralio.advop.monitorservice.";
	/**
	 * The overlay IDs that the limit window and the eco window register under; OVERLAY_DELETE and
	 * unregistrations are matched against them.
	 */
	private static final String LIMIT = "jp.co.velralio.advop.announce.LIMIT";
	private static final String ECO = "jp.co.velralio.advop.announce.ECO";
	/**
	 * Four label ids of 0, one per size, which keep the built-in size labels.
	 */
	private static final int[] FIXED = {0, 0, 0, 0};

	@Rule
	public TemporaryFolder cats = new TemporaryFolder();
	private AppHost host;

	@Before
	public void setUp() {
		// The app writes each call's arguments, such as setLimitCountScreenDisplay.json, into this
		// folder, where catsCall reads them.
		System.setProperty(CatsClient.DIR_PROPERTY, cats.getRoot().getPath());
		host = new AppHost();
		// The screen is a singleton that outlives a test: disp 0 puts it back to "nothing shown".
		host.send(info(0, FIXED));
	}

	/** Later test classes share the singleton: it is left with nothing shown. */
	@After
	public void tearDown() {
		host.send(info(0, FIXED));
	}

	/** A LimitCountScreenInfo: 12 of 50 in use, the size label ids, the eight counts (copy, then print). */
	private static Intent info(int disp, int[] langIds, int... counts) {
		// Keys follow the resource's field names; in_use and upper are doubles, yet the window
		// shows them as "12" and " / 50".
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("disp", disp);
		map.put("user_name", "Alice");
		map.put("in_use", 12.0);
		map.put("upper", 50.0);
		String[] names = {"cpy_color_large", "cpy_color_small", "cpy_mono_large", "cpy_mono_small",
				"prn_color_large", "prn_color_small", "prn_mono_large", "prn_mono_small"};
		// Counts follow names' order, copy's four then print's four; callers pass either none or
		// all eight.
		for (int i = 0; i < counts.length; i++) {
			map.put("limit_count_" + names[i], counts[i]);
		}
		String[] sizes = {"color_large", "color_small", "mono_large", "mono_small"};
		for (int i = 0; i < sizes.length; i++) {
			map.put("limit_count_" + sizes[i] + "_lang_id", langIds[i]);
		}
		return new Intent(MONITOR + "DID_CHANGE_RESOURCE.LimitCountScreenInfo").putExtra("RESOURCE_OBJECT", map);
	}

	private View window() {
		assertEquals(1, host.windows().size());
		return host.windows().get(0);
	}

	private String text(int id) {
		return ((TextView) window().findViewById(id)).getText().toString();
	}

	private List<String> sentIds(String action) {
		List<String> ids = new ArrayList<String>();
		// Every broadcast the app has sent, in order, reduced to "ID@DISPLAY_LEVEL" for the one
		// action asked for.
		for (Intent intent : shadowOf((Application) host.context()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				ids.add(intent.getStringExtra("ID") + "@" + intent.getIntExtra("DISPLAY_LEVEL", 0));
			}
		}
		return ids;
	}

	/** The arguments of the app's last call to CATS, once its worker thread has written them. */
	private String catsCall(String name) throws Exception {
		File file = new File(cats.getRoot(), name + ".json");
		// Polls up to 100 times at 20 ms (2 s) for the file to hold data; a missing file also has
		// length 0, and null is returned if it never appears.
		for (int i = 0; i < 100 && file.length() == 0; i++) {
			Thread.sleep(20);
		}
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
	}

	@Test
	public void showsCountsHidesMinusOneRowsAndBlocksWithFixedLabels() {
		host.send(info(1, FIXED, 1, 2, 3, 4, 5, 6, 7, 8));
		assertEquals(List.of(LIMIT + "@35"), sentIds(MONITOR + "OVERLAY_REGISTER"));
		// Text order: title, user name, in-use and limit, then the Copy and Print headings, each
		// followed by four size rows with their counts.
		assertEquals("Usage limit\nAlice\n12\n / 50\nCopy\nColour, large size\n1\nColour, small size\n2\n"
				+ "Black and white, large size\n3\nBlack and white, small size\n4\nPrint\nColour, large size\n5\n"
				+ "Colour, small size\n6\nBlack and white, large size\n7\nBlack and white, small size\n8\n",
				host.shownText());

		host.send(info(0, FIXED));
		assertEquals(0, host.windows().size());
		// Rows whose count is -1 disappear. As the expected text shows, the remaining copy colour
		// row is labelled just "Colour". With all four print counts at -1, the whole print block
		// is GONE.
		host.send(info(1, FIXED, 9, -1, -1, 4, -1, -1, -1, -1));
		assertEquals("Usage limit\nAlice\n12\n / 50\nCopy\nColour\n9\nBlack and white, small size\n4\n",
				host.shownText());
		assertEquals(View.GONE, window().findViewById(R.id.ll_prt).getVisibility());

		View before = window();
		host.send(new Intent(Intent.ACTION_LOCALE_CHANGED));
		// The rebuilt window is a different View, so window() must be read again after a redraw.
		assertNotSame("a locale change rebuilds the window", before, window());
	}

	@Test
	public void paperSizeLabelsComeFromGetStringAndRedrawTheWindowWhenTheyArrive() {
		// The device's string service: the text for an id, in code 2 (windows-1252).
		host.context().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle result = getResultExtras(true);
				// ASCII text, so its ISO_8859_1 bytes are the same as the windows-1252 bytes that
				// code 2 is decoded with.
				String text = "Size " + intent.getIntExtra("string_id", 0);
				result.putByteArray("result", text.getBytes(StandardCharsets.ISO_8859_1));
				result.putInt("code_id", 2);
			}
		}, new IntentFilter("jp.co.velralio.advop.legacy.GET_STRING"));
		// Robolectric mixes up ordered broadcasts that overlap at one receiver, so only one id is
		// asked at a time: three are converted (and kept) first; the fourth arrives after the
		// window is drawn, which redraws it.
		for (int id = 701; id <= 703; id++) {
			// A disp 0 info shows nothing but still has its label id converted and kept, one id
			// per broadcast.
			host.send(info(0, new int[] {id, id, id, id}));
		}
		// 701 to 703 come from the cache; 704 is asked now, and its answer redraws the shown
		// window, so all four labels are correct once settled.
		host.send(info(1, new int[] {701, 702, 703, 704}, 1, -1, 3, 4, 5, 6, 7, 8));
		assertEquals("Size 701", text(R.id.tv_copy_color_large));
		// Each id is used for both copy and print in its size position, so the print colour small
		// row also shows 702.
		assertEquals("Size 702", text(R.id.tv_prt_color_small));
		assertEquals("Size 703", text(R.id.tv_copy_mono_large));
		assertEquals("Size 704", text(R.id.tv_prt_mono_small));

		// The waiting window that replaces it stays when a later label arrives.
		host.send(info(2, new int[] {705, 705, 705, 705}));
		assertEquals("Checking the usage limit. Please wait.\n", host.shownText());
	}

	@Test
	public void waitingDispZeroCloseAndLogout() throws Exception {
		// Disp 2 shows only the waiting message; disp 0 then removes it and unregisters at level
		// 35.
		host.send(info(2, FIXED));
		assertEquals("Checking the usage limit. Please wait.\n", host.shownText());
		host.send(info(0, FIXED));
		assertEquals(0, host.windows().size());
		// The first is setUp's.
		assertEquals(List.of(LIMIT + "@35", LIMIT + "@35"), sentIds(MONITOR + "OVERLAY_UNREGISTER"));

		host.send(info(1, FIXED, 1, 2, 3, 4, 5, 6, 7, 8));
		window().findViewById(R.id.bt_close).performClick();
		host.settle();
		// The close press reports [0] at once, but the window stays until a delay of about 5 s has
		// passed, waited here in real time.
		assertEquals("[0]", catsCall("setLimitCountScreenDisplay"));
		assertEquals(1, host.windows().size());
		Thread.sleep(5300);
		host.settle();
		assertEquals(0, host.windows().size());

		// Deleting the close's file makes catsCall wait for the call the logout makes, rather than
		// read the old one.
		new File(cats.getRoot(), "setLimitCountScreenDisplay.json").delete();
		host.send(new Intent("jp.co.velralio.advop.auth.LOGOUT_RESULT").putExtra("result", true));
		assertEquals("[0]", catsCall("setLimitCountScreenDisplay"));
	}

	@Test
	public void suppressAskAndOfflineModeFourRemoveTheWindow() {
		host.send(info(1, FIXED, 1, 2, 3, 4, 5, 6, 7, 8));
		// SUPPRESS_ASK removes the window. Offline mode detail 3 keeps it and detail 4 removes it.
		host.send(new Intent(MONITOR + "SUPPRESS_ASK"));
		assertEquals(0, host.windows().size());

		host.send(info(1, FIXED, 1, 2, 3, 4, 5, 6, 7, 8));
		host.send(new Intent(MONITOR + "APPLI_OFFLINE_RESULT").putExtra("MODE_DETAIL", 3));
		assertEquals(1, host.windows().size());
		host.send(new Intent(MONITOR + "APPLI_OFFLINE_RESULT").putExtra("MODE_DETAIL", 4));
		assertEquals(0, host.windows().size());
	}

	@Test
	public void overlayDeleteWhileOnlyRegisteredUnregistersLimitAndLeavesTheEcoWindow() throws Exception {
		// The monitor service: a registration waits for OVERLAY_SHOW (result 0); an unregistration
		// answers RESULT_OK (-1) while the ID is registered, else 0.
		final Set<String> registered = new HashSet<String>();
		IntentFilter filter = new IntentFilter(MONITOR + "OVERLAY_REGISTER");
		filter.addAction(MONITOR + "OVERLAY_UNREGISTER");
		host.context().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String id = intent.getStringExtra("ID");
				if (intent.getAction().endsWith("OVERLAY_REGISTER")) {
					registered.add(id);
					setResultCode(0);
				} else {
					// remove is true only for a registered ID, so RESULT_OK (-1) answers only a
					// real unregistration.
					setResultCode(registered.remove(id) ? -1 : 0);
				}
			}
		}, filter);

		// An eco window is shown, registered under its own ID.
		EcoInfoScreenTest.resetScreen();
		Files.writeString(new File(cats.getRoot(), "Sysconfig.json").toPath(),
				"{\"machine_destination\":1,\"plot_color_model\":1}");
		Intent eco = new Intent(MONITOR + "DID_CHANGE_RESOURCE.EcoInfo").putExtra("RESOURCE_OBJECT",
				EcoInfoScreenTest.eco(1, null, null));
		host.send(eco);
		// The eco registration was answered 0, so the window appears only once OVERLAY_SHOW names
		// the eco ID.
		host.send(new Intent(MONITOR + "OVERLAY_SHOW").putExtra("ID", ECO));
		host.advance(2100);
		View ecoWindow = window();

		// No OVERLAY_SHOW names LIMIT, so the limit window stays registered but not shown, and
		// window() still sees only the eco window.
		host.send(info(1, FIXED, 1, 2, 3, 4, 5, 6, 7, 8));
		// Deleting LIMIT must unregister only LIMIT. ECO stays in the receiver's set, every
		// unregistration sent carries the LIMIT ID, and the same eco View is still on screen.
		host.send(new Intent(MONITOR + "OVERLAY_DELETE").putExtra("ID", LIMIT));
		assertFalse(registered.contains(LIMIT));
		assertTrue(registered.contains(ECO));
		assertTrue(sentIds(MONITOR + "OVERLAY_UNREGISTER").stream().allMatch(id -> id.startsWith(LIMIT + "@")));
		assertSame(ecoWindow, window());

		// The same eco intent with a type 0 resource closes the eco window, leaving no window.
		host.send(eco.putExtra("RESOURCE_OBJECT", EcoInfoScreenTest.eco(0, null, null)));
		assertEquals(0, host.windows().size());
	}
}
