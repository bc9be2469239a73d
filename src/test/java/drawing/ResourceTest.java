/*
 * Robolectric tests of ResourceLoader and Vibration after Fix.boot. They check file names built
 * from the boot tables, the data and cache directories, and what init leaves in the tables without
 * a resource key. They also check vibration switched on and off, and that a file under the data
 * root is read in place of the bundled asset with the same name, through every read method.
 */
package drawing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import app.resource.ResourceLoader;
import app.resource.Vibration;

import com.game.client.app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import platform.Platform;
import platform.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ResourceTest {

	private static byte[] all(InputStream in) {
		// Reads the stream to its end through the platform helper.
		return Platform.getInstance().readAll(in);
	}

	@Test
	public void tablesNamesCacheAndVibration() throws Exception {
		AppContext host = Fix.boot();
		// Built from name entry 6, label and suffix entry 5 and the number: d/ + map + 3 + .bin.
		assertEquals("d/map3.bin", ResourceLoader.appendMapName(new StringBuilder(), 3).toString());
		// Token 6 after the same d/ prefix.
		assertEquals("d/motion.bin", ResourceLoader.appendMotionsName(new StringBuilder()).toString());
		// Only the last extension is stripped.
		assertEquals("a.b", ResourceLoader.stripExtension("a.b.png"));
		assertTrue(ResourceLoader.getDataDir().endsWith("/" + host.getPackageName() + "/"));
		File c = ResourceLoader.cacheFile("x");
		new FileOutputStream(c).close();
		assertEquals(host.getCacheDir(), c.getParentFile());
		ResourceLoader.deleteCacheFile("x");
		assertFalse(c.exists());
		Settings.resourceKey = null;
		ResourceLoader.nameTable = new String[16];
		ResourceLoader.init(host);
		// Without a resource key init does not fill the fresh table, so entry 6 is null rather
		// than d/.
		assertNull(ResourceLoader.nameTable[6]);

		Vibration.init(host);
		Vibration.vibrate(30);
		ShadowVibrator v = shadowOf((Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE));
		// The shadow records the last duration, 30.
		assertEquals(30, v.getMilliseconds());
		Vibration.setEnabled(false);
		// While disabled, the 50 ms request leaves 30 recorded.
		Vibration.vibrate(50);
		Vibration.setEnabled(true);
		int sdk = Build.VERSION.SDK_INT;
		// With SDK_INT set to O_MR1, the 70 ms request also leaves 30 recorded; the check comes
		// after SDK_INT is restored.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
		Vibration.vibrate(70);
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		assertEquals(30, v.getMilliseconds());
	}

	@Test
	public void dataRootWinsOverAsset() throws Exception {
		AppContext host = Fix.boot();
		byte[] asset = all(host.getAssets().open("settings.txt"));
		// Before any data file exists, both readers return the bundled asset.
		assertArrayEquals(asset, ResourceLoader.readBytes("settings.txt"));
		assertArrayEquals(asset, ResourceLoader.readAssetBytes("", "settings.txt"));
		Fix mine = new Fix().u("mine");
		// A settings.txt under the data root then takes precedence for all four read methods, the
		// asset ones included.
		mine.save("settings.txt");
		assertArrayEquals(mine.bytes(), ResourceLoader.readBytes("settings.txt"));
		assertArrayEquals(mine.bytes(), ResourceLoader.readAssetBytes("", "settings.txt"));
		assertArrayEquals(mine.bytes(), all(ResourceLoader.openStream("settings.txt")));
		assertArrayEquals(mine.bytes(), all(ResourceLoader.openAssetStream("", "settings.txt")));
		// Missing files give null.
		assertNull(ResourceLoader.readBytes("none"));
		assertNull(ResourceLoader.openAssetStream("", "none"));
	}
}
