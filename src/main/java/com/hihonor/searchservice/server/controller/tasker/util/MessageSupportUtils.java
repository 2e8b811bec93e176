/*
 * Static helpers that turn rows of SMS and MMS search cursors into index fields: a creation date,
 * an address list, a title, contact names with one photo URI, and an intent URI that opens the
 * message. Addresses come from the row's address columns first. Failing those, the space-separated
 * ids in the recipient column are resolved against the mms-sms canonical-addresses provider.
 * getNameAndPhotoUriByAddress then resolves each address through the contacts phone lookup and,
 * when name or photo is still missing, the yellow-page provider. The two retry helpers re-run a
 * CursorGenerator query through CommonSupportUtils.toSleepAndQuery until the cursor holds enough
 * rows or an attempt limit is reached.
 */
package com.hihonor.searchservice.server.controller.tasker.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.hihonor.searchservice.common.util.ConvertDataUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.index.CursorGenerator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Holds no instance state: every member is static and the constructor is private, so calls share
 * only the constant URIs, column names and projections below.
 */
public class MessageSupportUtils {
    /**
     * TYPE_MMS
     */
    public static final int TYPE_MMS = 0;
    /**
     * TYPE_SMS
     */
    public static final int TYPE_SMS = 1;
    /**
     * TABLE_TO_USE
     */
    public static final String TABLE_TO_USE = "table_to_use";
    /**
     * SOURCE_ID
     */
    public static final String SOURCE_ID = "source_id";
    /**
     * TEXT
     */
    public static final String TEXT = "text";
    /**
     * Values of the table_to_use column for which getSmsAddress goes on past address2 to address3
     * and recipient instead of returning an empty list.
     */
    private static final int TABLE_TO_USE_FOR_FAV_SMS = 8;
    private static final int TABLE_TO_USE_FOR_FAV_MMS = 9;
    private static final String ADDRESS = "address";
    private static final String SUBJECT = "subject";
    private static final String DATE = "date";
    private static final String ADDRESS_TWO = "address2";
    private static final String DATE_TWO = "date2";
    private static final String ADDRESS_THREE = "address3";
    private static final String RECIPIENT = "recipient";
    private static final String PHOTO_URI = "photouri";
    private static final String ACTION = "com.android.mms.action.SEARCH_GOLBAL";
    /**
     * Base phone-lookup URI; fillContact appends the encoded number as a path segment to form each
     * lookup.
     */
    private static final Uri CONTACT_URI = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
    private static final String TRUE = "true";
    private static final int NUM_TWO = 2;
    private static final String TAG = "MessageSupportUtils";
    private static final String SMS_URI_ALL = "content://mms-sms/canonical-addresses";
    private static final String REGEX_SPACE = " ";
    private static final String SQL_ID_IN = "_id IN (";
    private static final String RIGHT_PARENTHESIS = ")";
    private static final String URI_STRING_FOR_MMS_INTENT = "content://com.android.mms.SuggestionsProvider/mms/";
    private static final String URI_STRING_FOR_SMS_INTENT = "content://com.android.mms.SuggestionsProvider/sms/";

    /**
     * YP_URI
     */
    public static final Uri YP_URI
            = Uri.parse("content://com.android.contacts.app/yellow_page_data");
    private static final String BYTES_ONE = "ISO8859_1";
    private static final String BYTES_TWO = "utf-8";
    private static final String YP_SELECTION = "number=?";
    private static final int ONE = 1;
    /**
     * ZERO
     */
    public static final int ZERO = 0;
    private static final String TWO = "2";
    /**
     * Column order matters: findContactAndYelPage reads the name by index 2 of this projection,
     * while buildGlobalSearchIcon reads the photo column by name.
     */
    private static final String[] YP_PROJECTION = new String[]{
            "_ID", PHOTO_URI, "name", "number", "ypid"
    };
    /**
     * Index 0 is the display name, which findContactAndYelPage reads by position rather than by
     * name.
     */
    private static final String[] CONTACT_PROJECTION = new String[]{
            ContactsContract.PhoneLookup.DISPLAY_NAME,
            ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI
    };

