/*
 * Builds small APKs in a per-test temporary folder and runs Main.main on each one. It uses the
 * smali and aapt tools and a framework-res.apk at a fixed path, so all three must be present.
 * runMain scripts standard input as console answers and captures standard output. Each test then
 * asserts on the Chinese messages that step one and step two print. All builds in one test share
 * the folder and the name game.apk.
 */
package com.qihoo.paysdk.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Builds small APKs with smali and aapt from the texts in src/test/resources/apk and runs
 * Main.main on them as a user at the console would.
 */
public class MainTest {
	/**
	 * Typed as the secret key. The tests alter it or pad it to make step one fail.
	 */
	final private static String SECRET = "fedcba9876543210fedcba9876543210";
	final private static String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String resource(String name) throws Exception {
		return new String(Files.readAllBytes(new File("src/test/resources/apk/" + name).toPath()),
				StandardCharsets.UTF_8);
	}

	private void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Tool output goes to build.log in the folder. A nonzero exit fails the test, with the command
	 * line as the message.
	 */
	private void run(File dir, String... cmd) throws Exception {
		Process proc = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "build.log")).start();
		assertEquals(String.join(" ", cmd), 0, proc.waitFor());
	}

	/** Builds game.apk from the manifest and the smali files given as name, text pairs. */
	private File buildApk(String manifest, String... smali) throws Exception {
		File dir = tmp.getRoot();
		// Arguments are read as name, text pairs, so an odd count would index past the array end.
		for (int i = 0; i < smali.length; i += 2) {
			write(new File(dir, "smali/" + smali[i]), smali[i + 1]);
		}
		write(new File(dir, "AndroidManifest.xml"), manifest);
		// The smali files become classes.dex, aapt packages the manifest into game.apk, and the
		// dex is then added to that archive.
		run(dir, "smali", "a", "smali", "-o", "classes.dex");
		run(dir, "aapt", "package", "-M", "AndroidManifest.xml", "-I", FRAMEWORK_RES, "-F", "game.apk");
		run(dir, "aapt", "add", "game.apk", "classes.dex");
		return new File(dir, "game.apk");
	}

	private File buildApk(String manifest) throws Exception {
		return buildApk(manifest, "SdkVersion.smali", resource("SdkVersion.smali"));
	}

	/** Feeds one line per read, as a console does, and returns what was printed. */
	private String runMain(String... lines) throws Exception {
		// Each line is its own stream joined by SequenceInputStream, which hands out one line's
		// bytes before moving to the next.
		Vector<InputStream> streams = new Vector<InputStream>();
		for (String line : lines) {
			streams.add(new ByteArrayInputStream((line + "\n").getBytes(StandardCharsets.UTF_8)));
		}
		InputStream oldIn = System.in;
		PrintStream oldOut = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setIn(new SequenceInputStream(streams.elements()));
		System.setOut(new PrintStream(out, true, "UTF-8"));
		// The finally block restores the real System.in and System.out even when main throws, so
		// later tests print normally.
		try {
			Main.main(new String[0]);
		} finally {
			System.setIn(oldIn);
			System.setOut(oldOut);
		}
		return out.toString("UTF-8");
	}

	/**
	 * Removes every line that contains any key, which deletes whole manifest entries. With no
	 * keys, every line is kept, each ending in a newline.
	 */
	private static String dropLines(String text, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String line : text.split("\n")) {
			boolean drop = false;
			for (String key : keys) {
				drop |= line.contains(key);
			}
			if (!drop) {
				sb.append(line).append('\n');
			}
		}
		return sb.toString();
	}

	@Test
	public void goodApkPassesBothSteps() throws Exception {
		File apk = buildApk(resource("AndroidManifest.xml"));
		String out = runMain(apk.getPath(), SECRET);
		assertTrue(out, out.contains("步骤一：PRIVATE KEY检查通过。OK"));
		assertTrue(out, out.contains("步骤二：APK检查通过。OK"));
		// No leftover entry starting with temp may remain, which shows the disassembly folder was
		// deleted.
		assertEquals(0, tmp.getRoot().listFiles((d, name) -> name.startsWith("temp")).length);
	}

	@Test
	public void wrongOrMalformedSecretStopsAtStepOne() throws Exception {
		File apk = buildApk(resource("AndroidManifest.xml"));
		String out = runMain(apk.getPath(), SECRET.replace('f', 'e'));
		assertTrue(out, out.contains("PRIVATE KEY检查不通过"));
		assertFalse(out, out.contains("步骤二：APK检查通过"));

		// Every answer after the path is malformed: too short, upper case, one character too long,
		// or non-hex. The key is therefore never accepted and step two never starts.
		out = runMain(apk.getPath(), "abc", "ABCDEF", SECRET + "0", "xyz");
		assertTrue(out, out.contains("无法识别SECRET  KEY"));
		assertFalse(out, out.contains("步骤二"));
	}

	@Test
	public void missingItemsAreEachListed() throws Exception {
		File apk = buildApk(dropLines(resource("AndroidManifest.xml"),
				"android.permission.INTERNET", "PayActivity", "QHOPENSDK_APPID"));
		String out = runMain(apk.getPath(), SECRET);
		assertTrue(out, out.contains("缺少permission：android.permission.INTERNET"));
		assertTrue(out, out.contains("缺少activity：com.qihoo.paysdk.PayActivity"));
		assertTrue(out, out.contains("缺少meda-data：QHOPENSDK_APPID"));
		assertTrue(out, out.contains("步骤二：APK检查不通过"));
	}

	@Test
	public void subSdkVersionJoinsTheBaseVersion() throws Exception {
		// The base version is lowered to 0.9.0 and a login version file is added. The reported
		// name must still be the base value, and the check must pass.
		File apk = buildApk(resource("AndroidManifest.xml"),
				"SdkVersion.smali", resource("SdkVersion.smali").replace("\"1.0.0\"", "\"0.9.0\""),
				"LoginVersion.smali", resource("LoginVersion.smali"));
		String out = runMain(apk.getPath(), SECRET);
		assertTrue(out, out.contains("读取SDK版本名：0.9.0"));
		assertTrue(out, out.contains("步骤二：APK检查通过。OK"));
	}

	@Test
	public void secondApkOfAnotherTypeIsCheckedAgainstItsOwnLists() throws Exception {
		// The expected lists are read from the working directory. The login set copies the pay
		// set, except that its include list names one extra file.
		File pay = new File("data/1.0.0(100)/pay");
		File login = new File("data/1.0.0(100)/login");
		login.mkdirs();
		try {
			for (File list : pay.listFiles()) {
				Files.copy(list.toPath(), new File(login, list.getName()).toPath());
			}
			Files.write(new File(login, "apk_include_files.txt").toPath(),
					"assets/login.txt\n".getBytes(StandardCharsets.UTF_8));
			File apk = buildApk(resource("AndroidManifest.xml"));
			assertTrue(runMain(apk.getPath(), SECRET).contains("步骤二：APK检查通过。OK"));

			// The old APK is removed because buildApk writes to the same game.apk path in the same
			// folder.
			apk.delete();
			apk = buildApk(resource("AndroidManifest.xml"), "SdkVersion.smali",
					resource("SdkVersion.smali").replace("\"pay\"", "\"login\""));
			String out = runMain(apk.getPath(), SECRET);
			assertTrue(out, out.contains("缺少文件：assets/login.txt"));
		} finally {
			// The copied login folder is deleted even if an assertion fails, leaving the data
			// directory as it was.
			Utils.deleteDirectory(login.getPath());
		}
	}

	@Test
	public void apkWithoutPrivateKeyIsReported() throws Exception {
		File apk = buildApk(dropLines(resource("AndroidManifest.xml"), "QHOPENSDK_PRIVATEKEY"));
		String out = runMain(apk.getPath(), SECRET);
		assertTrue(out, out.contains("APK中的PRIVATE KEY错误"));
	}
}
