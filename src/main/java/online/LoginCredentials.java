package online;

import cn.norrovia.bean.ChannelUserInfo;

/**
 * 渠道登录结果
 */
public class LoginCredentials {
    private final String token;
    private final String openId;
    private final String channel;
    private ChannelUserInfo userInfo;

    public LoginCredentials(String token, String openId, String channel) {
        this.token = token;
        this.openId = openId;
        this.channel = channel;
    }

    public String getToken() {
        return token;
    }

    public String getOpenId() {
        return openId;
    }

    public void setUserInfo(ChannelUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        return "LoginCredentials{openId=" + openId + ", channel=" + channel + ", userInfo=" + userInfo + "}";
    }
}