    private MessageSupportUtils() {
    }

    /**
     * buildSmsCreateDate
     *
     * @param smsCursor 短信游标
     * @return 创建时间
     */
    public static Optional<Long> buildSmsCreateDate(Cursor smsCursor) {
        // getColumnIndexOrThrow throws if the column is absent, so the cursor must expose both
        // date and date2 even when date alone is filled.
        int mDateColumn = smsCursor.getColumnIndexOrThrow(DATE);
        String dateString = smsCursor.getString(mDateColumn);
        int mDateColumnTwo = smsCursor.getColumnIndexOrThrow(DATE_TWO);
        String dateTwoString = smsCursor.getString(mDateColumnTwo);
        // date2 is normalised to an empty string so that a null date never becomes null again when
        // it falls back to it.
        if (dateTwoString == null) {
            dateTwoString = "";
        }
        // Only a null date falls back to date2. For example, date null and date2 "12345" gives
        // 12345. An empty-string date is kept as it is and yields an empty Optional even when
        // date2 is set.
        if (dateString == null) {
            dateString = dateTwoString;
        }

        if (TextUtils.isEmpty(dateString)) {
            return Optional.empty();
        } else {
            // The text is handed to ConvertDataUtil.convertToLong with 0L as its fallback
            // argument, so the Optional is present whenever the text is non-empty.
            return Optional.of(dateString).map(str -> {
                return ConvertDataUtil.convertToLong(str, 0L);
            });
        }
    }

    /**
     * buildMmsCreateDate
     *
     * @param mmsCursor 彩信游标
     * @return 创建时间
     */
    public static Optional<Long> buildMmsCreateDate(Cursor mmsCursor) {
        // Unlike the SMS variant, only the date column is read and there is no second column to
        // fall back on.
        int mDateColumn = mmsCursor.getColumnIndexOrThrow(DATE);
        String dateString = mmsCursor.getString(mDateColumn);
        if (TextUtils.isEmpty(dateString)) {
            return Optional.empty();
        } else {
            return Optional.of(dateString).map(str -> {
                return ConvertDataUtil.convertToLong(str, 0L);
            });
        }
    }

    /**
     * getAttachment
     *
     * @param dataProviderGenerator 游标生成器
     * @param context               上下文
     * @param partId                附件ID
     * @param userId                查询参数
     * @return 附件路径
     */
    public static String getAttachment(CursorGenerator dataProviderGenerator,
                                       Context context, final String partId, int userId) {
        String attFilePath = "";
        if (TextUtils.isEmpty(partId)) {
            DSLog.et(TAG, "getAttachment id empty: %s", partId);
            return attFilePath;
        }
        // The query receives a one-element id list, built with an anonymous ArrayList subclass.
        // The returned cursor is owned here and closed in the finally block below.
        Optional<Cursor> cursor = dataProviderGenerator.query(context, new ArrayList<String>() {{
            add(partId);
        }}, userId);
        if (!cursor.isPresent()) {
            DSLog.et(TAG, "cursor exception null.");
            return attFilePath;
        }

        try {
            // Every row is read and the last row's column 1 wins; an empty string is returned when
            // there are no rows. The cursor is closed once it has been read.
            while (cursor.get().moveToNext()) {
                attFilePath = cursor.get().getString(1);
            }
        } catch (RuntimeException e) {
            DSLog.et(TAG, "getAttachment has runtime exception: %s.", e.getMessage());
        } finally {
            ParserUtils.close(cursor.get());
        }
        return attFilePath;
    }

    /**
     * createAddressList
     *
     * @param addressstr 以空格分隔的地址
     * @return 地址列表
     */
    public static List<Object> createAddressList(String addressstr) {
        // A fresh mutable list is returned even for empty input, so callers may add to the result.
        List<Object> address = new ArrayList<>();
        if (TextUtils.isEmpty(addressstr)) {
            return address;
        }
        // String.split drops only trailing empty strings. "111 222" gives two entries, while "111
        // 222" with two spaces gives "111", "" and "222".
        Collections.addAll(address, addressstr.split(REGEX_SPACE));
        return address;
    }

