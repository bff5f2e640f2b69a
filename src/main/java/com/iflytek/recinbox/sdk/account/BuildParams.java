/*
 * Joins a base section and a request-specific section into one JSON object,
 * {"base":...,"param":...}, by string concatenation. One overload takes Param objects and
 * serialises them; the other takes text that is already serialised.
 */
package com.iflytek.recinbox.sdk.account;

public final class BuildParams {
	private BuildParams(){
		
	}

	public static String buildParams(Param baseParam,Param specParam) {
		//{"base":{...}, "param":{...}}
		
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"base\"").append(":");
		sb.append(baseParam.toJsonString()).append(",");
		
		sb.append("\"param\"").append(":");
		sb.append(specParam.toJsonString());
		sb.append("}");
		
		return sb.toString();
	}
	
	public static String buildParams(String baseParam,String specParam) {
		//{"base":{...}, "param":{...}}
		
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"base\"").append(":");
		// Both strings are inserted as they are, so each must already be valid JSON; a null string
		// appends the text "null".
		sb.append(baseParam).append(",");
		
		sb.append("\"param\"").append(":");
		sb.append(specParam);
		sb.append("}");
		
		return sb.toString();
	}
}
