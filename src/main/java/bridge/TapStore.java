package bridge;

/**
 * The TapTap store of the login module; the module only creates it.
 */
public class TapStore {
}
