package com.hihonor.searchservice.systemserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the monitor process's file observer service. It declares no calls; a bind
 * only keeps the service alive.
 */
public interface IFileObserverService extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IFileObserverService {
        /**
         * attachInterface registers this descriptor for the binder, so both sides of a bind must
         * use the same string.
         */
        private static final String DESCRIPTOR = "com.hihonor.searchservice.systemserver.IFileObserverService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
