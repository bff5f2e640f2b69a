/*
 * Turns a JSON string of recording details into a RecordInfo, reading each known key only when it
 * is present and not JSON null. When the title is empty or missing, it is taken from the file name
 * in filePath, so filePath is parsed before title. One instance is handed out by getInstance,
 * which is synchronized so that two first calls at the same moment still create only one. Any
 * exception stops parsing at that point: fields set before it stay set, and the partly filled
 * object is still returned, never null.
 */
package com.iflytek.recinbox.sdk.h5helper;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.iflytek.recinbox.sdk.log.DebugLog;

import java.io.File;

import org.json.JSONObject;

public class RecordInfoParser {
    
    private static final String TAG = "RecordInfoParser";
    
    private static RecordInfoParser mSelf;
    
    /**
     * Created on first use; the class-level lock makes the null check and the assignment one step.
     */
    public static synchronized RecordInfoParser getInstance(){
        if(null == mSelf){
            mSelf = new RecordInfoParser();
        }
        return mSelf;
    }
    
    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private RecordInfoParser(){
        
    }
    /**
     * 解析JS录音信息
     */
    @SuppressLint("NewApi")
    public RecordInfo parseRecordInfoResult(String jsonStr) {
        RecordInfo info = new RecordInfo();
        try {
            // Input that is not a JSON object throws here, and the new RecordInfo is returned with
            // nothing set.
            JSONObject jsonObject = new JSONObject(jsonStr);

            // fileId
            if(!jsonObject.isNull(RecordInfoTag.fileId)){
                String fileId = jsonObject.getString(RecordInfoTag.fileId);
                info.setFileId(fileId);
            }
            
            // 解析filePath
            if(!jsonObject.isNull(RecordInfoTag.filePath)){
                String filePath = jsonObject.getString(RecordInfoTag.filePath);
                info.setFilePath(filePath);
                // File.length returns 0 for a path that does not exist, so the size becomes 0
                // rather than the parse failing.
                File f = new File(filePath);
                info.setFilesize(f.length());
            }

            // 解析date
            if(!jsonObject.isNull(RecordInfoTag.date)){
                // getLong accepts a number or a numeric string; anything else throws, and every
                // key after this one is skipped.
                long date = jsonObject.getLong(RecordInfoTag.date);
                info.setDate(date);
            }

            // 解析desc
            if(!jsonObject.isNull(RecordInfoTag.desc)){
                String desc = jsonObject.getString(RecordInfoTag.desc);
                info.setDesc(desc);
            }

            if(!jsonObject.isNull(RecordInfoTag.orderid)){
                String orderid = jsonObject.getString(RecordInfoTag.orderid);
                info.setOrderid(orderid);
            }

            // 解析title，为空时取文件名
            if(!jsonObject.isNull(RecordInfoTag.title)){
                String title = jsonObject.getString(RecordInfoTag.title);
                // Only an empty title falls back to the file name, and only when filePath was
                // given.
                if("".equals(title) && null != info.getFilePath()){
                    int endP = info.getFilePath().lastIndexOf(".");
                    int startPos = info.getFilePath().lastIndexOf("/");
                    // Takes the text between the last slash and the last dot: "/sdcard/rec/a.mp3"
                    // gives "a"; for "/d.v/rec" the dot comes before the slash, so it reads to the
                    // end and gives "rec".
                    title = info.getFilePath().substring(startPos + 1, endP > startPos ? endP : info.getFilePath().length());
                }
                info.setTitle(title);
            }else if(null != info.getFilePath()){
                int endP = info.getFilePath().lastIndexOf(".");
                int startPos = info.getFilePath().lastIndexOf("/");
                String title = info.getFilePath().substring(startPos + 1, endP > startPos ? endP : info.getFilePath().length());
                info.setTitle(title);
            }
            

            // 解析address
            if(!jsonObject.isNull(RecordInfoTag.address)){
                String address = jsonObject.getString(RecordInfoTag.address);
                info.setAddress(address);
            }
            

            // 解析duration
            if(!jsonObject.isNull(RecordInfoTag.duration)){
                long duration = jsonObject.getLong(RecordInfoTag.duration);
                info.setDuration(duration);
            }

            // 解析type
            if(!jsonObject.isNull(RecordInfoTag.type)){
                String type = jsonObject.getString(RecordInfoTag.type);
                if (!TextUtils.isEmpty(type)) {
                    // Only the first character is kept, so "12" is stored as '1'; an empty string
                    // leaves the type unset.
                    info.setType(type.charAt(0));
                }
            }

            // 解析status
            if (!jsonObject.isNull(RecordInfoTag.status)) {
                String status = jsonObject.getString(RecordInfoTag.status);
                if (!TextUtils.isEmpty(status)) {
                    // Same first-character rule as type: "A" stores 'A' and an empty string stores
                    // nothing.
                    info.setStatus(status.charAt(0));
                }
            }

            // 解析callName
            if(!jsonObject.isNull(RecordInfoTag.callName)){
                String callName = jsonObject.getString(RecordInfoTag.callName);
                info.setCallName(callName);
            }
            

            // 解析callNumber
            if(!jsonObject.isNull(RecordInfoTag.callNumber)){
                String callNumber = jsonObject.getString(RecordInfoTag.callNumber);
                info.setCallNumber(callNumber);
            }
            
            // 解析ringDuration
            if(!jsonObject.isNull(RecordInfoTag.ringDuration)){
                long ringDuration = jsonObject.getLong(RecordInfoTag.ringDuration);
                info.setRingDuration(ringDuration);
            }
        } catch (Exception e) {
            // The exception is only logged, so the caller cannot tell a partial result from a
            // complete one.
            DebugLog.d(TAG, "parseRecordInfoResult parse json error");
        }
        return info;
    }
}