    /**
     * setFinalTitle
     *
     * @param address 地址列表
     * @param result  名称列表
     * @return 标题
     */
    public static String setFinalTitle(List<Object> address, List<Object> result) {
        // A resolved name wins over a raw address. With no names, the first address is used, and
        // with neither the title is the empty string.
        if (!result.isEmpty()) {
            return result.get(0).toString();
        }
        return address.isEmpty() ? "" : address.get(0).toString();
    }

    /**
     * buildMmsUrl
     *
     * @param cursor      游标
     * @param finalSource 正文为空时使用的文本
     * @return intent URI
     */
    public static String buildMmsUrl(Cursor cursor, String finalSource) {
        // The detail URI and the extra text are both read from the same current row, so the cursor
        // must already be positioned on the message.
        Uri mmsUri = buildMmsDetailUri(SOURCE_ID, cursor);
        String mmsExtraText = buildMessageUriExtraData(TEXT, cursor, finalSource);
        Intent mmsIntent = new Intent(ACTION, mmsUri);
        mmsIntent.putExtra("intent_extra_data_key", mmsExtraText);
        // Intent.URI_INTENT_SCHEME serialises the action, the data URI and the string extra into a
        // single intent: string that can be stored in the index.
        return mmsIntent.toUri(Intent.URI_INTENT_SCHEME);
    }

    /**
     * buildSmsUrl
     *
     * @param cursor      游标
     * @param finalSource 正文为空时使用的文本
     * @return intent URI
     */
    public static String buildSmsUrl(Cursor cursor, String finalSource) {
        Uri smsUri = buildSmsDetailUri(SOURCE_ID, TABLE_TO_USE, cursor);
        String smsExtraText = buildMessageUriExtraData(TEXT, cursor, finalSource);
        Intent smsIntent = new Intent(ACTION, smsUri);
        smsIntent.putExtra("intent_extra_data_key", smsExtraText);
        return smsIntent.toUri(Intent.URI_INTENT_SCHEME);
    }

    /**
     * The text column is read from the row. finalSource is used only when that value is null, so
     * an empty-string body is kept as it is.
     */
    private static String buildMessageUriExtraData(String text, Cursor cursor, String finalSource) {
        int mbTitleColumn = cursor.getColumnIndexOrThrow(text);
        String extraText = cursor.getString(mbTitleColumn);
        return extraText != null ? extraText : finalSource;
    }

    /**
     * buildMmsDetailUri
     *
     * @param sourceId 来源ID列名
     * @param cursor   游标
     * @return 详情链接
     */
    public static Uri buildMmsDetailUri(String sourceId, Cursor cursor) {
        int mbTitleColumn = cursor.getColumnIndexOrThrow(TEXT);
        // A null text column marks the row as a subject-only match, which is signalled to the
        // receiver by the extra subject=true query parameter.
        boolean isMatchesSubject = cursor.getString(mbTitleColumn) == null;
        Uri mmsUriBase = Uri.parse(URI_STRING_FOR_MMS_INTENT);
        if (isMatchesSubject) {
            mmsUriBase = mmsUriBase.buildUpon().appendQueryParameter(SUBJECT, TRUE).build();
        }
        // table_to_use is fixed at "2" for MMS. For example, a row with null text and source id 15
        // gives .../mms/?subject=true&source_id=15&table_to_use=2.
        return mmsUriBase.buildUpon()
                .appendQueryParameter(SOURCE_ID,
                        cursor.getString(cursor.getColumnIndexOrThrow(sourceId)))
                .appendQueryParameter(TABLE_TO_USE, TWO)
                .build();
    }

