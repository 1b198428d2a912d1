/*
 * Static helpers around one shared Gson instance that convert objects to and from JSON. Each
 * helper returns null instead of throwing when Gson fails.
 */
package com.quadania.component.utils;

import com.google.gson.Gson;

public class GsonUtils {
	
	private static Gson gson=new Gson();
	
    /**
	 * 描   述：提交对象序列化   
	 */
	public static String toJson(Object object){
		// Stays null if Gson throws; the exception is only printed.
		String json=null;
		try {
			json =gson.toJson(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 描   述：json反序列化   
	 */
	public static <T> T parseJson(String response,Class<T> clazz){
		// Stays null when parsing throws, for example on malformed JSON or a type mismatch.
		T result= null;
		try {
			result = gson.fromJson(response, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	


}
