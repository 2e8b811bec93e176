/*
 * Carries voice-control callbacks across processes through Binder. A Proxy from Stub.asInterface
 * turns each call into a transaction holding the interface token, a numeric code and the
 * arguments. The listener process subclasses Stub, whose onTransact checks the token, rebuilds the
 * arguments and calls the method of the same name. Every call is synchronous, so the sending
 * thread waits while the listener runs. Arguments are an int level, VoiceKitMessage values that
 * may be null, an int code with a message, a typed list of RecognizeReportEvent and a plain NLU
 * string; the other methods carry none.
 */
package com.hihonor.voicekit.voiceservice.remote.voicecontrol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.hihonor.aipluginengine.voiceservice.common.RecognizeReportEvent;
import com.hihonor.aipluginengine.voiceservice.common.VoiceKitMessage;

import java.util.List;

/**
 * Callbacks through which the engine's voice control reports recording, recognition and business events.
 */
public interface IVoiceControlListener extends IInterface {
    void onInited() throws RemoteException;

    void startRecord() throws RemoteException;

    void stopRecord() throws RemoteException;

    void onSpeechStart() throws RemoteException;

    /**
     * Through Proxy each level is its own blocking transaction, so slow work here delays the
     * sender for every value it reports.
     */
    void onRmsChanged(int rmsdB) throws RemoteException;

    void onSpeechEnd() throws RemoteException;

    /**
     * The message may be null, as it may for onResult and onUiResult, because Stub hands over null
     * whenever the leading flag is 0.
     */
    void onPartialResult(VoiceKitMessage voiceKitMessage) throws RemoteException;

    void onResult(VoiceKitMessage voiceKitMessage) throws RemoteException;

    void onUiResult(VoiceKitMessage voiceKitMessage) throws RemoteException;

    void onBusinessAbort() throws RemoteException;

    /**
     * The code crosses as an int followed by the message as a string; a null message stays null.
     */
    void onError(int errorCode, String errorMessage) throws RemoteException;

    /**
     * A null list sent through Proxy arrives as null, not empty: writeTypedList writes -1 for null
     * and createTypedArrayList returns null for it. An empty list arrives as an empty list.
     */
    void onReportUpload(List<RecognizeReportEvent> events) throws RemoteException;

    void onDmInited() throws RemoteException;

    /**
     * The NLU data crosses as a single string with no parsing on either side; null is preserved.
     */
    void onNluResult(String nluData) throws RemoteException;

    void onServiceConnected() throws RemoteException;

    abstract class Stub extends Binder implements IVoiceControlListener {
        /**
         * Proxy sends this as the token of every transaction and Stub's enforceInterface compares
         * it, so both processes need the same string or each call fails with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlListener";

        /**
         * The code is all that identifies a method on the wire. Starting from
         * FIRST_CALL_TRANSACTION, which is 1, onInited is 1, onRmsChanged is 5 and
         * onServiceConnected is 15. Reordering these or inserting one in the middle would make an
         * older peer trigger the wrong callback.
         */
        static final int TRANSACTION_onInited = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_startRecord = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_stopRecord = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onSpeechStart = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onRmsChanged = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onSpeechEnd = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onPartialResult = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onUiResult = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onBusinessAbort = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_onReportUpload = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_onDmInited = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_onNluResult = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_onServiceConnected = IBinder.FIRST_CALL_TRANSACTION + 14;

