package callback;

public final class Callbacks {

    private Callbacks() {
    }

    /**
     * Told that a step has finished.
     */
    public interface Done {
        void onDone();
    }
}
