// Stand-in for com.google.android.gms.common.internal.c, the internal not-null check that
// com.google.firebase.a.a calls; no served package holds it under this name.
package com.google.android.gms.common.internal;

public final class c {

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
