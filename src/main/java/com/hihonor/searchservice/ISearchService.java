/*
 * Defines a Binder contract through which a client process drives a search and indexing service:
 * it sends search requests, writes and deletes index data as JSON strings or SharedMemory blocks,
 * manages index forms and versions, registers callback and listener binders, and passes a file
 * descriptor. Stub.asInterface turns an IBinder into an ISearchService: it returns the in-process
 * Stub itself, or wraps a remote binder in Proxy. Each Proxy method writes the interface token and
 * its arguments into a Parcel, sends them under a fixed transaction code and reads back the
 * exception header and any result. Stub.onTransact on the service side reads the same fields in
 * the same order, calls the matching abstract method and writes the result. If the remote side
 * rejects a code and a default was registered through setDefaultImpl, Proxy calls that object
 * instead; Default is an implementation that does nothing and returns null, false or zero.
 */
package com.hihonor.searchservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.hihonor.searchservice.listener.IIndexChangeCallback;
import com.hihonor.searchservice.listener.ISearchResultCallback;

import java.util.List;

/**
 * The contract shared by Stub (service side), Proxy (client side) and Default; every method may
 * throw RemoteException because any call can cross a process boundary.
 */
public interface ISearchService extends IInterface {
    /**
     * Sent as transaction 3 with token, request and the callback's binder. It returns nothing, so
     * the callback is the only parameter that can carry a result back.
     */
    void asyncSearch(String token, String request, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 37; written as token, domain, then the callback binder. The reply carries only
     * the exception header.
     */
    void clearIndexDataAsync(String token, String domain, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 50; same layout as clearIndexDataAsync except that a version string sits between
     * domain and callback, and both sides must keep that order.
     */
    void clearIndexDataAsyncVersion(String token, String domain, String version, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 36; token, domain and callback binder, with no payload returned in the reply.
     */
    void clearIndexFormAsync(String token, String domain, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 41. The SharedMemory is preceded by an int flag, 1 when present and 0 when null,
     * so a null block crosses the wire and arrives as null.
     */
    void deleteAsync(String token, String domain, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 47; version is written after domain and before the SharedMemory presence flag.
     */
    void deleteAsyncVersion(String token, String domain, String version, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 42; the selection travels inline as the queryJson string rather than in shared
     * memory.
     */
    void deleteByQueryAsync(String token, String domain, String queryJson, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 48; the order is token, domain, version, queryJson, callback. Swapping version
     * and queryJson on one side only would silently swap their values.
     */
    void deleteByQueryAsyncVersion(String token, String domain, String version, String queryJson, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 31; the only event call with an int argument, position, which is written between
     * identifier and taskId. No token is sent.
     */
    void docClick(String packageName, String identifier, int position, String taskId) throws RemoteException;

    /**
     * Transaction 28; two strings and no token, with nothing returned beyond the exception header.
     */
    void floorExposure(String floorId, String floorPosition) throws RemoteException;

    /**
     * Transaction 27; floorId, floorPosition and action are written in that order, with no token.
     */
    void floorOperation(String floorId, String floorPosition, String action) throws RemoteException;

    /**
     * Transaction 38; token, domain, the SharedMemory with its presence flag, then the callback
     * binder.
     */
    void insertAsync(String token, String domain, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 44; the versioned form of insertAsync, with version placed before the
     * SharedMemory flag.
     */
    void insertAsyncVersion(String token, String domain, String version, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 51; sends four strings and gets back a boolean encoded as an int, where any
     * non-zero value reads as true.
     */
    boolean isClipSearchAvailable(String token, String domain, String version, String clipBaseVersion) throws RemoteException;

    /**
     * Transaction 24; token in, boolean out as a 1/0 int.
     */
    boolean isIndexCompatible(String token) throws RemoteException;

    /**
     * Transaction 43; ability crosses as a raw int. Which values mean anything is decided by the
     * implementation, not by this contract.
     */
    boolean isSupportAbility(String token, int ability) throws RemoteException;

    /**
     * Transaction 8; token in, boolean out as a 1/0 int.
     */
    boolean isSupportSearchService(String token) throws RemoteException;

    /**
     * Transaction 30; four strings in the declared order and no token.
     */
    void itemClick(String packageName, String floorId, String floorPosition, String itemPosition) throws RemoteException;

    /**
     * Transaction 1, the lowest code. deviceIds goes through writeStringArray, so a null array is
     * written as a length of -1 and rebuilt as null by createStringArray.
     */
    void linkSearch(String token, String request, ISearchResultCallback callback, String[] deviceIds) throws RemoteException;

    /**
     * Transaction 49; keepOriginal is sent as int 1 or 0, and the callback binder is written last.
     */
    void migrateIndex(String token, String domain, String oldVersion, String newVersion, boolean keepOriginal, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 29; the parcel holds only the interface token.
     */
    void pageExposure() throws RemoteException;

    /**
     * Transaction 52; the domain list is written with writeStringList and is followed by size as
     * an int, then the callback binder.
     */
    void personalSearchAsync(String token, String request, List<String> domains, int size, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 53, the highest code; token, request and callback binder.
     */
    void queryUnderstand(String token, String request, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 33; files travels as a string list, and null survives as null.
     */
    void rollbackTransfersFiles(String token, String domain, List<String> files) throws RemoteException;

    /**
     * Transaction 2. Besides the exception header, the reply holds a presence int followed, when
     * non-zero, by the SharedMemory, so a null result crosses as a single 0.
     */
    SharedMemory search(String token, String request) throws RemoteException;

    /**
     * Transaction 34; same wire layout as asyncSearch but a distinct code, so the stub dispatches
     * it to this method and not to asyncSearch.
     */
    void searchAsync(String token, String request, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 35; versionCode is written as an int between indexFormListJson and the callback
     * binder.
     */
    void setIndexFormAsync(String token, String domain, String indexFormListJson, int versionCode, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 39; same layout as insertAsync under its own code.
     */
    void updateAsync(String token, String domain, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 45; version comes before the SharedMemory presence flag.
     */
    void updateAsyncVersion(String token, String domain, String version, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 40; token, domain, SharedMemory with its flag, then callback.
     */
    void updatePartAsync(String token, String domain, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 46; the versioned form of updatePartAsync.
     */
    void updatePartAsyncVersion(String token, String domain, String version, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException;

    /**
     * Transaction 12; the result string is read back from the reply and may be null.
     */
    String clearIndexData(String token, String domain) throws RemoteException;

    /**
     * Transaction 11; token and domain in, a string out.
     */
    String clearIndexForm(String token, String domain) throws RemoteException;

    /**
     * Transaction 14; the list is sent back with writeStringList and rebuilt with
     * createStringArrayList, which gives a fresh list on the client.
     */
    List<String> getAccessDomains(String token) throws RemoteException;

    /**
     * Transaction 23; returns a string list and is the read side of setCloudCrawler.
     */
    List<String> getCloudCrawler(String token) throws RemoteException;

    /**
     * Transaction 13; token and domain in, a string out.
     */
    String getIndexForm(String token, String domain) throws RemoteException;

    /**
     * Transaction 5; token in, a string out.
     */
    String getIndexForms(String token) throws RemoteException;

    /**
     * Transaction 4; the reply holds a 64-bit value written with writeLong. Default returns 0L.
     */
    long getServerVersion(String token) throws RemoteException;

    /**
     * Transaction 9; domains go through writeStringArray, and the boolean comes back as a 1/0 int.
     */
    boolean initSearch(String token, String[] domains) throws RemoteException;

    /**
     * Transaction 15. Both the inline JSON and an optional SharedMemory are sent, JSON first, so
     * either may carry the data.
     */
    String insert(String token, String domain, String indexDataJson, SharedMemory sharedMemory) throws RemoteException;

    /**
     * Transaction 6; token in, a boolean as a 1/0 int out.
     */
    boolean released(String token) throws RemoteException;

    /**
     * Transaction 25; the raw IBinder is passed through writeStrongBinder and handed to the
     * implementation unwrapped. packageName follows it.
     */
    void registerClientDeathBinder(String token, IBinder deathBinder, String packageName) throws RemoteException;

    /**
     * Transaction 20; no token, just domain and the listener's binder.
     */
    void registerIndexChangeListener(String domain, IIndexChangeCallback listener) throws RemoteException;

    /**
     * Transaction 22; sites is written with writeStringList.
     */
    void setCloudCrawler(String token, List<String> sites) throws RemoteException;

    /**
     * Transaction 10; the synchronous twin of setIndexFormAsync, returning a string instead of
     * taking a callback.
     */
    String setIndexForm(String token, String domain, String indexFormListJson, int versionCode) throws RemoteException;

    /**
     * Transaction 7; status goes out as 1/0, and the result comes back as a 1/0 int.
     */
    boolean setSearchSwitch(String token, String domain, boolean status) throws RemoteException;

    /**
     * Transaction 32 and the only method that carries a ParcelFileDescriptor. It sits between
     * token and fileName behind a presence flag, and an int comes back.
     */
    int transfersFileDescriptor(String token, ParcelFileDescriptor fileDescriptor, String fileName, String domain) throws RemoteException;

    /**
     * Transaction 26; the same layout as registerClientDeathBinder, so the same binder object and
     * package name can be passed to undo it.
     */
    void unRegisterClientDeathBinder(String token, IBinder deathBinder, String packageName) throws RemoteException;

    /**
     * Transaction 21; the same layout as registerIndexChangeListener.
     */
    void unRegisterIndexChangeListener(String domain, IIndexChangeCallback listener) throws RemoteException;

    /**
     * Transaction 16; the same layout as insert: token, domain, JSON, then the SharedMemory flag
     * and data.
     */
    String update(String token, String domain, String indexDataJson, SharedMemory sharedMemory) throws RemoteException;

    /**
     * Transaction 17; the same layout as update, under its own code.
     */
    String updatePart(String token, String domain, String partialIndexDataJson, SharedMemory sharedMemory) throws RemoteException;

    /**
     * Transaction 18; terms is a string written before the optional SharedMemory.
     */
    String delete(String token, String domain, String terms, SharedMemory sharedMemory) throws RemoteException;

    /**
     * Transaction 19; three strings in, one string out.
     */
    String deleteByQuery(String token, String domain, String queryJson) throws RemoteException;

    /**
     * Base class for the service side. A concrete subclass implements the interface methods, and
     * the Binder framework delivers incoming calls to onTransact, which decodes them and invokes
     * those methods.
     */
    public static abstract class Stub extends Binder implements ISearchService {
        /**
         * Written at the head of every request by writeInterfaceToken and checked by
         * enforceInterface; it is also the key under which the constructor registers the local
         * object and the answer to interface-descriptor queries. Both processes must use the
         * identical string.
         */
        private static final String DESCRIPTOR = "com.hihonor.searchservice.ISearchService";
        /**
         * Transaction codes run from 1 through 53 with each used exactly once, one per interface
         * method. Proxy sends them and onTransact switches on them, so a peer built with a
         * different number for a method would run the wrong method or read mismatched arguments.
         */
        static final int TRANSACTION_asyncSearch = 3;
        static final int TRANSACTION_clearIndexData = 12;
        static final int TRANSACTION_clearIndexDataAsync = 37;
        static final int TRANSACTION_clearIndexDataAsyncVersion = 50;
        static final int TRANSACTION_clearIndexForm = 11;
        static final int TRANSACTION_clearIndexFormAsync = 36;
        static final int TRANSACTION_delete = 18;
        static final int TRANSACTION_deleteAsync = 41;
        static final int TRANSACTION_deleteAsyncVersion = 47;
        static final int TRANSACTION_deleteByQuery = 19;
        static final int TRANSACTION_deleteByQueryAsync = 42;
        static final int TRANSACTION_deleteByQueryAsyncVersion = 48;
        static final int TRANSACTION_docClick = 31;
        static final int TRANSACTION_floorExposure = 28;
        static final int TRANSACTION_floorOperation = 27;
        static final int TRANSACTION_getAccessDomains = 14;
        static final int TRANSACTION_getCloudCrawler = 23;
        static final int TRANSACTION_getIndexForm = 13;
        static final int TRANSACTION_getIndexForms = 5;
        static final int TRANSACTION_getServerVersion = 4;
        static final int TRANSACTION_initSearch = 9;
        static final int TRANSACTION_insert = 15;
        static final int TRANSACTION_insertAsync = 38;
        static final int TRANSACTION_insertAsyncVersion = 44;
        static final int TRANSACTION_isClipSearchAvailable = 51;
        static final int TRANSACTION_isIndexCompatible = 24;
        static final int TRANSACTION_isSupportAbility = 43;
        static final int TRANSACTION_isSupportSearchService = 8;
        static final int TRANSACTION_itemClick = 30;
        /**
         * Code 1 equals IBinder.FIRST_CALL_TRANSACTION, the first value Binder leaves free for
         * user calls.
         */
        static final int TRANSACTION_linkSearch = 1;
        static final int TRANSACTION_migrateIndex = 49;
        static final int TRANSACTION_pageExposure = 29;
        static final int TRANSACTION_personalSearchAsync = 52;
        static final int TRANSACTION_queryUnderstand = 53;
        static final int TRANSACTION_registerClientDeathBinder = 25;
        static final int TRANSACTION_registerIndexChangeListener = 20;
        static final int TRANSACTION_released = 6;
        static final int TRANSACTION_rollbackTransfersFiles = 33;
        static final int TRANSACTION_search = 2;
        static final int TRANSACTION_searchAsync = 34;
        static final int TRANSACTION_setCloudCrawler = 22;
        static final int TRANSACTION_setIndexForm = 10;
        static final int TRANSACTION_setIndexFormAsync = 35;
        static final int TRANSACTION_setSearchSwitch = 7;
        static final int TRANSACTION_transfersFileDescriptor = 32;
        static final int TRANSACTION_unRegisterClientDeathBinder = 26;
        static final int TRANSACTION_unRegisterIndexChangeListener = 21;
        static final int TRANSACTION_update = 16;
        static final int TRANSACTION_updateAsync = 39;
        static final int TRANSACTION_updateAsyncVersion = 45;
        static final int TRANSACTION_updatePart = 17;
        static final int TRANSACTION_updatePartAsync = 40;
        static final int TRANSACTION_updatePartAsyncVersion = 46;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it, so callers in the same process get the object itself instead of
            // a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Converts any IBinder into an ISearchService. For a binder from this process's Stub it
         * returns that Stub, and method calls run directly without parceling; for a remote binder
         * it returns a new Proxy each time.
         */
        public static ISearchService asInterface(IBinder binder) {
            if (binder == null) {
                // A null binder, for example from a service that is not bound, yields null rather
                // than a Proxy.
                return null;
            }
            // Returns a non-null value only when the binder is a local object that called
            // attachInterface with this same descriptor.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test covers a local object registered under this descriptor that does
            // not implement ISearchService; such a binder is still talked to through Proxy rather
            // than cast.
            if (localInterface == null || !(localInterface instanceof ISearchService)) {
                return new Proxy(binder);
            }
            // The cast is safe here because the instanceof check above has just passed.
            return (ISearchService) localInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // The Stub is itself the Binder, so the object returned here is what gets written into
            // parcels when the service is handed to another process.
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These locals are shared by the cases, but each call runs only one case, so at most
            // one of them is assigned per transaction; they start as false or null because the
            // presence flag may leave them unset.
            boolean keepOriginal = false;
            SharedMemory deleteMemory = null;
            ParcelFileDescriptor fileDescriptor = null;
            SharedMemory updatePartMemory = null;
            SharedMemory updateMemory = null;
            SharedMemory insertMemory = null;
            // 1598968902 is IBinder.INTERFACE_TRANSACTION
            if (code != 1598968902) {
                // Stays false unless the setSearchSwitch case reads a non-zero int.
                boolean switchStatus = false;
                switch (code) {
                    case TRANSACTION_linkSearch:
                        // enforceInterface reads the token written by writeInterfaceToken and
                        // throws SecurityException when it does not equal DESCRIPTOR, so a parcel
                        // built for another interface never reaches linkSearch.
                        data.enforceInterface(DESCRIPTOR);
                        // Arguments are read inline in Java's left-to-right evaluation order:
                        // token, request, callback binder, device id array, which is exactly the
                        // order the Proxy writes them.
                        linkSearch(data.readString(), data.readString(), ISearchResultCallback.Stub.asInterface(data.readStrongBinder()), data.createStringArray());
                        // Written only after the implementation returns normally; the client's
                        // readException consumes this header before reading any result.
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_search:
                        data.enforceInterface(DESCRIPTOR);
                        // Both strings are read before the call, so the data parcel is fully
                        // consumed at this point.
                        SharedMemory search = search(data.readString(), data.readString());
                        reply.writeNoException();
                        // The presence int lets a null SharedMemory cross as a single 0; the Proxy
                        // checks the same int before calling SharedMemory.CREATOR.
                        if (search != null) {
                            reply.writeInt(1);
                            // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the
                            // object as a return value, whereas the Proxy writes its arguments
                            // with flags 0.
                            search.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_asyncSearch:
                        data.enforceInterface(DESCRIPTOR);
                        asyncSearch(data.readString(), data.readString(), ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getServerVersion:
                        data.enforceInterface(DESCRIPTOR);
                        // The implementation's long is held until writeNoException is in place,
                        // because the header must precede the value in the reply.
                        long serverVersion = getServerVersion(data.readString());
                        reply.writeNoException();
                        reply.writeLong(serverVersion);
                        return true;
                    case TRANSACTION_getIndexForms:
                        data.enforceInterface(DESCRIPTOR);
                        String indexForms = getIndexForms(data.readString());
                        reply.writeNoException();
                        // A null string from the implementation is written as null and read back
                        // as null by the Proxy.
                        reply.writeString(indexForms);
                        return true;
                    case TRANSACTION_released:
                        data.enforceInterface(DESCRIPTOR);
                        boolean released = released(data.readString());
                        reply.writeNoException();
                        // Booleans cross as ints: true writes 1 and false writes 0, and the Proxy
                        // treats any non-zero value as true.
                        reply.writeInt(released ? 1 : 0);
                        return true;
                    case TRANSACTION_setSearchSwitch:
                        data.enforceInterface(DESCRIPTOR);
                        // Read into locals first because the boolean has to be decoded from an int
                        // before the call can be made.
                        String switchToken = data.readString();
                        String switchDomain = data.readString();
                        // Example: a client calling setSearchSwitch with true writes 1, so
                        // switchStatus becomes true; a 0 leaves it at its initial false.
                        if (data.readInt() != 0) {
                            switchStatus = true;
                        }
                        boolean searchSwitch = setSearchSwitch(switchToken, switchDomain, switchStatus);
                        reply.writeNoException();
                        reply.writeInt(searchSwitch ? 1 : 0);
                        return true;
                    case TRANSACTION_isSupportSearchService:
                        data.enforceInterface(DESCRIPTOR);
                        boolean isSupportSearchService = isSupportSearchService(data.readString());
                        reply.writeNoException();
                        reply.writeInt(isSupportSearchService ? 1 : 0);
                        return true;
                    case TRANSACTION_initSearch:
                        data.enforceInterface(DESCRIPTOR);
                        // createStringArray reads the length-prefixed array written by
                        // writeStringArray and returns null when the length is -1.
                        boolean initSearch = initSearch(data.readString(), data.createStringArray());
                        reply.writeNoException();
                        reply.writeInt(initSearch ? 1 : 0);
                        return true;
                    case TRANSACTION_setIndexForm:
                        data.enforceInterface(DESCRIPTOR);
                        // The int versionCode is read last, after the three strings, matching the
                        // Proxy's write order.
                        String setIndexFormResult = setIndexForm(data.readString(), data.readString(), data.readString(), data.readInt());
                        reply.writeNoException();
                        reply.writeString(setIndexFormResult);
                        return true;
                    case TRANSACTION_clearIndexForm:
                        data.enforceInterface(DESCRIPTOR);
                        String clearIndexForm = clearIndexForm(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeString(clearIndexForm);
                        return true;
                    case TRANSACTION_clearIndexData:
                        data.enforceInterface(DESCRIPTOR);
                        String clearIndexData = clearIndexData(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeString(clearIndexData);
                        return true;
                    case TRANSACTION_getIndexForm:
                        data.enforceInterface(DESCRIPTOR);
                        String indexForm = getIndexForm(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeString(indexForm);
                        return true;
                    case TRANSACTION_getAccessDomains:
                        data.enforceInterface(DESCRIPTOR);
                        List<String> accessDomains = getAccessDomains(data.readString());
                        reply.writeNoException();
                        // writeStringList writes -1 for a null list, so a null from the
                        // implementation reaches the client as null rather than as an empty list.
                        reply.writeStringList(accessDomains);
                        return true;
                    case TRANSACTION_insert:
                        data.enforceInterface(DESCRIPTOR);
                        // The three strings must be consumed before the presence flag, because the
                        // Proxy writes the flag and the SharedMemory after them.
                        String insertToken = data.readString();
                        String insertDomain = data.readString();
                        String insertJson = data.readString();
                        // Presence flag: non-zero means a SharedMemory follows. With 0 nothing
                        // follows and insertMemory stays null.
                        if (data.readInt() != 0) {
                            insertMemory = SharedMemory.CREATOR.createFromParcel(data);
                        }
                        // Either the JSON or the memory may be null here; this code passes both on
                        // without choosing between them.
                        String insert = insert(insertToken, insertDomain, insertJson, insertMemory);
                        reply.writeNoException();
                        reply.writeString(insert);
                        return true;
                    case TRANSACTION_update:
                        data.enforceInterface(DESCRIPTOR);
                        String updateToken = data.readString();
                        String updateDomain = data.readString();
                        String updateJson = data.readString();
                        // Same flag handling as insert; the order is token, domain, JSON, flag,
                        // memory.
                        if (data.readInt() != 0) {
                            updateMemory = SharedMemory.CREATOR.createFromParcel(data);
                        }
                        String update = update(updateToken, updateDomain, updateJson, updateMemory);
                        reply.writeNoException();
                        reply.writeString(update);
                        return true;
                    case TRANSACTION_updatePart:
                        data.enforceInterface(DESCRIPTOR);
                        String updatePartToken = data.readString();
                        String updatePartDomain = data.readString();
                        String updatePartJson = data.readString();
                        // Same flag handling for the partial update; updatePartMemory stays null
                        // when the flag is 0.
                        if (data.readInt() != 0) {
                            updatePartMemory = SharedMemory.CREATOR.createFromParcel(data);
                        }
                        String updatePart = updatePart(updatePartToken, updatePartDomain, updatePartJson, updatePartMemory);
                        reply.writeNoException();
                        reply.writeString(updatePart);
                        return true;
                    case TRANSACTION_delete:
                        data.enforceInterface(DESCRIPTOR);
                        String deleteToken = data.readString();
                        String deleteDomain = data.readString();
                        String deleteTerms = data.readString();
                        // The terms string comes before the flag, so here the string field sits
                        // where insert and update carry JSON.
                        if (data.readInt() != 0) {
                            deleteMemory = SharedMemory.CREATOR.createFromParcel(data);
                        }
                        String delete = delete(deleteToken, deleteDomain, deleteTerms, deleteMemory);
                        reply.writeNoException();
                        reply.writeString(delete);
                        return true;
                    case TRANSACTION_deleteByQuery:
                        data.enforceInterface(DESCRIPTOR);
                        // Three strings read left to right: token, domain, queryJson.
                        String deleteByQuery = deleteByQuery(data.readString(), data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeString(deleteByQuery);
                        return true;
                    case TRANSACTION_registerIndexChangeListener:
                        data.enforceInterface(DESCRIPTOR);
                        // No token is read in this case; the domain string is followed directly by
                        // the listener's binder, which is wrapped by
                        // IIndexChangeCallback.Stub.asInterface.
                        registerIndexChangeListener(data.readString(), IIndexChangeCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_unRegisterIndexChangeListener:
                        data.enforceInterface(DESCRIPTOR);
                        // Mirrors the register case, reading the same two fields.
                        unRegisterIndexChangeListener(data.readString(), IIndexChangeCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setCloudCrawler:
                        data.enforceInterface(DESCRIPTOR);
                        // createStringArrayList rebuilds the list written by writeStringList, or
                        // gives null when the Proxy wrote a null list.
                        setCloudCrawler(data.readString(), data.createStringArrayList());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getCloudCrawler:
                        data.enforceInterface(DESCRIPTOR);
                        List<String> cloudCrawler = getCloudCrawler(data.readString());
                        reply.writeNoException();
                        reply.writeStringList(cloudCrawler);
                        return true;
                    case TRANSACTION_isIndexCompatible:
                        data.enforceInterface(DESCRIPTOR);
                        boolean isIndexCompatible = isIndexCompatible(data.readString());
                        reply.writeNoException();
                        reply.writeInt(isIndexCompatible ? 1 : 0);
                        return true;
                    case TRANSACTION_registerClientDeathBinder:
                        data.enforceInterface(DESCRIPTOR);
                        // The binder is passed on raw, not wrapped in a typed interface, and the
                        // package name is read after it.
                        registerClientDeathBinder(data.readString(), data.readStrongBinder(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_unRegisterClientDeathBinder:
                        data.enforceInterface(DESCRIPTOR);
                        unRegisterClientDeathBinder(data.readString(), data.readStrongBinder(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_floorOperation:
                        data.enforceInterface(DESCRIPTOR);
                        // The event calls from here through docClick read no token; the first
                        // field after the interface token is already an argument.
                        floorOperation(data.readString(), data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_floorExposure:
                        data.enforceInterface(DESCRIPTOR);
                        floorExposure(data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_pageExposure:
                        data.enforceInterface(DESCRIPTOR);
                        // There is nothing to read after enforceInterface; the call takes no
                        // arguments.
                        pageExposure();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_itemClick:
                        data.enforceInterface(DESCRIPTOR);
                        itemClick(data.readString(), data.readString(), data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_docClick:
                        data.enforceInterface(DESCRIPTOR);
                        // The int is read third, matching the Proxy writing position between
                        // identifier and taskId.
                        docClick(data.readString(), data.readString(), data.readInt(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_transfersFileDescriptor:
                        data.enforceInterface(DESCRIPTOR);
                        // The token is stored first because the flag and the descriptor come
                        // between it and the two remaining strings.
                        String transferToken = data.readString();
                        if (data.readInt() != 0) {
                            // The descriptor is read only when the flag is non-zero; otherwise
                            // fileDescriptor stays null and the next read is fileName.
                            fileDescriptor = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                        }
                        // fileName and domain are read inside the argument list after the
                        // descriptor, preserving the wire order token, flag, descriptor, fileName,
                        // domain.
                        int transfersFileDescriptor = transfersFileDescriptor(transferToken, fileDescriptor, data.readString(), data.readString());
                        reply.writeNoException();
                        // The int result is written straight after the exception header.
                        reply.writeInt(transfersFileDescriptor);
                        return true;
                    case TRANSACTION_rollbackTransfersFiles:
                        data.enforceInterface(DESCRIPTOR);
                        // token, domain, then the file list.
                        rollbackTransfersFiles(data.readString(), data.readString(), data.createStringArrayList());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_searchAsync:
                        data.enforceInterface(DESCRIPTOR);
                        // Decoded exactly like asyncSearch; only the code differs, and it selects
                        // searchAsync.
                        searchAsync(data.readString(), data.readString(), ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setIndexFormAsync:
                        data.enforceInterface(DESCRIPTOR);
                        // The int versionCode is read fourth, between the JSON string and the
                        // callback binder.
                        setIndexFormAsync(data.readString(), data.readString(), data.readString(), data.readInt(), ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_clearIndexFormAsync:
                        data.enforceInterface(DESCRIPTOR);
                        clearIndexFormAsync(data.readString(), data.readString(), ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_clearIndexDataAsync:
                        data.enforceInterface(DESCRIPTOR);
                        clearIndexDataAsync(data.readString(), data.readString(), ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_insertAsync:
                        data.enforceInterface(DESCRIPTOR);
                        // The ternary reads the flag and, when it is non-zero, the SharedMemory,
                        // before the callback binder, all inside one argument list evaluated left
                        // to right. Example: a null SharedMemory from the client gives flag 0, and
                        // the implementation receives null.
                        insertAsync(data.readString(), data.readString(), data.readInt() != 0 ? SharedMemory.CREATOR.createFromParcel(data) : null, ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_updateAsync:
                        data.enforceInterface(DESCRIPTOR);
                        // The same inline flag pattern as insertAsync.
                        updateAsync(data.readString(), data.readString(), data.readInt() != 0 ? SharedMemory.CREATOR.createFromParcel(data) : null, ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_updatePartAsync:
                        data.enforceInterface(DESCRIPTOR);
                        // The same inline flag pattern for the partial update.
                        updatePartAsync(data.readString(), data.readString(), data.readInt() != 0 ? SharedMemory.CREATOR.createFromParcel(data) : null, ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_deleteAsync:
                        data.enforceInterface(DESCRIPTOR);
                        // The same inline flag pattern for delete.
                        deleteAsync(data.readString(), data.readString(), data.readInt() != 0 ? SharedMemory.CREATOR.createFromParcel(data) : null, ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_deleteByQueryAsync:
                        data.enforceInterface(DESCRIPTOR);
                        // Three strings and then the callback binder; no SharedMemory is involved.
                        deleteByQueryAsync(data.readString(), data.readString(), data.readString(), ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_isSupportAbility:
                        data.enforceInterface(DESCRIPTOR);
                        // The ability int is read second, after the token.
                        boolean isSupportAbility = isSupportAbility(data.readString(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(isSupportAbility ? 1 : 0);
                        return true;
                    case TRANSACTION_insertAsyncVersion:
                        data.enforceInterface(DESCRIPTOR);
                        // The version string is read before the flag, matching the Proxy, which
                        // writes version between domain and the SharedMemory.
                        insertAsyncVersion(data.readString(), data.readString(), data.readString(), data.readInt() != 0 ? SharedMemory.CREATOR.createFromParcel(data) : null, ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_updateAsyncVersion:
                        data.enforceInterface(DESCRIPTOR);
                        // Same layout as insertAsyncVersion under code 45.
                        updateAsyncVersion(data.readString(), data.readString(), data.readString(), data.readInt() != 0 ? SharedMemory.CREATOR.createFromParcel(data) : null, ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_updatePartAsyncVersion:
                        data.enforceInterface(DESCRIPTOR);
                        // Same layout under code 46.
                        updatePartAsyncVersion(data.readString(), data.readString(), data.readString(), data.readInt() != 0 ? SharedMemory.CREATOR.createFromParcel(data) : null, ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_deleteAsyncVersion:
                        data.enforceInterface(DESCRIPTOR);
                        // Same layout under code 47.
                        deleteAsyncVersion(data.readString(), data.readString(), data.readString(), data.readInt() != 0 ? SharedMemory.CREATOR.createFromParcel(data) : null, ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_deleteByQueryAsyncVersion:
                        data.enforceInterface(DESCRIPTOR);
                        // Four strings then the callback: token, domain, version, queryJson.
                        deleteByQueryAsyncVersion(data.readString(), data.readString(), data.readString(), data.readString(), ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_migrateIndex:
                        data.enforceInterface(DESCRIPTOR);
                        // The four strings are read into locals because the boolean int that
                        // follows has to be decoded before the call.
                        String migrateToken = data.readString();
                        String migrateDomain = data.readString();
                        String oldVersion = data.readString();
                        String newVersion = data.readString();
                        // Example: keepOriginal true on the client is written as 1, so this sets
                        // keepOriginal; a 0 leaves it false as initialised.
                        if (data.readInt() != 0) {
                            keepOriginal = true;
                        }
                        migrateIndex(migrateToken, migrateDomain, oldVersion, newVersion, keepOriginal, ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_clearIndexDataAsyncVersion:
                        data.enforceInterface(DESCRIPTOR);
                        // Three strings then the callback binder.
                        clearIndexDataAsyncVersion(data.readString(), data.readString(), data.readString(), ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_isClipSearchAvailable:
                        data.enforceInterface(DESCRIPTOR);
                        // Four strings in, and the boolean result goes back as a 1/0 int.
                        boolean isClipSearchAvailable = isClipSearchAvailable(data.readString(), data.readString(), data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(isClipSearchAvailable ? 1 : 0);
                        return true;
                    case TRANSACTION_personalSearchAsync:
                        data.enforceInterface(DESCRIPTOR);
                        // The string list is read before size, matching the Proxy, which writes
                        // domains then size.
                        personalSearchAsync(data.readString(), data.readString(), data.createStringArrayList(), data.readInt(), ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_queryUnderstand:
                        data.enforceInterface(DESCRIPTOR);
                        // Same layout as asyncSearch under code 53.
                        queryUnderstand(data.readString(), data.readString(), ISearchResultCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    default:
                        // Codes outside 1 to 53 go to Binder.onTransact, which returns false for
                        // codes it does not handle; the calling Proxy then sees transact return
                        // false and may fall back to the default implementation.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // Answers the interface-descriptor query with DESCRIPTOR and no exception header,
                // which is the reply format the framework expects for that code.
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements ISearchService {
            /**
             * Process-wide fallback, shared by every Proxy instance and set through
             * Stub.setDefaultImpl. A Proxy consults it only when transact returns false.
             */
            public static ISearchService sDefaultImpl;
            /**
             * The remote binder that all transactions go to; asBinder hands it back.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                // No type check is done here; asInterface only builds a Proxy after ruling out a
                // local ISearchService.
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                // Returns the remote binder, not this object, so writing a Proxy into a parcel
                // passes the original service reference along.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                // Gives the same descriptor the service side enforces.
                return Stub.DESCRIPTOR;
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void linkSearch(String token, String request, ISearchResultCallback callback, String[] deviceIds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must be written first, because the service's enforceInterface reads it
                    // before any argument.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(request);
                    // A null callback is sent as a null binder rather than failing here.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // writeStringArray accepts null and records it as length -1.
                    data.writeStringArray(deviceIds);
                    // transact returns false when the remote did not handle the code. The reply is
                    // read whenever the remote accepted the call or no default is registered, and
                    // the default is called only when both hold: the code was rejected and a
                    // default exists.
                    if (this.mRemote.transact(Stub.TRANSACTION_linkSearch, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows an exception the service side recorded in the reply header;
                        // after a normal return the header only says no exception.
                        reply.readException();
                    } else {
                        // The default receives the caller's original arguments, including the
                        // callback object itself rather than its binder.
                        Stub.getDefaultImpl().linkSearch(token, request, callback, deviceIds);
                    }
                } finally {
                    // The finally block returns both parcels to the pool on every path, including
                    // when transact or readException throws, so they must not be touched after
                    // this method returns.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public SharedMemory search(String token, String request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(request);
                    // Sent as code 2 with the token and request.
                    if (this.mRemote.transact(Stub.TRANSACTION_search, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Evaluated inside try, so the SharedMemory is built from the reply before
                        // finally recycles it. A 0 presence int yields null.
                        return reply.readInt() != 0 ? SharedMemory.CREATOR.createFromParcel(reply) : null;
                    }
                    // Used only when the remote rejected code 2 and a default is registered.
                    return Stub.getDefaultImpl().search(token, request);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void asyncSearch(String token, String request, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(request);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_asyncSearch, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().asyncSearch(token, request, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public long getServerVersion(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    if (this.mRemote.transact(Stub.TRANSACTION_getServerVersion, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // readLong consumes the 64-bit value written after the exception header.
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().getServerVersion(token);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public String getIndexForms(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    if (this.mRemote.transact(Stub.TRANSACTION_getIndexForms, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The string is read before finally recycles the reply, since a return
                        // expression is evaluated before the finally block runs.
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().getIndexForms(token);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public boolean released(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Starts false, so the method returns true only when the reply int is non-zero.
                boolean result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    // This is the same decision as in the void methods with the condition negated:
                    // fall back only when the code was rejected and a default exists, and
                    // otherwise go on to read the reply below.
                    if (!this.mRemote.transact(Stub.TRANSACTION_released, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().released(token);
                    }
                    reply.readException();
                    // Example: a reply int of 1 sets result to true, and 0 leaves it false.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public boolean setSearchSwitch(String token, String domain, boolean status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // This method starts from true and clears it on 0, the reverse of the boolean
                // methods above it; the result is the same, since any non-zero int means true.
                boolean result = true;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    // status is encoded as 1 or 0 for the service's readInt check.
                    data.writeInt(status ? 1 : 0);
                    if (this.mRemote.transact(Stub.TRANSACTION_setSearchSwitch, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // A reply int of 0 gives false, and any other value keeps true.
                        if (reply.readInt() == 0) {
                            result = false;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().setSearchSwitch(token, domain, status);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public boolean isSupportSearchService(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    // Negated fall-back test, as in released.
                    if (!this.mRemote.transact(Stub.TRANSACTION_isSupportSearchService, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isSupportSearchService(token);
                    }
                    reply.readException();
                    // Any non-zero reply int means supported.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public boolean initSearch(String token, String[] domains) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    // The array is written with its length, or with -1 when domains is null.
                    data.writeStringArray(domains);
                    if (!this.mRemote.transact(Stub.TRANSACTION_initSearch, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // The fallback gets the same domains array, not a copy.
                        return Stub.getDefaultImpl().initSearch(token, domains);
                    }
                    reply.readException();
                    // Example: a reply of 1 turns result to true, so initSearch returns true.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public String setIndexForm(String token, String domain, String indexFormListJson, int versionCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    data.writeString(indexFormListJson);
                    // The int goes after the JSON string, as the service's setIndexForm case
                    // expects.
                    data.writeInt(versionCode);
                    if (this.mRemote.transact(Stub.TRANSACTION_setIndexForm, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The string result is read after readException has consumed the header.
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().setIndexForm(token, domain, indexFormListJson, versionCode);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public String clearIndexForm(String token, String domain) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    if (this.mRemote.transact(Stub.TRANSACTION_clearIndexForm, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows any exception recorded by the service before the string is
                        // read.
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().clearIndexForm(token, domain);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public String clearIndexData(String token, String domain) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    // Sent as code 12 with token and domain.
                    if (this.mRemote.transact(Stub.TRANSACTION_clearIndexData, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().clearIndexData(token, domain);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public String getIndexForm(String token, String domain) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    if (this.mRemote.transact(Stub.TRANSACTION_getIndexForm, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The result string may be null if the service wrote null.
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().getIndexForm(token, domain);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public List<String> getAccessDomains(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    // Sent as code 14 with only the token.
                    if (this.mRemote.transact(Stub.TRANSACTION_getAccessDomains, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Builds a new ArrayList from the reply, or null if the service wrote a
                        // null list.
                        return reply.createStringArrayList();
                    }
                    return Stub.getDefaultImpl().getAccessDomains(token);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public String insert(String token, String domain, String indexDataJson, SharedMemory sharedMemory) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    // The JSON is written before the SharedMemory flag; moving it would
                    // desynchronise the service's reads.
                    data.writeString(indexDataJson);
                    // Presence flag: example, a caller passing only JSON with a null memory writes
                    // 0, and the service's insert case then skips the SharedMemory read.
                    if (sharedMemory != null) {
                        data.writeInt(1);
                        // Flags 0 mean the memory is written as an ordinary argument, not as a
                        // return value.
                        sharedMemory.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Sent as code 15.
                    if (this.mRemote.transact(Stub.TRANSACTION_insert, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    // The default receives the original SharedMemory reference, not a parcelled
                    // copy.
                    return Stub.getDefaultImpl().insert(token, domain, indexDataJson, sharedMemory);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public String update(String token, String domain, String indexDataJson, SharedMemory sharedMemory) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    data.writeString(indexDataJson);
                    // Same presence flag scheme as insert.
                    if (sharedMemory != null) {
                        data.writeInt(1);
                        sharedMemory.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Sent as code 16.
                    if (this.mRemote.transact(Stub.TRANSACTION_update, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().update(token, domain, indexDataJson, sharedMemory);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public String updatePart(String token, String domain, String partialIndexDataJson, SharedMemory sharedMemory) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    data.writeString(partialIndexDataJson);
                    // Same presence flag scheme for the partial update.
                    if (sharedMemory != null) {
                        data.writeInt(1);
                        sharedMemory.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Sent as code 17.
                    if (this.mRemote.transact(Stub.TRANSACTION_updatePart, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().updatePart(token, domain, partialIndexDataJson, sharedMemory);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public String delete(String token, String domain, String terms, SharedMemory sharedMemory) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    data.writeString(terms);
                    // The memory follows the terms string behind a 1/0 flag.
                    if (sharedMemory != null) {
                        data.writeInt(1);
                        sharedMemory.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Sent as code 18.
                    if (this.mRemote.transact(Stub.TRANSACTION_delete, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().delete(token, domain, terms, sharedMemory);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public String deleteByQuery(String token, String domain, String queryJson) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    // The query is sent inline; no shared memory is used for this call.
                    data.writeString(queryJson);
                    // Sent as code 19, and the string result is read from the reply.
                    if (this.mRemote.transact(Stub.TRANSACTION_deleteByQuery, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().deleteByQuery(token, domain, queryJson);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void registerIndexChangeListener(String domain, IIndexChangeCallback listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // No token is written here; the service's case reads domain immediately after
                    // the interface token.
                    data.writeString(domain);
                    // The listener's binder is sent, so the service can call back into this
                    // process through it; a null listener is sent as a null binder.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_registerIndexChangeListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().registerIndexChangeListener(domain, listener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void unRegisterIndexChangeListener(String domain, IIndexChangeCallback listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(domain);
                    // The same listener object must be passed to send the same binder as at
                    // registration.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_unRegisterIndexChangeListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().unRegisterIndexChangeListener(domain, listener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void setCloudCrawler(String token, List<String> sites) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    // writeStringList records the element count, or -1 for null.
                    data.writeStringList(sites);
                    if (this.mRemote.transact(Stub.TRANSACTION_setCloudCrawler, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        // Reached only when code 22 was rejected and a default exists.
                        Stub.getDefaultImpl().setCloudCrawler(token, sites);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public List<String> getCloudCrawler(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    if (this.mRemote.transact(Stub.TRANSACTION_getCloudCrawler, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The list is built from the reply before the parcels are recycled.
                        return reply.createStringArrayList();
                    }
                    return Stub.getDefaultImpl().getCloudCrawler(token);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public boolean isIndexCompatible(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    // Negated fall-back test, as in the other boolean methods.
                    if (!this.mRemote.transact(Stub.TRANSACTION_isIndexCompatible, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isIndexCompatible(token);
                    }
                    reply.readException();
                    // Any non-zero reply int means compatible.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void registerClientDeathBinder(String token, IBinder deathBinder, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    // The binder goes through as is, without asBinder, because the parameter is
                    // already an IBinder.
                    data.writeStrongBinder(deathBinder);
                    data.writeString(packageName);
                    if (this.mRemote.transact(Stub.TRANSACTION_registerClientDeathBinder, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        // The default receives the same binder object.
                        Stub.getDefaultImpl().registerClientDeathBinder(token, deathBinder, packageName);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void unRegisterClientDeathBinder(String token, IBinder deathBinder, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    // Same wire layout as registerClientDeathBinder.
                    data.writeStrongBinder(deathBinder);
                    data.writeString(packageName);
                    if (this.mRemote.transact(Stub.TRANSACTION_unRegisterClientDeathBinder, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().unRegisterClientDeathBinder(token, deathBinder, packageName);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void floorOperation(String floorId, String floorPosition, String action) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Event calls carry no token; the first string after the interface token is
                    // floorId.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(floorId);
                    data.writeString(floorPosition);
                    data.writeString(action);
                    // Sent as code 27 and blocks until the service's reply, because flags 0 make
                    // the call two-way.
                    if (this.mRemote.transact(Stub.TRANSACTION_floorOperation, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().floorOperation(floorId, floorPosition, action);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void floorExposure(String floorId, String floorPosition) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Only the two floor strings follow the interface token.
                    data.writeString(floorId);
                    data.writeString(floorPosition);
                    if (this.mRemote.transact(Stub.TRANSACTION_floorExposure, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().floorExposure(floorId, floorPosition);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void pageExposure() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The parcel holds only the interface token.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Sent as code 29.
                    if (this.mRemote.transact(Stub.TRANSACTION_pageExposure, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().pageExposure();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void itemClick(String packageName, String floorId, String floorPosition, String itemPosition) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Four strings in the declared order; the service's itemClick case reads them
                    // in the same order.
                    data.writeString(packageName);
                    data.writeString(floorId);
                    data.writeString(floorPosition);
                    data.writeString(itemPosition);
                    if (this.mRemote.transact(Stub.TRANSACTION_itemClick, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().itemClick(packageName, floorId, floorPosition, itemPosition);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void docClick(String packageName, String identifier, int position, String taskId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(identifier);
                    // position is written between identifier and taskId, matching the service's
                    // read order.
                    data.writeInt(position);
                    data.writeString(taskId);
                    // Sent as code 31.
                    if (this.mRemote.transact(Stub.TRANSACTION_docClick, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().docClick(packageName, identifier, position, taskId);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public int transfersFileDescriptor(String token, ParcelFileDescriptor fileDescriptor, String fileName, String domain) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The token comes before the descriptor, so the service reads it before the
                    // presence flag.
                    data.writeString(token);
                    // Presence flag for the descriptor: 1 followed by the descriptor, or 0 alone
                    // when fileDescriptor is null.
                    if (fileDescriptor != null) {
                        data.writeInt(1);
                        // Flags 0 mark the descriptor as an ordinary argument rather than a return
                        // value.
                        fileDescriptor.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // fileName and domain follow the descriptor, and the service reads them only
                    // after it has handled the flag.
                    data.writeString(fileName);
                    data.writeString(domain);
                    if (this.mRemote.transact(Stub.TRANSACTION_transfersFileDescriptor, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The int result is read after the exception header.
                        return reply.readInt();
                    }
                    // Used only when code 32 was rejected and a default exists.
                    return Stub.getDefaultImpl().transfersFileDescriptor(token, fileDescriptor, fileName, domain);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void rollbackTransfersFiles(String token, String domain, List<String> files) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    // The file list is written last, after token and domain.
                    data.writeStringList(files);
                    if (this.mRemote.transact(Stub.TRANSACTION_rollbackTransfersFiles, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().rollbackTransfersFiles(token, domain, files);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void searchAsync(String token, String request, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(request);
                    // Same layout as asyncSearch; only the code sent differs.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent as code 34.
                    if (this.mRemote.transact(Stub.TRANSACTION_searchAsync, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().searchAsync(token, request, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void setIndexFormAsync(String token, String domain, String indexFormListJson, int versionCode, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    data.writeString(indexFormListJson);
                    // The int is written after the JSON, before the callback binder.
                    data.writeInt(versionCode);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent as code 35.
                    if (this.mRemote.transact(Stub.TRANSACTION_setIndexFormAsync, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setIndexFormAsync(token, domain, indexFormListJson, versionCode, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void clearIndexFormAsync(String token, String domain, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent as code 36.
                    if (this.mRemote.transact(Stub.TRANSACTION_clearIndexFormAsync, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().clearIndexFormAsync(token, domain, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void clearIndexDataAsync(String token, String domain, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    // The callback binder is written last.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent as code 37.
                    if (this.mRemote.transact(Stub.TRANSACTION_clearIndexDataAsync, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().clearIndexDataAsync(token, domain, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void insertAsync(String token, String domain, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    // The presence flag comes before the callback binder; the service reads the
                    // flag, the optional memory and then the binder.
                    if (sharedMemory != null) {
                        data.writeInt(1);
                        sharedMemory.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent as code 38.
                    if (this.mRemote.transact(Stub.TRANSACTION_insertAsync, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().insertAsync(token, domain, sharedMemory, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void updateAsync(String token, String domain, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    // Same flag scheme as insertAsync.
                    if (sharedMemory != null) {
                        data.writeInt(1);
                        sharedMemory.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent as code 39.
                    if (this.mRemote.transact(Stub.TRANSACTION_updateAsync, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().updateAsync(token, domain, sharedMemory, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void updatePartAsync(String token, String domain, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    // Same flag scheme, for the partial update.
                    if (sharedMemory != null) {
                        data.writeInt(1);
                        sharedMemory.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent as code 40.
                    if (this.mRemote.transact(Stub.TRANSACTION_updatePartAsync, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().updatePartAsync(token, domain, sharedMemory, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void deleteAsync(String token, String domain, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    // Same flag scheme for delete.
                    if (sharedMemory != null) {
                        data.writeInt(1);
                        sharedMemory.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent as code 41.
                    if (this.mRemote.transact(Stub.TRANSACTION_deleteAsync, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().deleteAsync(token, domain, sharedMemory, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void deleteByQueryAsync(String token, String domain, String queryJson, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    // The query is sent inline before the callback binder.
                    data.writeString(queryJson);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent as code 42.
                    if (this.mRemote.transact(Stub.TRANSACTION_deleteByQueryAsync, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().deleteByQueryAsync(token, domain, queryJson, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public boolean isSupportAbility(String token, int ability) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    // The ability int is sent as given, with no range check on this side.
                    data.writeInt(ability);
                    // Negated fall-back test; the default receives the same ability value.
                    if (!this.mRemote.transact(Stub.TRANSACTION_isSupportAbility, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isSupportAbility(token, ability);
                    }
                    reply.readException();
                    // Any non-zero reply int means the ability is supported.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void insertAsyncVersion(String token, String domain, String version, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    // version sits between domain and the presence flag.
                    data.writeString(version);
                    if (sharedMemory != null) {
                        data.writeInt(1);
                        sharedMemory.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent as code 44.
                    if (this.mRemote.transact(Stub.TRANSACTION_insertAsyncVersion, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().insertAsyncVersion(token, domain, version, sharedMemory, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void updateAsyncVersion(String token, String domain, String version, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    // Same layout as insertAsyncVersion.
                    data.writeString(version);
                    if (sharedMemory != null) {
                        data.writeInt(1);
                        sharedMemory.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent as code 45.
                    if (this.mRemote.transact(Stub.TRANSACTION_updateAsyncVersion, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().updateAsyncVersion(token, domain, version, sharedMemory, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void updatePartAsyncVersion(String token, String domain, String version, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    // Same layout, for the versioned partial update.
                    data.writeString(version);
                    if (sharedMemory != null) {
                        data.writeInt(1);
                        sharedMemory.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent as code 46.
                    if (this.mRemote.transact(Stub.TRANSACTION_updatePartAsyncVersion, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().updatePartAsyncVersion(token, domain, version, sharedMemory, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void deleteAsyncVersion(String token, String domain, String version, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    // Same layout, for the versioned delete.
                    data.writeString(version);
                    if (sharedMemory != null) {
                        data.writeInt(1);
                        sharedMemory.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent as code 47.
                    if (this.mRemote.transact(Stub.TRANSACTION_deleteAsyncVersion, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().deleteAsyncVersion(token, domain, version, sharedMemory, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void deleteByQueryAsyncVersion(String token, String domain, String version, String queryJson, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    data.writeString(version);
                    // queryJson follows version; the service reads four strings in this order.
                    data.writeString(queryJson);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent as code 48.
                    if (this.mRemote.transact(Stub.TRANSACTION_deleteByQueryAsyncVersion, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().deleteByQueryAsyncVersion(token, domain, version, queryJson, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void migrateIndex(String token, String domain, String oldVersion, String newVersion, boolean keepOriginal, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    data.writeString(oldVersion);
                    data.writeString(newVersion);
                    // Example: keepOriginal false writes 0, and the service's case leaves its
                    // keepOriginal false.
                    data.writeInt(keepOriginal ? 1 : 0);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent as code 49.
                    if (this.mRemote.transact(Stub.TRANSACTION_migrateIndex, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().migrateIndex(token, domain, oldVersion, newVersion, keepOriginal, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void clearIndexDataAsyncVersion(String token, String domain, String version, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    // version is written before the callback binder.
                    data.writeString(version);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent as code 50.
                    if (this.mRemote.transact(Stub.TRANSACTION_clearIndexDataAsyncVersion, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().clearIndexDataAsyncVersion(token, domain, version, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public boolean isClipSearchAvailable(String token, String domain, String version, String clipBaseVersion) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(domain);
                    data.writeString(version);
                    // Four strings precede the transact; the service reads them in the same order.
                    data.writeString(clipBaseVersion);
                    // Negated fall-back test, as in the other boolean methods.
                    if (!this.mRemote.transact(Stub.TRANSACTION_isClipSearchAvailable, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isClipSearchAvailable(token, domain, version, clipBaseVersion);
                    }
                    reply.readException();
                    // Any non-zero reply int means available.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void personalSearchAsync(String token, String request, List<String> domains, int size, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(request);
                    // The domain list comes before size, matching the service's
                    // createStringArrayList followed by readInt.
                    data.writeStringList(domains);
                    data.writeInt(size);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent as code 52.
                    if (this.mRemote.transact(Stub.TRANSACTION_personalSearchAsync, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().personalSearchAsync(token, request, domains, size, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.searchservice.ISearchService
            public void queryUnderstand(String token, String request, ISearchResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(request);
                    // The callback binder is written last.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sent as code 53, the highest code; a service whose onTransact does not
                    // handle 53 returns false here, which triggers the fallback below when a
                    // default is set.
                    if (this.mRemote.transact(Stub.TRANSACTION_queryUnderstand, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().queryUnderstand(token, request, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Reads the shared fallback; it is null until setDefaultImpl succeeds.
         */
        public static ISearchService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Registers the fallback at most once per process. Example: a first call with a non-null
         * object returns true; any later call throws, even with null; a first call with null
         * returns false and leaves the slot empty, so a later call can still succeed.
         */
        public static boolean setDefaultImpl(ISearchService impl) {
            if (Proxy.sDefaultImpl != null) {
                // Checked before impl, so a second call throws even when it passes null.
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                // From now on every Proxy in the process uses this object for calls whose codes
                // the remote rejects.
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }
    }

    /**
     * An implementation that does nothing: void methods are empty, objects come back null,
     * booleans false and numbers zero. Registered through setDefaultImpl, it makes rejected calls
     * quietly return those values.
     */
    class Default implements ISearchService {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            // Null because this object is not backed by any Binder, so it cannot be written into a
            // parcel as a service reference.
            return null;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void asyncSearch(String token, String request, ISearchResultCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public String clearIndexData(String token, String domain) throws RemoteException {
            // A Proxy falling back here gives its caller null, the same as a service that wrote a
            // null string.
            return null;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void clearIndexDataAsync(String token, String domain, ISearchResultCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void clearIndexDataAsyncVersion(String token, String domain, String version, ISearchResultCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public String clearIndexForm(String token, String domain) throws RemoteException {
            // Returns null, as the other string methods here do.
            return null;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void clearIndexFormAsync(String token, String domain, ISearchResultCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public String delete(String token, String domain, String terms, SharedMemory sharedMemory) throws RemoteException {
            // Returns null; the SharedMemory argument is neither read nor retained.
            return null;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void deleteAsync(String token, String domain, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void deleteAsyncVersion(String token, String domain, String version, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public String deleteByQuery(String token, String domain, String queryJson) throws RemoteException {
            // Returns null.
            return null;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void deleteByQueryAsync(String token, String domain, String queryJson, ISearchResultCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void deleteByQueryAsyncVersion(String token, String domain, String version, String queryJson, ISearchResultCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void docClick(String packageName, String identifier, int position, String taskId) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void floorExposure(String floorId, String floorPosition) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void floorOperation(String floorId, String floorPosition, String action) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public List<String> getAccessDomains(String token) throws RemoteException {
            // Returns null, not an empty list, so callers relying on this fallback must handle
            // null.
            return null;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public List<String> getCloudCrawler(String token) throws RemoteException {
            // Returns null, as getAccessDomains does.
            return null;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public String getIndexForm(String token, String domain) throws RemoteException {
            // Returns null.
            return null;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public String getIndexForms(String token) throws RemoteException {
            // Returns null.
            return null;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public long getServerVersion(String token) throws RemoteException {
            // Zero, so a rejected getServerVersion call reads as version 0.
            return 0L;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public boolean initSearch(String token, String[] domains) throws RemoteException {
            // False: a fallback never reports that initialisation succeeded.
            return false;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public String insert(String token, String domain, String indexDataJson, SharedMemory sharedMemory) throws RemoteException {
            // Returns null; neither the JSON nor the memory is used.
            return null;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void insertAsync(String token, String domain, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void insertAsyncVersion(String token, String domain, String version, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public boolean isClipSearchAvailable(String token, String domain, String version, String clipBaseVersion) throws RemoteException {
            // False: clip search is never reported as available through this fallback.
            return false;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public boolean isIndexCompatible(String token) throws RemoteException {
            // Returns false.
            return false;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public boolean isSupportAbility(String token, int ability) throws RemoteException {
            // False for every ability value.
            return false;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public boolean isSupportSearchService(String token) throws RemoteException {
            // False, so a client checking support through a fallback sees the service as
            // unsupported.
            return false;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void itemClick(String packageName, String floorId, String floorPosition, String itemPosition) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void linkSearch(String token, String request, ISearchResultCallback callback, String[] deviceIds) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void migrateIndex(String token, String domain, String oldVersion, String newVersion, boolean keepOriginal, ISearchResultCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void pageExposure() throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void personalSearchAsync(String token, String request, List<String> domains, int size, ISearchResultCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void queryUnderstand(String token, String request, ISearchResultCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void registerClientDeathBinder(String token, IBinder deathBinder, String packageName) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void registerIndexChangeListener(String domain, IIndexChangeCallback listener) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public boolean released(String token) throws RemoteException {
            // Returns false.
            return false;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void rollbackTransfersFiles(String token, String domain, List<String> files) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public SharedMemory search(String token, String request) throws RemoteException {
            // Null, the same value a Proxy yields when the service writes presence flag 0.
            return null;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void searchAsync(String token, String request, ISearchResultCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void setCloudCrawler(String token, List<String> sites) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public String setIndexForm(String token, String domain, String indexFormListJson, int versionCode) throws RemoteException {
            // Returns null.
            return null;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void setIndexFormAsync(String token, String domain, String indexFormListJson, int versionCode, ISearchResultCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public boolean setSearchSwitch(String token, String domain, boolean status) throws RemoteException {
            // False whatever status was requested.
            return false;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public int transfersFileDescriptor(String token, ParcelFileDescriptor fileDescriptor, String fileName, String domain) throws RemoteException {
            // Returns 0; the descriptor argument is neither read nor retained.
            return 0;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void unRegisterClientDeathBinder(String token, IBinder deathBinder, String packageName) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void unRegisterIndexChangeListener(String domain, IIndexChangeCallback listener) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public String update(String token, String domain, String indexDataJson, SharedMemory sharedMemory) throws RemoteException {
            // Returns null.
            return null;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void updateAsync(String token, String domain, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void updateAsyncVersion(String token, String domain, String version, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public String updatePart(String token, String domain, String partialIndexDataJson, SharedMemory sharedMemory) throws RemoteException {
            // Returns null.
            return null;
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void updatePartAsync(String token, String domain, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.searchservice.ISearchService
        public void updatePartAsyncVersion(String token, String domain, String version, SharedMemory sharedMemory, ISearchResultCallback callback) throws RemoteException {
        }
    }
}
