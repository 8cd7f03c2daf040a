/*
 * Checks that Utils.execCmdResultToList collects only a command's standard output, even when the
 * command writes a lot of error output. It also checks the key, channel and Chinese-text rules.
 */
package com.qihoo.paysdk.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The script writes 1,000,000 bytes to standard error before printing done. The timeout fails
	 * the test if the command never finishes.
	 */
	@Test(timeout = 20000)
	public void commandWithMuchErrorOutputEnds() throws Exception {
		File script = tmp.newFile("noisy.sh");
		Files.write(script.toPath(), "head -c 1000000 /dev/zero >&2\necho done\n".getBytes());
		ArrayList<String> lines = new ArrayList<String>();
		Utils.execCmdResultToList("sh " + script.getPath(), lines);
		assertEquals(Collections.singletonList("done"), lines);
	}

	@Test
	public void keyChannelAndChineseRules() {
		// An accepted key is 32 lowercase hex characters. An upper-case letter, 31 characters, a
		// g, or null are each rejected.
		assertTrue(Utils.isLegalKey("0123456789abcdef0123456789abcdef"));
		assertFalse(Utils.isLegalKey("0123456789Abcdef0123456789abcdef"));
		assertFalse(Utils.isLegalKey("0123456789abcdef0123456789abcde"));
		assertFalse(Utils.isLegalKey("0123456789abcdeg0123456789abcdef"));
		assertFalse(Utils.isLegalKey(null));

		// These cases accept letters, digits, underscores and hyphens after a leading letter, with
		// at least two characters. They reject a single letter, a leading digit and a dot.
		assertTrue(Utils.isLegalChannel("a1"));
		assertTrue(Utils.isLegalChannel("qh_360-market"));
		assertFalse(Utils.isLegalChannel("a"));
		assertFalse(Utils.isLegalChannel("1abc"));
		assertFalse(Utils.isLegalChannel("ab.c"));

		assertTrue(Utils.hasChinese("abc中文"));
		assertFalse(Utils.hasChinese("abc"));
	}
}
