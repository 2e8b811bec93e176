/*
 * Defines a binder interface for driving a voice recognition service in another process, plus the
 * two classes that carry its calls across the process boundary. A client gets an instance through
 * Stub.asInterface. In the same process that returns the service object itself; otherwise it
 * returns a Proxy, which writes each call's arguments into a Parcel behind the interface token and
 * sends them with the method's transaction code. On the service side, Stub.onTransact checks the
 * token, reads the arguments back in the same order, calls the matching method, and writes an
 * exception header plus any return value. Proxy falls back to a process-wide default
 * implementation, set once through setDefaultImpl, when transact reports the code unhandled;
 * Default is an inert implementation returning false, zero or null.
 */
package com.hihonor.voicekit.voiceservice.remote.voicecontrol;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.aipluginengine.voiceservice.common.Session;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * 语音AIDL接口
 */
public interface IVoiceControlInterface extends IInterface {
    /**
     * Proxy sends the Intent behind a 1 marker, or a lone 0 when it is null, and then the
     * listener's binder, which may be null. The service side rebuilds the listener through
     * IVoiceControlListener.Stub.asInterface, which gives it a way to call back into the client's
     * process.
     */
    void init(Intent params, IVoiceControlListener callback) throws RemoteException;

    /**
     * Sent with no arguments beyond the interface token. The answer travels as an int after the
     * exception header, 1 for true and 0 for false, and Proxy turns it back into readInt() != 0.
     */
    boolean isReady() throws RemoteException;

    /**
     * Marshalled exactly like isReady but under transaction code 3; the boolean again crosses the
     * binder as 1 or 0.
     */
    boolean isRecognizing() throws RemoteException;

    /**
     * The Intent is optional on the wire: Proxy writes 0 for null and onTransact then passes null
     * through, so an implementation must accept a null params.
     */
    void switchRecognizeEngine(Intent params) throws RemoteException;

    /**
     * A null data is encoded as a single 0 int and reaches the service as null; a non-null Intent
     * is flattened with writeToParcel and rebuilt through Intent.CREATOR.
     */
    void recognizeVoice(Intent data) throws RemoteException;

    /**
     * Carries one optional Intent under transaction code 6. The call blocks until the service has
     * run recognizeText, because Proxy passes flags 0 and waits for the reply.
     */
    void recognizeText(Intent params) throws RemoteException;

    /**
     * Takes no arguments, so its request holds only the interface token; the reply is read only to
     * rethrow an exception the service recorded.
     */
    void cancelRecognize() throws RemoteException;

    /**
     * No-argument call under code 8, marshalled the same way as cancelRecognize.
     */
    void cancelRecognizeAndBusiness() throws RemoteException;

    /**
     * No-argument call under code 9; like every method here it waits for the service to finish
     * before returning.
     */
    void stopRecognize() throws RemoteException;

    /**
     * Proxy writes the whole audio array with writeByteArray (its length, or -1 for null), then
     * offset and size as plain ints. The service gets a fresh array from createByteArray, so
     * offset and size still index into the full buffer. For example, a 640-byte audio with offset
     * 320 and size 320 sends all 640 bytes plus both numbers.
     */
    void writeAudio(byte[] audio, int offset, int size) throws RemoteException;

    /**
     * No-argument call under code 11.
     */
    void release() throws RemoteException;

    /**
     * One optional Intent under code 12, encoded with the same 1/0 null marker as init.
     */
    void renewSession(Intent params) throws RemoteException;

    /**
     * One optional Intent under code 13; Proxy names its request parcel parcel because the
     * parameter already uses the name data.
     */
    void stopBusiness(Intent data) throws RemoteException;

    /**
     * The string is sent with writeString and read with readString, so a null context survives the
     * round trip as null.
     */
    void updateVoiceContext(String context) throws RemoteException;

    /**
     * Single string under code 15, encoded like updateVoiceContext.
     */
    void updateVoiceEvent(String event) throws RemoteException;

    /**
     * One optional Intent under code 16, with the 1/0 null marker.
     */
    void updateSwitch(Intent data) throws RemoteException;

    /**
     * The map is sent as an entry count followed by key and value strings in the map's iteration
     * order. A null map is sent as count -1 and reaches the service as null, while an empty map
     * arrives as an empty HashMap.
     */
    void updateLexicon(Map<String, String> words) throws RemoteException;

    /**
     * Single string under code 18; null is carried through as null.
     */
    void updateNluSceneHotwords(String extra) throws RemoteException;

    /**
     * Takes an optional Bundle, encoded like the Intent arguments: 1 followed by the bundle's own
     * parcel form, or 0 for null, and rebuilt through Bundle.CREATOR.
     */
    void uploadContactInfo(Bundle bundle) throws RemoteException;

    /**
     * Single string under code 20.
     */
    void uploadAppInfo(String appListUpload) throws RemoteException;

