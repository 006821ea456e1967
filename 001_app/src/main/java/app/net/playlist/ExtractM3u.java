/*
 * Pulls one URL-like token out of raw text. It finds the last "m3u" and widens outward on both
 * sides until it meets a double quote, apostrophe or newline. Backslashes are then stripped from
 * the result.
 */
package app.net.playlist;

public class ExtractM3u {
    public ExtractM3u() {
    }

    public String extract(String data) {
        int idx = data.lastIndexOf("m3u");

        int curs = idx;
        String url = "";
        try {
            while (curs >= 0) {
                if (data.charAt(curs) == '"' || data.charAt(curs) == '\n' || data.charAt(curs) == '\''){
                    break;
                }
                url = data.charAt(curs) + url;
                curs--;
            }
            curs = idx + 1;
            while (curs < data.length()) {
                if (data.charAt(curs) == '"' || data.charAt(curs) == '\n' || data.charAt(curs) == '\'')
                    break;
                url = url + data.charAt(curs);
                curs++;
            }
            url = url.replace("\\", "");
            return url;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
