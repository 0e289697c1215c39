/*
 * Holds list items together with section headers, a count for each header and a visibility flag
 * for each header. A null header, count or flag array becomes an empty array, so those getters
 * never return null. All arrays are stored and returned as given, without copying and without
 * checking that their lengths match.
 */
package com.dralevo.data;

import java.util.Arrays;

public class HeaderListBundle<DataType> {
    private final DataType[] _items;
    private final String[] _headers;
    private final Integer[] _headersCounts;
    private final Boolean[] _visibleTags;

    public HeaderListBundle(DataType[] items, String[] headers, Integer[] headersCounts) {
        // Items are kept exactly as passed, including null.
        _items = items;
        _headers = headers != null ? headers : new String[0];
        _headersCounts = headersCounts != null ? headersCounts : new Integer[0];
        // Without explicit flags every header starts visible; for example, three headers give
        // {true, true, true}.
        if(headers != null) {
            _visibleTags = new Boolean[headers.length];
            Arrays.fill(_visibleTags, true);
        }
        else {
            _visibleTags = new Boolean[0];
        }
    }

    public HeaderListBundle(DataType[] items, String[] headers, Integer[] headersCounts, Boolean[] visibleTags) {
        _items = items;
        _headers = headers != null ? headers : new String[0];
        _headersCounts = headersCounts != null ? headersCounts : new Integer[0];
        // Flags are taken as given here, so a null flag array leaves no header flagged even when
        // headers exist.
        _visibleTags = visibleTags != null ? visibleTags : new Boolean[0];
    }

    public DataType[] getItems() {
        return _items;
    }

    public String[] getHeaders() {
        return _headers;
    }

    public Boolean[] getVisibleTags() {
        return _visibleTags;
    }

    public Integer[] getHeadersCounts() {
        return _headersCounts;
    }
}
