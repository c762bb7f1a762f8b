package com.google.firebase.a;

import android.content.Context;

import com.google.android.gms.c.al;

public final class a
{
    private final al impl;

    /**
     * Checks that impl is not null before storing it in the field.
     */
    public a(final al impl)
    {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(impl);
        this.impl = impl;
    }

    public static a a(final Context context)
    {
        return al.a(context).n();
    }

    public static class c
    {
    }

    public static class b
    {
    }

    public static class a_2
    {
    }

}
