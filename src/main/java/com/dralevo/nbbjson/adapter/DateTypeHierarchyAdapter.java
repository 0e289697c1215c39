package com.dralevo.nbbjson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Writes a Date as its epoch milliseconds, so it reads back exactly and independent of locale and
 * time zone. Gson handles null itself.
 */
public class DateTypeHierarchyAdapter implements JsonSerializer <Date>, JsonDeserializer <Date>
{
	@Override
	public JsonElement serialize (Date src, Type typeOfSrc, JsonSerializationContext context)
	{
		return new JsonPrimitive (src.getTime ());
	}

	@Override
	public Date deserialize (JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		return new Date (json.getAsLong ());
	}
}
