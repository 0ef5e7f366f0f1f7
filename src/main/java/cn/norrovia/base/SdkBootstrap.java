package cn.norrovia.base;

/**
 * Makes sure the SDK config is loaded before a module reads it.
 */
public class SdkBootstrap {

    public static void init() {
        if (NorroViaManager.config == null) {
            NorroViaManager.loadConfig(ULApplication.getContext());
        }
    }
}
