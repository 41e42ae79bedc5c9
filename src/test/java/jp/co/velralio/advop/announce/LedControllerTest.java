/*
 * Points LedController's two LED folders at a temporary folder before building it. Building it
 * creates each missing control file with defaults: brightness 0, trigger none and both delays 0. A
 * file that already exists keeps its content. The home and BM on and off calls each return true
 * and write 1 or 0 to brightness.
 */
package jp.co.velralio.advop.announce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LedController drives the LEDs through their files, pointed at a temporary folder. */
@RunWith(RobolectricTestRunner.class)
public class LedControllerTest {
	@Rule
	public TemporaryFolder sys = new TemporaryFolder();

	private static String read(String path) throws Exception {
		return Files.readString(new File(path).toPath());
	}

	@Test
	public void createsMissingFilesWithDefaultsAndWritesBrightness() throws Exception {
		String home = sys.getRoot() + "/led3/";
		String bm = sys.getRoot() + "/led5/";
		// directPaths is static and is used when the controller is built, so it must be set before
		// construction; the paths end in "/" because file names are appended to them directly.
		LedController.directPaths[0] = home;
		LedController.directPaths[1] = bm;
		new File(home).mkdirs();
		Files.writeString(new File(home + "trigger").toPath(), "timer");

		LedController led = new LedController();
		assertEquals("0,none,0,0", read(bm + "brightness") + "," + read(bm + "trigger") + ","
				+ read(bm + "delay_on") + "," + read(bm + "delay_off"));
		assertEquals("an existing file keeps its content", "timer", read(home + "trigger"));

		assertTrue(led.onHomeLed());
		assertTrue(led.onBMLed());
		assertEquals("1 1", read(home + "brightness") + " " + read(bm + "brightness"));
		assertTrue(led.offHomeLed());
		assertTrue(led.offBMLed());
		assertEquals("0 0", read(home + "brightness") + " " + read(bm + "brightness"));
	}
}
