/*
 * Defines a Binder interface for speech-synthesis callbacks, together with the code that carries
 * those calls between processes. The calling side holds a Proxy obtained from Stub.asInterface.
 * The Proxy writes the interface token, a transaction code and the arguments into a Parcel, then
 * blocks on transact. The listener side subclasses Stub, whose onTransact checks the token, reads
 * the arguments back in the same order and calls the matching method. Speak events carry a
 * SpeechSynthesizerResult that may be null and is sent behind a presence flag; init and delete
 * errors carry an int code and a message string.
 */
package com.hihonor.voicekit.voice.remote.tts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Callbacks through which the engine's speech synthesizer reports init, speaking and deletion.
 */
public interface ITtsListener extends IInterface {
    void onInited() throws RemoteException;

    /**
     * The code travels as an int and the message as a string after it; Proxy writes them and Stub
     * reads them in that order, and a null errorMsg arrives as null.
     */
    void onInitError(int errorCode, String errorMsg) throws RemoteException;

    /**
     * The result may arrive as null, because Stub passes null whenever the leading flag int is 0,
     * so all three speak callbacks must handle it.
     */
    void onSpeak(SpeechSynthesizerResult speechSynthesizerResult) throws RemoteException;

    void onSpeakError(SpeechSynthesizerResult speechSynthesizerResult) throws RemoteException;

    void onSpeakEnd(SpeechSynthesizerResult speechSynthesizerResult) throws RemoteException;

    void onDeleted() throws RemoteException;

    void onDeleteError(int errorCode, String errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements ITtsListener {
        /**
         * Proxy writes this string as the token of every call and Stub checks it with
         * enforceInterface, so both processes must hold the identical value or every call fails
         * with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.hihonor.voicekit.voice.remote.tts.ITtsListener";

        /**
         * The code alone tells Stub which method to run. FIRST_CALL_TRANSACTION is 1, so onInited
         * is 1 and onDeleteError is 7. Renumbering or inserting a code between these would make a
         * peer built with the old numbering reach the wrong method.
         */
        static final int TRANSACTION_onInited = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onInitError = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onSpeak = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onSpeakError = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onSpeakEnd = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onDeleted = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onDeleteError = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it when caller and listener share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. In the same process queryLocalInterface yields the Stub
         * itself, so calls run as plain Java calls with no parceling; otherwise the binder is
         * wrapped in a Proxy that marshals each call.
         */
        public static ITtsListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ITtsListener) {
                return (ITtsListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case reads its arguments in exactly the order the matching Proxy method wrote
            // them, then writes the no-exception marker that lets the caller's readException
            // return normally.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's interface query with the descriptor and runs no
                    // callback.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onInited: {
                    // Consumes the token Proxy wrote first and throws SecurityException if it
                    // differs from DESCRIPTOR, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    onInited();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onInitError: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    String errorMsg = data.readString();
                    onInitError(errorCode, errorMsg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSpeak: {
                    data.enforceInterface(DESCRIPTOR);
                    // This int is the presence flag from writeParcelable: 0 yields null with
                    // nothing more read, and any other value is followed by the result's own
                    // fields.
                    SpeechSynthesizerResult speechSynthesizerResult = data.readInt() != 0 ? SpeechSynthesizerResult.CREATOR.createFromParcel(data) : null;
                    onSpeak(speechSynthesizerResult);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSpeakError: {
                    data.enforceInterface(DESCRIPTOR);
                    SpeechSynthesizerResult speechSynthesizerResult = data.readInt() != 0 ? SpeechSynthesizerResult.CREATOR.createFromParcel(data) : null;
                    onSpeakError(speechSynthesizerResult);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSpeakEnd: {
                    data.enforceInterface(DESCRIPTOR);
                    SpeechSynthesizerResult speechSynthesizerResult = data.readInt() != 0 ? SpeechSynthesizerResult.CREATOR.createFromParcel(data) : null;
                    onSpeakEnd(speechSynthesizerResult);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDeleted: {
                    data.enforceInterface(DESCRIPTOR);
                    onDeleted();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDeleteError: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    String errorMsg = data.readString();
                    onDeleteError(errorCode, errorMsg);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside this interface go to Binder's own handling and reach no
                    // callback.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * A parcelable travels behind a 1, a null as a lone 0.
         */
        static void writeParcelable(Parcel data, Parcelable value) {
            // For example, a null result leaves only the int 0 in the parcel, while a result
            // holding a string leaves 1 followed by that string, which is what the Stub's flag
            // check expects.
            if (value == null) {
                data.writeInt(0);
                return;
            }
            data.writeInt(1);
            // Flags 0 marks an ordinary argument write, not a return value.
            value.writeToParcel(data, 0);
        }

        private static class Proxy implements ITtsListener {
            /**
             * The listener's binder in the other process; each method sends one transaction
             * through it.
             */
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
                // Both parcels come from the shared pool and go back in the finally block, so they
                // are returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a two-way call: the calling thread waits until the listener's
                    // onTransact has returned.
                    mRemote.transact(Stub.TRANSACTION_onInited, data, reply, 0);
                    // Rethrows an exception the listener side reported in the reply; after a
                    // normal return it only consumes the no-exception marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onInitError(int errorCode, String errorMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Int first and string second, the order in which Stub's onInitError case
                    // reads them back.
                    data.writeInt(errorCode);
                    data.writeString(errorMsg);
                    mRemote.transact(Stub.TRANSACTION_onInitError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSpeak(SpeechSynthesizerResult speechSynthesizerResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null result goes out as the lone flag 0 and reaches the listener as null.
                    Stub.writeParcelable(data, speechSynthesizerResult);
                    mRemote.transact(Stub.TRANSACTION_onSpeak, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSpeakError(SpeechSynthesizerResult speechSynthesizerResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    Stub.writeParcelable(data, speechSynthesizerResult);
                    mRemote.transact(Stub.TRANSACTION_onSpeakError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSpeakEnd(SpeechSynthesizerResult speechSynthesizerResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    Stub.writeParcelable(data, speechSynthesizerResult);
                    mRemote.transact(Stub.TRANSACTION_onSpeakEnd, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeleted() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onDeleted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeleteError(int errorCode, String errorMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as onInitError: the int code, then the message string.
                    data.writeInt(errorCode);
                    data.writeString(errorMsg);
                    mRemote.transact(Stub.TRANSACTION_onDeleteError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
