/*
 * Ordered list of name and value pairs, with every value held as a string; duplicate names are
 * kept as separate entries.
 */
package com.iflytek.recinbox.sdk.operation;

import java.util.ArrayList;

public class OperationParams
{
    public class OperationParam
    {
        public String mName;
        public String mValue;
        
        public OperationParam(String sName, String sValue)
        {
            mName = sName;
            mValue = sValue;
        }
    }
    
    private ArrayList<OperationParam> mParams = new ArrayList<OperationParam>();
    
    public void addIntParam(String sName, int nValue)
    {
        mParams.add(new OperationParam(sName, "" + nValue));
    }
    
    public void addStringParam(String sName, String sValue)
    {
    	// A null value is stored as an empty string, so no pair added here holds null.
    	if (null == sValue)
    	{
    		sValue = "";
    	}
        mParams.add(new OperationParam(sName, sValue));
    }
    
    public void addBooleanParam(String sName, boolean bValue)
    {
        mParams.add(new OperationParam(sName, bValue ? "true" : "false"));
    }
    
    /**
     * Returns the live list, so callers see later additions and can change it.
     */
    public ArrayList<OperationParam> getParams()
    {
        return mParams;
    }
    
}
