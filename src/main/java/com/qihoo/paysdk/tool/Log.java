package com.qihoo.paysdk.tool;

/**
 * Console output: i() always prints, d() only while DEBUG is true.
 */
public class Log {
	final private static boolean DEBUG = false;

	public static void i(String msg) {
		System.out.println(msg);
	}

	public static void iNoLn(String msg) {
		System.out.print(msg);
	}

	public static void d(String msg) {
		if (DEBUG) {
			System.out.println(msg);
		}
	}

	public static void dNoLn(String msg) {
		if (DEBUG) {
			System.out.print(msg);
		}
	}
}