        public Stub() {
            // Registering under DESCRIPTOR is what lets asInterface return this object directly
            // when the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local Stub is returned as is, so its methods are plain calls
         * and no parcel is built. Any other binder is wrapped in a new Proxy.
         */
        public static IVoiceControlListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IVoiceControlListener) {
                return (IVoiceControlListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Returning true tells Binder the code was handled; each case writes the no-exception
            // marker after its callback returns, and the Proxy then reads it.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query without touching any callback.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onInited: {
                    // Reads and verifies the token before anything else, matching the order in
                    // which Proxy wrote the token ahead of the arguments.
                    data.enforceInterface(DESCRIPTOR);
                    onInited();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startRecord: {
                    data.enforceInterface(DESCRIPTOR);
                    startRecord();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopRecord: {
                    data.enforceInterface(DESCRIPTOR);
                    stopRecord();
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
                    // Reads the one int Proxy's onRmsChanged wrote after the token.
                    int rmsdB = data.readInt();
                    onRmsChanged(rmsdB);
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
                    // A flag of 0 means null and nothing more is read; any other flag is followed
                    // by the message's own fields, read through its CREATOR.
                    VoiceKitMessage voiceKitMessage = data.readInt() != 0 ? VoiceKitMessage.CREATOR.createFromParcel(data) : null;
                    onPartialResult(voiceKitMessage);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    VoiceKitMessage voiceKitMessage = data.readInt() != 0 ? VoiceKitMessage.CREATOR.createFromParcel(data) : null;
                    onResult(voiceKitMessage);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUiResult: {
                    data.enforceInterface(DESCRIPTOR);
                    VoiceKitMessage voiceKitMessage = data.readInt() != 0 ? VoiceKitMessage.CREATOR.createFromParcel(data) : null;
                    onUiResult(voiceKitMessage);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onBusinessAbort: {
                    data.enforceInterface(DESCRIPTOR);
                    onBusinessAbort();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    // Int then string, mirroring Proxy's onError, which writes errorCode before
                    // errorMessage.
                    String errorMessage = data.readString();
                    onError(errorCode, errorMessage);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReportUpload: {
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds the list with RecognizeReportEvent's CREATOR; a length of -1 on the
                    // wire yields null rather than an empty list.
                    List<RecognizeReportEvent> events = data.createTypedArrayList(RecognizeReportEvent.CREATOR);
                    onReportUpload(events);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDmInited: {
                    data.enforceInterface(DESCRIPTOR);
                    onDmInited();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNluResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the string written by Proxy's onNluResult; a null written there comes
                    // back as null.
                    String nluData = data.readString();
                    onNluResult(nluData);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onServiceConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    onServiceConnected();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder's own handling and reach none of these
                    // callbacks.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * A parcelable travels behind a 1, a null as a lone 0.
         */
        static void writeParcelable(Parcel data, Parcelable value) {
            // A null message leaves just the int 0, and a present one leaves 1 followed by its
            // fields, which is the layout the Stub's flag checks read.
            if (value == null) {
                data.writeInt(0);
                return;
            }
            data.writeInt(1);
            // Flags 0 marks an ordinary argument, not a return value.
            value.writeToParcel(data, 0);
        }

        private static class Proxy implements IVoiceControlListener {
            /**
             * The remote listener's binder; each proxy method sends exactly one transaction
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
                // Pooled parcels are returned in the finally block, so they go back even if
                // transact throws a RemoteException or readException rethrows.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call two-way, so this thread waits until the listener's
                    // onTransact has finished.
                    mRemote.transact(Stub.TRANSACTION_onInited, data, reply, 0);
                    // Rethrows any exception the listener side wrote into the reply; on success it
                    // only consumes the no-exception marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startRecord() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_startRecord, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopRecord() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopRecord, data, reply, 0);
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
            public void onRmsChanged(int rmsdB) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The level goes out as a single int, the only argument the Stub case reads.
                    data.writeInt(rmsdB);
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
            public void onPartialResult(VoiceKitMessage voiceKitMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag and then the message, so a null message costs only
                    // the int 0.
                    Stub.writeParcelable(data, voiceKitMessage);
                    mRemote.transact(Stub.TRANSACTION_onPartialResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResult(VoiceKitMessage voiceKitMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    Stub.writeParcelable(data, voiceKitMessage);
                    mRemote.transact(Stub.TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUiResult(VoiceKitMessage voiceKitMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    Stub.writeParcelable(data, voiceKitMessage);
                    mRemote.transact(Stub.TRANSACTION_onUiResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onBusinessAbort() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onBusinessAbort, data, reply, 0);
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
                    // Writes the code before the message, the order the Stub case reads them in.
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    mRemote.transact(Stub.TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onReportUpload(List<RecognizeReportEvent> events) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the list's length and elements; a null list is written as length -1
                    // so the Stub side gets null back.
                    data.writeTypedList(events);
                    mRemote.transact(Stub.TRANSACTION_onReportUpload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDmInited() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onDmInited, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNluResult(String nluData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A single string is the whole payload; the Stub case reads nothing else.
                    data.writeString(nluData);
                    mRemote.transact(Stub.TRANSACTION_onNluResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onServiceConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Carries no arguments beyond the token, like the other event-only methods.
                    mRemote.transact(Stub.TRANSACTION_onServiceConnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
