/*
 * Parses an anonymous-login response into the inherited retcode and desc fields and a uid taken
 * from the biz section. Any parse failure is logged, and fields not yet reached stay unset.
 */
package com.iflytek.recinbox.sdk.operation;

import com.iflytek.recinbox.sdk.log.DebugLog;

import org.json.JSONObject;

public class AnonLoginResult extends BasicInfo
{
    private String uid;
    
    public AnonLoginResult(String sQueryResult)
    {
    	try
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
            
            // biz is read as a string and parsed again, which works whether the server sends a
            // nested object or JSON text; uid stays null when it is absent.
            if (!jsonObject.isNull("biz"))
            {
            	String sBiz = jsonObject.getString("biz");
            	JSONObject bizObject = new JSONObject(sBiz);
            	if (!bizObject.isNull("uid"))
                {
                    uid = bizObject.getString("uid");
                }
            }
        }
        catch (Exception e)
        {
        	DebugLog.d("", "", e);
        }
    }
    
    public String getUid()
    {
        return uid;
    }
    
    public void setUid(String sUid)
    {
        uid = sUid;
    }
}
