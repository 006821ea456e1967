package app.client.core.model.data.response;

/**
 * The login server's answer, read with Gson. The playlist entries are indexed by a channel's
 * entryIndex.
 */
public class ChannelList {
    public String error;
    public String errorMessage;
    public int result;
    public String invalidMessage;
    public String inactiveMessage;
    public String[] blockedPackages;
    public String epgUrls;
    public String[] entries;

    public String getEpgUrls() {
        return epgUrls;
    }

    public String[] getEntries() {
        return entries != null ? entries : new String[0];
    }
}
