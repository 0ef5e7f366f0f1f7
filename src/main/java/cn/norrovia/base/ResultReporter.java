package cn.norrovia.base;

/**
 * Records the outcome of a step that ends the game's flow (e.g. a failed login before exit).
 */
public class ResultReporter {
    public static final String TAG = "ResultReporter";

    public static void report(String result) {
        Logger.info(TAG, "report:" + result);
    }
}
