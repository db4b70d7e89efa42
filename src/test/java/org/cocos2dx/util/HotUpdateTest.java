/*
 * Tests BaseActivity.DownloadZIPAct against zips written into a temp folder that Session's server
 * serves; the folder is given through the standin.dir property. Progress is read back from the
 * updateZIPDownloadPre texts sent to the script, whose last two values are 100 and 102. Results
 * are read from the hot-update folder under the sdcard path. Each test starts a fresh activity
 * with Global.UnZIPURL empty, and Jingmo and UnZIPURL are reset afterwards so that silent mode and
 * a custom unzip folder do not leak into the next test.
 */
package org.cocos2dx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.brasalia.mjq.lib.model.Global;
import com.valvatix.game.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Session;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
	private static File served;
	private BaseActivity activity;

	@BeforeClass
	public static void server() throws Exception {
		served = Files.createTempDirectory("served").toFile();
		// The property is set before Session.setUp, which starts the server only while SERVER is
		// still null.
		System.setProperty("standin.dir", served.getPath());
		Session.setUp();
	}

	@Before
	public void start() {
		Cocos2dxJavascriptJavaBridge.evaluated.clear();
		Global.UnZIPURL = "";
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	@After
	public void loud() {
		BaseActivity.Jingmo = 0;
		Global.UnZIPURL = "";
	}

	// serves a zip of main.js and 100 KB of noise (many read chunks); returns its bytes
	private static byte[] serve(String name) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] noise = new byte[100000];
		// The fixed seed 7 gives the same bytes on each run, so the zip and its MD5 are the same
		// every time.
		new Random(7).nextBytes(noise);
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("res/noise.bin"));
			zip.write(noise);
			zip.putNextEntry(new ZipEntry("main.js"));
			zip.write("var v = 2;".getBytes());
		}
		Files.write(new File(served, name).toPath(), bytes.toByteArray());
		return bytes.toByteArray();
	}

	private static String md5(byte[] b) throws Exception {
		// Gives the digest as lowercase hex; the tests pass it both uppercased and as is.
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(b));
	}

	private static String hot(String sub) {
		return GameUtilJni.getSdcardPath() + "/" + GameUtilJni.HotDownloadName + "/" + sub;
	}

	private static List<Integer> progress() {
		List<Integer> all = new ArrayList<>();
		for (String s : Cocos2dxJavascriptJavaBridge.evaluated) {
			// Strips every non-digit, so updateZIPDownloadPre(57) gives 57.
			if (s.startsWith("updateZIPDownloadPre(")) all.add(Integer.parseInt(s.replaceAll("\\D", "")));
		}
		return all;
	}

	@Test
	public void downloadShowsRisingProgressAndUnzips() throws Exception {
		byte[] zip = serve("hot1.zip");
		activity.DownloadZIPAct(Session.SERVER + "hot1.zip", md5(zip).toUpperCase());
		assertNotNull(Session.awaitEval("updateZIPDownloadPre(102)"));
		List<Integer> pre = progress();
		// The download must report many rising steps that begin low, and must end with 100 and
		// then 102.
		assertTrue(pre.toString(), pre.size() > 5 && pre.get(0) < 20);
		for (int i = 1; i < pre.size(); i++) assertTrue(pre.toString(), pre.get(i) > pre.get(i - 1));
		assertEquals(Arrays.asList(100, 102), pre.subList(pre.size() - 2, pre.size()));
		assertEquals("var v = 2;", new String(Files.readAllBytes(new File(hot("assets"), "main.js").toPath())));
		assertEquals(100000, new File(hot("assets"), "res/noise.bin").length());
		// The downloaded zip is gone once it has been unpacked.
		assertFalse(new File(hot("download/hot1.zip")).exists());

		// a partial _tmp is resumed with a range request; the script's unzip folder is used
		File own = Files.createTempDirectory("own").toFile();
		Global.UnZIPURL = own.getPath();
		// Leaving half the zip as _tmp makes the next download resume, so its first progress value
		// is at least 50.
		Files.write(new File(hot("download/hot1.zip_tmp")).toPath(), Arrays.copyOf(zip, zip.length / 2));
		Cocos2dxJavascriptJavaBridge.evaluated.clear();
		activity.DownloadZIPAct(Session.SERVER + "hot1.zip", md5(zip));
		assertNotNull(Session.awaitEval("updateZIPDownloadPre(102)"));
		assertTrue(progress().toString(), progress().get(0) >= 50);
		// When Global.UnZIPURL is set, the files land there instead of in the assets folder.
		assertTrue(new File(own, "main.js").exists());
	}

	@Test
	public void missingOrCorruptZipFails() throws Exception {
		activity.DownloadZIPAct(Session.SERVER + "none.zip", "0");
		assertNotNull(Session.awaitEval("ZIPDownloadFailed()"));
		// A failed download leaves no _tmp file behind.
		assertFalse(new File(hot("download/none.zip_tmp")).exists());

		Files.write(new File(served, "bad.zip").toPath(), "not a zip".getBytes());
		Cocos2dxJavascriptJavaBridge.evaluated.clear();
		activity.DownloadZIPAct(Session.SERVER + "bad.zip", "0");
		assertNotNull(Session.awaitEval("ZIPDownloadFailed()"));
		// An archive that cannot be unpacked never reaches 102.
		assertFalse(progress().contains(102));
	}

	@Test
	public void silentDownloadUnzipsAtNextStartOnlyWhenMd5Matches() throws Exception {
		// With Jingmo set to 1, the zip is only downloaded and recorded in the Datadefault prefs,
		// and nothing is unpacked.
		BaseActivity.Jingmo = 1;
		byte[] zip = serve("quiet.zip");
		SharedPreferences sp = activity.getSharedPreferences("Datadefault", 0);
		activity.DownloadZIPAct(Session.SERVER + "quiet.zip", md5(zip));
		Session.settle();
		assertEquals(hot("download/quiet.zip"), sp.getString("hotdownload", ""));
		assertEquals(md5(zip), sp.getString("hotdownloadmd5", ""));
		assertFalse(progress().contains(102));
		assertFalse(new File(hot("assets/main.js")).exists());
		// The next activity start unpacks the recorded zip when its MD5 matches, and then sets
		// hotdownload to 1.
		Robolectric.buildActivity(BaseActivity.class).setup();
		assertTrue(new File(hot("assets/main.js")).exists());
		assertEquals("1", sp.getString("hotdownload", ""));

		new File(hot("assets/main.js")).delete();
		// Recording the wrong MD5 0123 makes the next start skip unpacking, though hotdownload is
		// still set to 1.
		activity.DownloadZIPAct(Session.SERVER + "quiet.zip", "0123");
		Session.settle();
		assertEquals("0123", sp.getString("hotdownloadmd5", ""));
		Robolectric.buildActivity(BaseActivity.class).setup();
		assertFalse(new File(hot("assets/main.js")).exists());
		assertEquals("1", sp.getString("hotdownload", ""));
	}
}
