package online;

import com.eclipsesource.json.JsonObject;

/**
 * 登录方法，由登录渠道注册到OnlineGameManager
 */
public abstract class LoginMethod {
    private final String name;
    private final String appKey;
    private final String channel;

    public LoginMethod(String name, String appKey, String channel) {
        this.name = name;
        this.appKey = appKey;
        this.channel = channel;
    }

    public abstract void requestLogin(ResultCallback<LoginCredentials> callback);

    public String getName() {
        return name;
    }

    public String getChannel() {
        return channel;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.set("name", name);
        json.set("channel", channel);
        return json;
    }
}
