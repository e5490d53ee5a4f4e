/*
 * Deprecated contract joining both legacy markers with two attach hooks, one given the Glide
 * instance and registry, the other a GlideBuilder.
 */
package plugins;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

import android.content.Context;

@Deprecated
public interface LegacyCallbacks extends LegacyBase, LegacyMarker {
    void attachWithHandler(Context context, Glide glide, Registry registry);

    void attach(Context context, GlideBuilder pluginConfig);
}
