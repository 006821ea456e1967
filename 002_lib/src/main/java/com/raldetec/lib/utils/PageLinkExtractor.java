package com.raldetec.lib.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageLinkExtractor {

    // the first http(s) link in the page, up to a quote, an angle bracket or white space
    private static final Pattern LINK = Pattern.compile("https?://[^\"'<>\\s]+");

    public static String ExtractURL(String body) {
        if (body == null) return "";
        Matcher m = LINK.matcher(body);
        if (m.find()) {
            return m.group().replace("&amp;", "&");
        }
        return "";
    }
}
