// Stand-in for com.google.android.gms.c.al, the internal analytics class through which
// com.google.firebase.a.a gets its instance; no served package holds it under this name.
package com.google.android.gms.c;

import android.content.Context;

public class al {

    public static al a(Context context) {
        return new al();
    }

    public com.google.firebase.a.a n() {
        return new com.google.firebase.a.a(this);
    }
}