    /**
     * No-argument call under code 21.
     */
    void deleteContactInfo() throws RemoteException;

    /**
     * No-argument call under code 22.
     */
    void deleteAppInfo() throws RemoteException;

    /**
     * One optional Intent under code 23; Proxy calls the parameter requestData and onTransact
     * calls the rebuilt value intent.
     */
    void refreshData(Intent intent) throws RemoteException;

    /**
     * Returned as a long written after the exception header. Proxy reads it with readLong, so both
     * sides must keep the 64-bit width.
     */
    long getDialogId() throws RemoteException;

    /**
     * Returned as an int after the exception header and read back with readInt.
     */
    int getInteractionId() throws RemoteException;

    /**
     * The Session is written with the same 1/0 null marker as the Intent arguments and rebuilt
     * through Session.CREATOR, then layoutId follows as a string. This session-then-layoutId order
     * must match in Proxy and onTransact.
     */
    void uploadClientInfo(Session session, String layoutId) throws RemoteException;

    /**
     * Carries only an optional Session, marked 1 or 0 and rebuilt through Session.CREATOR.
     */
    void handleBusinessFinished(Session session) throws RemoteException;

    /**
     * Wire order is url, header count, header entries, pathWithKey, then the callback binder. The
     * header uses the same -1-for-null map encoding as updateLexicon, and the service reads each
     * field back in that order before calling the implementation.
     */
    void uploadDataToObs(String url, Map<String, String> header, String pathWithKey, IVoicekitCallback callback)
        throws RemoteException;

    /**
     * Sends the optional Intent first and the callback binder second; the service rebuilds the
     * callback with IVoicekitCallback.Stub.asInterface.
     */
    void postOperationMessage(Intent operationInfo, IVoicekitCallback callBack)
        throws RemoteException;

    /**
     * Optional Bundle under code 30; Proxy calls the parameter hotWordsData and encodes it with
     * the 1/0 marker.
     */
    void uploadHotWords(Bundle bundle) throws RemoteException;

    /**
     * No-argument call under code 31.
     */
    void cancelStreamResult() throws RemoteException;

    /**
     * Last method, with the highest transaction code, 32; a method added later needs a new code
     * above it in both Proxy and onTransact.
     */
    void clearContext() throws RemoteException;



    /**
     * Default no-op implementation
     */
    class Default implements IVoiceControlInterface {
        /**
         * init
         *
         * @param params INTENT
         * @param callback IVoiceControlListener
         * @throws RemoteException Exception
         */
        @Override
        public void init(Intent params, IVoiceControlListener callback) throws RemoteException {
        }

        /**
         * isReady
         *
         * @return boolean
         * @throws RemoteException Exception
         */
        @Override
        public boolean isReady() throws RemoteException {
            // Reports not ready. If this class is installed through setDefaultImpl, a Proxy whose
            // transaction goes unhandled returns this false instead of reading a reply.
            return false;
        }

        /**
         * isRecognizing
         *
         * @return boolean
         * @throws RemoteException Exception
         */
        @Override
        public boolean isRecognizing() throws RemoteException {
            // Always false; reached through a Proxy only when this class is the installed fallback
            // and the transaction went unhandled.
            return false;
        }

        /**
         * switchRecognizeEngine
         *
         * @param params INTENT
         * @throws RemoteException Exception
         */
        @Override
        public void switchRecognizeEngine(Intent params) throws RemoteException {
        }

        /**
         * recognizeVoice
         *
         * @param data INTENT
         * @throws RemoteException Exception
         */
        @Override
        public void recognizeVoice(Intent data) throws RemoteException {
        }

        /**
         * recognizeText
         *
         * @param params INTENT
         * @throws RemoteException Exception
         */
        @Override
        public void recognizeText(Intent params) throws RemoteException {
        }

        /**
         * cancelRecognize
         *
         * @throws RemoteException Exception
         */
        @Override
        public void cancelRecognize() throws RemoteException {
        }

        /**
         * cancelRecognizeAndBusiness
         *
         * @throws RemoteException Exception
         */
        @Override
        public void cancelRecognizeAndBusiness() throws RemoteException {
        }

        /**
         * stopRecognize
         *
         * @throws RemoteException Exception
         */
        @Override
        public void stopRecognize() throws RemoteException {
        }

        /**
         * writeAudio
         *
         * @throws RemoteException Exception
         */
        @Override
        public void writeAudio(byte[] audio, int offset, int size) throws RemoteException {
        }

        /**
         * release
         *
         * @throws RemoteException Exception
         */
        @Override
        public void release() throws RemoteException {
        }

        /**
         * renewSession
         *
         * @param params INTENT
         * @throws RemoteException Exception
         */
        @Override
        public void renewSession(Intent params) throws RemoteException {
        }

        /**
         * stopBusiness
         *
         * @throws RemoteException Exception
         */
        @Override
        public void stopBusiness(Intent data) throws RemoteException {
        }

