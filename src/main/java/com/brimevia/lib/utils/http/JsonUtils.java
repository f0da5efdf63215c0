/*
 * Converts between JSON text, org.json objects, Gson trees and Java objects, and declares shared
 * response codes and field-name keys. The org.json getters (get, getInt, getJSONOject,
 * getJSONArray) turn a missing key or the literal text "null" into a default instead of throwing:
 * "", -1, an empty object or an empty array. getInstance builds an object by reflection, recursing
 * for nested objects and object arrays and handing other non-primitive fields to Gson. json2List
 * and convert2Object use Gson directly. All members are static and share no mutable state.
 */
package com.brimevia.lib.utils.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brimevia.lib.log.L;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static final int CODE_SUCCESS = 101;
	public static final int CODE_READING = 102;
	public static final int CODE_NO_CARD = 103;
	public static final int CODE_EXCEPTION = 103000;

	public static final String CODE = "code";
	public static final String MES = "mes";

	public static final String DATA = "data";
	public static final String KEY = "key";
	public static final String ACCOUNT = "account";
	public static final String PASSWORD = "password";
	public static final String PHONE = "phone";
	public static final String APPID = "appid";
	public static final String TIP = "tip";
	public static final String USER_NAME = "username";
	public static final String ADDRESS_DETAIL = "address_detail";
	public static final String LEVEL = "level";
	public static final String COMPANY_NAME = "company_name";
	public static final String LEGAL_PERSON = "legal_person";
	public static final String LICENSE = "license";
	public static final String LICENSE_TIME = "license_time";
	public static final String MI_MAJORB_ID = "mi_majorb_id";
	public static final String VERSION = "version";
	public static final String CONTACTS_NAME = "contacts_name";//联系人
	public static final String EMAIL = "email";//邮箱
	public static final String PREPAY_Id = "prepayid";
	public static final String NONCE_STR = "noncestr";
	public static final String TIMESTAMP = "timestamp";
	public static final String PARTNERID = "partnerid";
	public static final String MCH_ID = "mch_id";
	public static final String PACKAGE = "package";
	public static final String SIGN = "sign";
	public static final String LEVEL_ID = "level_id";
	public static final String ACCOUNT_TYPE = "account_type";

	/**
	 * 判断当前数据是否为标准的JSONObject格式
	 * @param jsonObject
	 */
	public static boolean isJSONObject(String jsonObject) {
		// Only the first and last characters are checked, so "{x}" passes and real validity is
		// left to the parser; a null argument throws NullPointerException.
		return jsonObject.startsWith("{") && jsonObject.endsWith("}");
	}

	/**
	 * 判断当前数据是否为标准的JSONArray数据格式
	 * @param jsonArray
	 */
	public static boolean isJSONArray(String jsonArray) {
		return jsonArray.startsWith("[") && jsonArray.endsWith("]");
	}

	/**
	 * 获取标准的JSONArray或者JSONObject对象
	 * @param key 字段
	 * @param json json字符串
	 * @throws JSONException
	 */
	public static Object getData(String key,String json)throws JSONException{
		// The JSONObject constructor throws JSONException when json is not an object.
		JSONObject jsonObject=new JSONObject(json);
		// Returns null for a missing key, an empty value, or any value not wrapped in braces or
		// brackets; for example {"a":"5"} with key "a" gives null.
		if (jsonObject.has(key)){
			if (TextUtils.isEmpty(jsonObject.getString(key))){
				return null;
			}else if (isJSONObject(jsonObject.getString(key))){
				return jsonObject.getJSONObject(key);
			}else if (isJSONArray(jsonObject.getString(key))){
				return jsonObject.getJSONArray(key);
			}else {
				return null;
			}
		}
		return null;
	}

	/**
	 * 获取Json字段String值
	 * @param jo
	 * @param key 字段
	 * @throws JSONException
	 */
	public static String get(JSONObject jo, String key) throws JSONException {
		// A missing key and the text "null" in any letter case both come back as an empty string;
		// JSONObject.NULL also reads as "null" through getString.
		if (jo.has(key)) {
			if (jo.getString(key).equalsIgnoreCase("null")) {
				return "";
			} else {
				return jo.getString(key);
			}
		}
		return "";
	}
	/**
	 * Maps both null and "" to "", so callers never receive null.
	 */
	public static String getString(String mString) {
		if (mString == null || TextUtils.isEmpty(mString))
			return "";
		else
			return mString;
	}
	/**
	 * 获取int值
	 * @param jo
	 * @param key 字段
	 * @throws JSONException
	 */
	public static int getInt(JSONObject jo, String key) throws JSONException {
		// -1 stands for both a missing key and a null value, so it cannot be told apart from a
		// stored -1; a non-numeric value such as "abc" makes jo.getInt throw JSONException.
		if (jo.has(key)) {
			if (jo.getString(key).equalsIgnoreCase("null")) {
				return -1;
			} else {
				return jo.getInt(key);
			}
		} else {
			return -1;
		}
	}

	/**
	 * 获取JsonObject字段值
	 * @param jo
	 * @param key 字段
	 * @throws JSONException
	 */
	public static JSONObject getJSONOject(JSONObject jo, String key) throws JSONException {
		// Never returns null: a missing, empty or "null" value yields a fresh empty JSONObject,
		// otherwise the nested object is returned; the parameter jo is reused to hold the result.
		if (jo.has(key)) {
			if (TextUtils.isEmpty(get(jo, key))
					|| jo.getString(key).equalsIgnoreCase("null")) {
				jo = new JSONObject("{}");
			} else {
				jo = jo.getJSONObject(key);
			}
		} else {
			jo = new JSONObject("{}");
		}
		return jo;
	}

	/**
	 * Copies each top-level key into a Bundle with putString; because every value is cast to
	 * String, only string values can be copied. Text not wrapped in braces gives null.
	 */
	public static Bundle getJSONOject(String json) throws JSONException {
			if (json.startsWith("{") && json.endsWith("}")) {
				Bundle data = new Bundle();
				JSONObject jo = new JSONObject(json);
				Iterator it = jo.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					Object obj = jo.get(key);
					data.putString(key, (String) obj);
				}
				return data;
		}
		return null;

	}
	/**
	 * Each element is converted to cls by a new Gson with HTML escaping off; nested arrays
	 * recurse, so [[a],[b]] becomes a list of two inner lists.
	 */
	public static List json2List(String json, Class cls) {
		JsonArray array = new JsonParser().parse(json)
				.getAsJsonArray();
		List list = new ArrayList();
		for (final JsonElement elem : array) {
			if (elem.isJsonArray()) {
				list.add(json2List(elem.toString(), cls));
			} else {
				list.add(new GsonBuilder()
						.disableHtmlEscaping()
						.create()
						.fromJson(elem, cls));
			}
		}
		return list;
	}
	/**
	 * 获取JsonArray
	 * @param s
	 */
	public static JsonArray getJsonArray(String s) {
		// Gson throws IllegalStateException when s is not a JSON array.
		return new JsonParser().parse(s).getAsJsonArray();
	}
	public static JsonArray getJsonArray(JsonElement jsonElement) {
		return jsonElement.getAsJsonArray();
	}
	public static JsonArray getJsonArray(JsonObject jsonObject, String key) {
		return jsonObject.getAsJsonArray(key);
	}
	public static JsonObject getJsonObject(JsonObject jsonObject,String key){
		// JsonObject.get returns null for a missing key, so a missing key throws
		// NullPointerException here.
		return jsonObject.get(key).getAsJsonObject();
	}
	public static Object getJsonObject(String json, Class cls) {
		JsonObject object = new JsonParser().parse(json).getAsJsonObject();
		return object;
	}
	/**
	 * 将json-->JsonObject
	 * @param jsonElement
	 */
	public static JsonObject getJsonObject(JsonElement jsonElement) {
		return jsonElement.getAsJsonObject();
	}
	/**
	 * list转JSONArray
	 * @param l 集合
	 */
	public static JSONArray list2JsonArray(List l) {
        // Elements are put unchanged, unlike list2JSONArray, which turns each one into a
        // JSONObject of its fields.
        JSONArray ja = new JSONArray();
        for (int i = 0; i < l.size(); i++) {
            ja.put(l.get(i));
        }
        return ja;
    }
	public static JSONArray list2JSONArray(List list) {
		JSONArray json = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			json.put(object2JsonObject(list.get(i)));
		}
		return json;
	}

	public static JSONObject object2JsonObject(Object object) {
		// Only fields declared by the object's own class are written, not inherited ones, each
		// keyed by its field name; the first exception stops the loop and the fields put so far
		// are returned.
		Class c = object.getClass();
		JSONObject jsonObj = new JSONObject();
		Field[] fields = c.getDeclaredFields();

		try {
			for (Field f : fields) {
				f.setAccessible(true);
				jsonObj.put(f.getName(),
						f.get(object));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObj;
	}
	public static JSONArray getJSONArray(JSONObject jo, String key) throws JSONException {
		// Like getJSONOject, a missing, empty or "null" value yields an empty JSONArray rather
		// than throwing.
		if (jo.has(key)) {
			if (TextUtils.isEmpty(jo.getString(key))
					|| jo.getString(key).equalsIgnoreCase("null")) {
				return new JSONArray("[]");
			} else {
				return jo.getJSONArray(key);
			}
		}
		return new JSONArray("[]");
	}
	// Creates an instance of cls and fills its declared fields from obj by reflection
	public synchronized static <T> T getInstance(Class<T> cls,
												 JSONObject obj) {
		try {
			// cls needs an accessible no-argument constructor. An exception at this level is
			// logged and null is returned; a failing nested call instead leaves null in that field
			// or array element.
			T t = cls.newInstance();
			Field[] fields = cls.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				// Fields absent from obj or holding JSON null keep their default values.
				if (obj.has(field.getName())
						&& obj.get(field.getName()) != JSONObject.NULL) {
					// field is String.class or primitive
					Class<?> fieldCls = field.getType();
					// isAssignableFrom(String.class) also admits Object and CharSequence fields,
					// which then receive the raw JSON value directly.
					if (fieldCls.isPrimitive()
							|| (fieldCls.isAssignableFrom(String.class) && !fieldCls
							.isArray())) {
						Object childObj = obj.get(field.getName());
						if (childObj != JSONObject.NULL)
							field.set(t, childObj);
					} else if (fieldCls.isArray()) {
						// array field
						if (obj.get(field.getName()) instanceof String) {
							continue;
						}
						JSONArray array = obj.getJSONArray(field.getName());
						Class<?> compCls = fieldCls.getComponentType();
						int len = array.length();
						Object arr = Array.newInstance(compCls, len);
						for (int i = 0; i < len; i++) {
							// Primitive and String elements are copied as they are, while other
							// element types are built recursively from each element object.
							if (compCls.isPrimitive()
									|| compCls.isAssignableFrom(String.class))
								Array.set(arr, i, array.get(i));
							else
								Array.set(
										arr,
										i,
										getInstance(compCls,
												array.getJSONObject(i)));
						}
						field.set(t, arr);
					} else {
						Object childObj = obj.get(field.getName());
						// A JSONObject value recurses with the field's type. Anything else, such
						// as a JSONArray for a List<Foo> field, is written back to text and parsed
						// by Gson with the field's generic type, so the element type is kept.
						if (childObj instanceof JSONObject) {
							// nested object
							field.set(t,
									getInstance(fieldCls, (JSONObject) childObj));
						} else {
							// boxed value or list
							field.set(t, new GsonBuilder()
									.disableHtmlEscaping()
									.create()
									.fromJson(childObj.toString(), field.getGenericType()));
						}
					}
				}
			}
			return t;
		} catch (Exception e) {
			L.e("json paser error", e.getMessage());
			return null;
		}
	}

	/**
	 * 将json转化为对象
	 * @param jsonData
	 * @param cls
	 */
	public static Object convert2Object(String jsonData, Class cls) {
		// Gson returns null for null or empty jsonData and throws JsonSyntaxException on malformed
		// text.
		Object objData = new GsonBuilder()
						.disableHtmlEscaping()
						.create()
						.fromJson(jsonData, cls);
		return objData;
	}


}
