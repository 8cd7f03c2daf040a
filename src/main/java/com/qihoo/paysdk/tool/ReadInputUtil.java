package com.qihoo.paysdk.tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ReadInputUtil {
	// One reader per System.in, so lines it has read ahead are kept for the next read.
	private static InputStream sIn;
	private static BufferedReader sReader;
	
	/**
	 * 从控制台读取输入信息并确认输入合法性
	 * 
	 * @param inputMsgs
	 *            提示语：[0]输入提示，[1]回显前缀，[2]输入错误提示
	 * @param inputTester
	 *            输入判断类
	 * @return 最后一次读取的输入
	 */
	public static String readFromInput(String[] inputMsgs, InputTester inputTester) {
		// 字段输入错误时循环
		boolean isLegalInput = false;
		String input = null;
		int retry = 0;
		do {
			// 提示
			input = null;
			Log.i("");
			Log.i(inputMsgs[0]);
			
			// 从控制台读取
			if (sIn != System.in) {
				sIn = System.in;
				sReader = new BufferedReader(new InputStreamReader(sIn));
			}
			BufferedReader br = sReader;

			try {
				// readLine gives null at end of input, and input stays null on IOException. Either
				// way, isLegal receives null.
				input = br.readLine();
				Log.i(inputMsgs[1] + "\n" + input);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			isLegalInput = inputTester.isLegal(input);
			
			if(!isLegalInput){
				Log.i("");
				Log.i(inputMsgs[2]);
			}
			
			retry ++;
		} while (!isLegalInput && retry <= 3);
		
		Log.i("");
		
		return input;
	}

	/**
	 * Decides whether a line is accepted; it must handle null.
	 */
	public static interface InputTester {

		public boolean isLegal(String input);
	}
}
