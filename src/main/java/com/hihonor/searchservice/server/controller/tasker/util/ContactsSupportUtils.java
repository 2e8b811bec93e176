/*
 * Turns contacts-provider cursors into ContactItem index records. getContactsByRawId splits
 * raw-contact rows into two groups. Rows with a contact id are queried again through the generator
 * and converted by getContacts. Rows without one are handed to a scheduled SqliteDBIndexTask.
 * getContacts folds the data rows of each contact into one Contacts object, using fillContacat and
 * getIconData, and then calls getIndexData. The instance field contactVisiable links the last two
 * calls: getContacts records the smallest raw id per contact, and getIndexData reads that map and
 * then clears it, so both must run on the same instance and in that order.
 */
package com.hihonor.searchservice.server.controller.tasker.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Base64;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.searchservice.basic.server.framework.component.ComponentContainer;
import com.hihonor.searchservice.common.transport.ContactItem;
import com.hihonor.searchservice.common.transport.IndexSchemaType;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.SqliteDBIndexTask;
import com.hihonor.searchservice.server.controller.tasker.index.Contacts;
import com.hihonor.searchservice.server.controller.tasker.index.ContactsCursorGenerator;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.index.IndexData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * contacts support util
 */
public class ContactsSupportUtils {
    /**
     * exception value
     */
    private static final String EXCEPTION_VALUE = "-1";
    private static final String TAG = "ContactsSupportUtils";
    private static final String CONTACT_ID = "_id";
    /**
     * Action of the intent built by buildContactsUrl, which opens a contact from its lookup URI.
     */
    private static final String CONTACT_INTENT_ACTION = "android.provider.action.QUICK_CONTACT";
    /**
     * Phone type value for which getPhoneType returns the custom label from column data3 instead
     * of the type code.
     */
    private static final String CUSTOM = "0";
    /**
     * Column holding the photo blob that getIconData reads and Base64-encodes.
     */
    private static final String SUGGESTION_ICON_DATA = "suggest_icon_data";

    /**
     * Maps each contact id to the smallest raw contact id seen in the current getContacts pass.
     * getIndexData emits an item only for that raw id and empties the map when it finishes.
     */
    private Map<Integer, Integer> contactVisiable = new HashMap<>();


    /**
     * contacts generator
     *
     * @param generator generator
     * @param cursor    cursor
     * @param userId    userId
     * @return contacts
     */
    public List<IndexData> getContactsByRawId(
            ContactsCursorGenerator generator, Optional<Cursor> cursor, int userId,
            Context context) {
        // checkCursor returns 0 both for an absent cursor and for one with no rows, so either case
        // yields an empty mutable list.
        if (CommonSupportUtils.checkCursor(cursor) == 0) {
            DSLog.it(TAG, "getContactsByRawId : check cursor empty");
            return new ArrayList<>();
        }
        // contactIdList is kept free of duplicates by the contains check, which keeps the
        // follow-up query to one entry per contact. rawIdList collects the raw ids of rows with no
        // contact id.
        List<String> contactIdList = new ArrayList<>();
        List<String> rawIdList = new ArrayList<>();
        Cursor cursorTmp = cursor.get();
        try {
            while (cursorTmp.moveToNext()) {
                String contactId = cursorTmp
                        .getString(cursorTmp.getColumnIndexOrThrow("contact_id"));
                String rawContactId = cursorTmp
                        .getString(cursorTmp.getColumnIndexOrThrow("_id"));
                // For example, rows (contact_id "5", _id "11"), ("5", "12") and ("", "13") give
                // contactIdList ["5"] and rawIdList ["13"].
                if (TextUtils.isEmpty(contactId)) {
                    rawIdList.add(rawContactId);
                    continue;
                }
                if (!contactIdList.contains(contactId)) {
                    contactIdList.add(contactId);
                }
            }
        } catch (RuntimeException e) {
            // A RuntimeException, such as the IllegalArgumentException that getColumnIndexOrThrow
            // raises for a missing column, is only logged. The ids gathered before it are still
            // processed.
            DSLog.et(TAG, "addIndex has RuntimeException:" + e.getMessage());
        } finally {
            // The caller's cursor is always closed here and must not be reused afterwards.
            ParserUtils.close(cursorTmp);
        }
        List<IndexData> contactItems = new ArrayList<>();
        if (contactIdList.size() > 0) {
            // The second query fetches the data rows of the collected contacts. getContacts
            // consumes and closes the cursor it returns.
            Optional<Cursor> contactsCursor = generator.queryContactId(context,
                    contactIdList, userId);
            contactItems = getContacts(generator, contactsCursor, userId);
        }
        if (rawIdList.size() > 0) {
            // Raw ids that have no contact id are not converted here. They are wrapped in one task
            // item for the contacts provider package, and that task is added to the scheduler and
            // started under the name db_crawl_task. Their results never appear in the returned
            // list.
            SqliteDBIndexTask dbIndexTask = new SqliteDBIndexTask("com.android.providers.contacts",
                    Collections.singletonList(new SqliteDBIndexTask.Item(rawIdList, null)),
                    2);
            dbIndexTask.setUserId(userId);
            AbstractTaskScheduler taskScheduler =
                    ComponentContainer.getCurrent().getComponent(SearchServiceCore.class)
                            .getTaskScheduler();
            taskScheduler.addTasks(dbIndexTask);
            taskScheduler.run("db_crawl_task", dbIndexTask.getPkgName());
        }
        // Holds only the items built from contact ids, or an empty list when no row had one.
        return contactItems;
    }


