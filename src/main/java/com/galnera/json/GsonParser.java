/*
 * Serializes and parses JSON through one shared Gson instance that sees only fields annotated with
 * SerializedField and names each by that annotation's serializedName. Every public method is a
 * static pass-through to that instance, which createGson builds once when the class initializes.
 * The private constructor keeps the class from being instantiated.
 */
package com.galnera.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class GsonParser {

	/**
	 * Gson instances are thread-safe once built, so every caller can share this single one.
	 */
	private static final Gson GSON = createGson();

	private GsonParser() {

	}

	public static final String toJson(Object object) {
		return GSON.toJson(object);
	}

	public static final <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public static final <T> T fromJson(String json, Type type) {
		return GSON.fromJson(json, type);
	}

	public static final <T> T fromJson(Reader json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public static final <T> T fromJson(Reader json, Type type) {
		return GSON.fromJson(json, type);
	}

	public static final <T> T fromJson(JsonElement json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public static final <T> T fromJson(JsonElement json, Type type) {
		return GSON.fromJson(json, type);
	}

	private final static Gson createGson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setFieldNamingStrategy(new GsonFieldNamingStrategy());
		// Both strategies read the same annotation: the exclusion decides which fields take part,
		// and the naming strategy decides which JSON key each one uses.
		gsonBuilder.setExclusionStrategies(new GsonExclusionStrategy());
		return gsonBuilder.create();
	}

	private static class GsonExclusionStrategy implements ExclusionStrategy {

		@Override
		public boolean shouldSkipClass(Class<?> clazz) { // 不直接排除给定类
			return false;
		}

		@Override
		public boolean shouldSkipField(FieldAttributes f) {// 排除没有 @SerializedField 注解的字段
			// Applies to serialization and parsing alike, so an unannotated field is never written
			// and keeps its default value after fromJson.
			return f.getAnnotation(SerializedField.class) == null;
		}

	}

	private static class GsonFieldNamingStrategy implements FieldNamingStrategy {

		@Override
		public String translateName(Field f) {
			SerializedField fieldInfo = f.getAnnotation(SerializedField.class);
			return fieldInfo != null ? fieldInfo.serializedName() : f.getName();
		}

	}
}
