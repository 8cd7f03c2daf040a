/*
 * Holds the text of a decoded APK (manifest lines, lines of SDK version classes in smali, file and
 * class lists) and pulls values out of it by plain substring search. Callers first fill the line
 * lists through the setters, then call parseAndroidManifestXml or parseSdkVersionSmali, then read
 * the results through the getters. Each parse method finds a line with a key, cuts the value from
 * its end with a helper, stores it in a field and logs it through Log.i. Calling a parse method
 * before its list is set throws NullPointerException in the search loops.
 */
package com.qihoo.paysdk.tool;

import java.util.ArrayList;
import java.util.List;

public class RawApkInfo {
	private String pkgName;
	private ArrayList<String> apkFiles;
	private ArrayList<String> dexClasses;
	private ArrayList<String> androidManifestXmlLines;
	private ArrayList<String> proJarManifest;
	
	/**
	 * Keeps its earlier value, 0 on a new object, when the hex text cannot be parsed.
	 */
	private int metaDataAppIdValue;
	private String metaDataAppKeyValue;
	private String metaDataPrivateKeyValue;
	
	private String sdkVerName;
	private String sdkVerCode;
	private String sdkType;
	private ArrayList<String> sdkVersionSmali;
	
	private ArrayList<String> loginVersionSmali;
	private ArrayList<String> payVersionSmali;
	private ArrayList<String> socialVersionSmali;
	private ArrayList<String> supportVersionSmali;
	
