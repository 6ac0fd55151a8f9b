package unnamed;

/**
 * Click-to-call: asks the platform to call a number.
 */
public final class PhoneCaller {
    private boolean mustExit;
    private boolean failed;

    /** The holder of the canvas is not needed to place a call. */
    public PhoneCaller(ScreenHolder holder) {
    }

    /** Returns false when the platform refuses the call request. */
    public final boolean call(String number) {
        try {
            // The openUrl result is kept as mustExit. An exception skips that assignment, so the
            // previous mustExit stays and failed is set instead.
            mustExit = AppState.getApp().openUrl("tel:" + number);
            // Cleared on every call that does not throw, so failed only reflects the latest
            // request.
            failed = false;
            return true;
        } catch (Exception e) {
            failed = true;
            return false;
        }
    }

    /** True when the platform can only place the call after the app exits (platformRequest's answer). */
    public final boolean mustExitFirst() {
        return mustExit;
    }

    public final boolean hasFailed() {
        return failed;
    }
}
