// Stand-in for the preconditions helper of Google Play services, under the shortened name the
// tasks package calls.
package com.google.android.gms.common.internal;

public final class j_2 {
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