        /**
         * updateVoiceContext
         *
         * @param context String
         * @throws RemoteException Exception
         */
        @Override
        public void updateVoiceContext(String context) throws RemoteException {
        }

        /**
         * updateVoiceEvent
         *
         * @param event String
         * @throws RemoteException Exception
         */
        @Override
        public void updateVoiceEvent(String event) throws RemoteException {
        }

        /**
         * updateSwitch
         *
         * @throws RemoteException Exception
         */
        @Override
        public void updateSwitch(Intent data) throws RemoteException {
        }

        /**
         * updateLexicon
         *
         * @throws RemoteException Exception
         */
        @Override
        public void updateLexicon(Map<String, String> words) throws RemoteException {
        }

        /**
         * updateNluSceneHotwords
         *
         * @throws RemoteException Exception
         */
        @Override
        public void updateNluSceneHotwords(String extra) throws RemoteException {
        }

        /**
         * uploadContactInfo
         *
         * @throws RemoteException Exception
         */
        @Override
        public void uploadContactInfo(Bundle bundle) throws RemoteException {
        }

        /**
         * uploadAppInfo
         *
         * @throws RemoteException Exception
         */
        @Override
        public void uploadAppInfo(String appListUpload) throws RemoteException {
        }

        /**
         * deleteContactInfo
         *
         * @throws RemoteException Exception
         */
        @Override
        public void deleteContactInfo() throws RemoteException {
        }

        /**
         * deleteAppInfo
         *
         * @throws RemoteException Exception
         */
        @Override
        public void deleteAppInfo() throws RemoteException {
        }

        /**
         * refreshData
         *
         * @throws RemoteException Exception
         */
        @Override
        public void refreshData(Intent intent) throws RemoteException {
        }

        /**
         * getDialogId
         *
         * @return long
         * @throws RemoteException Exception
         */
        @Override
        public long getDialogId() throws RemoteException {
            // Returns 0 as the dialog id, so a caller reaching this through the Proxy fallback
            // sees 0 rather than an exception.
            return 0;
        }

        /**
         * getInteractionId
         *
         * @return int
         * @throws RemoteException Exception
         */
        @Override
        public int getInteractionId() throws RemoteException {
            // Returns 0 for the interaction id, the same inert answer as getDialogId.
            return 0;
        }

        /**
         * uploadClientInfo
         *
         * @throws RemoteException Exception
         */
        @Override
        public void uploadClientInfo(Session session, String layoutId) throws RemoteException {
        }

        /**
         * handleBusinessFinished
         *
         * @throws RemoteException Exception
         */
        @Override
        public void handleBusinessFinished(Session session) throws RemoteException {
        }

        /**
         * uploadDataToObs
         *
         * @throws RemoteException Exception
         */
        @Override
        public void uploadDataToObs(String url, Map<String, String> header, String pathWithKey,
                                    IVoicekitCallback callback) throws RemoteException {
        }

        /**
         * postOperationMessage
         *
         * @throws RemoteException Exception
         */
        @Override
        public void postOperationMessage(Intent operationInfo, IVoicekitCallback callBack)
                throws RemoteException {
        }

        /**
         * uploadHotWords
         *
         * @throws RemoteException Exception
         */
        @Override
        public void uploadHotWords(Bundle bundle) throws RemoteException {
        }

        /**
         * cancelStreamResult
         *
         * @throws RemoteException Exception
         */
        @Override
        public void cancelStreamResult() throws RemoteException {
        }

        /**
         * clearContext
         *
         * @throws RemoteException Exception
         */
        @Override
        public void clearContext() throws RemoteException {
        }

