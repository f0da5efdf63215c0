/*
 * Converts objects to JSON and JSON back to objects through Gson with HTML escaping turned off, so
 * characters such as <, > and & are written as they are. Each call builds its own Gson, and the
 * Type overload serves generic targets such as lists.
 */
package com.brimevia.lib.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonUtils {
    
	public static String jsonToString(Object object) {
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		return gson.toJson(object);
	}
	
	/**
	 * Null input returns null, and malformed text throws JsonSyntaxException.
	 */
	public static <T> T jsonToObject(String json, Class<T> clazz)throws JsonSyntaxException {
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		return gson.fromJson(json, clazz);
	}
	
	public static <T> T jsonToObject(JsonElement json, Class<T> clazz)throws JsonSyntaxException {
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		return gson.fromJson(json, clazz);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T jsonToObject(String json, Type type) {
	    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	    return gson.fromJson(json, type);
	}

}
