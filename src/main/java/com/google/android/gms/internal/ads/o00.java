/*
 * Binder stub for the INativeAdViewDelegate interface. J5 turns an IBinder into a p00, using a
 * same-process implementation when queryLocalInterface returns one and otherwise wrapping the
 * binder in the n00 proxy. I5 dispatches transaction codes 1 to 9. For each code it reads
 * arguments in the order the caller wrote them, calls ip.c on the parcel after reading, calls the
 * matching abstract method and writes a no-exception header to the reply.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import k3.ObjectWrapper;

public abstract class o00 extends hp implements p00 {
    public o00() {
        super("com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegate");
    }

    public static p00 J5(IBinder iBinder) {
        // A null binder yields null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegate");
        if (queryLocalInterface instanceof p00) {
            return (p00) queryLocalInterface;
        }
        return new n00(iBinder);
    }

    @Override
    protected final boolean I5(int code, Parcel parcel, Parcel reply, int flags) {
        // Returning true marks the transaction handled; any code outside 1 to 9 returns false and
        // leaves the reply untouched.
        switch (code) {
            case 1: {
                String readString = parcel.readString();
                ObjectWrapper wrapper = ObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                ip.c(parcel);
                U1(readString, wrapper);
                reply.writeNoException();
                return true;
            }
            case 2: {
                String readString = parcel.readString();
                ip.c(parcel);
                ObjectWrapper result = b(readString);
                // The no-exception header is written before the result, the order a Binder proxy
                // reads them back.
                reply.writeNoException();
                ip.f(reply, result);
                return true;
            }
            case 3: {
                ObjectWrapper wrapper = ObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                ip.c(parcel);
                e1(wrapper);
                reply.writeNoException();
                return true;
            }
            case 4:
                A();
                reply.writeNoException();
                return true;
            case 5:
                ObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                parcel.readInt();
                ip.c(parcel);
                reply.writeNoException();
                return true;
            case 6: {
                ObjectWrapper wrapper = ObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                ip.c(parcel);
                C5(wrapper);
                reply.writeNoException();
                return true;
            }
            case 7: {
                ObjectWrapper wrapper = ObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                ip.c(parcel);
                u0(wrapper);
                reply.writeNoException();
                return true;
            }
            case 8: {
                // The IMediaContent binder is converted the same way J5 converts its argument:
                // null stays null, a same-process i00 is used directly, and otherwise g00 wraps
                // it.
                IBinder readStrongBinder = parcel.readStrongBinder();
                i00 mediaContent = null;
                if (readStrongBinder != null) {
                    IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IMediaContent");
                    if (queryLocalInterface instanceof i00) {
                        mediaContent = (i00) queryLocalInterface;
                    } else {
                        mediaContent = new g00(readStrongBinder);
                    }
                }
                ip.c(parcel);
                Y2(mediaContent);
                reply.writeNoException();
                return true;
            }
            case 9: {
                ObjectWrapper wrapper = ObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                ip.c(parcel);
                G1(wrapper);
                reply.writeNoException();
                return true;
            }
            default:
                return false;
        }
    }
}