    /**
     * buildSmsDetailUri
     *
     * @param sourceId   来源ID列名
     * @param tableToUse 表类型列名
     * @param cursor     游标
     * @return 详情链接
     */
    public static Uri buildSmsDetailUri(String sourceId, String tableToUse, Cursor cursor) {
        // Unlike the MMS URI, table_to_use is copied from the row's own column and no subject flag
        // is added.
        return Uri.parse(URI_STRING_FOR_SMS_INTENT).buildUpon()
                .appendQueryParameter(SOURCE_ID,
                        cursor.getString(cursor.getColumnIndexOrThrow(sourceId)))
                .appendQueryParameter(TABLE_TO_USE,
                        cursor.getString(cursor.getColumnIndexOrThrow(tableToUse)))
                .build();
    }

    /**
     * getMmsAddress
     *
     * @param context 上下文
     * @param cursor  游标
     * @return 地址列表
     */
    public static List<Object> getMmsAddress(Context context, Cursor cursor) {
        List<Object> address;
        int mmsAddressColum = cursor.getColumnIndexOrThrow(ADDRESS);
        String addrStr = cursor.getString(mmsAddressColum);
        // A non-null address column is split directly. Only a null one triggers the
        // canonical-address lookup through the recipient ids, which needs a provider round trip.
        if (addrStr == null) {
            int canonicalColum = cursor.getColumnIndexOrThrow(RECIPIENT);
            String canonicalAddressStr = cursor.getString(canonicalColum);
            address = getAddressFromProvider(context, canonicalAddressStr);
        } else {
            address = createAddressList(addrStr);
        }
        return address;
    }

    /**
     * getSmsAddress
     *
     * @param context 上下文
     * @param cursor  游标
     * @return 地址列表
     */
    public static List<Object> getSmsAddress(Context context, Cursor cursor) {
        List<Object> address;
        int smsAddressColum = cursor.getColumnIndexOrThrow(ADDRESS);
        // Columns are tried in the order address, address2, address3, recipient, and the first
        // non-null value decides the result.
        String addrStr = cursor.getString(smsAddressColum);
        if (addrStr == null) {
            int smsAddressColumn2 = cursor.getColumnIndexOrThrow(ADDRESS_TWO);
            addrStr = cursor.getString(smsAddressColumn2);
            final int sourceColumnIndex = cursor.getColumnIndexOrThrow(TABLE_TO_USE);
            final int source = cursor.getInt(sourceColumnIndex);
            // When address is null and address2 holds a value, the row yields an empty list unless
            // table_to_use is 8 or 9; for those two values address2 is split like any other
            // address.
            if (source != TABLE_TO_USE_FOR_FAV_SMS && source != TABLE_TO_USE_FOR_FAV_MMS
                    && addrStr != null) {
                DSLog.it(TAG, "getAddress null");
                return new ArrayList<>();
            }
        }
        // Reached when address and address2 are both null, or when address was null and address2
        // was null as well.
        if (addrStr == null) {
            int smsAddressColumn3 = cursor.getColumnIndexOrThrow(ADDRESS_THREE);
            addrStr = cursor.getString(smsAddressColumn3);
        }
        if (addrStr == null) {
            int canonicalColum = cursor.getColumnIndexOrThrow(RECIPIENT);
            String canonicalAddressStr = cursor.getString(canonicalColum);
            address = getAddressFromProvider(context, canonicalAddressStr);
            // An empty provider result is replaced by a new empty list, so callers always get a
            // list they own.
            if (address.size() <= 0) {
                return new ArrayList<>();
            }
        } else {
            address = createAddressList(addrStr);
        }
        return address;
    }

