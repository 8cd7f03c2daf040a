/*
 * Checks an APK, already parsed into a RawApkInfo, against reference lists for its SDK version and
 * type, and logs the outcome. doCheckPrivateKey asks for a secret key, hashes it with the manifest
 * app key, and compares the result with the manifest private key. doCheckApk resolves the SDK
 * version and type and loads five reference lists from ./data/<version>/<type>/ into the shared
 * singleton. It then checks files, dex classes, manifest permissions, activities and meta-data
 * names by substring matching, and finally validates three meta-data values. The loaded lists stay
 * cached between calls until the version or type changes.
 */
package com.qihoo.paysdk.tool;

import java.util.ArrayList;
import java.util.Iterator;

public class StandardApkInfo {
	/**
	 * Version name and type of the lists currently loaded; both are null until the first load.
	 */
	private String mLastSdkVerName;
	private String mLastSdkType;

	/**
	 * Reference lists read from the data directory. Each entry must appear as a substring of some
	 * line in the matching RawApkInfo list. They stay null until loadSdkDataBySdkVerName first
	 * runs, so doCheckApk must load them before checking.
	 */
	private ArrayList<String> includeFiles;
	private ArrayList<String> includeClasses;
	private ArrayList<String> includePermissions;
	private ArrayList<String> includeActivities;
	private ArrayList<String> includeMetaDatas;
	
	/**
	 * Holder-class idiom: the instance is built when Nested is first touched, so JVM class
	 * initialization yields one lazily created instance.
	 */
	public static StandardApkInfo getInstance() {
        return Nested.sInstance;
    }
	
	private static class Nested {
        private static StandardApkInfo sInstance = new StandardApkInfo();
    }
	
	private StandardApkInfo() {
		
	}
	
