/*
 * Checks an APK at the console in two steps. It asks for a file path and dumps the manifest with
 * aapt. Step one is the private-key check, and a failure there ends the run. Only after it passes
 * does it list the APK's files and classes, parse the manifest, and disassemble with baksmali into
 * a temporary folder. From that folder it reads up to five version smali files into RawApkInfo,
 * then deletes the folder. Step two, doCheckApk, runs on all of this.
 */
package com.qihoo.paysdk.tool;

import java.io.File;
import java.util.ArrayList;

public class Main {
	final private static String SDK_VERSION_SMALI = "com/qihoo/paysdk/SdkVersion.smali";
	final private static String LOGIN_VERSION_SMALI = "com/qihoo/paysdk/login/Version.smali";
	final private static String PAY_VERSION_SMALI = "com/qihoo/paysdk/pay/Version.smali";
	final private static String SOCIAL_VERSION_SMALI = "com/qihoo/paysdk/social/Version.smali";
	final private static String SUPPORT_VERSION_SMALI = "com/qihoo/paysdk/support/Version.smali";

	public static void main(String[] args) {
		ReadInputUtil.InputTester apkTester = new ReadInputUtil.InputTester() {
			@Override
			public boolean isLegal(String input) {
				return input != null && new File(input).isFile() && Utils.getApkDir(input) != null;
			}
		};
		String apkPath = ReadInputUtil.readFromInput(new String[] {
				"请您输入APK文件路径:",
				"您输入了APK文件路径:",
				"您输入的APK文件路径不合法"
				}, apkTester);
		// The path is tested again, so the aapt and baksmali commands below never run on a path
		// the tester rejects.
		if (!apkTester.isLegal(apkPath)) {
			Log.i("无法识别APK文件路径，无法继续检查...");
			return;
		}
		File apkFile = new File(apkPath);

		RawApkInfo rawApkInfo = new RawApkInfo();
		rawApkInfo.setAndroidManifestXmlLines(execCmd("aapt dump xmltree " + apkPath + " AndroidManifest.xml"));
		rawApkInfo.readAppKeyValue();

		// Step one must pass before the slower listing and disassembly work starts.
		if (!StandardApkInfo.getInstance().doCheckPrivateKey(rawApkInfo)) {
			return;
		}

		rawApkInfo.setApkFiles(execCmd("aapt list " + apkPath));
		rawApkInfo.setDexClasses(execCmd("baksmali list classes " + apkPath));
		rawApkInfo.parseAndroidManifestXml();

		String tempDir = Utils.getTempDir(apkFile.getAbsoluteFile());
		execCmd("baksmali d " + apkPath + " -o " + tempDir);
		rawApkInfo.setSdkVersionSmali(readSmali(tempDir + SDK_VERSION_SMALI));
		rawApkInfo.setLoginVersionSmali(readSmali(tempDir + LOGIN_VERSION_SMALI));
		rawApkInfo.setPayVersionSmali(readSmali(tempDir + PAY_VERSION_SMALI));
		rawApkInfo.setSocialVersionSmali(readSmali(tempDir + SOCIAL_VERSION_SMALI));
		rawApkInfo.setSupportVersionSmali(readSmali(tempDir + SUPPORT_VERSION_SMALI));
		// The folder can be removed here because every smali file needed has already been read
		// into memory.
		Utils.deleteDirectory(tempDir);

		// Sub-SDK version fields are parsed only when the base SdkVersion.smali exists.
		if (rawApkInfo.getSdkVersionSmali() != null) {
			rawApkInfo.parseSdkVersionSmali();
		}
		StandardApkInfo.getInstance().doCheckApk(apkFile.getName(), rawApkInfo);
	}

	private static ArrayList<String> execCmd(String cmd) {
		ArrayList<String> lines = new ArrayList<String>();
		Utils.execCmdResultToList(cmd, lines);
		return lines;
	}

	/**
	 * 读取smali文件，文件不存在时返回null
	 */
	private static ArrayList<String> readSmali(String fullName) {
		// A null result marks a module whose smali file is absent from the APK.
		return new File(fullName).isFile() ? Utils.readLines(fullName) : null;
	}
}
