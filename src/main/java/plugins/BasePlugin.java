/*
 * Gives plugins a no-op attach hook and an isEnabled that returns true until overridden; a no-op
 * attachWithHandler comes from LegacyAdapter.
 */
package plugins;

import com.bumptech.glide.GlideBuilder;

import android.content.Context;

public abstract class BasePlugin extends LegacyAdapter implements LegacyMarker {
    public void attach(Context context, GlideBuilder config) {
    }

    public boolean isEnabled() {
        return true;
    }
}
