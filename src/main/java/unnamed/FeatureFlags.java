/*
 * Reads named configuration properties through AppState and derives two on/off switches from
 * string values.
 */
package unnamed;

/**
 * Reads configuration values of the application.
 */
public final class FeatureFlags {
    public final int getInt(String name) {
        return AppState.getApp().getIntProperty(name);
    }

    public final String getString(String name) {
        return AppState.getApp().getProperty(name);
    }

    public final boolean isCtcEnabled() {
        return "true".equals(getString("Firethorn-CTC"));
    }

    public final boolean isHccEnabled() {
        // A missing property leaves this switch on, since only the exact value "no" turns it off,
        // whereas isCtcEnabled needs the exact value "true".
        return !"no".equals(getString("Firethorn-HCC"));
    }
}
