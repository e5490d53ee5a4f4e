package plugins;

import a0.c_2;
import a0.i_2;

import android.content.Context;

/**
 * Supplies an empty attachWithHandler so subclasses need not implement it.
 */
public abstract class LegacyAdapter implements LegacyBase {
    public void attachWithHandler(Context context, c_2 requestManager, i_2 pluginHandler) {
    }
}
