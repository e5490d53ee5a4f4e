package plugins;

import a0.c_2;
import a0.d_2;
import a0.i_2;

import android.content.Context;

/**
 * Callback set a plugin exposes through the two attach methods.
 */
@Deprecated
public interface LegacyCallbacks extends LegacyBase, LegacyMarker {
    void attachWithHandler(Context context, c_2 requestManager, i_2 pluginHandler);

    void attach(Context context, d_2 pluginConfig);
}
