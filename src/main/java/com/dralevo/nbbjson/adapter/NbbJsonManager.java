/*
 * Serializes values of type T to pretty-printed JSON and parses them back, through one shared Gson
 * that handles Uri and Date subtypes with custom adapters.
 */
package com.dralevo.nbbjson.adapter;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.Date;

public abstract class NbbJsonManager <T>
{
	public static final Gson GSON;

	static
	{
		GSON = new GsonBuilder ()
				.setPrettyPrinting ()
				.registerTypeHierarchyAdapter (Uri.class, new UriTypeHierarchyAdapter ())
				.registerTypeHierarchyAdapter (Date.class, new DateTypeHierarchyAdapter ())
				.create ();
	}

	protected abstract Type getDataType ();

	public String toJson (T data)
	{
		return GSON.toJson (data);
	}

	public T fromJson (String json)
	{
		try
		{
			return GSON.fromJson (json, getDataType ());
		}
		catch (JsonSyntaxException e)
		{
			e.printStackTrace ();
			// Malformed input yields null rather than an exception, so callers must check the
			// result.
			return null;
		}
	}
}