    private static List<Object> getAddressFromProvider(Context context, String canonicalAddressStr) {
        // A null recipient yields an empty list without touching the provider.
        if (canonicalAddressStr == null) {
            return new ArrayList<>();
        }
        // Each space-separated token is one canonical-address id and is bound as a selection
        // argument, so the placeholder count must equal the token count.
        String[] canonicalAddressStrs = canonicalAddressStr.split(REGEX_SPACE);
        int countArgs = canonicalAddressStrs.length;
        String placeholders = ParserUtils.buildSelectionPlaceholder(countArgs);
        // For example, the tokens "3 7" produce two arguments inside the _id IN (...) clause built
        // from the placeholder string.
        String selection = SQL_ID_IN + placeholders + RIGHT_PARENTHESIS;
        Uri baseUri = Uri.parse(SMS_URI_ALL);
        Cursor addressCursor = null;
        ContentProviderClient contentProviderClient = null;
        List<Object> address = new ArrayList<>();
        try {
            // An unstable client is used, so a provider process that dies surfaces as
            // DeadObjectException or RemoteException and is logged here instead of failing the
            // caller.
            contentProviderClient = context.getContentResolver()
                    .acquireUnstableContentProviderClient(baseUri);
            if (contentProviderClient != null) {
                addressCursor = contentProviderClient.query(baseUri, null,
                        selection, canonicalAddressStrs, null);
            }
            if (addressCursor != null && addressCursor.getCount() > 0) {
                // Every matching row adds its column 1 to the list. Rows come back in provider
                // order, not in the order of the ids in the recipient string.
                while (addressCursor.moveToNext()) {
                    int columnNameIndex = 1;
                    address.add(addressCursor.getString(columnNameIndex));
                }
            }
        } catch (DeadObjectException e) {
            DSLog.et(TAG, "getAddress has DeadObjectException, errMsg: %s", e.getMessage());
        } catch (RemoteException e) {
            DSLog.et(TAG, "getAddress has RemoteException, errMsg: %s", e.getMessage());
        } catch (RuntimeException e) {
            DSLog.et(TAG, "getAddress has RuntimeException, errMsg: %s", e.getMessage());
        } finally {
            // The cursor is closed before the client that produced it, and both are closed on
            // every path, including after a logged exception.
            if (addressCursor != null) {
                addressCursor.close();
            }
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }
        // On failure the list holds whatever rows were read before the exception, which may be
        // none.
        return address;
    }

    /**
     * getNameAndPhotoUriByAddress
     *
     * @param context          上下文
     * @param provAdd          黄页查询客户端
     * @param address          地址列表
     * @param nameList         查到的名称
     * @param globalSearchIcon 查到的图标
     */
    public static void getNameAndPhotoUriByAddress(Context context,
                                                   ContentProviderClient provAdd,
                                                   List<Object> address, List<Object> nameList,
                                                   StringBuilder globalSearchIcon) {
        // Both cursors are declared outside the loop so that the finally block can close whichever
        // ones are still open when the loop ends or throws.
        Cursor contactCursor = null;
        Cursor yellowPageCursor = null;
        try {
            // contactCursor and yellowPageCursor are reassigned on every pass; the cursors from the
            // previous address are closed at the start of each pass, and those left from the last
            // address are closed in the finally block.
            for (Object addressItem : address) {
                ParserUtils.close(contactCursor);
                contactCursor = null;
                ParserUtils.close(yellowPageCursor);
                yellowPageCursor = null;
                String phoneNumber = addressItem.toString();
                String name = null;
                String photoUri = null;
                // fillContact returns the cursor still unread. A cursor with rows is kept in
                // contactCursor and read at its first row. An empty cursor is closed at once so
                // that no later step reads it.
                Optional<Cursor> optionalCursor = fillContact(context, phoneNumber);
                if (optionalCursor.isPresent() && optionalCursor.get().getCount() > 0) {
                    contactCursor = optionalCursor.get();
                    contactCursor.moveToFirst();
                    final int displayNameIdx = contactCursor.getColumnIndexOrThrow(
                            ContactsContract.Data.DISPLAY_NAME);
                    name = contactCursor.getString(displayNameIdx);
                    final int photoInx = contactCursor
                            .getColumnIndexOrThrow(
                                    ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI);
                    photoUri = contactCursor.getString(photoInx);
                } else {
                    ParserUtils.close(optionalCursor.orElse(null));
                    contactCursor = null;
                }

                // The yellow-page lookup runs when either the name or the photo is missing. Its
                // results then replace both values, not just the missing one.
                if (isNameOrPhotoEmpty(name, photoUri)) {
                    Optional<Cursor> optionalYellowPageCursor = fillByYp(provAdd, phoneNumber);
                    if (optionalYellowPageCursor.isPresent()) {
                        yellowPageCursor = optionalYellowPageCursor.get();
                        // If the contact cursor had rows, its name is kept. Otherwise the
                        // yellow-page name is used, or the phone number itself when both cursors
                        // are empty.
                        name = findContactAndYelPage(phoneNumber, contactCursor, yellowPageCursor);
                        photoUri = buildGlobalSearchIcon(contactCursor, yellowPageCursor);
                    }
                }

                // Names are collected in address order, one per address that resolved to a
                // non-empty name, so nameList may be shorter than address.
                if (!TextUtils.isEmpty(name)) {
                    nameList.add(name);
                }
                // Only the first non-empty photo URI across all addresses is kept. Later addresses
                // cannot overwrite it because the builder is checked for emptiness first.
                if (!TextUtils.isEmpty(photoUri) && TextUtils.isEmpty(globalSearchIcon.toString())) {
                    globalSearchIcon.append(photoUri);
                }
            }

        } catch (RuntimeException e) {
            // A runtime error stops the loop, but names and the icon already gathered stay in the
            // caller's list and builder.
            DSLog.et(TAG, "getNameAndPhotoUriByAddress has RuntimeException: %s", e.getMessage());
        } finally {
            ParserUtils.close(contactCursor);
            ParserUtils.close(yellowPageCursor);
        }
    }