    /**
     * contacts generator
     *
     * @param generator generator
     * @param cursor    cursor
     * @param userId    userId
     * @return contacts
     */
    public List<IndexData> getContacts(ContactsCursorGenerator generator, Optional<Cursor> cursor,
            int userId) {
        if (CommonSupportUtils.checkCursor(cursor) == 0) {
            return new ArrayList<>();
        }
        Cursor cursorTmp = cursor.get();
        // Each cursor row is one data row, identified by its mimetype and data1, so several rows
        // fold into one Contacts object keyed by contact_id.
        Map<Integer, Contacts> contactsMap = new HashMap<>();
        List<IndexData> indexDataList = new ArrayList<>();
        try {
            while (cursorTmp.moveToNext()) {
                int rawcontactId = cursorTmp
                        .getInt(cursorTmp.getColumnIndexOrThrow("raw_contact_id"));
                int contactId = cursorTmp.getInt(cursorTmp.getColumnIndexOrThrow("contact_id"));
                // computeIfAbsent creates the Contacts object on the first row for an id, and
                // later rows reuse it.
                Contacts contacts = contactsMap.computeIfAbsent(contactId,
                        integer -> new Contacts(contactId));
                contacts.addRawContactId(rawcontactId);
                // Keeps the minimum raw id per contact. For example, raw ids 12 and then 11 for
                // contact 5 store 12 and then replace it with 11. A null value counts as
                // Integer.MAX_VALUE, so any raw id replaces it.
                if (contactVisiable.containsKey(contactId)) {
                    int minRawContactId = contactVisiable.get(contactId) == null ? Integer.MAX_VALUE
                            : contactVisiable.get(contactId);
                    if (rawcontactId < minRawContactId) {
                        contactVisiable.put(contactId, rawcontactId);
                    }
                } else {
                    contactVisiable.put(contactId, rawcontactId);
                }
                String icon = cursorTmp.getString(cursorTmp.getColumnIndexOrThrow("photo_thumb_uri"));
                String lookup = cursorTmp.getString(cursorTmp.getColumnIndexOrThrow("lookup"));
                int photoId = cursorTmp.getInt(cursorTmp.getColumnIndexOrThrow("photo_id"));
                // The thumbnail URI is taken only from a row with a positive photo_id, and the
                // first such non-null URI is kept.
                if (photoId > 0 && contacts.getIconUrl() == null && icon != null) {
                    contacts.setIconUrl(icon);
                }
                if (contacts.getLookup() == null && lookup != null) {
                    // The first non-null lookup key becomes a full lookup URI. buildContactsUrl
                    // later turns that URI into the contact's open intent.
                    Uri contactUri = ContactsContract.Contacts.getLookupUri(contactId, lookup);
                    if (contactUri != null) {
                        contacts.setLookup(contactUri.toString());
                    }
                }
                String displayName = cursorTmp
                        .getString(cursorTmp.getColumnIndexOrThrow("display_name"));
                if (contacts.getDisplayName() == null && displayName != null) {
                    contacts.setDisplayName(displayName);
                }
                // While neither an icon URL nor icon data is known, each row triggers a new photo
                // query. The contact id string is passed as the id that getIconData matches. Icon
                // data stored here can still be replaced by a later photo data row in
                // fillContacat.
                if (contacts.getIconUrl() == null && contacts.getIconData() == null) {
                    String iconDataBase64 = getIconData(generator, EnvUtil.getInstance().getContext(),
                            lookup, userId, String.valueOf(contactId));
                    if (iconDataBase64 != null) {
                        contacts.setIconData(iconDataBase64);
                    }
                }
                String contactMimetype = cursorTmp
                        .getString(cursorTmp.getColumnIndexOrThrow("mimetype"));
                String contactData = cursorTmp
                        .getString(cursorTmp.getColumnIndexOrThrow("data1"));
                fillContacat(cursorTmp, contactMimetype, contactData, contacts);
            }
            // Items are built only after every row has been folded. This call sits inside the try,
            // so an exception that stops the loop skips it and leaves contactVisiable unclear.
            getIndexData(contactsMap.values(),userId, indexDataList);
            DSLog.it(TAG, "contacts size: " + indexDataList.size());
        } catch (RuntimeException e) {
            DSLog.et(TAG, "addIndex has RuntimeException:" + e.getMessage());
        } finally {
            ParserUtils.close(cursorTmp);
        }
        return indexDataList;
    }

