package api;

/**
 * A module that the SDK creates from its config and starts with onInitModule.
 */
public interface SdkModule {
    void onInitModule();
}
