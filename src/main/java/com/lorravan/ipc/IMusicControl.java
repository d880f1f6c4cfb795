/*
 * Binder contract for asking another component, possibly in another process, to play a file by
 * name. Stub is the receiving side: it registers itself under DESCRIPTOR and unpacks incoming
 * transactions into play calls. asInterface gives callers either that local Stub or a Proxy that
 * packs the call into a Parcel and sends it across. Proxy and onTransact must write and read the
 * token and the file name in the same order.
 */
package com.lorravan.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMusicControl extends IInterface{
    public static abstract class Stub extends Binder implements IMusicControl{
        private static final String DESCRIPTOR = "com.lorravan.service.IMusicControlService";
        /**
         * Transaction code for play; Proxy sends it and onTransact switches on it, so both must
         * use this constant.
         */
        static final int TRANSACTION_play = 1;

        public Stub(){
            super();
            // Registering under DESCRIPTOR lets queryLocalInterface find this object when caller
            // and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMusicControl asInterface(IBinder newBinder){
            if(newBinder == null)
                return null;

            IInterface localInterface = newBinder.queryLocalInterface(DESCRIPTOR);
            // A missing or foreign local interface means the binder lives elsewhere, so calls go
            // through a Proxy instead of directly.
            if(localInterface == null || !(localInterface instanceof IMusicControl))
                return new Stub.Proxy(newBinder);

            return (IMusicControl)localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code){
                // Framework query for the interface name, answered with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_play: {
                    // Fails the call when the caller's interface token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    play(data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMusicControl {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void play(String fileName) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileName);
                    // Flags 0 make this a two-way call that waits for the reply.
                    remote.transact(TRANSACTION_play, _data, _reply, 0);
                    // Rethrows on this side any exception the remote play reported in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void play(String fileName) throws RemoteException;
}