    /**
     * A null type gives "-1" and the custom type "0" gives the data3 label, or "0" when that label
     * is null. Any other code, such as "2", is returned unchanged.
     */
    private String getPhoneType(Cursor cursor, String type) {
        if (type == null) {
            return EXCEPTION_VALUE;
        }
        if (CUSTOM.equals(type)) {
            String phoneType = cursor
                    .getString(cursor.getColumnIndexOrThrow("data3"));
            if (phoneType != null) {
                return phoneType;
            }
            return CUSTOM;
        }
        return type;
    }

    /**
     * contacts
     *
     * @param mimeType mime type
     * @param contactData contact data
     * @param contacts contact
     */
    public void fillContacat(Cursor cursor, String mimeType, String contactData, Contacts contacts) {
        // A switch on a null mimeType throws NullPointerException, which the RuntimeException
        // catch in getContacts absorbs. Mimetypes without a case are ignored.
        switch (mimeType) {
            case ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE:
                // Nicknames, emails, IMs, websites and addresses accumulate across rows. Name,
                // note, company and job are set each time, so the last row wins.
                contacts.addNickName(contactData);
                break;
            case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                contacts.setName(contactData);
                break;
            case ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE:
                // Photo rows carry the image blob in data15. Its Base64 text replaces any icon
                // data set earlier.
                byte[] bitmap = cursor.getBlob(cursor.getColumnIndexOrThrow("data15"));
                if (bitmap != null) {
                    String iconData = Base64.encodeToString(bitmap, Base64.DEFAULT);
                    contacts.setIconData(iconData);
                }
                break;
            case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                contacts.setNote(contactData);
                break;
            case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                // Company comes from data1 and job title from data4, and each is stored only when
                // not null.
                if (contactData != null) {
                    contacts.setCompany(contactData);
                }
                String job = cursor
                        .getString(cursor.getColumnIndexOrThrow("data4"));
                if (job != null) {
                    contacts.setJob(job);
                }
                break;
            case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                if (contactData != null) {
                    String phoneType = cursor
                            .getString(cursor.getColumnIndexOrThrow("data2"));
                    phoneType = getPhoneType(cursor, phoneType);
                    // Spaces are stripped from the number, so "138 0000 1111" is stored as
                    // "13800001111" alongside the type from getPhoneType.
                    contacts.addPhoneType(new Contacts.PhoneType(contactData.replace(" ", ""), phoneType));
                }
                break;
            case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                contacts.addEmails(contactData);
                break;
            case ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE:
                contacts.addIms(contactData);
                break;
            case ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE:
                contacts.addWebsite(contactData);
                break;
            case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                contacts.addAddress(contactData);
                break;
            default:
                break;
        }
    }

    /**
     * Returns null for an empty lookup URI, and getIndexData stores that as "". Otherwise the
     * intent is serialized with the intent URI scheme and targeted at the contacts package.
     */
    private String buildContactsUrl(String intentData) {
        if (TextUtils.isEmpty(intentData)) {
            DSLog.et(TAG, "intentData is null");
            return null;
        }
        Intent intent = new Intent(CONTACT_INTENT_ACTION, Uri.parse(intentData));
        intent.setPackage("com.hihonor.contacts");
        return intent.toUri(Intent.URI_INTENT_SCHEME);
    }

