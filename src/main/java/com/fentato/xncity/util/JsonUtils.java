/*
 * Extracts parts of JSON replies that wrap their data in a one-element array holding an object,
 * such as [{"list":[...]}], and URL-decodes string fields. On any parse error each method prints
 * the exception and returns an empty array, empty object or empty string instead of null.
 */
package com.fentato.xncity.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * 
	 * @param json
	 *            json数据源
	 * @param key
	 *            通过字段来分离json数据
	 * @return
	 */
	public static JSONArray getJSONArrayFromJson(String json, String key) {
		JSONArray jsonArray = new JSONArray();
		try {
			jsonArray = new JSONArray(json).getJSONObject(0).getJSONArray(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	public static JSONObject getJSONObjectFromJson(String json, String key) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Takes the first element of the array under key, so an empty array there throws and
			// yields an empty object.
			jsonObject = new JSONArray(json).getJSONObject(0).getJSONArray(key).getJSONObject(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static String getStringFromCode(JSONObject jsonObject, String data) {
		String retrunStr = "";
		try {
			// Percent escapes and plus signs are decoded, so "a%20b+c" becomes "a b c"; a missing
			// key returns "".
			retrunStr = URLDecoder
					.decode(jsonObject.getString(data), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retrunStr;
	}
	
}
