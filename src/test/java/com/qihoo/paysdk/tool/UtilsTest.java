package com.qihoo.paysdk.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void keyChannelAndChineseRules() {
		assertTrue(Utils.isLegalKey("0123456789abcdef0123456789abcdef"));
		assertFalse(Utils.isLegalKey("0123456789Abcdef0123456789abcdef"));
		assertFalse(Utils.isLegalKey("0123456789abcdef0123456789abcde"));
		assertFalse(Utils.isLegalKey("0123456789abcdeg0123456789abcdef"));
		assertFalse(Utils.isLegalKey(null));

		assertTrue(Utils.isLegalChannel("a1"));
		assertTrue(Utils.isLegalChannel("qh_360-market"));
		assertFalse(Utils.isLegalChannel("a"));
		assertFalse(Utils.isLegalChannel("1abc"));
		assertFalse(Utils.isLegalChannel("ab.c"));

		assertTrue(Utils.hasChinese("abc中文"));
		assertFalse(Utils.hasChinese("abc"));
	}
}
