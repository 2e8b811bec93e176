/*
 * Builds per-user content URIs for the contacts provider and runs three kinds of read through the
 * inherited execQuery. query looks up raw contacts by their ids and returns only contact_id and
 * _id. queryContactId reads full data rows for given contact ids using the wide projection.
 * queryPhoto fetches the search-suggest shortcut row for one lookup key.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.ParserUtils;

import java.util.List;
import java.util.Optional;

public class ContactsCursorGenerator extends CursorFromContentProvider {
    private static final String TAG = "ContactsCursorGenerator";

    private static final String URI_PREFIX = "content://";

    private static final String URI_SUFFIX_FOR_CONTACT = "@com.android.contacts/data";
    private static final String URI_SUFFIX_FOR_RAW_CONTACT = "@com.android.contacts/raw_contacts";
    /**
     * The order here fixes the column indices in the cursor from queryContactId, so reordering
     * changes what index-based readers of that cursor get.
     */
    private final String[] mProjection = {
        ContactsContract.Data.RAW_CONTACT_ID, // raw_contact_id
        ContactsContract.Data.CONTACT_ID, // contact_id
        ContactsContract.Data.MIMETYPE, // mimetype 名片类型
        ContactsContract.Data.DATA1, // data1 电话号码、邮箱地址、签名、网站、名片号码、职位
        ContactsContract.Data._ID, // _id
        ContactsContract.Data.DATA_VERSION, // 版本
        ContactsContract.Data.DATA4, // data4 名
        ContactsContract.Data.DATA2, // data2 国家码或电话前标属性
        ContactsContract.Data.DATA3, // data3
        ContactsContract.Data.DATA15, // data15头像原始数据
        ContactsContract.Data.PHOTO_THUMBNAIL_URI, // photo_thumb_uri 头像uri
        ContactsContract.Data.LOOKUP_KEY, // lookup
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // displayName
        ContactsContract.CommonDataKinds.Photo.PHOTO_ID,
    };

    private static final String SELECTION = ContactsContract.Data._ID + " IN (?)";

    @Override
    public Optional<Cursor> query(Context context, List<String> queryIds, int userId) {
        // Targets raw_contacts, so the ids here are raw contact ids matched against _id, not
        // contact ids.
        Uri uri = Uri.parse(URI_PREFIX + userId + URI_SUFFIX_FOR_RAW_CONTACT);
        String selection = null;
        DSLog.it(TAG, "queryIds: " + queryIds);
        if (queryIds != null) {
            String args = ParserUtils.buildSelectionArgsNum(queryIds);
            // A null list leaves selection null, so every raw contact for the user is returned;
            // otherwise the built id list replaces the placeholder in the text.
            selection = SELECTION.replace("?", args);
        }
        return execQuery(
                context,
                uri,
                new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data._ID},
                selection);
    }

    /**
     * 根据lookup查询search_suggest_shortcut。
     * 调用ContentProvider，获取联系人详情
     */
    public Optional<Cursor> queryPhoto(Context context, String lookup, int userId) {
        // A missing lookup key returns an empty Optional without contacting the provider.
        if (lookup == null) {
            return Optional.empty();
        }
        // The lookup key is appended as the last path segment, and the null projection asks for
        // all columns.
        Uri uri = Uri.parse(URI_PREFIX + userId + "@com.android.contacts/search_suggest_shortcut/" + lookup);
        return execQuery(context, uri, null, null);
    }

    public Optional<Cursor> queryContactId(Context context, List<String> queryIds, int userId) {
        Uri uri = Uri.parse(URI_PREFIX + userId + URI_SUFFIX_FOR_CONTACT);
        String selection = null;
        DSLog.it(TAG, "contactId: " + queryIds);
        if (queryIds != null) {
            String args = ParserUtils.buildSelectionArgsNum(queryIds);
            // Filters data rows on contact_id; with null ids every data row for the user is read,
            // which is what the full update in ContactsIndexManager relies on.
            selection = (ContactsContract.Data.CONTACT_ID + " IN (?)").replace("?", args);
        }
        return execQuery(context, uri, mProjection, selection);
    }
}