    /**
     * get icondata
     *
     * @param generator generator
     * @param context   context
     * @param lookupKey lookupKey
     * @return icondata
     */
    public String getIconData(ContactsCursorGenerator generator, Context context, String lookupKey,
            int userId, String rawId) {
        // The photo query is keyed by lookup key. When the result is absent or empty, any present
        // cursor is closed and null is returned.
        Optional<Cursor> cursorPhoto = generator.queryPhoto(context, lookupKey, userId);
        String iconDataBase64 = null;
        if (CommonSupportUtils.checkCursor(cursorPhoto) == 0) {
            cursorPhoto.ifPresent(c -> ParserUtils.close(c));
            return iconDataBase64;
        }
        Cursor cursor = cursorPhoto.get();
        // Icon data is read only when the photo cursor has exactly one row whose _id equals rawId.
        // Any other count yields null, and this cursor is always closed here.
        try {
            if (cursor.getCount() == 1) {
                while (cursor.moveToNext()) {
                    String srcId = cursor
                            .getString(cursor.getColumnIndexOrThrow("_id"));
                    // The match is a string comparison. getContacts passes the contact id here, so
                    // the row's _id must equal that id.
                    if (rawId != null && rawId.equals(srcId)) {
                        byte[] iconData = cursor
                                .getBlob(cursor.getColumnIndexOrThrow(SUGGESTION_ICON_DATA));
                        if (iconData != null) {
                            iconDataBase64 = Base64.encodeToString(iconData, Base64.DEFAULT);
                        }
                    }
                }
            }
        } finally {
            ParserUtils.close(cursor);
        }
        return iconDataBase64;
    }

    /**
     * Phones and their types go into two parallel arrays in the same order, so index i of the
     * phone array pairs with index i of the type array.
     */
    private void setPhoneType(ContactItem contactItem, Contacts contact) {
        List<Contacts.PhoneType> phoneTypeList = contact.getPhoneType();
        List<String> phonelist = new ArrayList<>();
        List<String> phoneTypelist = new ArrayList<>();
        for (Contacts.PhoneType phoneType : phoneTypeList) {
            phonelist.add(phoneType.getPhone());
            phoneTypelist.add(phoneType.getPhoneType());
        }
        contactItem.setPhone(phonelist.toArray(new String[0]));
        contactItem.setPhoneType(phoneTypelist.toArray(new String[0]));
    }

    /**
     * get index data
     *
     * @param contacts contacts
     * @param list     index list
     */
    public void getIndexData(Collection<Contacts> contacts, int userId, List<IndexData> list) {
        // This early return leaves contactVisiable as it is; only a full pass reaches the clear at
        // the end.
        if (contacts == null || contacts.isEmpty() || list == null) {
            return;
        }
        for (Contacts contact : contacts) {
            String contactsUrl = buildContactsUrl(contact.getLookup());
            int contactId = contact.getContactId();
            // Only the raw id equal to the stored minimum produces an item, so each contact yields
            // at most one item. A contact missing from the map yields none. For example, contact 5
            // with raw ids [12, 11] and a stored 11 yields one item with identifier "11".
            for (int rawId : contact.getRawContactId()) {
                if (!contactVisiable.containsKey(contactId)
                        || !(contactVisiable.get(contactId) == rawId)) {
                    continue;
                }
                ContactItem contactItem = new ContactItem();
                // Null scalar fields become "" so that every index field is non-null.
                contactItem.setTitle(contact.getName() == null ? "" : contact.getName());
                contactItem.setIdentifier(String.valueOf(rawId));
                contactItem.setContactId(String.valueOf(contactId));
                contactItem.setVisible(true);
                contactItem.setName(contact.getName() == null ? "" : contact.getName());
                contactItem.setDisplayName(
                        contact.getDisplayName() == null ? "" : contact.getDisplayName());
                contactItem.setNote(contact.getNote() == null ? "" : contact.getNote());
                contactItem.setCompany(contact.getCompany() == null ? "" : contact.getCompany());
                contactItem.setPosition(contact.getJob() == null ? "" : contact.getJob());
                contactItem.setNickName(contact.getNickName().toArray(new String[0]));
                contactItem.setUserId(String.valueOf(userId));
                contactItem.setDomain("com.hihonor.contacts");
                contactItem.setDomainName("com.hihonor.contacts");
                contactItem.setContentType(IndexSchemaType.CONTACT.getSchemaType() == null
                        ? ""
                        : IndexSchemaType.CONTACT.getSchemaType());
                contactItem.setThumbnailData(
                        contact.getIconData() == null ? "" : contact.getIconData());
                contactItem.setThumbnailUrl(contact.getIconUrl() == null ? "" : contact.getIconUrl());
                contactItem.setValidateUrl(contact.getLookup() == null ? "" : contact.getLookup());
                contactItem.setUrl(contactsUrl == null ? "" : contactsUrl);
                contactItem.setPotentialAction(new String[] {"call", "message"});
                contactItem.setEmail(contact.getEmails().toArray(new String[0]));
                contactItem.setAddress(contact.getAddress().toArray(new String[0]));
                contactItem.setIms(contact.getIms().toArray(new String[0]));
                contactItem.setWebsite(contact.getWebsites().toArray(new String[0]));
                setPhoneType(contactItem, contact);
                list.add(contactItem);
            }
        }
        // Clearing the map makes the next getContacts pass start with no minimums from this one.
        contactVisiable.clear();
    }

}
