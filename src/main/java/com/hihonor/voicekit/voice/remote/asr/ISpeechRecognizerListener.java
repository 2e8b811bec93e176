/*
 * A Binder interface through which a recognizer reports its progress: init, start, speech start
 * and end, RMS changes, partial and final results, and errors. Stub is the receiving side that
 * implementers subclass to handle events. Proxy is the sending side and turns each call into a
 * blocking transaction with its own code. Every SpeechRecognizerResult argument travels behind a
 * presence flag; writeParcelable writes it and onTransact reads it back. The codes, argument order
 * and flag encoding are shared by both sides and must change together.
 */
package com.hihonor.voicekit.voice.remote.asr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Callbacks through which the engine's speech recognizer reports its state and results.
 */
public interface ISpeechRecognizerListener extends IInterface {
    void onInited() throws RemoteException;

    void onStart() throws RemoteException;

    void onSpeechStart() throws RemoteException;

    /**
     * Uses SpeechRecognizerResult as its payload, so it shares the nullable parcel encoding with
     * the result callbacks.
     */
    void onRmsChanged(SpeechRecognizerResult recognizerResult) throws RemoteException;

    void onSpeechEnd() throws RemoteException;

    void onPartialResult(SpeechRecognizerResult recognizerResult) throws RemoteException;

    void onResult(SpeechRecognizerResult recognizerResult) throws RemoteException;

    /**
     * The only callback with primitive arguments: an int code and a string message, written in
     * that order.
     */
    void onError(int errorCode, String errorMessage) throws RemoteException;

    /**
     * The constructor registers this object under DESCRIPTOR. As a result, asInterface in the same
     * process returns it directly and calls skip marshalling.
     */
    abstract class Stub extends Binder implements ISpeechRecognizerListener {
        private static final String DESCRIPTOR = "com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizerListener";

        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION in declaration order.
         * Inserting a method shifts every later code; for example, a new method placed before
         * onResult would move onResult to FIRST_CALL_TRANSACTION + 7 on one side only unless both
         * sides change.
         */
        static final int TRANSACTION_onInited = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onSpeechStart = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onRmsChanged = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onSpeechEnd = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onPartialResult = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when the binder belongs to this process,
         * and otherwise a Proxy wrapping it.
         */
        public static ISpeechRecognizerListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISpeechRecognizerListener) {
                return (ISpeechRecognizerListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's interface-descriptor query with DESCRIPTOR.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onInited: {
                    // Each method case first checks the interface token, so a parcel built for
                    // another interface fails with a SecurityException before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    onInited();
                    // writeNoException runs only after the handler has returned, marking success
                    // so the Proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStart: {
                    data.enforceInterface(DESCRIPTOR);
                    onStart();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSpeechStart: {
                    data.enforceInterface(DESCRIPTOR);
                    onSpeechStart();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRmsChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the flag written by writeParcelable. A 0 yields null; anything else
                    // means the result's fields follow and are read by its CREATOR.
                    SpeechRecognizerResult recognizerResult = data.readInt() != 0 ? SpeechRecognizerResult.CREATOR.createFromParcel(data) : null;
                    onRmsChanged(recognizerResult);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSpeechEnd: {
                    data.enforceInterface(DESCRIPTOR);
                    onSpeechEnd();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPartialResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // Uses the same nullable encoding as onRmsChanged, so a null partial result
                    // reaches the handler as null.
                    SpeechRecognizerResult recognizerResult = data.readInt() != 0 ? SpeechRecognizerResult.CREATOR.createFromParcel(data) : null;
                    onPartialResult(recognizerResult);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    SpeechRecognizerResult recognizerResult = data.readInt() != 0 ? SpeechRecognizerResult.CREATOR.createFromParcel(data) : null;
                    onResult(recognizerResult);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order the Proxy writes them: the int code, then the message
                    // string.
                    int errorCode = data.readInt();
                    String errorMessage = data.readString();
                    onError(errorCode, errorMessage);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // An unknown code falls back to Binder's default handling instead of being
                    // treated as any callback.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * A parcelable travels behind a 1, a null as a lone 0.
         */
        static void writeParcelable(Parcel data, Parcelable value) {
            // The 0 or 1 flag lets the reader tell null apart from a value. A null result is
            // written as the single int 0, and the reader's readInt() != 0 check then yields null
            // without touching CREATOR.
            if (value == null) {
                data.writeInt(0);
                return;
            }
            data.writeInt(1);
            // Flag 0 passes no special write flags to writeToParcel.
            value.writeToParcel(data, 0);
        }

        /**
         * Each method writes the token and its arguments into a pooled parcel, transacts
         * synchronously, rethrows any exception the receiver reported and recycles both parcels.
         */
        private static class Proxy implements ISpeechRecognizerListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onInited() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a two-way call, so the sender waits until the listener's
                    // handler has run and replied.
                    mRemote.transact(Stub.TRANSACTION_onInited, data, reply, 0);
                    // Turns an exception the receiving side wrote into the reply into an exception
                    // thrown here.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws, such as a RemoteException from a dead listener process.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onStart, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSpeechStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onSpeechStart, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRmsChanged(SpeechRecognizerResult recognizerResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag and then the result's fields; the
                    // TRANSACTION_onRmsChanged case in onTransact reads them back in that order.
                    Stub.writeParcelable(data, recognizerResult);
                    mRemote.transact(Stub.TRANSACTION_onRmsChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSpeechEnd() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onSpeechEnd, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPartialResult(SpeechRecognizerResult recognizerResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    Stub.writeParcelable(data, recognizerResult);
                    mRemote.transact(Stub.TRANSACTION_onPartialResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResult(SpeechRecognizerResult recognizerResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    Stub.writeParcelable(data, recognizerResult);
                    mRemote.transact(Stub.TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The order here fixes the reading order in onTransact: the int comes before
                    // the string.
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    mRemote.transact(Stub.TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
