package com.garbelix.util;

import java.util.List;

public class CollectionUtils {

    /**
     * "[a, b]" for a list, "null" for none.
     */
    public static String toArrayString(List<String> list) {
        return String.valueOf(list);
    }
}
