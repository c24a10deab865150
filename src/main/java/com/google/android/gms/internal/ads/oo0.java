/*
 * IOException carrying a malformed-content flag in b and a data type code in c. Factories a and b
 * set the flag true with type 1 or 0, and c sets it false with type 1. getMessage appends both
 * values.
 */
package com.google.android.gms.internal.ads;

import java.io.IOException;

public class oo0 extends IOException {

    public final boolean b;
    public final int c;

    protected oo0(String message, Throwable cause, boolean malformed, int type) {
        super(message, cause);
        this.b = malformed;
        this.c = type;
    }

    public static oo0 a(String message, Throwable cause) {
        return new oo0(message, cause, true, 1);
    }

    public static oo0 b(String message, Throwable cause) {
        return new oo0(message, cause, true, 0);
    }

    public static oo0 c(String message) {
        return new oo0(message, null, false, 1);
    }

    @Override
    public final String getMessage() {
        return super.getMessage() + "{contentIsMalformed=" + this.b + ", dataType=" + this.c + "}";
    }
}
