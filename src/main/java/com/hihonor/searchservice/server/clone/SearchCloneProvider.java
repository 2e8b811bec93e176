/*
 * Exposes the clone flow as a content provider and keeps one ClonePhone in the phone field across
 * all calls. call() dispatches by method name: backup_start creates an OldPhone for the "backup"
 * arg or a NewPhone for "restore", and backup_query and backup_complete then act on that object.
 * The recover methods and bulkInsert work only on a NewPhone, creating one if none is held.
 * openFile, query, insert and update forward to whichever side is current, and some requests from
 * the lens package replace it with a fresh NewPhone.
 */
package com.hihonor.searchservice.server.clone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.EnvUtil;

import java.io.FileNotFoundException;

public class SearchCloneProvider extends ContentProvider {

    private static final String TAG = "SearchCloneProvider";
    private ClonePhone phone;

    @Override
    public boolean onCreate() {
        // 初始化EnvUtils，用于获取context
        EnvUtil.getInstance().setContext(getContext());
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (TextUtils.isEmpty(method)) {
            return new Bundle();
        }
        DSLog.it(TAG, "start call, method:" + method);
        switch (method) {
            case "backup_start":
                return cloneStart(arg, extras);
            case "backup_query":
                return cloneQuery(arg);
            case "backup_recover_start":
                return backupRecoverStart(extras);
            case "backup_recover_complete":
                return backupRecoverComplete();
            case "backup_complete":
                return backupComplete();
            default:
                DSLog.it(TAG, "not support call ");
                break;
        }
        return new Bundle();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (uri == null) {
            return null;
        }
        if (phone == null) {
            DSLog.it(TAG, "phone not init");
            return null;
        }
        return phone.openFile(uri, mode);
    }

    /**
     * A sort order of "index" acts as a command: only from the lens package does it start notepad
     * indexing on a new NewPhone, and this path always returns null. Other queries are answered
     * only while an OldPhone is current.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("index".equals(sortOrder)) {
            String callingPackage = getCallingPackage();
            if (Constant.LENS.equals(callingPackage)) {
                DSLog.it(TAG, "lens enter query");
                phone = new NewPhone();
                NewPhone newPhone = (NewPhone) phone;
                newPhone.indexNotePadDataFromLens();
            }
        } else {
            if (phone instanceof OldPhone) {
                OldPhone oldPhone = (OldPhone) phone;
                return oldPhone.query(uri);
            }
        }

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri == null || values == null || values.size() == 0) {
            return uri;
        }
        DSLog.it(TAG, "insert path: %s", uri.getPath());
        String callingPackage = getCallingPackage();
        if (Constant.LENS.equals(callingPackage)) {
            phone = new NewPhone();
            NewPhone newPhone = (NewPhone) phone;
            newPhone.setCallingPkg(Constant.LENS);
            Uri insertUri = newPhone.insert(uri, values);
            DSLog.it(TAG, "lens insert.");
            return insertUri;
        }
        if (phone instanceof NewPhone) {
            NewPhone newPhone = (NewPhone) phone;
            newPhone.insert(uri, values);
        }
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uri == null) {
            return 0;
        }
        DSLog.it(TAG, "update path: %s", uri.getPath());
        if (phone instanceof NewPhone) {
            NewPhone newPhone = (NewPhone) phone;
            return newPhone.update(uri, values, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    /**
     * An arg other than backup or restore leaves phone null, dropping any side kept from before.
     */
    private Bundle cloneStart(String method, Bundle newPhoneInfo) {
        phone = makePhone(method);
        if (phone == null) {
            return new Bundle();
        }
        return phone.cloneStart(newPhoneInfo);
    }

    private Bundle cloneQuery(String method) {
        if (phone == null) {
            return new Bundle();
        }
        return phone.cloneQuery(method);
    }

    /**
     * Clears the current side's state but keeps the object in phone.
     */
    private Bundle backupComplete() {
        if (phone != null) {
            phone.clear();
        }
        return new Bundle();
    }

    private Bundle backupRecoverStart(Bundle extral) {
        if (phone == null) {
            phone = new NewPhone();
        }
        if (phone instanceof NewPhone) {
            NewPhone newPhone = (NewPhone) phone;
            return newPhone.backupRecoverStart(extral);
        }
        return new Bundle();
    }
    
    /**
     * Returns FAILD (-1) without inserting when an OldPhone is current.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (phone == null) {
            phone = new NewPhone();
        }
        if (phone instanceof NewPhone) {
            return phone.bulkInsert(uri, values);
        }
        return Constant.FAILD;
    }

    private Bundle backupRecoverComplete() {
        if (phone == null) {
            phone = new NewPhone();
        }
        DSLog.it(TAG, "phone", phone.getClass());
        if (phone instanceof NewPhone) {
            NewPhone newPhone = (NewPhone) phone;
            return newPhone.backupRecoverComplete();
        }
        return new Bundle();
    }

    private ClonePhone makePhone(String method) {
        if (Constant.BACKUP.equals(method)) {
            return new OldPhone();
        } else if (Constant.RESTORE.equals(method)) {
            return new NewPhone();
        }
        return null;
    }
}
