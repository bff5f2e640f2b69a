/*
 * Turns a decoded reply string into an IOperationResult according to the request type. The XML is
 * flattened into a map from element names to text values, and status and desc from that map build
 * a BasicInfo. Unknown types, empty input, parse failures and a missing or empty status all give
 * null.
 */
package com.iflytek.recinbox.sdk.blc.operation.impl;

import com.iflytek.recinbox.sdk.operation.BasicInfo;
import com.iflytek.recinbox.sdk.operation.IOperationResult;
import com.iflytek.recinbox.sdk.operation.OperationCode;
import com.iflytek.sdk.util.xml.XmlDoc;
import com.iflytek.sdk.util.xml.XmlElement;
import com.iflytek.sdk.util.xml.XmlParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OperationResultFactory {
	private final static String STATUS_SUCCESS = "000000";
	public static IOperationResult obtain(int reqType, String result){
		if(result == null || result.length() <=0)
			return null;
		switch(reqType){
		case OperationCode.GET_SMS_CODE: //获取短信验证码
		case OperationCode.GET_MODEL_CONFIG: //获取模型配置
			return getBasicResult(result);
		}
		
		return null;
	}
	
	private static IOperationResult getBasicResult(String result){
		BasicInfo info;
		HashMap<String,String> mapValues = parseResult(result);
		if (null == mapValues)
			return null;
		String sStatus = mapValues.get("status");
		if ( (null == sStatus) || (sStatus.length() == 0))
			return null;
		// Any status other than exactly 000000 marks the result as unsuccessful, but the result is
		// still returned.
		boolean bStatus = sStatus.equals(STATUS_SUCCESS);
		info = new BasicInfo();
		info.setDesc(mapValues.get("desc"));
		info.setSuccessful(bStatus);
		return info;
	}
	
	/**
	 * Flattening starts from the root's children with an empty key prefix, so the root element's
	 * own name never appears in the keys.
	 */
	private static HashMap<String,String> parseResult(String sResult){
		if(null == sResult || sResult.length() == 0) {
			return null;
		}
		HashMap<String,String> mapValues = new HashMap<String, String>();
		try {
			XmlDoc doc = XmlParser.parse(sResult);
			XmlElement root = doc.getRoot();
			LinkedHashMap<String, List<XmlElement>> lstElements = root.getSubElements();			
			parseResult("", mapValues, lstElements);
			return mapValues;
		} catch (Exception e) {
			mapValues = null;
			return null;
		}
	}
	
	/**
	 * A leaf that is the only element of its name gets the prefix plus the bare name; repeated
	 * leaves also get their index appended. A branch adds its name and index to the prefix. For
	 * example, <status>000000</status> gives status, two <item> leaves give item0 and item1, and
	 * <a><b>x</b></a> gives a0b. A later duplicate key overwrites an earlier one.
	 */
	private static void parseResult(String key, HashMap<String,String> mapValues,
			LinkedHashMap<String, List<XmlElement>> lstElements){
		// The iterator advances once per pass, so entries are visited in the LinkedHashMap's
		// insertion order.
		Iterator<?> it = lstElements.entrySet().iterator();
		for(int i = 0;i < lstElements.size(); i++){
			@SuppressWarnings("unchecked")
			Map.Entry<String,List<XmlElement>> entry = (Map.Entry<String,List<XmlElement>>)it.next(); 
			for(int j = 0;j<entry.getValue().size(); j++){
				LinkedHashMap<String, List<XmlElement>> lstSubElements = entry.getValue().get(j).getSubElements();
				if( (null != lstSubElements) && (0 != lstSubElements.size())) {
					String sKey = key + entry.getKey();
					parseResult(sKey + j, mapValues, lstSubElements);
				}
				else{
					if( 1 == entry.getValue().size())
						mapValues.put(key + entry.getKey(), entry.getValue().get(j).getValue());
					else
						mapValues.put(key + entry.getKey() + j,entry.getValue().get(j).getValue());
				}				
					
			}
		}		
	}
}
