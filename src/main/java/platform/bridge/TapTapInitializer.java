package platform.bridge;

/**
 * Initialises the TapTap SDK parts that the login module brings along.
 */
public class TapTapInitializer {

    public TapTapInitializer() {
    }
}
