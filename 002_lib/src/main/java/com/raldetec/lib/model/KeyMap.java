/*
 * Holds app-wide constants and settings. AppUserAgent is the User-Agent that AostvOkHttpClient
 * sends when a caller supplies none, and because it is non-final, replacing it at runtime affects
 * every later request.
 */
package com.raldetec.lib.model;

public class KeyMap
{
    public static final int AppVersion=19;
    public static String AppUserAgent="Mozilla/5.0 (Windows NT 6.2; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.90 Safari/537.36";
    public static final String GITLAB_TOKEN="GITLAB_TOKEN";
    public static String CookieParserUrl="https://config.example/channel-data/raw/master/js/cookie_extract.min.js";
    public static String sha1 = "7c:e0:3d:90:7e:46:ef:8b:db:4f:97:11:91:a3:f5:1b:74:29:a3:40";
    public static String md5 = "93:6b:0e:63:af:e6:1b:2e:79:28:75:fc:b1:bb:55:a7";
}
