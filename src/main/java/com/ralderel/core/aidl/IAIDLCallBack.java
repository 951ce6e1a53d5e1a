/*
 * Binder interface through which the service calls back into a client with a name, a business code
 * and a JSON string, and gets a string reply. Stub is the receiving side: it reads the three
 * strings from the parcel, calls call and writes the result. Proxy is the sending side, used when
 * the binder lives in another process; it writes the same fields in the same order. Both sides
 * must keep that order and the descriptor string in step.
 */
package com.ralderel.core.aidl;

import android.os.IBinder;

public interface IAIDLCallBack extends android.os.IInterface {
    String call(String name, String bizCode, String entityJson) throws
            android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements IAIDLCallBack {
        private static final java.lang.String DESCRIPTOR = "com.ralderel.core.aidl.IAIDLCallBack";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub itself when the binder belongs to this process, so no marshalling
         * happens; otherwise it wraps the binder in a Proxy.
         */
        public static IAIDLCallBack asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAIDLCallBack))) {
                return ((IAIDLCallBack) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        static final int TRANSACTION_call = (IBinder.FIRST_CALL_TRANSACTION + 0);

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            java.lang.String _result;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Verifies the interface token before reading, then reads name, bizCode and
                // entityJson in the order Proxy wrote them. writeNoException must come before the
                // result so that readException on the caller can check it.
                case TRANSACTION_call: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    _result = this.call(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAIDLCallBack {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String call(String name, String bizCode, String entityJson) throws
                    android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(bizCode);
                    _data.writeString(entityJson);
                    // Flags 0 makes this a synchronous call that waits for the reply.
                    // readException rethrows an exception reported by the remote side, and both
                    // parcels are recycled in finally on every path.
                    mRemote.transact(Stub.TRANSACTION_call, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