	/**
	 * 解析AndroidManifestXml数据
	 */
	public void parseAndroidManifestXml(){
		// Takes the first line holding the package marker; parseStringEnding keeps only the text
		// between that line's last two double quotes.
		String tempPkgName = getAndroidManifestXmlLine("A: package=\"");
		pkgName = parseStringEnding(tempPkgName);
		Log.i("读取应用包名：" + pkgName);
		
		// The meta-data name and its value sit on consecutive lines, so the value is read from the
		// line after the one naming the key.
		String appIdStr = getNextAndroidManifestXmlLine("QHOPENSDK_APPID");
		String appIdR16Str = parseR16IntEnding(appIdStr);
		
		try {
			// Javadoc example: "0x12345678" gives "12345678", and radix 16 gives 305419896. A null
			// string, a hex value above 7FFFFFFF, or any characters after the digits all throw
			// NumberFormatException here, which is caught, so the field keeps its earlier value.
			metaDataAppIdValue = Integer.valueOf(appIdR16Str, 16);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		Log.i("读取QHOPENSDK_APPID：" + metaDataAppIdValue);
		
		String appKeyStr = getNextAndroidManifestXmlLine("QHOPENSDK_APPKEY");
		metaDataAppKeyValue = parseStringEnding(appKeyStr);
		Log.i("读取QHOPENSDK_APPKEY：" + metaDataAppKeyValue);
		
		String prKeyStr = getNextAndroidManifestXmlLine("QHOPENSDK_PRIVATEKEY");
		metaDataPrivateKeyValue = parseStringEnding(prKeyStr);
		Log.i("读取QHOPENSDK_PRIVATEKEY：" + metaDataPrivateKeyValue);
	}
	
	/**
	 * 解析SDK的VersionSmali文件
	 */
	public void parseSdkVersionSmali(){
		// Each key is looked up as a substring of the line, so "SDK_VERSION_NAME:" matches the
		// line that declares that field.
		String verNameStr = getSDKVersionLine(sdkVersionSmali, "SDK_VERSION_NAME:");
		sdkVerName = parseSDKVersionSmaliLineEnding(verNameStr);
		Log.i("");
		Log.i("读取SDK版本名：" + sdkVerName);
		
		String verCodeStr = getSDKVersionLine(sdkVersionSmali, "SDK_VERSION_CODE:");
		// The code is hex text: "0x73" becomes "73" and then "115". A missing line gives null, and
		// Integer.valueOf then throws NumberFormatException, which is not caught here.
		sdkVerCode = Integer.valueOf(parseSDKVersionSmaliLineEnding(verCodeStr), 16).toString();
		Log.i("读取SDK版本号：" + sdkVerCode);
		
		String sdktypestr = getSDKVersionLine(sdkVersionSmali, "SDK_TYPE:");
		sdkType = parseSDKVersionSmaliLineEnding(sdktypestr);
		Log.i("读取SDK类型：" + sdkType);
		
		// Each module list that is set overwrites sdkVerName and sdkVerCode. After the call they
		// hold the values of the last non-null list, checked in the order login, pay, social,
		// support.
		if(loginVersionSmali != null){
			verNameStr = getSDKVersionLine(loginVersionSmali, "VERSION_NAME:");
			sdkVerName = parseSDKVersionSmaliLineEnding(verNameStr);
			Log.i("------------------------------");
			Log.i("读取登录SDK版本名：" + sdkVerName);
			
			verCodeStr = getSDKVersionLine(loginVersionSmali, "VERSION_CODE:");
			sdkVerCode = Integer.valueOf(parseSDKVersionSmaliLineEnding(verCodeStr), 16).toString();
			Log.i("读取登录SDK版本号：" + sdkVerCode);
		}
		
		if(payVersionSmali != null){
			verNameStr = getSDKVersionLine(payVersionSmali, "VERSION_NAME:");
			sdkVerName = parseSDKVersionSmaliLineEnding(verNameStr);
			Log.i("------------------------------");
			Log.i("读取支付SDK版本名：" + sdkVerName);
			
			verCodeStr = getSDKVersionLine(payVersionSmali, "VERSION_CODE:");
			sdkVerCode = Integer.valueOf(parseSDKVersionSmaliLineEnding(verCodeStr), 16).toString();
			Log.i("读取支付SDK版本号：" + sdkVerCode);
		}
		
		if(socialVersionSmali != null){
			verNameStr = getSDKVersionLine(socialVersionSmali, "VERSION_NAME:");
			sdkVerName = parseSDKVersionSmaliLineEnding(verNameStr);
			Log.i("------------------------------");
			Log.i("读取社交SDK版本名：" + sdkVerName);
			
			verCodeStr = getSDKVersionLine(socialVersionSmali, "VERSION_CODE:");
			sdkVerCode = Integer.valueOf(parseSDKVersionSmaliLineEnding(verCodeStr), 16).toString();
			Log.i("读取社交SDK版本号：" + sdkVerCode);
		}
		
		if(supportVersionSmali != null){
			verNameStr = getSDKVersionLine(supportVersionSmali, "VERSION_NAME:");
			sdkVerName = parseSDKVersionSmaliLineEnding(verNameStr);
			Log.i("------------------------------");
			Log.i("读取supportSDK版本名：" + sdkVerName);
			
			verCodeStr = getSDKVersionLine(supportVersionSmali, "VERSION_CODE:");
			sdkVerCode = Integer.valueOf(parseSDKVersionSmaliLineEnding(verCodeStr), 16).toString();
			Log.i("读取supportSDK版本号：" + sdkVerCode);
		}
		
		
		
	}
	
	/**
	 * Re-reads only the two string meta-data values, with the same next-line lookup as
	 * parseAndroidManifestXml, and leaves pkgName and the app id as they are.
	 */
	public void readAppKeyValue() {
		String appKeyStr = getNextAndroidManifestXmlLine("QHOPENSDK_APPKEY");
		metaDataAppKeyValue = parseStringEnding(appKeyStr);
		
		String prKeyStr = getNextAndroidManifestXmlLine("QHOPENSDK_PRIVATEKEY");
		metaDataPrivateKeyValue = parseStringEnding(prKeyStr);
	}
	
	/**
	 * Returns the first line that contains the key, or null if none does.
	 */
	private String getSDKVersionLine(List<String> list, String key){
		for(String str : list){
			if(str.contains(key)){
				return str;
			}
		}
		return null;
	}
	
	/**
	 * 解析VersionSmali文件的行末，如：'.field private final static SDK_VERSION_CODE:String = "0x73"'
	 * .field private final static SDK_VERSION_NAME:String = "7.3.9"
	 * 
	 * @param line
	 * @return
	 */
	private String parseSDKVersionSmaliLineEnding(String line){
		if(line != null && line.length() > 0){
			// Example: '.field private final static SDK_VERSION_NAME:String = "7.3.9"' has its
			// last '=' before ' "7.3.9"'. Removing the quotes and trimming gives "7.3.9". A line
			// with no '=', or with '=' at index 0, gives null; an '=' at the very end gives an
			// empty string.
			int end_index = line.lastIndexOf('=');
			if(end_index > 0 && line.length() > end_index){
				// replace drops every "0x" in the text, not only a leading one.
				return line.substring(end_index+1).replace("\"", "").replace("0x", "").trim();
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
		/**
		 * 查找文件AndroidManifest.xml中含有key的行
		 * @param key 键
		 * @return
		 */
		private String getAndroidManifestXmlLine(String key){
			// Stops at the first match, so only the first line holding the key is used.
			for(String line: androidManifestXmlLines){
				if(line.contains(key)){
					return line;
				}
			}
			return null;
		}
		
		/**
		 * 查找到AndroidManifest.xml文件中含有key的一行的下一行
		 * <meta-data android:name="QHOPENSDK_APPID" android:value="0x12345678"/>
		 * <meta-data android:name="QHOPENSDK_APPKEY" android:value="YOUR_APP_KEY">
		 * @param key 要查找的键行
		 * @return 返回下一行
		 */
		private String getNextAndroidManifestXmlLine(String key){
			// The flag is set on the first match and the very next line is returned. The method
			// returns null when the key is missing or appears only on the last line.
			boolean getnext = false;
			
			for (String line : androidManifestXmlLines) {
				if (getnext) {
					return line;
				}
				if (line.contains(key)) {
					getnext = true;
				}
			}
			return null;
		}
	
	/**
	 * 解析AndroidManifestXml文件中line行末的字符形式的值
	 * @param line 解析的行
	 * @return i. &lt;meta-data android:name="QHOPENSDK_APPKEY" android:value="YOUR_APP_KEY"/&gt;
	 *         返回：YOUR_APP_KEY
	 */
	private String parseStringEnding(String line){
		if(line != null && line.length() > 0){
			// Example: for 'android:value="YOUR_APP_KEY"/>' the last quote is the one before "/>",
			// and the search back from it finds the opening quote, giving YOUR_APP_KEY.
			int end_index = line.lastIndexOf('"');
			if(end_index > 1){
				int begin_index = line.lastIndexOf('"', end_index-1);
				// A line with a single quote, or whose only other quote is at index 0, gives null.
				if(begin_index > 0){
					return line.substring(begin_index+1, end_index);
				}else{
					return null;
				}
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * 解析AndroidManifestXml文件中line行末的0X程序形式的值
	 * @param line 解析的行
	 * @return i. android:value="0x1A2B3C4D"/&gt;
	 *         返回：1A2B3C4D
	 *         ii. android:value="0X12345"/&gt;
	 *         返回：12345
	 */
	private String parseR16IntEnding(String line){
		if(line != null && line.length() > 0){
			// Lower-case "0x" is tried first, and "0X" only when no lower-case marker exists.
			int begin_index = line.lastIndexOf("0x");	//parse value 0xAF0E01
			if(begin_index < 0){
				begin_index = line.lastIndexOf("0X");	//parse value 0XAF0E01
			}
			
			// A marker at index 0 gives null. Otherwise every character after the marker up to the
			// end of the line is returned.
			if(begin_index > 0){
				return line.substring(begin_index+2);
			}else{
				return null;
			}
			
		}else{
			return null;
		}
	}
	
	
	public String getPkgName() {
		return pkgName;
	}
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	/**
	 * The getters and setters pass list references as they are, so a caller that changes a list
	 * after handing it over changes what later parse calls read.
	 */
	public ArrayList<String> getApkFiles() {
		return apkFiles;
	}
	public void setApkFiles(ArrayList<String> apkFiles) {
		this.apkFiles = apkFiles;
	}
	public ArrayList<String> getDexClasses() {
		return dexClasses;
	}
	public void setDexClasses(ArrayList<String> dexClasses) {
		this.dexClasses = dexClasses;
	}
	public ArrayList<String> getAndroidManifestXmlLines() {
		return androidManifestXmlLines;
	}
	public void setAndroidManifestXmlLines(ArrayList<String> androidManifestXmlLines) {
		this.androidManifestXmlLines = androidManifestXmlLines;
	}
	public ArrayList<String> getProJarManifest() {
		return proJarManifest;
	}
	public void setProJarManifest(ArrayList<String> proJarManifest) {
		this.proJarManifest = proJarManifest;
	}
	/**
	 * Stays 0 until parseAndroidManifestXml parses an app id.
	 */
	public int getMetaDataAppIdValue() {
		return metaDataAppIdValue;
	}
	public void setMetaDataAppIdValue(int metaDataAppIdValue) {
		this.metaDataAppIdValue = metaDataAppIdValue;
	}
	public String getMetaDataAppKeyValue() {
		return metaDataAppKeyValue;
	}
	public void setMetaDataAppKeyValue(String metaDataAppKeyValue) {
		this.metaDataAppKeyValue = metaDataAppKeyValue;
	}
	public String getMetaDataPrivateKeyValue() {
		return metaDataPrivateKeyValue;
	}
	public void setMetaDataPrivateKeyValue(String metaDataPrivateKeyValue) {
		this.metaDataPrivateKeyValue = metaDataPrivateKeyValue;
	}
	public String getSdkVerName() {
		return sdkVerName;
	}
	public void setSdkVerName(String sdkVerName) {
		this.sdkVerName = sdkVerName;
	}
	public String getSdkVerCode() {
		return sdkVerCode;
	}
	public void setSdkVerCode(String sdkVerCode) {
		this.sdkVerCode = sdkVerCode;
	}
	public String getSdkType() {
		return sdkType;
	}
	public void setSdkType(String sdkType) {
		this.sdkType = sdkType;
	}
	public ArrayList<String> getSdkVersionSmali() {
		return sdkVersionSmali;
	}
	public void setSdkVersionSmali(ArrayList<String> sdkVersionSmali) {
		this.sdkVersionSmali = sdkVersionSmali;
	}
	public ArrayList<String> getLoginVersionSmali() {
		return loginVersionSmali;
	}
	public void setLoginVersionSmali(ArrayList<String> loginVersionSmali) {
		this.loginVersionSmali = loginVersionSmali;
	}
	public ArrayList<String> getPayVersionSmali() {
		return payVersionSmali;
	}
	public void setPayVersionSmali(ArrayList<String> payVersionSmali) {
		this.payVersionSmali = payVersionSmali;
	}
	public ArrayList<String> getSocialVersionSmali() {
		return socialVersionSmali;
	}
	public void setSocialVersionSmali(ArrayList<String> socialVersionSmali) {
		this.socialVersionSmali = socialVersionSmali;
	}
	public ArrayList<String> getSupportVersionSmali() {
		return supportVersionSmali;
	}
	public void setSupportVersionSmali(ArrayList<String> supportVersionSmali) {
		this.supportVersionSmali = supportVersionSmali;
	}
	
	
	
}
