/*
 * Feeds RawApkInfo lines in the shapes that aapt and baksmali print. It then checks the package
 * name, the meta-data values and the SDK version fields that the parse methods extract.
 */
package com.qihoo.paysdk.tool;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class RawApkInfoTest {
	final private static String KEY = "0123456789abcdef0123456789abcdef";

	@Test
	public void parsesManifestLinesAsAaptPrintsThem() {
		RawApkInfo info = new RawApkInfo();
		// Each android:name line is followed by its android:value line, which is how aapt prints a
		// meta-data element.
		info.setAndroidManifestXmlLines(new ArrayList<String>(Arrays.asList(
				"A: package=\"com.example.game\" (Raw: \"com.example.game\")",
				"A: android:name(0x01010003)=\"QHOPENSDK_APPID\" (Raw: \"QHOPENSDK_APPID\")",
				"A: android:value(0x01010024)=(type 0x10)0x1e240",
				"A: android:name(0x01010003)=\"QHOPENSDK_APPKEY\" (Raw: \"QHOPENSDK_APPKEY\")",
				"A: android:value(0x01010024)=\"" + KEY + "\" (Raw: \"" + KEY + "\")",
				"A: android:name(0x01010003)=\"QHOPENSDK_PRIVATEKEY\" (Raw: \"QHOPENSDK_PRIVATEKEY\")",
				"A: android:value(0x01010024)=\"fedcba9876543210fedcba9876543210\" (Raw: \"fedcba9876543210fedcba9876543210\")")));
		info.parseAndroidManifestXml();
		assertEquals("com.example.game", info.getPkgName());
		// The typed value 0x1e240 parses as hex, giving 123456.
		assertEquals(123456, info.getMetaDataAppIdValue());
		assertEquals(KEY, info.getMetaDataAppKeyValue());
		assertEquals("fedcba9876543210fedcba9876543210", info.getMetaDataPrivateKeyValue());
	}

	@Test
	public void subSdkVersionOverridesBaseVersion() {
		RawApkInfo info = new RawApkInfo();
		// Only the base SdkVersion smali is set here, so type, code and name all come from it.
		info.setSdkVersionSmali(new ArrayList<String>(Arrays.asList(
				".field public static final SDK_TYPE:Ljava/lang/String; = \"pay\"",
				".field public static final SDK_VERSION_CODE:I = 0x64",
				".field public static final SDK_VERSION_NAME:Ljava/lang/String; = \"1.0.0\"")));
		info.parseSdkVersionSmali();
		assertEquals("1.0.0", info.getSdkVerName());
		// The code is kept as a decimal string: 0x64 becomes "100".
		assertEquals("100", info.getSdkVerCode());
		assertEquals("pay", info.getSdkType());

		info.setSupportVersionSmali(new ArrayList<String>(Arrays.asList(
				".field public static final VERSION_CODE:I = 0x78",
				".field public static final VERSION_NAME:Ljava/lang/String; = \"1.2.0\"")));
		// Parsing again after a support version is set replaces the name and code with 1.2.0 and
		// "120" (from 0x78). The type stays pay because the support lines carry no type field.
		info.parseSdkVersionSmali();
		assertEquals("1.2.0", info.getSdkVerName());
		assertEquals("120", info.getSdkVerCode());
		assertEquals("pay", info.getSdkType());
	}
}