        /**
         * asBinder
         *
         * @return IBinder
         */
        @Override
        public IBinder asBinder() {
            // Returns null because no binder stands behind this object. It can act as the
            // in-process fallback given to setDefaultImpl, but nothing can be sent to another
            // process for it.
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub
     */
    abstract class Stub extends Binder implements IVoiceControlInterface {
        /**
         * Interface token. Proxy writes it at the head of every request, onTransact checks it with
         * enforceInterface, and the constructor registers this object under it for
         * queryLocalInterface. Both processes must use the identical string.
         */
        private static final String DESCRIPTOR = "com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface";
        /**
         * Transaction codes run from 1 to 32, one per interface method. Proxy and onTransact must
         * agree on every value, so renumbering or reusing a code changes which method a peer built
         * against the old table would run.
         */
        static final int TRANSACTION_init = 1;
        static final int TRANSACTION_isReady = 2;
        static final int TRANSACTION_isRecognizing = 3;
        static final int TRANSACTION_switchRecognizeEngine = 4;
        static final int TRANSACTION_recognizeVoice = 5;
        static final int TRANSACTION_recognizeText = 6;
        static final int TRANSACTION_cancelRecognize = 7;
        static final int TRANSACTION_cancelRecognizeAndBusiness = 8;
        static final int TRANSACTION_stopRecognize = 9;
        static final int TRANSACTION_writeAudio = 10;
        static final int TRANSACTION_release = 11;
        static final int TRANSACTION_renewSession = 12;
        static final int TRANSACTION_stopBusiness = 13;
        static final int TRANSACTION_updateVoiceContext = 14;
        static final int TRANSACTION_updateVoiceEvent = 15;
        static final int TRANSACTION_updateSwitch = 16;
        static final int TRANSACTION_updateLexicon = 17;
        static final int TRANSACTION_updateNluSceneHotwords = 18;
        static final int TRANSACTION_uploadContactInfo = 19;
        static final int TRANSACTION_uploadAppInfo = 20;
        static final int TRANSACTION_deleteContactInfo = 21;
        static final int TRANSACTION_deleteAppInfo = 22;
        static final int TRANSACTION_refreshData = 23;
        static final int TRANSACTION_getDialogId = 24;
        static final int TRANSACTION_getInteractionId = 25;
        static final int TRANSACTION_uploadClientInfo = 26;
        static final int TRANSACTION_handleBusinessFinished = 27;
        static final int TRANSACTION_uploadDataToObs = 28;
        static final int TRANSACTION_postOperationMessage = 29;
        static final int TRANSACTION_uploadHotWords = 30;
        static final int TRANSACTION_cancelStreamResult = 31;
        /**
         * Highest code in use; any new method needs a fresh code above it on both sides.
         */
        static final int TRANSACTION_clearContext = 32;

        /**
         * Attaches this stub as the local interface
         */
        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface on it return the
            // object itself. That is what lets asInterface skip the Proxy for callers in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * asInterface
         *
         * @param obj IBINDER
         * @return IVoiceControlInterface
         */
        public static com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface asInterface(IBinder obj) {
            // A null binder yields null, so a caller whose connection supplied no binder must
            // check the result before use.
            if (obj == null) {
                return null;
            } else {
                // queryLocalInterface returns an object only when the binder lives in this process
                // and was registered under DESCRIPTOR. For a binder from another process it
                // returns null, and calls then go through a new Proxy.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // The instanceof test covers a local object registered under the same token but of
                // another type; such a binder is also wrapped in a Proxy rather than cast.
                return (iin != null && iin instanceof com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface)
                        ? (com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface) iin
                        : new Proxy(obj);
            }
        }

        /**
         * asBinder
         *
         * @return IBinder
         */
        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so passing it to another process sends this very object.
            return this;
        }

        /**
         * Handle requests sent by the client proxy. It is invoked by binder when a request
         * is received on the service side.
         *
         * @param code Transaction code identifying the requested method.
         * @param data Parcel holding the request arguments.
         * @param reply Parcel receiving the result for the client.
         * @param flags Flags for request parsing.
         *
         * @return boolean Value indicating if the request was handled.
         *
         * @throws RemoteException If the service implementation fails.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case must read its arguments in exactly the order the matching Proxy method
            // wrote them. A Parcel is read sequentially with no field tags, so one mismatch shifts
            // every later read.
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's request for the interface descriptor;
                // it is answered with the token and no enforceInterface check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_init: {
                    // enforceInterface consumes the token written by writeInterfaceToken and
                    // throws when it differs from DESCRIPTOR, so a request meant for another
                    // interface never reaches init. It must come first because the token sits at
                    // the head of the parcel.
                    data.enforceInterface(DESCRIPTOR);
                    Intent params = null;
                    // This int is the null marker written by Proxy: nonzero means an Intent
                    // follows, and 0 means none was sent, so params stays null.
                    if (data.readInt() != 0) {
                        params = Intent.CREATOR.createFromParcel(data);
                    }
                    // The callback binder follows the Intent in the parcel, so it can only be read
                    // after the optional Intent has been consumed.
                    IVoiceControlListener callback = IVoiceControlListener.Stub.asInterface(data.readStrongBinder());
                    this.init(params, callback);
                    // writeNoException puts the no-error header into the reply that Proxy's
                    // readException expects; void methods write nothing after it.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isReady: {
                    data.enforceInterface(DESCRIPTOR);
                    // The result is computed before the header is written, so if isReady throws,
                    // neither the header nor a result is written by this case.
                    boolean result = this.isReady();
                    reply.writeNoException();
                    // Booleans travel as ints: true becomes 1 and false 0, decoded by Proxy as
                    // readInt() != 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isRecognizing: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isRecognizing();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_switchRecognizeEngine: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent params = null;
                    if (data.readInt() != 0) {
                        params = Intent.CREATOR.createFromParcel(data);
                    }
                    this.switchRecognizeEngine(params);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_recognizeVoice: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent dataParam = null;
                    // Named dataParam because data already names the request parcel in this
                    // method; the same naming recurs in the stopBusiness and updateSwitch cases.
                    if (data.readInt() != 0) {
                        dataParam = Intent.CREATOR.createFromParcel(data);
                    }
                    this.recognizeVoice(dataParam);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_recognizeText: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent params = null;
                    if (data.readInt() != 0) {
                        params = Intent.CREATOR.createFromParcel(data);
                    }
                    this.recognizeText(params);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelRecognize: {
                    data.enforceInterface(DESCRIPTOR);
                    // With no arguments, the token check is the only read before the call.
                    this.cancelRecognize();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelRecognizeAndBusiness: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelRecognizeAndBusiness();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopRecognize: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopRecognize();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_writeAudio: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray reads the length Proxy wrote and returns a new array of that
                    // size, or null when the length is -1, so writeAudio may receive a null audio.
                    byte[] audio = data.createByteArray();
                    // offset and size come after the array because Proxy writes them after
                    // writeByteArray.
                    int offset = data.readInt();
                    int size = data.readInt();
                    this.writeAudio(audio, offset, size);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    this.release();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_renewSession: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent params = null;
                    if (data.readInt() != 0) {
                        params = Intent.CREATOR.createFromParcel(data);
                    }
                    this.renewSession(params);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopBusiness: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent dataParam = null;
                    if (data.readInt() != 0) {
                        dataParam = Intent.CREATOR.createFromParcel(data);
                    }
                    this.stopBusiness(dataParam);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateVoiceContext: {
                    data.enforceInterface(DESCRIPTOR);
                    // readString returns null when Proxy wrote a null string, so
                    // updateVoiceContext may receive null.
                    String context = data.readString();
                    this.updateVoiceContext(context);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateVoiceEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String event = data.readString();
                    this.updateVoiceEvent(event);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateSwitch: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent dataParam = null;
                    if (data.readInt() != 0) {
                        dataParam = Intent.CREATOR.createFromParcel(data);
                    }
                    this.updateSwitch(dataParam);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateLexicon: {
                    data.enforceInterface(DESCRIPTOR);
                    // size is the entry count written by Proxy; -1 marks a map that was null on
                    // the sending side.
                    int size = data.readInt();
                    Map<String, String> words = null;
                    // A negative size creates no map, so words stays null and the implementation
                    // receives null; zero produces an empty HashMap. For example, size -1 gives
                    // null, while size 2 gives a map filled from the next four strings.
                    if (size >= 0) {
                        words = new HashMap<>();
                    }
                    // The lambda below needs an effectively final reference, so the map is copied
                    // into tempWords. When it is null, the range below is empty and put is never
                    // reached.
                    Map<String, String> tempWords = words;
                    // IntStream.range(0, size) yields nothing for zero or any negative size, so
                    // the body runs only for a positive count, once per entry.
                    IntStream.range(0, size).forEach((i) -> {
                        String key = data.readString();
                        String value = data.readString();
                        // Keys are read in pairs with their values. A repeated key keeps the value
                        // read last, and a null key or value is stored as null, since HashMap
                        // accepts both.
                        tempWords.put(key, value);
                    });
                    this.updateLexicon(words);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateNluSceneHotwords: {
                    data.enforceInterface(DESCRIPTOR);
                    String extra = data.readString();
                    this.updateNluSceneHotwords(extra);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uploadContactInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundle = null;
                    if (data.readInt() != 0) {
                        // Bundle.CREATOR rebuilds the bundle that Proxy flattened with
                        // writeToParcel after its 1 marker.
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    this.uploadContactInfo(bundle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uploadAppInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String appListUpload = data.readString();
                    this.uploadAppInfo(appListUpload);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteContactInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    this.deleteContactInfo();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteAppInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    this.deleteAppInfo();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refreshData: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = null;
                    if (data.readInt() != 0) {
                        intent = Intent.CREATOR.createFromParcel(data);
                    }
                    this.refreshData(intent);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDialogId: {
                    data.enforceInterface(DESCRIPTOR);
                    // Written with writeLong after the header; Proxy reads it back with readLong.
                    long result = this.getDialogId();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getInteractionId: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getInteractionId();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_uploadClientInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    Session session = null;
                    if (data.readInt() != 0) {
                        // The Session is rebuilt through its own CREATOR, so the bytes that
                        // Session.writeToParcel produced in Proxy must match what that CREATOR
                        // reads.
                        session = Session.CREATOR.createFromParcel(data);
                    }
                    // layoutId follows the Session block and is read even when the session marker
                    // was 0, because Proxy always writes it.
                    String layoutId = data.readString();
                    this.uploadClientInfo(session, layoutId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_handleBusinessFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    Session session = null;
                    if (data.readInt() != 0) {
                        session = Session.CREATOR.createFromParcel(data);
                    }
                    this.handleBusinessFinished(session);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uploadDataToObs: {
                    data.enforceInterface(DESCRIPTOR);
                    // url is read before the header count because Proxy writes it first.
                    String url = data.readString();
                    int size = data.readInt();
                    Map<String, String> header = null;
                    // Same -1-for-null map encoding as updateLexicon: a negative count leaves
                    // header null and the loop below runs zero times.
                    if (size >= 0) {
                        header = new HashMap<>();
                    }
                    Map<String, String> tempHeader = header;
                    IntStream.range(0, size).forEach((i) -> {
                        String key = data.readString();
                        String value = data.readString();
                        tempHeader.put(key, value);
                    });
                    // pathWithKey and the callback binder come after all header entries, so the
                    // entry count must be exact for them to line up.
                    String pathWithKey = data.readString();
                    // The callback is rebuilt from the received binder through
                    // IVoicekitCallback.Stub.asInterface before the implementation is called.
                    IVoicekitCallback callback = IVoicekitCallback.Stub.asInterface(data.readStrongBinder());
                    this.uploadDataToObs(url, header, pathWithKey, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_postOperationMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent operationInfo = null;
                    if (data.readInt() != 0) {
                        operationInfo = Intent.CREATOR.createFromParcel(data);
                    }
                    IVoicekitCallback callBack = IVoicekitCallback.Stub.asInterface(data.readStrongBinder());
                    this.postOperationMessage(operationInfo, callBack);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uploadHotWords: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundle = null;
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    this.uploadHotWords(bundle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelStreamResult: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelStreamResult();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearContext: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearContext();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed above go to Binder.onTransact, which handles the framework's own
            // codes and returns false for unknown ones; the calling Proxy sees that false from
            // transact.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side proxy forwarding calls over the binder
         */
        private static class Proxy implements IVoiceControlInterface {
            /**
             * The remote binder every call is sent through; asBinder returns it, so passing this
             * Proxy on hands over the service's binder.
             */
            private IBinder mRemote;

            /**
             * Process-wide fallback used when a transaction is reported unhandled. It is shared by
             * every Proxy instance and read through Stub.getDefaultImpl.
             */
            public static com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * asBinder
             *
             * @return IBINDER
             */
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * init
             *
             * @param params INTENT
             * @param callback IVoiceControlListener
             */
            @Override
            public void init(Intent params, IVoiceControlListener callback) throws RemoteException {
                // Request and reply parcels come from the Parcel pool and are returned with
                // recycle in the finally block on every path, including the fallback return and a
                // thrown exception.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be the first thing written, since onTransact's
                    // enforceInterface reads it before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A 1 marker precedes a present Intent and a 0 replaces a null one; onTransact
                    // reads this int to decide whether to call Intent.CREATOR.
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Only the callback's binder is sent, not the object itself; a null callback
                    // is written as a null binder.
                    data.writeStrongBinder((callback != null) ? callback.asBinder(): null);
                    // Flags 0 make this a blocking two-way call that returns after the service's
                    // onTransact has filled reply. statue is false when the remote side did not
                    // handle the code.
                    boolean statue = mRemote.transact(TRANSACTION_init, data, reply, 0);
                    // The fallback runs only when the transaction went unhandled and a default
                    // implementation was installed. That implementation then handles the call in
                    // this process, and the reply is never read.
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().init(params,callback);
                        return;
                    }
                    // readException rethrows an exception the service side recorded in the reply;
                    // when the header reports none it simply returns.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * isReady
             *
             * @return boolean
             */
            @Override
            public boolean isReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean statue = mRemote.transact(TRANSACTION_isReady, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        // For a method with a result, the fallback's answer is returned directly
                        // and the reply is skipped.
                        return com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().isReady();
                    }
                    reply.readException();
                    // The int after the header is the 1 or 0 the service wrote; any nonzero value
                    // counts as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * isRecognizing
             *
             * @return boolean
             */
            @Override
            public boolean isRecognizing() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean statue = mRemote.transact(TRANSACTION_isRecognizing, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        return com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().isRecognizing();
                    }
                    reply.readException();
                    // Decoded the same way as isReady's result, after readException has confirmed
                    // no error was recorded.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * switchRecognizeEngine
             *
             * @param params INTENT
             */
            @Override
            public void switchRecognizeEngine(Intent params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean statue = mRemote.transact(TRANSACTION_switchRecognizeEngine, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().switchRecognizeEngine(params);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * recognizeVoice
             *
             * @param data INTENT
             */
            @Override
            public void recognizeVoice(Intent data) throws RemoteException {
                // The Intent parameter is named data here, so the request parcel is named parcel;
                // stopBusiness and updateSwitch follow the same naming.
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (data != null) {
                        parcel.writeInt(1);
                        data.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    boolean statue = mRemote.transact(TRANSACTION_recognizeVoice, parcel, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().recognizeVoice(data);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * recognizeText
             *
             * @param params INTENT
             */
            @Override
            public void recognizeText(Intent params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean statue = mRemote.transact(TRANSACTION_recognizeText, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().recognizeText(params);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * cancelRecognize
             *
             */
            @Override
            public void cancelRecognize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean statue = mRemote.transact(TRANSACTION_cancelRecognize, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().cancelRecognize();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * cancelRecognizeAndBusiness
             *
             */
            @Override
            public void cancelRecognizeAndBusiness() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean statue = mRemote.transact(TRANSACTION_cancelRecognizeAndBusiness, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().cancelRecognizeAndBusiness();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * stopRecognize
             *
             */
            @Override
            public void stopRecognize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean statue = mRemote.transact(TRANSACTION_stopRecognize, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().stopRecognize();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * writeAudio
             *
             */
            @Override
            public void writeAudio(byte[] audio, int offset, int size) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeByteArray sends every byte of audio regardless of offset and size,
                    // preceded by its length, or -1 when audio is null.
                    data.writeByteArray(audio);
                    // offset and size are written after the array, in the order onTransact reads
                    // them.
                    data.writeInt(offset);
                    data.writeInt(size);
                    boolean statue = mRemote.transact(TRANSACTION_writeAudio, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().writeAudio(audio, offset, size);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * release
             *
             */
            @Override
            public void release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean statue = mRemote.transact(TRANSACTION_release, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().release();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * renewSession
             *
             * @param params INTENT
             */
            @Override
            public void renewSession(Intent params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean statue = mRemote.transact(TRANSACTION_renewSession, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().renewSession(params);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * stopBusiness
             *
             * @param data INTENT
             */
            @Override
            public void stopBusiness(Intent data) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (data != null) {
                        parcel.writeInt(1);
                        data.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    boolean statue = mRemote.transact(TRANSACTION_stopBusiness, parcel, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().stopBusiness(data);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * updateVoiceContext
             *
             * @param context String
             */
            @Override
            public void updateVoiceContext(String context) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(context);
                    boolean statue = mRemote.transact(TRANSACTION_updateVoiceContext, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().updateVoiceContext(context);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * updateVoiceEvent
             *
             * @param event String
             */
            @Override
            public void updateVoiceEvent(String event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(event);
                    boolean statue = mRemote.transact(TRANSACTION_updateVoiceEvent, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().updateVoiceEvent(event);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * updateSwitch
             *
             * @param data INTENT
             */
            @Override
            public void updateSwitch(Intent data) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (data != null) {
                        parcel.writeInt(1);
                        data.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    boolean statue = mRemote.transact(TRANSACTION_updateSwitch, parcel, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().updateSwitch(data);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * updateLexicon
             *
             */
            @Override
            public void updateLexicon(Map<String, String> words) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null map is encoded as count -1 so the service can tell it apart from an
                    // empty map, which is sent as count 0.
                    if (words == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(words.size());
                        // Entries are written in the map's iteration order as alternating key and
                        // value strings. The count written just before must equal the number of
                        // pairs, or the service's reads fall out of step.
                        words.forEach((key, value) -> {
                            data.writeString(key);
                            data.writeString(value);
                        });
                    }
                    // 此处使用mRemote.transact，客户端通过调用此函数将一些数据通过调用请求传输为服务端
                    // TRANSACTION_updateLexicon 值是在服务端使用switch语句的case的值，表明客户端请求的这个函数
                    boolean statue = mRemote.transact(TRANSACTION_updateLexicon, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().updateLexicon(words);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * updateNluSceneHotwords
             *
             */
            @Override
            public void updateNluSceneHotwords(String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(extra);
                    boolean statue = mRemote.transact(TRANSACTION_updateNluSceneHotwords, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().updateNluSceneHotwords(extra);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * uploadContactInfo
             *
             */
            @Override
            public void uploadContactInfo(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean statue = mRemote.transact(TRANSACTION_uploadContactInfo, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().uploadContactInfo(bundle);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * uploadAppInfo
             *
             * @param appListUpload String
             */
            @Override
            public void uploadAppInfo(String appListUpload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appListUpload);
                    boolean statue = mRemote.transact(TRANSACTION_uploadAppInfo, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().uploadAppInfo(appListUpload);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * deleteContactInfo
             *
             */
            @Override
            public void deleteContactInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean statue = mRemote.transact(TRANSACTION_deleteContactInfo, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().deleteContactInfo();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * deleteAppInfo
             *
             */
            @Override
            public void deleteAppInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean statue = mRemote.transact(TRANSACTION_deleteAppInfo, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().deleteAppInfo();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * refreshData
             *
             */
            @Override
            public void refreshData(Intent requestData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (requestData != null) {
                        data.writeInt(1);
                        requestData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The parameter is named requestData so that data can name the request parcel;
                    // onTransact passes the rebuilt Intent on as intent.
                    boolean statue = mRemote.transact(TRANSACTION_refreshData, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().refreshData(requestData);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * getDialogId
             *
             * @return long
             */
            @Override
            public long getDialogId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean statue = mRemote.transact(TRANSACTION_getDialogId, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        return com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().getDialogId();
                    }
                    reply.readException();
                    // readLong pairs with the service's writeLong for the 64-bit id.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * getInteractionId
             *
             * @return int
             */
            @Override
            public int getInteractionId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean statue = mRemote.transact(TRANSACTION_getInteractionId, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        return com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().getInteractionId();
                    }
                    reply.readException();
                    // readInt pairs with the service's writeInt after the exception header.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * uploadClientInfo
             *
             */
            @Override
            public void uploadClientInfo(Session session, String layoutId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (session != null) {
                        data.writeInt(1);
                        // Session.writeToParcel flattens the session after its 1 marker;
                        // Session.CREATOR on the service side must read back exactly those bytes.
                        session.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // layoutId is written even when session is null, matching onTransact, which
                    // always reads it after the marker.
                    data.writeString(layoutId);
                    boolean statue = mRemote.transact(TRANSACTION_uploadClientInfo, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().uploadClientInfo(session, layoutId);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * handleBusinessFinished
             *
             */
            @Override
            public void handleBusinessFinished(Session session) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (session != null) {
                        data.writeInt(1);
                        session.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean statue = mRemote.transact(TRANSACTION_handleBusinessFinished, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().handleBusinessFinished(session);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * uploadDataToObs
             *
             */
            @Override
            public void uploadDataToObs(String url, Map<String, String> header, String pathWithKey, IVoicekitCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    // header uses the same -1-for-null encoding that updateLexicon uses for its
                    // map.
                    if (header == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(header.size());
                        header.forEach((key, value) -> {
                            data.writeString(key);
                            data.writeString(value);
                        });
                    }
                    // pathWithKey and then the callback binder follow the header entries, the
                    // order in which onTransact reads them.
                    data.writeString(pathWithKey);
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    boolean statue = mRemote.transact(TRANSACTION_uploadDataToObs, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().uploadDataToObs(url, header, pathWithKey, callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * postOperationMessage
             *
             */
            @Override
            public void postOperationMessage(Intent operationInfo, IVoicekitCallback callBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (operationInfo != null) {
                        data.writeInt(1);
                        operationInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The callback binder follows the optional Intent; a null callback is written
                    // as a null binder.
                    data.writeStrongBinder((callBack != null) ? callBack.asBinder() : null);
                    boolean statue = mRemote.transact(TRANSACTION_postOperationMessage, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().postOperationMessage(operationInfo, callBack);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * uploadHotWords
             *
             */
            @Override
            public void uploadHotWords(Bundle hotWordsData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // hotWordsData is encoded with the 1/0 marker and rebuilt through
                    // Bundle.CREATOR in onTransact's uploadHotWords case.
                    if (hotWordsData != null) {
                        data.writeInt(1);
                        hotWordsData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean statue = mRemote.transact(TRANSACTION_uploadHotWords, data, reply, 0);
                    if (!statue
                            && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub
                            .getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub
                                .getDefaultImpl().uploadHotWords(hotWordsData);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * cancelStreamResult
             *
             */
            @Override
            public void cancelStreamResult() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean statue = mRemote.transact(TRANSACTION_cancelStreamResult, data, reply, 0);
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub.getDefaultImpl().cancelStreamResult();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * clearContext
             *
             */
            @Override
            public void clearContext() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean statue = mRemote.transact(TRANSACTION_clearContext, data, reply, 0);
                    // Same unhandled-code fallback as every Proxy method: when the service does
                    // not handle code 32, an installed default implementation runs clearContext in
                    // this process instead.
                    if (!statue && com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub
                            .getDefaultImpl() != null) {
                        com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface.Stub
                                .getDefaultImpl().clearContext();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * getInterfaceDescriptor
             *
             * @return String
             */
            public String getInterfaceDescriptor() {
                // Returns the same token that each request carries at its head.
                return DESCRIPTOR;
            }
        }

        /**
         * Installs the fallback once per process. The first non-null impl is stored and true is
         * returned, while null with nothing installed returns false. Any call after an
         * implementation is installed throws IllegalStateException, even with null. For example,
         * setDefaultImpl(a) returns true, then setDefaultImpl(b) throws and a stays in place.
         */
        public static boolean setDefaultImpl(com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface impl) {
            // The stored value is checked before impl, so a second call fails whatever argument it
            // passes.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Read by each Proxy method after a false transact; returns null until setDefaultImpl has
         * stored an implementation.
         */
        public static com.hihonor.voicekit.voiceservice.remote.voicecontrol.IVoiceControlInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }


}
