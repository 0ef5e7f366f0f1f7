package online;

import com.eclipsesource.json.JsonArray;

/**
 * 网游登录后的用户信息
 */
public class UserInfo {
    private final String openId;
    private String ogUserId;
    private final String userLoginKey;
    private final String channel;
    private final JsonArray serverList;

    public UserInfo(String openId, String ogUserId, String userLoginKey, String channel, JsonArray serverList) {
        this.openId = openId;
        this.ogUserId = ogUserId;
        this.userLoginKey = userLoginKey;
        this.channel = channel;
        this.serverList = serverList;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOgUserId() {
        return ogUserId;
    }

    public void setOgUserId(String ogUserId) {
        this.ogUserId = ogUserId;
    }

    public String getChannel() {
        return channel;
    }

    public JsonArray getServerList() {
        return serverList;
    }

    @Override
    public String toString() {
        return "UserInfo{openId=" + openId + ", ogUserId=" + ogUserId + ", userLoginKey=" + userLoginKey + ", channel=" + channel + ", serverList=" + serverList + "}";
    }
}
