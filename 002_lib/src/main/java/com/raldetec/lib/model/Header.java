package com.raldetec.lib.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Header {
    public String keyName;
    public String value;

    public Header(String keyName, String value) {
        this.keyName = keyName;
        this.value = value;
    }

    public static List<Header> getHeaders(HashMap<String, String> headers) {
        List<Header> list = new ArrayList<>();
        if (headers == null) return list;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                list.add(new Header(entry.getKey(), entry.getValue()));
            }
        }
        return list;
    }
}
