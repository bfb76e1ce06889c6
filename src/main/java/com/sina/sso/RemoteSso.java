/*
 * Binder interface for a remote service that returns a token and a user id as strings. The nested
 * stub serves calls on the service side by dispatching transaction codes in onTransact.
 * asInterface gives callers either the local object or a proxy that sends each call across the
 * Binder. Proxy and stub must agree on the descriptor, the codes and the order of Parcel writes
 * and reads.
 */
package com.sina.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteSso extends IInterface{

    public String getToken() throws RemoteException;

    public String getUserId() throws RemoteException;

    abstract class RemoteSsoStub extends Binder implements RemoteSso {

        private static final String    DESCRIPTOR      = "com.sina.sso.RemoteSSO";
        /**
         * The codes are offsets from FIRST_CALL_TRANSACTION and must match on both sides; changing
         * one breaks calls to a service built with the other value.
         */
        public static final int        TRANSACTION_getToken      = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int        TRANSACTION_getUserId     = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Returns null for a null binder and the object itself when the binder lives in this
         * process and implements the interface. Otherwise it returns a proxy that wraps the
         * binder.
         */
        public static RemoteSso asInterface(IBinder obj){
            if(obj == null){
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(iin != null && (iin instanceof RemoteSso)){
                return (RemoteSso)iin;
            }

            return new RemoteSsoProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                                                                                throws RemoteException{
            switch(code){
                // Answers the framework's interface query with the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_getToken: {
                    // Each call first checks that the request carries this descriptor. It then
                    // writes the no-exception marker before the result, which is the order the
                    // proxy's readException and readString expect.
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getToken();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_getUserId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getUserId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                default: {
                    return super.onTransact(code, data, reply, flags);
                }

            }

        }

        private static final class RemoteSsoProxy implements RemoteSso {

            private IBinder    remote;

            RemoteSsoProxy(IBinder remote){
                this.remote = remote;
            }

            public final IBinder asBinder(){
                return remote;
            }

            public final String getToken() throws android.os.RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getToken, _data, _reply, 0);

                    // Rethrows an exception reported by the remote side before the string is read.
                    _reply.readException();
                    _result = _reply.readString();

                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public final String getUserId() throws android.os.RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getUserId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();

                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

    }
}