    private static boolean isNameOrPhotoEmpty(String name, String photoUri) {
        return TextUtils.isEmpty(name) || TextUtils.isEmpty(photoUri);
    }

    private static String findContactAndYelPage(String phoneNumber,
                                                Cursor contactCursor, Cursor yellowPageCursor) {
        String name = phoneNumber;
        // The contact cursor is re-read at its first row, and column 0 is the display name from
        // CONTACT_PROJECTION.
        if (contactCursor != null && contactCursor.getCount() > 0) {
            int firstColumn = 0;
            contactCursor.moveToFirst();
            name = contactCursor.getString(firstColumn);
        } else if (yellowPageCursor != null && yellowPageCursor.getCount() > 0) {
            yellowPageCursor.moveToFirst();
            int columnNameIndex = 2;
            name = yellowPageCursor.getString(columnNameIndex);
        }
        return name;
    }

    /**
     * 根据联系人缓存与黄页缓存逐一读取图标并返回
     *
     * @param contactCursor    联系人游标
     * @param yellowPageCursor 黄页游标
     * @return 获取联系人/黄页中的图标
     */
    private static String buildGlobalSearchIcon(Cursor contactCursor, Cursor yellowPageCursor) {
        String photoUri = null;
        // The contact photo comes first. The yellow-page photo is used only when the contact gave
        // null, so an empty-string contact photo is kept as it is.
        if (contactCursor != null && contactCursor.getCount() > 0) {
            contactCursor.moveToFirst();
            final int photoInx = contactCursor
                    .getColumnIndexOrThrow(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI);
            photoUri = contactCursor.getString(photoInx);
        }

        if (photoUri == null && yellowPageCursor != null
                && yellowPageCursor.getCount() > 0) {
            yellowPageCursor.moveToFirst();
            int index = yellowPageCursor.getColumnIndexOrThrow(PHOTO_URI);
            photoUri = yellowPageCursor.getString(index);
        }
        // Null is mapped to an empty string, so the caller's TextUtils.isEmpty check treats "no
        // photo" and "empty photo" alike.
        return photoUri == null ? "" : photoUri;
    }

