package cn.norrovia.module.sdk;

/**
 * The order and phase that a module sets for itself in onInitModule.
 */
public class ModuleSetup {
    public static int order;
    public static int phase;

    public static void setOrder(int order) {
        ModuleSetup.order = order;
    }

    public static void setPhase(int phase) {
        ModuleSetup.phase = phase;
    }
}