    /**
     * Lists are reloaded only when the version name or the type differs from the last loaded one.
     * A null argument leaves the previous lists as they were.
     */
    private void loadSdkDataBySdkVerName(String checkSdkVerName, String checkSdkType){
    	// On the first call mLastSdkVerName is null, so the name comparison is already true and
    	// the || skips mLastSdkType.equals, which would otherwise dereference null.
    	if (checkSdkVerName != null
    			&& 
    			(!checkSdkVerName.equals(mLastSdkVerName) || !mLastSdkType.equals(checkSdkType))
    			&& 
    			checkSdkType != null) {
    		mLastSdkVerName = checkSdkVerName;
    		mLastSdkType = checkSdkType;
        	
            includeFiles = null;
            includeClasses = null;
            includePermissions = null;
            includeActivities = null;
            includeMetaDatas = null;    	
        	
        	// readLines never returns null; a missing file gives an empty list, and an empty list
        	// makes that category's check pass.
        	includeFiles = Utils.readLines("./data/"
        			+ checkSdkVerName + "/"
        			+ checkSdkType + "/apk_include_files.txt");
        	includeClasses = Utils.readLines("./data/"
        			+ checkSdkVerName + "/"
        			+ checkSdkType + "/dex_include_class.txt");
        	includePermissions = Utils.readLines("./data/"
        			+ checkSdkVerName + "/"
        			+ checkSdkType + "/manifest_include_permissions.txt");
        	includeActivities = Utils.readLines("./data/"
        			+ checkSdkVerName + "/"
        			+ checkSdkType + "/manifest_include_activities.txt");
        	includeMetaDatas = Utils.readLines("./data/"
        			+ checkSdkVerName + "/"
        			+ checkSdkType + "/manifest_include_metadatas.txt");
    	}
    }
	
	
    /**
     * Returns true when an error was found, the reverse sense of doCheckPrivateKey. Every path
     * ends by logging the verdict through reportApkCheck, including the two early exits.
     */
    public boolean doCheckApk(String apkName, RawApkInfo rawApkInfo) {
    	boolean foundError = false;

    	
    	Log.i("");
    	Log.i("----------------------------------------------------------------");
    	
        String sdkVerName = rawApkInfo.getSdkVerName();
        String sdkVerCode = rawApkInfo.getSdkVerCode();
        String sdkType = rawApkInfo.getSdkType();
        
        // Maps the APK's version name to an entry of the supported-version list, using the version
        // code only when several entries share the name prefix. That entry names the data
        // subdirectory.
        String checkSdkVerName = Utils.checkSdkVerNameSupport(sdkVerName, sdkVerCode);

        if (checkSdkVerName == null || checkSdkVerName.length() == 0) {
        	Log.i("无法识别SDK版本号，无法继续检查...");
        	
        	foundError =  true;
        	
        	this.reportApkCheck(apkName, foundError);
        	
        	return foundError;
        }

        if (sdkType == null || sdkType.length() == 0) {
        	Log.i("无法识别SDK的类型，无法继续检查...");
        	
        	foundError =  true;
        	
        	this.reportApkCheck(apkName, foundError);
        	
        	return foundError;
        }
        
        // Must run before any isAllIncluded call, since the lists are null until loaded.
        this.loadSdkDataBySdkVerName(checkSdkVerName, sdkType);

        String pkgClass = rawApkInfo.getPkgName();
        pkgClass = pkgClass.replace('.', '\\');
        
        {
            Log.i("");
            Log.i("checking FILES should in apk");
            Log.i("---------------------------------------");
            // Each category is checked even after an earlier one fails, so one run logs every
            // missing entry instead of stopping at the first.
            if (!isAllIncluded(includeFiles, rawApkInfo.getApkFiles(), 
            		apkName + "中缺少文件：")) {
            	foundError = true;
            	
            	Log.i("---------------------------------------");
            	Log.i("FILES should in apk not found, ERROR");
            }
            else {
            	Log.i("FILES should in apk all found, OK");
            }
            Log.i("---------------------------------------");
        }        
        
        {
        	Log.i("");
        	Log.i("checking CLASSES should in classes.dex");
        	Log.i("---------------------------------------");
	        if (!isAllIncluded(includeClasses, rawApkInfo.getDexClasses(), 
	        		apkName + "的classes.dex中缺少class：")) {
	        	foundError = true;
	        	
	        	Log.i("---------------------------------------");
	        	Log.i("CLASSES should in classes.dex not found, ERROR");
	        }
	        else {
	        	Log.i("CLASSES should in classes.dex all found, OK");
	        }
	        Log.i("---------------------------------------");
	        
        	Log.i("");
        	Log.i("checking CLASSES should NOT in classes.dex");
        	Log.i("---------------------------------------");
        }
        
        {
        	Log.i("");
        	Log.i("checking PERMISSIONS should in AndroidManifest.xml");
        	Log.i("---------------------------------------");
	        // All three manifest checks search the same flat list of manifest lines, so an entry
	        // counts as present if it appears on any line of the file.
	        if (!isAllIncluded(includePermissions, rawApkInfo.getAndroidManifestXmlLines(), 
	        		apkName + "的AndroidManifest.xml中缺少permission：")) {
	        	foundError = true;
	        	
	        	Log.i("---------------------------------------");
	        	Log.i("PERMISSIONS should in AndroidManifest.xml not found, ERROR");
	        }
	        else {
	        	Log.i("PERMISSIONS should in AndroidManifest.xml all found, OK");
	        }
	        Log.i("---------------------------------------");
	        
        	Log.i("");
        	Log.i("checking ACTIVITIES should in AndroidManifest.xml");
        	Log.i("---------------------------------------");
	        if (!isAllIncluded(includeActivities, rawApkInfo.getAndroidManifestXmlLines(), 
	        		apkName + "的AndroidManifest.xml中缺少activity：")) {
	        	foundError = true;
	        	
	        	Log.i("---------------------------------------");
	        	Log.i("ACTIVITIES should in AndroidManifest.xml not found, ERROR");
	        }
	        else {
	        	Log.i("ACTIVITIES should in AndroidManifest.xml all found, OK");
	        }
	        Log.i("---------------------------------------");
	        
        	Log.i("");
        	Log.i("checking MetaData Name should in AndroidManifest.xml");
        	Log.i("---------------------------------------");
	        if (!isAllIncluded(includeMetaDatas, rawApkInfo.getAndroidManifestXmlLines(), 
	        		apkName + "的AndroidManifest.xml中缺少meda-data：")) {
	        	foundError = true;
	        	
	        	Log.i("---------------------------------------");
	        	Log.i("MetaData Name should in AndroidManifest.xml not found, ERROR");
	        }
	        else {
	        	Log.i("MetaData Name should in AndroidManifest.xml all found, OK");
	        }
	        
	        Log.i("");
	        Log.i("reading MetaData Value in in AndroidManifest.xml");

			int qhopensdk_appid = rawApkInfo.getMetaDataAppIdValue();
			Log.i("QHOPENSDK_APPID=" + qhopensdk_appid);
			// Zero or negative values count as missing or malformed; only a positive id passes.
			if (qhopensdk_appid <= 0) {
				foundError = true;
				
				Log.i("wrong QHOPENSDK_APPID MetaData Value!!!" + "(全数字0-9，10进制)");
			}
	     
			{
				String qhopensdk_appkey = rawApkInfo.getMetaDataAppKeyValue();
				Log.i("QHOPENSDK_APPKEY=" + qhopensdk_appkey);
				// Both keys must be exactly 32 lowercase hex characters (see Utils.isLegalKey), so
				// an uppercase hex key is flagged here.
				if (!Utils.isLegalKey(qhopensdk_appkey)) {
					foundError = true;
					
					Log.i("wrong QHOPENSDK_APPKEY MetaData Value!!!" + "(全数字0-9字母a-f，16进制)");
				}
			}
			
			{
				String qhopensdk_privatekey = rawApkInfo.getMetaDataPrivateKeyValue();
				Log.i("QHOPENSDK_PRIVATEKEY=" + qhopensdk_privatekey);
				if (!Utils.isLegalKey(qhopensdk_privatekey)) {
					foundError = true;
					
					Log.i("wrong QHOPENSDK_PRIVATEKEY MetaData Value!!!" + "(全数字0-9字母a-f，16进制)");
				}
			}
			
			Log.i("----------------------------------------------------------------");
        }
        
        Log.i("");
        this.reportApkCheck(apkName, foundError);
        
        return foundError;
    }
    
