/*
 * Bound service that returns the MagicSearchServiceStub binder only for bind intents whose action
 * ends in MAGIC; a missing or other action gets a null binder. onCreate stores the application
 * context in EnvUtil and creates the stub once, so every matching bind returns the same stub while
 * the service lives.
 */
package com.hihonor.systemserver.searchservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.EnvUtil;

public class SearchService extends Service {
    private static final String TAG = "SearchService";
    private static final String COMMAND_TYPE_MAGIC = "MAGIC";
    private MagicSearchServiceStub magicSearchServiceStub;

    @Override
    public IBinder onBind(Intent intent) {
        IBinder iBinder = null;
        if (intent != null && intent.getAction() != null) {
            // endsWith means any action carrying the MAGIC suffix matches, whatever comes before
            // it.
            if (intent.getAction().endsWith(COMMAND_TYPE_MAGIC)) {
                DSLog.it(TAG, "onBind intent action is magic");
                if (magicSearchServiceStub != null) {
                    iBinder = magicSearchServiceStub.asBinder();
                }
            }
        }
        return iBinder;
    }

    @Override
    public void onCreate() {
        DSLog.it(TAG, "onCreate");
        super.onCreate();
        Context context = this.getApplicationContext();
        EnvUtil.getInstance().setContext(context);
        if (magicSearchServiceStub == null) {
            DSLog.it(TAG, "create MagicSearchServiceStub");
            magicSearchServiceStub = new MagicSearchServiceStub();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        DSLog.it(TAG, "onDestroy is invoked");
        super.onDestroy();
    }

}
