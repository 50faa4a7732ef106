/*
 * Tracks crash logs in the private preferences file "CrashLogUpdateTask" and uploads them.
 * recordCrashId stores an entry keyed by crash time whose value is the crash id. uploadPendingLogs
 * then copies the tail of a user-configured log file into a gzipped file under logDir, named after
 * that key, and rewrites the value as id#path. uploadSavedFiles, started through startUpload,
 * posts each id#path entry and drops the entry and its file after a 200 response. An entry thus
 * moves from pending (no '#') to ready (with '#'), and a step that does not succeed leaves it in
 * place for a later pass.
 */
package com.ixreza.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Looper;
import android.text.TextUtils;

import com.ixreza.agent.android.comm.data.CrashLogBean;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.RequestSender;
import com.ixreza.activity.ActivityHandler;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.log.LogcatLogger;
import com.ixreza.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CrashLogUploader {

	/**
	 * Replaced by every startUpload call; the static block only supplies the value used before
	 * one.
	 */
	private static String uploadUrl;
	private static Logger logger = new LogcatLogger();
	/**
	 * Target directory for copied logs; uploadPendingLogs creates only its last level, via mkdir.
	 */
	private static final String logDir = AgentUtils.getExternalStoragePath()+File.separator+"lfr";

	static {
		uploadUrl = "http://203.0.113.10:8080/mobileapi/uploadfile";
	}
	
	
	/**
	 * commit writes synchronously before returning; a second crash with the same time overwrites
	 * the earlier id.
	 */
	public static void recordCrashId(CrashLogBean bean){
	    Context context = RequestSender.getAppContext();
	    SharedPreferences sp = context.getSharedPreferences("CrashLogUpdateTask", Context.MODE_PRIVATE);
	    Editor editor = sp.edit();
	    editor.putString(String.valueOf(bean.mCrashTime), bean.mCrashId);
	    editor.commit();
	}

	/**
	 * 拷贝文件的尾部指定大小
	 * 更换存放路径名
	 */
	private static boolean copyTail(String inputFile, String outputFile, long defaultFileSize) {
		// Returns true only after the tail has been copied to outputFile.tmp, gzipped into
		// outputFile and the temp file removed. Empty names, a missing or empty input, or any
		// exception give false.
		RandomAccessFile source = null;
        FileOutputStream target = null;

		if (TextUtils.isEmpty(inputFile)) {
			return false;
		}
		if (TextUtils.isEmpty(outputFile)) {
			return false;
		}

		try {
			long inputSize = 0;
			if (TextUtils.isEmpty(inputFile) == false) {
				File fin = new File(inputFile);
				if (fin.exists() && fin.isFile()) {
					inputSize = fin.length();
				}
			}

			if (inputSize <= 0) {
				return false;
			}

			//从0起
			long fSkip = 0;
			// Skips everything before the last defaultFileSize bytes. A 3,000,000-byte file with a
			// 1,048,576 limit seeks to 1,951,424 and copies 1,048,576 bytes; smaller files are
			// copied whole.
			if (inputSize > defaultFileSize) {
				fSkip = inputSize - defaultFileSize;
			}

			if (fSkip < 0) {
				return false;
			}

			source = new RandomAccessFile(inputFile, "r");
            target = new FileOutputStream(outputFile + ".tmp");
			source.seek(fSkip);

			byte[] buf = new byte[1024];
            for (int i = 0; (i = source.read(buf)) > 0; ) {
				target.write(buf, 0, i);
			}

			ActivityHandler.gzipFile(outputFile + ".tmp", outputFile);

			File fTmp = new File(outputFile + ".tmp");
			if (fTmp.isFile() && fTmp.exists()) {
				fTmp.delete();
			}
		} catch (Exception ex) {
			logger.error("SaveCrashFile Err");
			return false;
		} finally {
			// Streams are closed here on every path; a close failure is only printed and does not
			// change the result.
			try {
                if (target != null) {
                    target.close();
                }
				if (source != null) {
					source.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	
    /**
     * Actually uploads the file to the server.
     *
     * @param filename The file to upload
     * @param guid     The GUID with which to identify this file on the receiving side
     * @return An HTTP status code indicating success or failure
     */
    private static int uploadFile(String filename, String guid) {
        // Returns the HTTP status from MultipartUploader.post, or -1 when the post throws.
        StringBuilder sb = new StringBuilder();
        String appName = AgentImpl.getAppName();
    	String deviceId = AgentImpl.getPersistenceManager().getImeiOrMeid();
    	String token = AgentConfig.getInstance().getToken();

        sb.append("appMd5=").append(token)
                .append("&deviceId=").append(deviceId)
                .append("&crashGuid=").append(guid)
                .append("&appVs=").append(appName);

        // These keys, including their trailing '=', are sent as the form field names; the file
        // goes in a single part named crashlog.
        Map<String, String> mPars = new HashMap<String, String>();
        mPars.put("appMd5=", token);
        mPars.put("deviceId=", deviceId);
        mPars.put("crashGuid=", guid);
        mPars.put("appVs=", appName);
                
        Map<String, File> mFile = new HashMap<String, File>();
        File file = new File(filename);
        mFile.put("crashlog", file);
        
        int code = -1;

        try {
			code = MultipartUploader.post(uploadUrl, mPars, mFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
        

        return code;
    }

	
	public static void uploadPendingLogs(){
		
	    // Turns pending entries into ready ones by attaching a copy of the custom log file. It
	    // does nothing unless the custom path names an existing file.
	    Context context = RequestSender.getAppContext();
	    SharedPreferences sp = context.getSharedPreferences("CrashLogUpdateTask", Context.MODE_PRIVATE);
	    Map<String, ?> allKeys = sp.getAll();

        if (allKeys.isEmpty()){
            return;
        }
		
		List<String> waitingUpdateFileNames = new ArrayList<String>();
		Map<String, ?> allMap = context.getSharedPreferences("CrashLogUpdateTask", Context.MODE_PRIVATE).getAll();;
        String keyName = null;
        Object valueObj;
		for (String key : allMap.keySet()) {
			keyName = key;
            valueObj = allMap.get(key);
            if (valueObj == null || (valueObj instanceof String) == false) {
                continue;
            }
            
            // split drops trailing empty strings, so "abc" and "abc#" both count as pending while
            // "abc#/x" does not.
            if(((String)valueObj).split("#").length < 2){
            	waitingUpdateFileNames.add(keyName);
            }
        }

        String[] flieName = waitingUpdateFileNames.toArray(new String[waitingUpdateFileNames.size()]);
        if (flieName == null || flieName.length <= 0){
            return;
        }
        
        for(String name : flieName){
        	String values = (String) allKeys.get(name);
            if (AgentUtils.isBlank(values)){
                continue;
            }
            
            values = values.trim();
            
            if(values.split("#").length < 2){
	        	File crashFileDir = new File(logDir);
	             if(!crashFileDir.exists()){
	             	crashFileDir.mkdir();
                 }
	             
	             String customLogPath = AgentConfig.getInstance().getCrashLogPath();
	             boolean useCustomFilePath = false;
	               	
	             // Requires an existing regular file, unlike hasCustomLogPath, which only checks
	             // that the setting is non-blank.
	             if(!TextUtils.isEmpty(customLogPath)) {
	            	File tmp = new File(customLogPath);
	               	if(tmp.exists() && tmp.isFile())
	               		useCustomFilePath = true;
            	 }
	              	
	             if(useCustomFilePath) {
	                logger.info("customer's crash log file path : "  + customLogPath);  		
	            
			         // Keeps at most the last 1048576 bytes of the custom log; the copy is named
			         // after the entry key, so each crash gets its own file.
			         if(!TextUtils.isEmpty(values) && copyTail(customLogPath, logDir+File.separator+name, 1048576L)){
			        	String firstStr = "";

			        	// Guards the empty split result that a value made only of '#' characters
			        	// produces.
			        	if (values.split("#").length > 0){
			        		firstStr = values.split("#")[0];
			        	}
			        	// For example, key "12345" with value "abc" becomes "abc#<logDir>/12345",
			        	// which uploadSavedFiles later treats as ready.
			        	String fullStr = firstStr+"#"+logDir+File.separator+name;
			      
			        	SharedPreferences sp2 = context.getSharedPreferences("CrashLogUpdateTask", Context.MODE_PRIVATE);
		                Editor editor2 = sp2.edit();
		                editor2.putString(name, fullStr);
		                editor2.commit();
		            }
	              }
            }       	
        }
	}
	
	  /**
	   * Stores the URL for uploadFile. On the Android main thread, where network I/O is not
	   * allowed, it runs the upload on a new thread; otherwise it runs it inline.
	   */
	  public static void startUpload(String url){
	    uploadUrl = url; 
	       if(Thread.currentThread() == Looper.getMainLooper().getThread()) new Thread(new UploadTask()).start();  
	       else
	    	   uploadSavedFiles();  
	    }
	  
    /**
     * Posts every ready entry; non-200 results, including -1 from a failed post, leave the entry
     * and file for a later call.
     */
    static void uploadSavedFiles() {

        Context context = RequestSender.getAppContext() ;

        SharedPreferences sp = context.getSharedPreferences("CrashLogUpdateTask", Context.MODE_PRIVATE);
        Map<String, ?> allKeys = sp.getAll();

        if (allKeys.isEmpty())
            return;

        String fileName = null;
        Object valueObj = null;
        String guid = null;
        String filePath = null;

        for (String keyName : allKeys.keySet()) {
            valueObj = allKeys.get(keyName);

            if (valueObj == null || (valueObj instanceof String) == false) {
                continue;
            }

            String value = (String)valueObj;
            // Skips pending values and values starting with '#', which would give an empty guid.
            if(value.indexOf("#") <= 0){
            	continue;
            }
            else{
            	guid = ((String)valueObj).split("#")[0];
            	filePath = ((String)valueObj).split("#")[1];
            }
            
            if( filePath == null || filePath.length() <=0 )
            continue;

            int result = uploadFile(filePath, guid);

            // The last path segment equals the preference key because uploadPendingLogs names each
            // copy after its key, so removing it clears the entry.
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            if (result == 200) {
                // Remove the entry from file list
            	SharedPreferences sp2 = context.getSharedPreferences("CrashLogUpdateTask", Context.MODE_PRIVATE);
		        Editor editor = sp2.edit();
            	editor.remove(fileName);
            	editor.commit();

                // File uploaded successfully, delete it
                File f = new File(filePath);
                if(f.isFile() && f.exists())
                {
                	f.delete();
                }
                
                logger.info("success to upload file to server [" + fileName + "]");
            }
        }
    }	
    
    /** 如果用户设置了路径规则，使用 */
    public static boolean hasCustomLogPath(){
    	// True for any non-blank setting, even if no file exists at that path.
    	return !AgentUtils.isBlank(AgentConfig.getInstance().getCrashLogPath());
    }

}
