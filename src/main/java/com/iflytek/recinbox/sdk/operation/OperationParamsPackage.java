/*
 * Singleton that turns a RecordInfo and an upload position into OperationParams for a file upload;
 * each field is added only when it has a value.
 */
package com.iflytek.recinbox.sdk.operation;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.iflytek.recinbox.sdk.h5helper.RecordInfo;

import java.io.File;

public class OperationParamsPackage
{
    private static final String TAG = "OperationParamsPackage";  
    private static OperationParamsPackage mSelf = null;
    public static synchronized OperationParamsPackage getInstance()
    {
    	if (null == mSelf)
    	{
    		mSelf = new OperationParamsPackage();
    	}
    	
    	return mSelf;
    }
    
    private OperationParamsPackage()
    {
    	
    }
    
    @SuppressLint("NewApi")
    public OperationParams getUploadParams(RecordInfo recordInfo,
            String sOrderID, String fileIndex, String sIsEnd)
    {
        // With no record, this returns null rather than an empty set.
        if (null == recordInfo)
        {
            return null;
        }
        OperationParams params = new OperationParams();
        String audioPath = recordInfo.getFilePath();
        File file = TextUtils.isEmpty(audioPath) ? null : new File(audioPath);
        if (!TextUtils.isEmpty(audioPath))
        {
            params.addStringParam("audioname", audioPath);
        }

        // The size is sent only for a file that exists, as its byte length.
        if (null != file && file.exists())
        {
            params.addStringParam("audiosize", file.length() + "");
        }

        // Zero or negative durations are left out.
        if (recordInfo.getDuration() > 0)
        {
            params.addStringParam("audiotime", recordInfo.getDuration() + "");
        }

        if (!TextUtils.isEmpty(recordInfo.getDesc()))
        {
           // The record's description is sent under the audioaddr name.
           params.addStringParam("audioaddr", recordInfo.getDesc());
        }

        if (!TextUtils.isEmpty(recordInfo.getTitle()))
        {
            params.addStringParam("audiotitle", recordInfo.getTitle());
        }

        if (!TextUtils.isEmpty(sOrderID))
        {
            params.addStringParam("orderid", sOrderID);
        }

        if (!TextUtils.isEmpty(fileIndex))
        {
            params.addStringParam("blockindex", fileIndex);
        }

        if (!TextUtils.isEmpty(sIsEnd))
        {
            params.addStringParam("islast", sIsEnd);
        }

        // Example: an existing 2048-byte file, duration 0, empty description and title, order id
        // "42", index "0" and end flag "1" give audioname, audiosize "2048", orderid, blockindex
        // and islast, in that order.
        return params;
    }
}
