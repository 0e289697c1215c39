/*
 * Round-trips a list through an NbbJsonManager whose getDataType gives the list's generic type via
 * Gson's TypeToken, checking how Uri and Date are written and that malformed JSON gives null.
 */
package com.dralevo.nbbjson.adapter;

import static org.junit.Assert.*;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NbbJsonManagerTest {

    static class Value {
        String name;
        Uri uri;
        Date date;
        Uri none;
    }

    @Test
    public void uriAndDateGoToJsonAndBackUnchanged_malformedGivesNull() {
        NbbJsonManager<List<Value>> manager = new NbbJsonManager<List<Value>>() {
            @Override
            protected Type getDataType() {
                return new TypeToken<List<Value>>() {}.getType();
            }
        };
        Value value = new Value();
        value.name = "n";
        value.uri = Uri.parse("content://media/external/audio/media/7?x#f");
        value.date = new Date(1234567890123L);

        String json = manager.toJson(Arrays.asList(value));
        // A Date is written as its epoch milliseconds and a Uri as its full string with query and
        // fragment; the space after each colon is part of the expected output.
        assertTrue(json, json.contains("\"date\": 1234567890123"));
        assertTrue(json, json.contains("\"uri\": \"content://media/external/audio/media/7?x#f\""));
        Value back = manager.fromJson(json).get(0);
        assertEquals("n", back.name);
        assertEquals(value.uri, back.uri);
        assertEquals(value.date, back.date);
        // A field never set stays null.
        assertNull(back.none);

        // Truncated JSON yields null rather than an exception.
        assertNull(manager.fromJson("[{\"name\": "));
    }
}
