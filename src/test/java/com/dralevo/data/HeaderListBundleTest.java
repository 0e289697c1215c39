package com.dralevo.data;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderListBundleTest {

    @Test
    public void headersStartVisible_nullArraysBecomeEmpty() {
        HeaderListBundle<String> bundle = new HeaderListBundle<>(new String[]{"x"}, new String[]{"A", "B"}, null);
        assertArrayEquals(new Boolean[]{true, true}, bundle.getVisibleTags());
        assertEquals(0, bundle.getHeadersCounts().length);

        HeaderListBundle<String> empty = new HeaderListBundle<>(null, null, null, null);
        assertNull(empty.getItems());
        assertEquals(0, empty.getHeaders().length);
        assertEquals(0, empty.getVisibleTags().length);
        assertEquals(0, new HeaderListBundle<String>(null, null, null).getVisibleTags().length);
    }
}
