/*
 * Supplies zs.BANNER, checked by ij4.b, from z; a() obtains the instance from k11.
 */
package com.google.android.gms.internal.ads;

public final class l11 implements aj4 {
    public static l11 a() {
        return k11.a();
    }

    @Override
    public final Object z() {
        zs banner = zs.BANNER;
        ij4.b(banner);
        return banner;
    }
}
