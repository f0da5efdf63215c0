/*
 * A Binder IPC interface with one call, getServiceName. Stub is the receiving side: asInterface
 * returns the local object when the binder lives in the same process and otherwise wraps it in
 * Proxy, and onTransact unpacks incoming calls by transaction code. Proxy packs each call into
 * Parcels headed by the interface token, sends it, and reads back either an exception or the
 * string. If transact reports failure, Proxy uses a process-wide default implementation when one
 * has been set. Default returns null from both methods.
 */
package com.belritra.okmusi;

public interface ProcessService
        extends android.os.IInterface {
    /**
     * Default implementation that does nothing.
     */
    public static class Default
            implements com.belritra.okmusi.ProcessService {
        @Override
        public java.lang.String getServiceName() throws android.os.RemoteException {
            return null;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub
            extends android.os.Binder
            implements com.belritra.okmusi.ProcessService {
        /**
         * Written by Proxy as the interface token and checked by enforceInterface, so both sides
         * must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.belritra.okmusi.ProcessService";

        /* Construct the stub at attach it to the interface. */
        public Stub() {
            // After attachInterface, queryLocalInterface on this binder returns this object, which
            // lets asInterface skip the proxy within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * com.belritra.okmusi.ProcessService interface,
         * generating a proxy if needed.
         */
        public static com.belritra.okmusi.ProcessService asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.belritra.okmusi.ProcessService))) {
                return ((com.belritra.okmusi.ProcessService) iin);
            }
            // Binders from another process, or with a different local interface, get wrapped in a
            // Proxy that sends calls through transact.
            return new com.belritra.okmusi.ProcessService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // Replies with the descriptor so a caller can ask which interface this binder
                // implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getServiceName: {
                    // Checks the caller's interface token before running the call, so a mismatched
                    // caller fails here.
                    data.enforceInterface(descriptor);
                    java.lang.String _result = this.getServiceName();
                    // The no-exception header must come before the result, because Proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Codes this interface does not define go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy
                implements com.belritra.okmusi.ProcessService {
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
            public java.lang.String getServiceName() throws android.os.RemoteException {
                // Both parcels are recycled in the finally block on every path, including the
                // early return to the default implementation and any thrown exception.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a two-way call that waits for the reply parcel.
                    boolean _status = mRemote.transact(com.belritra.okmusi.ProcessService.Stub.TRANSACTION_getServiceName, _data, _reply, 0);
                    // A false status is delegated to the default implementation only when one is
                    // set; otherwise the reply is read as usual.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getServiceName();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Static, so one default implementation serves every Proxy in the process.
             */
            public static com.belritra.okmusi.ProcessService sDefaultImpl;
        }

        /**
         * Call codes start at FIRST_CALL_TRANSACTION, and both sides must agree on this value for
         * onTransact to dispatch the call.
         */
        static final int TRANSACTION_getServiceName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);


        /**
         * The default can be set only once; a second call throws IllegalStateException even if the
         * first succeeded, and passing null leaves it unset and returns false.
         */
        public static boolean setDefaultImpl(com.belritra.okmusi.ProcessService impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static com.belritra.okmusi.ProcessService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * The only remote call; it can throw RemoteException when the binder call fails.
     */
    public java.lang.String getServiceName() throws android.os.RemoteException;
}
