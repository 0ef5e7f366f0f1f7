package example;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.norrovia.base.NorroViaManager;

/**
 * The example game (the host's part): its activity starts the SDK with the one listener that gets
 * every JsonRpcCall, prints what comes back and sends its commands to NorroViaManager.callJsonRpc.
 */
public class GameActivity extends Activity {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NorroViaManager.init(this, json -> {
            System.out.println("game <- " + json);
            received.add(json);
        });
    }

    public void send(String json) {
        System.out.println("game -> " + json);
        NorroViaManager.callJsonRpc(json);
    }
}
