/*
 * Binder interface for showing, hiding and querying the floating view across processes. Stub
 * receives incoming transactions and dispatches them by code to the three abstract methods. Proxy
 * wraps a remote IBinder and marshals each call into a Parcel. asInterface chooses between the
 * two, so callers in the same process call the object directly.
 */
package com.belsanex.ganga.usercenter.buoy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISFService extends IInterface {
	abstract class Stub extends Binder implements ISFService {
		/**
		 * Proxy writes this token into every request and onTransact enforces it, so both sides
		 * must use the same string.
		 */
		private static final String DESCRIPTOR = "com.belsanex.ganga.usercenter.buoy.ISFService";
		/**
		 * The codes count up from FIRST_CALL_TRANSACTION and must match on the proxy and stub
		 * sides.
		 */
		static final int TRANSACTION_showFloatingView = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_hideFloatingView = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_isFloatOpen = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			// Registers this object so that queryLocalInterface in the same process returns it.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for null, the local object when the descriptor matches in this process, and
		 * otherwise a new Proxy around the remote binder.
		 */
		public static ISFService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ISFService) {
				return (ISFService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements ISFService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void showFloatingView() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_showFloatingView, _data, _reply, 0);
					// Rethrows any exception that the remote side recorded instead of
					// writeNoException.
					_reply.readException();
				} finally {
					// Both parcels go back to the pool in finally, even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void hideFloatingView() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_hideFloatingView, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isFloatOpen() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isFloatOpen, _data, _reply, 0);
					_reply.readException();
					// The boolean travels as an int, nonzero meaning true, matching writeInt(1 or
					// 0) in onTransact.
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the standard descriptor query without running any method.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_showFloatingView: {
				data.enforceInterface(DESCRIPTOR);
				this.showFloatingView();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_hideFloatingView: {
				data.enforceInterface(DESCRIPTOR);
				this.hideFloatingView();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isFloatOpen: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isFloatOpen();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			default: {
				// Unknown codes fall back to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}
			}
		}
	}

	void showFloatingView() throws RemoteException;

	void hideFloatingView() throws RemoteException;

	boolean isFloatOpen() throws RemoteException;
}
