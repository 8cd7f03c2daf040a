/*
 * Static helpers for the APK checker. They cover string tests for Chinese text, channel names and
 * 32-character hex keys, and reading a text file into trimmed lines. They also match an SDK
 * version name against the supported-version list, which is read once and cached in a static
 * field. Other helpers run an external command and collect its standard output into a file or
 * list, and handle temp directories, APK directories, log files and recursive directory deletion.
 * readLines and execCmdResult print I/O failures rather than throwing them.
 */
package com.qihoo.paysdk.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * hasChinese uses find, so a single character in this range anywhere is enough; "abc中" returns
	 * true.
	 */
	final private static String CHINESE_REGEX = "[\\u4e00-\\u9fa5]+";
	/**
	 * Whole-string match: the name must start with a letter and have at least one more allowed
	 * character, so "a" fails and "a1" passes.
	 */
	final private static String CHANNEL_REGEX = "^[a-zA-Z][a-zA-Z0-9-_]+$";
	
    public static boolean hasChinese(String str) {
        Pattern pattern = Pattern.compile(CHINESE_REGEX);
        Matcher matcher = pattern.matcher(str);

        return matcher.find();
    }
    
    /**
     * Requires exactly 32 characters, each 0-9 or lowercase a-f. A key in uppercase hex fails at
     * its first letter, and null returns false without an exception.
     */
    public static boolean isLegalKey(String key) {
    	if (key == null || key.length() != 32) {
    		return false;
    	}
    	
    	for(char c : key.toCharArray()) {
    		if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f')) {
    			
    		}
    		else {
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    public static boolean isLegalChannel(String channel) {
        Pattern pattern = Pattern.compile(CHANNEL_REGEX);
        Matcher matcher = pattern.matcher(channel);

        return matcher.matches();
    }
    
    /**
     * Never returns null: on an IOException the stack trace is printed and the lines read so far,
     * often none, are returned. Lines are trimmed, blank lines are kept as "", and the platform
     * default charset is used. The capacity of 100 is only an initial size.
     */
    public static ArrayList<String> readLines(String fullName) {
    	
        Log.d("loading:" + fullName );
        
        ArrayList<String> lines = new ArrayList<String>(100);
        InputStream is = null;
        try {
        	is = new FileInputStream(fullName);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            
            String line = null;
            while ((line = br.readLine()) != null) {
            	line = line.trim();
            	Log.dNoLn(".");
            	
    			lines.add(line);
            }
            
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        	try {
        		if (is != null) {
        			is.close();
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        Log.d("");
        
        return lines;
    }
    
    final private static String SUPPORT_VER_LIST_TXT = "./data/support_ver_list.txt";
    
    
    /**
     * Filled on first use and kept for the life of the process, so edits to the file during a run
     * are not seen. A failed read leaves an empty list cached.
     */
    private static ArrayList<String> sSupportVerList = null; 
    
    private static ArrayList<String> getSupportVerList() {
    	if (sSupportVerList == null) {
    		sSupportVerList = Utils.readLines(SUPPORT_VER_LIST_TXT);
    	}
    	
    	return sSupportVerList;
    }

    public static String checkSdkVerNameSupport(String sdkVerName, String sdkVerCode) {
    	if (sdkVerName == null || sdkVerName.length() <= 0) {
    		return null;
    	}
    	
    	ArrayList<String> verList = getSupportVerList();
    	if (verList == null) {
        	Log.i("读取" + SUPPORT_VER_LIST_TXT + "失败");
    		return null;
    	}
    	
    	ArrayList<String> matchVerList = new ArrayList<String>();
    	for (String name : verList) {
    		if (name.startsWith(sdkVerName)) {
    			matchVerList.add(name);
    		}
    	}
    	
    	if (matchVerList.size() == 1) {
    		return matchVerList.get(0);
    	}
    	if (matchVerList.size() > 1) {
        	for (String name : matchVerList) {
        		// Among several candidates, the tie is broken by the code in parentheses at the
        		// end of the entry; if none ends that way the result is null.
        		if (name.endsWith("(" + sdkVerCode + ")")) { 
        			return name;
        		}
        	}
    		return null;
    	}
    	
    	return null;
    }
    
    
    public static void execCmdResultToFile(String cmd, String logFile) {
        execCmdResult(cmd, logFile, null);
    }
    
    public static void execCmdResultToList(String cmd, ArrayList<String> lines) {
        execCmdResult(cmd, null, lines);
    }
    
    /**
     * Runtime.exec(String) splits cmd on whitespace. Standard output is read, until EOF, with
     * each line trimmed. It is written to logFile and/or added to lines; when both are null the
     * output is just drained. Standard error is drained and dropped.
     */
    public static void execCmdResult(String cmd, String logFile, ArrayList<String> lines) {
        Log.d("analyzing" );
        
        Log.d("cmd=" + cmd);

        Runtime runTime = Runtime.getRuntime();
        Process proc;
        
        InputStream is = null;
        FileWriter fileWriter = null;
        try {
            // The process is never waited on; the method returns once standard output reaches EOF,
            // without reading an exit code.
            proc = runTime.exec(cmd);
            
            // Standard error is read on its own thread, so a process that writes a lot of it
            // cannot block on a full pipe while this thread waits on standard output.
            final InputStream es = proc.getErrorStream();
            new Thread() {
            	@Override
            	public void run() {
            		try {
            			byte[] buf = new byte[4096];
            			while (es.read(buf) != -1) {
            			}
            		} catch (IOException e) {
            			e.printStackTrace();
            		}
            	}
            }.start();
            
        	is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            
            if (logFile != null && logFile.length() > 0) {
            	// FileWriter is opened without append, so an existing log file is truncated.
            	fileWriter = new FileWriter(logFile);
            }
            
            String line = null;
            while ((line = br.readLine()) != null) {
            	line = line.trim();
            	Log.iNoLn(".");
            	
            	if (fileWriter != null) {
    				fileWriter.write(line);
    				fileWriter.write('\n');
            	}
            	if (lines != null) {
        			lines.add(line);
            	}
            }
            
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        	try {
        		if (is != null) {
        			is.close();
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        	try {
        		if (fileWriter != null) {
        			fileWriter.close();
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        Log.i("");
    }
    
    public static String getTempDir(File file){
    	// Returns parent/temp<millis>/ with a trailing slash. Two calls in the same
    	// millisecond return the same path.
    	return file.getParent() + "/temp" + System.currentTimeMillis() + "/";
    }
    
    public static String getApkDir (String apkFullName) {
    	// The first ".apk" wins, so "a.apk.bak.apk" gives "a". A mixed-case ".Apk" gives null, and
    	// so does a name beginning with ".apk", since pos is then 0.
    	int pos = apkFullName.indexOf(".apk");
    	if (pos < 0) {
    		pos = apkFullName.indexOf(".APK");
    	}
    	
    	String apkDir = null;
    	if (pos > 0) {
    		apkDir = apkFullName.substring(0, pos);
    	}
    	return apkDir;
    }
    
    
    public static String prepareLogFile(String dir, String file) {
    	if (dir == null
    			||
    			dir.length() <= 0
    			||
    			file == null
    			||
    			file.length() <= 0) {
    		return null;
    	}
    	
    	// The result of mkdirs is ignored, and the path is joined with "/" regardless of the
    	// platform separator.
    	new File(dir).mkdirs();
		return dir + "/" + file;
    }
    
    /**
     * Depth-first: files are deleted and subdirectories recursed into, stopping at the first
     * failure, which can leave part of the tree already deleted. Returns false for a path that is
     * missing or is not a directory.
     */
    public static boolean deleteDirectory(String sPath) {
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
            	flag = files[i].delete();
                if (!flag) break;
            } //删除子目录
            else {
            	flag = Utils.deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }
}
