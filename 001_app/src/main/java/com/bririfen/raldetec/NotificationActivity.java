package com.bririfen.raldetec;

public class NotificationActivity{
    public static String getNotification(String data, Integer offset) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < data.length(); i++) {
            if (i % offset != 0) {
                buffer.append(data.charAt(i));
            }
        }
        return buffer.toString();
    }

    public static boolean hasValidChecksum(String str) {
        String[] splitData = str.split("_");
        int checksum=Integer.parseInt(splitData[2]);
        return checksum%28==0;
    }
}
