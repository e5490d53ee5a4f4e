package plugins;

import a0.d_2;

import android.content.Context;

/**
 * Default plugin base: attach does nothing and the plugin reports itself enabled.
 */
public abstract class BasePlugin extends LegacyAdapter implements LegacyMarker {
    public void attach(Context context, d_2 config) {
    }

    public boolean isEnabled() {
        return true;
    }
}
