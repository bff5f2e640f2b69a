package com.iflytek.recinbox.sdk.speech.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultUtil {
	/**
	 * Builds {"p":seg,"b":begin,"e":end,"result":results}.
	 */
	public static String getJsonResult(JSONArray results,int seg,int begin,int end){
		JSONObject jsonObject = new JSONObject();
		try { 
			jsonObject.put("p",seg);
			jsonObject.put("b", begin);
			jsonObject.put("e",end);
			jsonObject.put("result", results);

		}catch (JSONException e){
			e.printStackTrace();


		}
		return jsonObject.toString();
	}
	/**
	 * Wraps the input as the value of "txt", reads it back with getString and parses it as an
	 * object with a "lattice" array. Each entry becomes one segment from transSeg, indexed by its
	 * position. Any missing key throws JSONException.
	 */
	public static String transResult(String json) throws JSONException{
		
		String str = "{'txt':"+json+"}";
		
		JSONObject obj = new JSONObject(str);
		String txt = obj.getString("txt");
		obj = new JSONObject(txt);
		JSONArray lattice = obj.getJSONArray("lattice");
		JSONArray newArray = new JSONArray();
		for (int i = 0; i < lattice.length(); i++) {
			obj = transSeg(i, lattice.getJSONObject(i));
			newArray.put(obj);
		}
		return newArray.toString();
	}
	
	/**
	 * Joins the first candidate "w" of every "ws" word under st.rt into one string.
	 */
	private static JSONObject transSeg(int p, JSONObject obj) throws JSONException{
		JSONObject ret = new JSONObject();
		int b = obj.getInt("begin");
		int e = obj.getInt("end");
		String w = "";
		
		
		String best = obj.getString("json_1best");
		JSONObject tmp = new JSONObject(best);
		JSONArray stArray = tmp.getJSONObject("st").getJSONArray("rt");
		for (int i = 0; i < stArray.length(); i++) {
			JSONArray wsArray = stArray.getJSONObject(i).getJSONArray("ws");
			for (int j = 0; j < wsArray.length(); j++) {
				w += wsArray.getJSONObject(j).getJSONArray("cw").getJSONObject(0).getString("w");
			}
		}
		
		ret.put("p",p);
		// Integer division by 10, so a begin of 1234 becomes 123.
		ret.put("b",b/10);
		ret.put("e",e/10);
		ret.put("w",w);
		return ret;
	}
	
}