    /**
     * Interactive first step: returns true only when the typed secret key is legal and the hash
     * derived from it equals the manifest private key. Otherwise it logs the reason and returns
     * false.
     */
    public boolean doCheckPrivateKey(RawApkInfo rawApkInfo) {
    	boolean apkCheckOk = false;
        Log.i("");
        Log.i("步骤一：PRIVATE KEY检查");
        Log.i("----------------------------------------------------------------");
        String secretKey = ReadInputUtil.readFromInput(new String[] {
        		"请您输入SECRET  KEY:",
        		"您输入了SECRET  KEY:",
        		"您输入的SECRET  KEY不合法"
        		}, new ReadInputUtil.InputTester() {
            @Override
            public boolean isLegal(String input) {
                return Utils.isLegalKey(input);
            }
        });

        // The value returned by ReadInputUtil is tested again. If it fails the key rule, the check
        // ends with a log line and false.
        if (Utils.isLegalKey(secretKey)) {
            	String appKey = rawApkInfo.getMetaDataAppKeyValue();
        		// The expected private key is the hash of the secret key, '#' and the app key; for
        		// secret "s" and app key "a" the hashed text is "s#a". The equals comparison below
        		// is exact and case-sensitive.
        		String appAndPrivateKey = CalPrivateKey.getHash(
        				secretKey + "#" + appKey);

        		String privateKey = rawApkInfo.getMetaDataPrivateKeyValue();
        		
        		Log.i("APP     KEY：" + appKey);
        		Log.i("SECRET  KEY：" + secretKey);
        		Log.i("PRIVATE KEY：" + appAndPrivateKey);

        		if (appAndPrivateKey.equals(privateKey)) {
        			Log.i("APK中的PRIVATE KEY正确");
        			
        			Log.i("");
                    Log.i("步骤一：PRIVATE KEY检查通过。OK");
                    Log.i("------------------------------------");
                    Log.i("");
                    Log.i("步骤二：APK检查");
                    Log.i("");
                    Log.i("正在检查APK文件  请稍等... ...");
                    
                    apkCheckOk = true;
        		} 
        		else {
        			Log.i("APK中的PRIVATE KEY错误，请检查AppKey和PrivateKey，重新打包！");
                    
        			Log.i("");
                    Log.i("步骤一：PRIVATE KEY检查不通过！！ERROR");
        		}
		} 
		else {
			Log.i("无法识别SECRET  KEY，无法继续检查...");
		}
        
        return apkCheckOk;
    }
    
    /**
     * Only logs. The same verdict text serves both the early exits and the full check in
     * doCheckApk.
     */
    private void reportApkCheck(String apkName, boolean foundError) {
    	if (foundError) {
    		Log.i(apkName + "中检测到错误！！检测不通过！");
    		Log.i("");
    		Log.i("步骤二：APK检查不通过！！！ERROR");
    		Log.i("----------------------------------------------------------------");
    		Log.i("");
    	}
    	else {
    		Log.i(apkName + "中没有检测到错误，检测通过。");
    		Log.i("步骤二：APK检查通过。OK");
    		Log.i("----------------------------------------------------------------");
    		Log.i("");
    	}
    }
    
    /**
     * Returns false if any expected entry is absent, logging msg followed by each absent entry. An
     * empty expected list returns true. shouldIncludedLines must not be null.
     */
    private boolean isAllIncluded(ArrayList<String> shouldIncludedLines,
    		ArrayList<String> testRawLines,
    		String msg) {
    	boolean isAllInclude = true;
    	String line = null;
    	Iterator<String> iter = shouldIncludedLines.iterator();
    	while(iter.hasNext()) {
    		line = iter.next();
    		if (!contain(testRawLines, line)) {
    			Log.i(msg + line);
    			
    			isAllInclude = false; 
    		}
    	}
    	
    	return isAllInclude;
    }
    
    /**
     * Substring test, not equality: the expected entry android.permission.INTERNET matches the
     * whole manifest line <uses-permission android:name="android.permission.INTERNET"/>. An empty
     * expected entry matches any line, but is reported missing when testRawlines is empty.
     */
    private boolean contain(ArrayList<String> testRawlines, String line) {
    	boolean flag = false;
    	
    	Iterator<String> iter = testRawlines.iterator();
    	while(iter.hasNext()) {
    		String str = iter.next();
    		if (str.contains(line)) {
    			flag = true;
    			break;
    		}
    	}
    	
    	return flag;
    }
}
