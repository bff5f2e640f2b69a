/*
 * Builds the pieces of a multipart/mixed request body that carries a JSON part followed by an
 * audio file, and also wraps request parameters into JSON strings. The byte helpers never include
 * the audio bytes. getStartData yields the JSON part header, the JSON body and the audio part
 * header, and the file's bytes and then getEndData must follow to complete the body. Every byte
 * helper first sums the lengths of its pieces and then copies them into one array.
 */
package com.iflytek.recinbox.sdk.utils;

import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.operation.OperationParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MultiPackUtil {

	final static String BOUNDARY = "=====iflytek_ossp3.0_lyb1.0_nextpart=====";
	final static String MULTI_PART_BOUNDARY = "\"" + BOUNDARY + "\"";
	/**
	 * The boundary is quoted in the Content-Type value because it contains '=', which an unquoted
	 * MIME parameter may not hold; the separators inside the body use it unquoted.
	 */
	final static String MULTI_PART_CONTENT_TYPE = "multipart/mixed;boundary=" + MULTI_PART_BOUNDARY;
	final static String LRLN = "\r\n";
	final static String CONTENT_TYPE_FORMAT = "Content-Type:{0}\r\n";
	final static String CONTENT_LENGTH_FORMAT = "Content-Length:{0}\r\n";
	final static String START_SEPERATER = "--" + BOUNDARY + LRLN;
	final static String END_SEPERATER = "--" + BOUNDARY + "--\r\n";
	final static String CONTETN_TYPE_JSON = "application/json";
	final static String CONTETN_TYPE_AUDIO = "application/x-rec";
	
	private static MultiPackUtil mInstance = null;
	
	public static MultiPackUtil getInstance() {
		if(null == mInstance) {
			mInstance = new MultiPackUtil();
		}
		return mInstance;
	}
	
	private MultiPackUtil() {
	}
	
	public byte[] getStartData(String json, File file) {
		return  packageJsonAndData(json, file);
	}
	
	public byte[] getEndData() {
		return END_SEPERATER.getBytes();
	}
	
	/**
	 * Produces {"base": baseJson, "param": {...}} with one entry per OperationParam name and
	 * value. A later entry with a duplicate name overwrites the earlier one. A null params still
	 * yields an empty "param" object, and any JSON error returns null.
	 */
	public String packJsonRequest(JSONObject baseJson, OperationParams params) {
		String sRequst = null;
		try {
			JSONObject resultJson = new JSONObject();
			resultJson.put("base", baseJson);
			if(null !=  params) {
				ArrayList<OperationParams.OperationParam> lstParams = params.getParams();
				JSONObject paramJson = new JSONObject();
				for(int i=0; i<lstParams.size(); i++) {
					paramJson.put(lstParams.get(i).mName, lstParams.get(i).mValue);
				}
				resultJson.put("param", paramJson);
			}else {
				JSONObject paramJson = new JSONObject();
				resultJson.put("param", paramJson);
			}
			
			sRequst = resultJson.toString();
		}catch(Exception e) {
			return null;
		}
		return sRequst;
	}
	
	public String packJsonRequest(JSONObject baseJson, String params) {
		String sRequst = null;
		try {
			JSONObject resultJson = new JSONObject();
			resultJson.put("base", baseJson);
			if(null !=  params) {
				// params must be the text of a JSON object; a malformed string makes the
				// constructor throw, and the method returns null.
				JSONObject paramsObject = new JSONObject(params);
				resultJson.put("param", paramsObject);
			}else {
				JSONObject paramJson = new JSONObject();
				resultJson.put("param", paramJson);
			}
			
			sRequst = resultJson.toString();
		}catch(Exception e) {
			return null;
		}
		return sRequst;
	}
	
	public String packKeyClientJsonRequest(JSONObject baseJson, String params) {
		// Merges the client data into the params object under "clientInfo", so params {"a":1}
		// becomes {"a":1,"clientInfo":{...}}. If either input is null, the other is returned
		// alone.
		if(null == baseJson)
			return params;
		
		if(null == params)
			return baseJson.toString();
		
		String sRequst = null;
		try {
			JSONObject resultJson = new JSONObject(params);
			resultJson.put("clientInfo", baseJson);			
			sRequst = resultJson.toString();
		}catch(Exception e) {
			return null;
		}
		return sRequst;
	}
	
	/**
	 * Returns a header whose Content-Length equals resultData's length, so resultData must be
	 * written directly after it.
	 */
	public byte[] getJsonHeader(byte[] resultData) {
		List<byte[]> parts = new ArrayList<>();
		addJsonPart(parts, CONTETN_TYPE_JSON, resultData);
		int len = 0;
		for(byte[] p : parts){
			len += p.length;
		}
		byte[] packed = new byte[len];
		int destPos = 0;
		for(byte[] p : parts) {
			System.arraycopy(p, 0, packed, destPos, p.length);
			destPos += p.length;
		}
		return packed;
	}
	
	public byte[] getAudioHeader(File file) {
		List<byte[]> parts = new ArrayList<>();
		addAudioPart(parts, CONTETN_TYPE_AUDIO, file);
		int len = 0;
		for(byte[] p : parts){
			len += p.length;
		}
		byte[] packed = new byte[len];
		int destPos = 0;
		for(byte[] p : parts) {
			System.arraycopy(p, 0, packed, destPos, p.length);
			destPos += p.length;
		}
		return packed;
	}
	
	/**
	 * Order matters: JSON header, JSON bytes, then audio header. If the file does not exist, the
	 * audio header is left out entirely.
	 */
	private byte[] packageJsonAndData(String json, File file) {
		List<byte[]> parts = new ArrayList<>();
		byte[] jsonByte = json.getBytes();
		addJsonPart(parts, CONTETN_TYPE_JSON, jsonByte);
		parts.add(jsonByte);
		addAudioPart(parts, CONTETN_TYPE_AUDIO, file );
		int len = 0;
		for(byte[] p : parts){
			len += p.length;
		}
		byte[] packed = new byte[len];
		int destPos = 0;
		for(byte[] p : parts) {
			System.arraycopy(p, 0, packed, destPos, p.length);
			destPos += p.length;
		}
		return packed;
	}
	
	static class PartEntry{
		String contentType;
		byte[] data;

		public PartEntry(String contentType, byte[] data) {
			super();
			this.contentType = contentType;
			this.data = data;
		}

		public String getContentType() {
			return contentType;
		}

		public void setContentType(String contentType) {
			this.contentType = contentType;
		}

		public byte[] getData() {
			return data;
		}

		public void setData(byte[] data) {
			this.data = data;
		}
      
	}
	
	// Adds only the part header; the JSON body itself is not appended
	private void addJsonPart(List<byte[]> parts, String contentType, byte[] part) {
    	// The length is passed as a String so MessageFormat writes the digits plainly; a numeric
    	// argument would get locale grouping, such as 12,345.
    	String length = String.valueOf(part.length);
	    parts.add(START_SEPERATER.getBytes());
	    parts.add(MessageFormat.format(CONTENT_TYPE_FORMAT, contentType).getBytes());
	    parts.add(MessageFormat.format(CONTENT_LENGTH_FORMAT, length).getBytes());
	    parts.add(LRLN.getBytes());
	}
	
	// Adds only the part header; the audio data itself is not appended
	private void addAudioPart(List<byte[]> parts, String contentType, File f) {
    	if(!f.exists())
    		return;
    	
    	String length = "0";
    	try (FileInputStream fis = new FileInputStream(f)) {
    		// For a freshly opened file stream, available() gives the bytes left to read, which
    		// here is the file size; if opening fails, the header carries length 0.
    		length = String.valueOf(fis.available());
    	}catch(IOException e) {
    		Logging.d("", "", e);
    	}
	    // The leading CRLF ends the JSON body before the next boundary, since multipart requires a
	    // line break before each delimiter.
	    parts.add(LRLN.getBytes());
	    parts.add(START_SEPERATER.getBytes());
	    parts.add(MessageFormat.format(CONTENT_TYPE_FORMAT, contentType).getBytes());
	    parts.add(MessageFormat.format(CONTENT_LENGTH_FORMAT, length).getBytes());
	    parts.add(LRLN.getBytes());
	}
}
