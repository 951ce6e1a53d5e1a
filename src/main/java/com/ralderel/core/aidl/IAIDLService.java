/*
 * Binder interface for the service: transData sends a name, a business code and a JSON string and
 * returns a string, while registerCallBack and unRegisterCallBack pass an IAIDLCallBack binder so
 * the service can call back. Stub receives transactions and dispatches them by code to the
 * implementation. Proxy marshals calls from a client in another process. Each method has a fixed
 * transaction code, and the write order in Proxy must match the read order in onTransact.
 */
package com.ralderel.core.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IAIDLService extends IInterface {
    String transData(String name, String bizCode, String entityJson) throws
            RemoteException;

    void unRegisterCallBack(IAIDLCallBack iaidlCallBack) throws RemoteException;

    void registerCallBack(IAIDLCallBack iaidlCallBack) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IAIDLService {
        private static final java.lang.String DESCRIPTOR = "com.ralderel.core.aidl.IAIDLService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local implementation when the binder is in this process and a Proxy
         * otherwise; a null binder gives null.
         */
        public static IAIDLService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAIDLService))) {
                return ((IAIDLService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Transaction codes are fixed offsets from FIRST_CALL_TRANSACTION: transData is +0,
         * registerCallBack +1 and unRegisterCallBack +2, independent of the order in which the
         * methods are declared. Both sides must use the same numbers.
         */
        static final int TRANSACTION_transData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerCallBack = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unRegisterCallBack = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            java.lang.String _result;
            switch (code) {
                // INTERFACE_TRANSACTION answers with the descriptor so a caller can identify the
                // interface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_transData: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    _result = this.transData(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_registerCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ralderel.core.aidl.IAIDLCallBack _arg0;
                    // The callback arrives as a binder and is wrapped by
                    // IAIDLCallBack.Stub.asInterface. A null binder yields a null callback;
                    // AIDLProcessService passes it to addCallBack, which then clears every
                    // registration.
                    _arg0 = com.ralderel.core.aidl.IAIDLCallBack.Stub.asInterface(data.readStrongBinder());
                    this.registerCallBack(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_unRegisterCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ralderel.core.aidl.IAIDLCallBack _arg0;
                    _arg0 = com.ralderel.core.aidl.IAIDLCallBack.Stub.asInterface(data.readStrongBinder());
                    this.unRegisterCallBack(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.ralderel.core.aidl.IAIDLService {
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
            public String transData(String name, String bizCode, String entityJson) throws
                    RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(bizCode);
                    _data.writeString(entityJson);
                    // Synchronous transact; readException rethrows any exception the service side
                    // wrote, and then the string result is read.
                    mRemote.transact(TRANSACTION_transData, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerCallBack(IAIDLCallBack iaidlCallBack) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The callback is sent as its binder so the service can call back across
                    // processes; a null callback is sent as a null binder.
                    _data.writeStrongBinder((((iaidlCallBack != null)) ? (iaidlCallBack.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_registerCallBack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unRegisterCallBack(IAIDLCallBack iaidlCallBack) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((iaidlCallBack != null)) ? (iaidlCallBack.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_unRegisterCallBack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
