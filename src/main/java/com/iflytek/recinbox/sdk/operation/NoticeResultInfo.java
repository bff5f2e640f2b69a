/*
 * Parses a notice-query response into BasicInfo's retcode and desc plus a map of NoticeInfo
 * objects keyed by message id. The constructor calls loadJson and swallows its JSONException, so
 * bad input gives an empty or partly filled map rather than an error.
 */
package com.iflytek.recinbox.sdk.operation;

import com.iflytek.recinbox.sdk.log.DebugLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeResultInfo extends BasicInfo
{
	private static final String TAG = "NoticeResultInfo";

	/**
	 * Keyed by msgid; a later message with the same id replaces the earlier one.
	 */
	private HashMap<String, NoticeInfo> mNoticeMap = new HashMap<String, NoticeInfo>();

	public NoticeResultInfo(String sQueryResult)
	{
		try
		{
			loadJson(sQueryResult);
		}
		catch (JSONException e)
		{
			DebugLog.d("", "", e);
		}
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<String, NoticeInfo> getNoticeMap()
	{
	    return mNoticeMap;
	}
	
	private void loadJson(String sQueryResult) throws JSONException
	{
	    JSONObject jsonObject = new JSONObject(sQueryResult);
        
        if (!jsonObject.isNull("retcode"))
        {
             String sRetCode = jsonObject.getString("retcode");
             setRetCode(sRetCode);
        }
        
        if (!jsonObject.isNull("desc"))
        {
             String sDesc = jsonObject.getString("desc");
             setDesc(sDesc);
        }
        
        JSONObject biz = null;
        JSONArray msg = null;
        if (!jsonObject.isNull("biz"))
        {
            biz = jsonObject.getJSONObject("biz");
        }
        
        if (null != biz && !biz.isNull("messages"))
        {
        	msg = biz.getJSONArray("messages");
        }
        
 		// With no biz object or no messages array, only retcode and desc are set.
 		if (msg == null)
		{
			return;
		}
		
		for (int i = 0; i < msg.length(); i++)
		{
		    // getJSONObject throws if an element is not an object, which ends the loop but keeps
		    // the entries already added.
		    NoticeInfo info = loadNotice(msg.getJSONObject(i));
		    if (null != info)
		    {
		        mNoticeMap.put(info.getId(), info);
		    }
		    
		    DebugLog.d(TAG, "notice: " + info);
		}
	}
	
	private NoticeInfo loadNotice(JSONObject object)
	{
	    NoticeInfo ret = new NoticeInfo();
	    
	    try
	    {
	        // msgid, typeid, title, content, starttime and endtime are required: getString throws
	        // when any one is missing, and the whole message is dropped by returning null.
	        ret.setId(object.getString("msgid"));
	        ret.setType(object.getString("typeid"));
	        ret.setTitle(object.getString("title"));
	        ret.setContent(object.getString("content"));
	        ret.setStartTime(object.getString("starttime"));
	        ret.setEndTime(object.getString("endtime"));
	        
	        if (!object.isNull("actionparams"))
	        {
	            ret.setParams(object.getString("actionparams"));
	        }
	        
	        if (!object.isNull("actionid"))
	        {
	            ret.setAction(object.getString("actionid"));
	        }
	    }
	    catch (JSONException e)
	    {
	        DebugLog.d(TAG, "", e);
	        return null;
	    }
	    
	    return ret;
	}
}
