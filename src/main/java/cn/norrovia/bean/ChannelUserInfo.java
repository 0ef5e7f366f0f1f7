/*
 * Holds the user data a channel login returns: openId, channelCode and token can only be set here,
 * nickName can be read and set, gender and avatarUrl can only be read.
 */
package cn.norrovia.bean;

/**
 * 渠道登录得到的用户信息
 */
public class ChannelUserInfo {
    private String openId;
    private String nickName;
    private int channelCode;
    private String token;
    private int gender;
    private String avatarUrl;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setChannelCode(int channelCode) {
        this.channelCode = channelCode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getGender() {
        return gender;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public String toString() {
        // The text lists openId, nickName, channelCode and gender; token and avatarUrl are left
        // out.
        return "ChannelUserInfo{openId=" + openId + ", nickName=" + nickName + ", channelCode=" + channelCode + ", gender=" + gender + "}";
    }
}
