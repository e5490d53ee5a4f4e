/*
 * Supplies an empty attachWithHandler so subclasses override it only when they need the Glide
 * instance and registry.
 */
package plugins;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import android.content.Context;

public abstract class LegacyAdapter implements LegacyBase {
    public void attachWithHandler(Context context, Glide glide, Registry registry) {
    }
}