    /**
     * The yellow-page client is owned by the caller and is not closed here. The returned cursor is
     * owned by the caller and is closed in getNameAndPhotoUriByAddress.
     */
    private static Optional<Cursor> fillByYp(ContentProviderClient provAdd, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return Optional.empty();
        }
        Cursor cursor = null;
        try {
            if (provAdd != null) {
                String[] selectionArgs = new String[]{phoneNumber};
                cursor = provAdd.query(YP_URI, YP_PROJECTION, YP_SELECTION, selectionArgs, null);
            }
        } catch (DeadObjectException e) {
            DSLog.et(TAG, "fillByYp has DeadObjectException, errMsg: %s", e.getMessage());
        } catch (RemoteException e) {
            DSLog.et(TAG, "fillByYp has RemoteException, errMsg: %s", e.getMessage());
        } catch (RuntimeException e) {
            DSLog.et(TAG, "fillByYp has RuntimeException, errMsg: %s", e.getMessage());
        }
        // A null client or a failed query gives an empty Optional. A cursor with zero rows is
        // still returned as present.
        return Optional.ofNullable(cursor);
    }

    private static Optional<Cursor> fillContact(Context context, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return Optional.empty();
        }
        // Uri.encode escapes characters such as '+' or spaces in the number so that it stays a
        // single path segment of the lookup URI.
        Uri phoneLookupUri = Uri.withAppendedPath(CONTACT_URI, Uri.encode(phoneNumber));
        ContentProviderClient contentProviderClient = null;
        Cursor cursor = null;
        try {
            contentProviderClient = context.getContentResolver()
                    .acquireUnstableContentProviderClient(phoneLookupUri);
            if (contentProviderClient != null) {
                cursor = contentProviderClient.query(phoneLookupUri,
                        CONTACT_PROJECTION, null, null, null);
            }
        } catch (DeadObjectException deadOE) {
            DSLog.et(TAG, "fillContact has DeadObjectException, errMsg: %s", deadOE.getMessage());
        } catch (RemoteException remoteExp) {
            DSLog.et(TAG, "fillContact has RemoteException, errMsg: %s", remoteExp.getMessage());
        } catch (RuntimeException runtimeExp) {
            DSLog.et(TAG, "fillContact has RuntimeException, errMsg: %s", runtimeExp.getMessage());
        } finally {
            // The client is closed in finally while the cursor it produced is handed back. The
            // caller closes that cursor.
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }
        return Optional.ofNullable(cursor);
    }

    /**
     * 对彩信的标题做转码
     *
     * @param mbTitle 原始标题
     * @return 解码后的标题
     */
    public static String getMmsTitle(String mbTitle) {
        String mmsTitle = mbTitle;
        // Null or empty input returns an empty string, never null.
        if (mbTitle != null && !TextUtils.isEmpty(mmsTitle)) {
            try {
                // Each char of the stored title is turned back into one byte with ISO8859_1, and
                // the bytes are decoded as UTF-8. This way a title whose UTF-8 bytes were read as
                // Latin-1 characters is rebuilt as text.
                mmsTitle = new String(mmsTitle.getBytes(BYTES_ONE), BYTES_TWO);
                // The platform line separator is used as a regex and replaced by a single space,
                // so a multi-line title becomes one line.
                mmsTitle = mmsTitle.replaceAll(System.lineSeparator(), REGEX_SPACE);
            } catch (UnsupportedEncodingException e) {
                DSLog.et(TAG, "getTitle has exception, errMsg: %s", e.getMessage());
                // Decoding fails before any reassignment, so the input title is returned
                // unchanged.
                return mmsTitle;
            }
        } else {
            mmsTitle = "";
        }
        return mmsTitle;
    }

    /**
     * Set value for List of Object from GetAddressCursor.
     *
     * @param cursor         a cursor
     * @param appContext     appContext
     * @param TABLE_TO_SMS_OR_MMS TYPE_SMS or TYPE_MMS
     * @return the List of Object to get address
     */
    public static List<Object> getAddressFromRepeatCursor(
            Optional<Cursor> cursor,
            Context appContext,
            int TABLE_TO_SMS_OR_MMS) {
        // The passed cursor is iterated but not closed; closing it is left to the caller, as
        // toGetAddressCursor does.
        List<Object> address = new ArrayList<>();
        if (cursor.isPresent() && appContext != null) {
            Cursor addressCursor = cursor.get();
            // Every row overwrites the list, so the last row's addresses win. A type other than
            // TYPE_SMS or TYPE_MMS leaves the list empty.
            while (addressCursor.moveToNext()) {
                if (TABLE_TO_SMS_OR_MMS == TYPE_SMS) {
                    address = MessageSupportUtils.getSmsAddress(appContext, addressCursor);
                } else if (TABLE_TO_SMS_OR_MMS == TYPE_MMS) {
                    address = MessageSupportUtils.getMmsAddress(appContext, addressCursor);
                }
            }
        }
        return address;
    }

    /**
     * Set and get value for List of Object from GetAddressCursor.
     *
     * @param dataProviderGenerator a CursorGenerator
     * @param appContext            appContext
     * @param cursorExceptionMmsId  CursorException's MMSID
     * @param userId                user id
     * @param TABLE_TO_SMS_OR_MMS   TYPE_SMS or TYPE_MMS
     * @return the List<Object> to get address
     */
    public static List<Object> toGetAddressCursor(
            CursorGenerator dataProviderGenerator,
            Context appContext,
            String cursorExceptionMmsId,
            int userId,
            int TABLE_TO_SMS_OR_MMS) {
        Optional<Cursor> cursor;
        Cursor addressCursor = null;
        List<Object> address = new ArrayList<>();
        // Missing inputs return an empty list without running any query.
        if (dataProviderGenerator == null || appContext == null
                || TextUtils.isEmpty(cursorExceptionMmsId)) {
            return address;
        }
        // The query is repeated while no cursor has been seen, the last cursor had no rows, or no
        // address was found. It runs at most 10 times, and a first try with rows and addresses
        // stops after one query.
        for (int count = 0; (addressCursor == null || addressCursor.getCount() == 0
                || address.size() <= 0) && count < 10; count++) {
            cursor = CommonSupportUtils.toSleepAndQuery(dataProviderGenerator, appContext,
                    cursorExceptionMmsId, userId);
            if (cursor.isPresent()) {
                address = getAddressFromRepeatCursor(cursor, appContext, TABLE_TO_SMS_OR_MMS);
                // The previous cursor is closed only once a new one arrives, so exactly one cursor
                // is held between attempts and the last one is closed after the loop.
                ParserUtils.close(addressCursor);
                addressCursor = cursor.get();
            }
        }
        ParserUtils.close(addressCursor);
        return address;
    }

    /**
     * get again when have cursorException exception.
     *
     * @param messsageCursor        a messsageCursor
     * @param dataProviderGenerator a CursorGenerator
     * @param appContext            appContext
     * @param messsageIds           messsageIds
     * @param userId                user id
     * @return the queried cursor
     */
    public static Optional<Cursor> getMessageCursorAgain(
            Optional<Cursor> messsageCursor,
            CursorGenerator dataProviderGenerator,
            Context appContext, List<String> messsageIds,
            int userId) {
        // A null generator, context or id list gives an empty Optional, and the incoming cursor is
        // left open.
        if (dataProviderGenerator == null || appContext == null || messsageIds == null) {
            return Optional.empty();
        }
        // The loop runs while the cursor is absent or has fewer rows than ids were asked for. With
        // count <= 10 this allows up to 11 queries; for example, 3 ids and 2 rows forces another
        // query.
        for (int count = 0; (!messsageCursor.isPresent() || messsageCursor.get().getCount()
                < messsageIds.size()) && count <= 10; count++) {
            // The current cursor, including the one passed in, is closed before each re-query, so
            // the caller must not use its original cursor after calling this.
            ParserUtils.close(messsageCursor.orElse(null));
            messsageCursor = CommonSupportUtils.toSleepAndQuery(dataProviderGenerator,
                    appContext, messsageIds, userId);
        }
        // After the attempt limit the cursor may still be absent or hold fewer rows than ids;
        // callers must check both.
        return messsageCursor;
    }
}
