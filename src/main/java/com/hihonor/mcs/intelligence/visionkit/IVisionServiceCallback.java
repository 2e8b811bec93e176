/*
 * Defines the Binder callback through which a vision service hands a result Bundle back to a
 * client, with one method, onResult. Stub is the receiving side: onTransact checks the interface
 * token, unmarshals the Bundle, calls onResult, then writes the same Bundle back into the reply.
 * Proxy is the sending side: it marshals the Bundle, makes a blocking transact, and copies any
 * returned Bundle into the caller's object, so the Bundle works as an in/out argument. _Parcel
 * writes and reads a 1/0 presence marker ahead of each Bundle, so null crosses the boundary as 0.
 */
package com.hihonor.mcs.intelligence.visionkit;

public interface IVisionServiceCallback extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.hihonor.mcs.intelligence.visionkit.IVisionServiceCallback
  {
    /** Construct the stub at attach it to the interface. */
    @SuppressWarnings(value={"this-escape"})
    public Stub()
    {
      // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface return it
      // directly when caller and callee share a process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.hihonor.mcs.intelligence.visionkit.IVisionServiceCallback interface,
     * generating a proxy if needed.
     */
    public static com.hihonor.mcs.intelligence.visionkit.IVisionServiceCallback asInterface(android.os.IBinder obj)
    {
      // A null binder yields null. A local object with this descriptor is returned as is, with no
      // marshalling; any other binder is wrapped in a Proxy.
      if ((obj == null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof com.hihonor.mcs.intelligence.visionkit.IVisionServiceCallback))) {
        return ((com.hihonor.mcs.intelligence.visionkit.IVisionServiceCallback)iin);
      }
      return new com.hihonor.mcs.intelligence.visionkit.IVisionServiceCallback.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      // The token check covers only user call codes, so system codes such as INTERFACE_TRANSACTION
      // are answered without reading a token.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
      }
      switch (code)
      {
        case TRANSACTION_onResult:
        {
          android.os.Bundle _arg0;
          _arg0 = _Parcel.readTypedObject(data, android.os.Bundle.CREATOR);
          this.onResult(_arg0);
          reply.writeNoException();
          // The possibly modified argument is echoed back, which is what lets Proxy.onResult
          // refresh the caller's Bundle after the call.
          _Parcel.writeTypedObject(reply, _arg0, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          break;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
      return true;
    }
    private static class Proxy implements com.hihonor.mcs.intelligence.visionkit.IVisionServiceCallback
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onResult(android.os.Bundle bundle) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeTypedObject(_data, bundle, 0);
          // Flags 0 make this a two-way call, so the thread blocks until the remote onResult
          // returns.
          mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
          _reply.readException();
          // A non-zero marker means the remote side sent the Bundle back, and its contents are
          // read into the caller's own instance rather than a new one.
          if ((0 != _reply.readInt())) {
            bundle.readFromParcel(_reply);
          }
        }
        finally {
          // Both parcels come from the shared pool and go back to it even when transact or
          // readException throws.
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Stub and Proxy have to agree on this code; it is the first user transaction code.
     */
    static final int TRANSACTION_onResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  /** The default implementation class. */
  public static class Default implements com.hihonor.mcs.intelligence.visionkit.IVisionServiceCallback
  {
    /**
     * Does nothing and has no binder, so it can stand in where a callback is needed but no result
     * will be handled.
     */
    @Override public void onResult(android.os.Bundle bundle) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  public void onResult(android.os.Bundle bundle) throws android.os.RemoteException;
  static class _Parcel {
    static private <T> T readTypedObject(
        android.os.Parcel parcel,
        android.os.Parcelable.Creator<T> c) {
      // Reads the marker written by writeTypedObject: 0 gives null, anything else makes the
      // creator read the object's fields.
      if (parcel.readInt() != 0) {
          return c.createFromParcel(parcel);
      } else {
          return null;
      }
    }
    static private <T extends android.os.Parcelable> void writeTypedObject(
        android.os.Parcel parcel, T value, int parcelableFlags) {
      if (value != null) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, parcelableFlags);
      } else {
        parcel.writeInt(0);
      }
    }
  }
  /**
   * Both the token written by the proxy and the one enforced by the stub; the two ends must use
   * the same string.
   */
  public static final java.lang.String DESCRIPTOR = "com.hihonor.mcs.intelligence.visionkit.IVisionServiceCallback";
}
