package com.hihonor.searchservice.server.controller.tasker.util;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.searchservice.common.transport.EmailItem;
import com.hihonor.searchservice.common.transport.IndexSchemaType;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.index.IndexData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class EmailSupportUtils {
    public static final String MAILBOX_KEY = "mailboxKey";
    private static final String TAG = "EmailSupportUtils";
    private static final String URI_STRING_FOR_EMAIL = "content://com.android.email.provider";
    private static final String ACTION = "com.android.email.GLOBAL_SEARCH_CLICKED";
    private static final String EMAIL_PKG = "com.hihonor.email";
    private static final String GLOBAL_SEARCH_DETAIL = "globalsearchDetail";
    private static final String ACCOUNT_KEY = "accountKey";
    private static final String MAILBOX_ID = "mailbox_id";
    private static final String MESSAGE_ID = "message_id";
    private static final String ID = "_id";
    private static final String ACCOUNT_ID = "account_id";
    private static final String DISPLAY_NAME = "displayName";
    private static final String SUBJECT = "subject";
    private static final String SEARCH_CONTENT = "searchContent";
    private static final String TIME_STAMP = "timeStamp";
    private static final String FROM_LIST = "fromList";
    private static final String TO_LIST = "toList";
    private static final String BCC_LIST = "bccList";
    private static final String CC_LIST = "ccList";
    private static final String EMAIL_TYPE = "type";
    private static final int EMAIL_IDX = 0;
    private static final int NAME_IDX = 1;
    private static final String MESSAGE_KEY = "messageKey";
    private static final String FILE_NAME = "fileName";
    private static final List<Integer> SENDER_TYPE = Arrays.asList(3, 4, 5);
    private static final String SENDER = "sender";
    private static final String RECEIVER = "receiver";
    private static final int MINUS_ONE = -1;
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final String SPLIT_SYMBOL_1 = "\u0001";
    private static final String SPLIT_SYMBOL_2 = "\u0002";
    private static final String SPLIT_SYMBOL_3 = ">,";
    private static final String SPLIT_SYMBOL_4 = " <";
    private static final String REPLACE_SYMBOL_1 = "";
    private static final String REPLACE_SYMBOL_2 = "\"";
    private static final String REPLACE_SYMBOL_3 = ">";

    private EmailSupportUtils() {
    }

    /**
     * createIndexData
     *
     * @param cursor           cursor
     * @param attachmentCursor attachmentCursor
     * @param emailType        emailType
     * @return IndexData
     */
    public static IndexData createIndexData(Cursor cursor, Cursor attachmentCursor, int emailType) {
        EmailItem emailItem = new EmailItem();
        String messageKey = cursor.getString(cursor.getColumnIndexOrThrow(ID));
        emailItem.setIdentifier(messageKey)
                .setDomain(EMAIL_PKG)
                .setDomainName(EMAIL_PKG)
                .setContentType(IndexSchemaType.EMAIL.getSchemaType())
                .setTitle(cursor.getString(cursor.getColumnIndexOrThrow(DISPLAY_NAME)))
                .setSubTitle(cursor.getString(cursor.getColumnIndexOrThrow(SUBJECT)))
                .setDescription(cursor.getString(cursor.getColumnIndexOrThrow(SEARCH_CONTENT)))
                .setUrl(buildGlobalSearchDetailUrl(cursor))
                .setDateCreate(cursor.getLong(cursor.getColumnIndexOrThrow(TIME_STAMP)));

        //0 email 1 name
        String[][] fromList = getSpecifyEmailInfoList(cursor, FROM_LIST);
        String[][] toList = getSpecifyEmailInfoList(cursor, TO_LIST);
        String[][] bccList = getSpecifyEmailInfoList(cursor, BCC_LIST);
        String[][] ccList = getSpecifyEmailInfoList(cursor, CC_LIST);

        emailItem.setSenderEmail(fromList[EMAIL_IDX]).setSenderName(fromList[NAME_IDX])
                .setToEmail(toList[EMAIL_IDX]).setToName(toList[NAME_IDX])
                .setBccEmail(bccList[EMAIL_IDX]).setBccName(bccList[NAME_IDX])
                .setCcEmail(ccList[EMAIL_IDX]).setCcName(ccList[NAME_IDX])
                .setAttachment(getAttachments(messageKey, attachmentCursor))
                .setIdentifierType(getEmailType(emailType));
        return emailItem;
    }

    private static String buildGlobalSearchDetailUrl(Cursor cursor) {
        Uri uri = buildUrl(URI_STRING_FOR_EMAIL + "/" + GLOBAL_SEARCH_DETAIL,
                cursor.getString(cursor.getColumnIndexOrThrow(ACCOUNT_KEY)),
                cursor.getString(cursor.getColumnIndexOrThrow(MAILBOX_KEY)),
                cursor.getString(cursor.getColumnIndexOrThrow(ID)));

        Intent intent = new Intent(ACTION, uri);
        intent.setPackage(EMAIL_PKG);
        return intent.toUri(Intent.URI_INTENT_SCHEME);
    }

    private static Uri buildUrl(String uriString, String accountId, String mailboxId, String messageId) {
        return Uri.parse(uriString).buildUpon()
                .appendQueryParameter(ACCOUNT_ID, accountId)
                .appendQueryParameter(MAILBOX_ID, mailboxId)
                .appendQueryParameter(MESSAGE_ID, messageId)
                .build();
    }

    /**
     * getSpecifyEmailInfoList
     * two modes, result row 0 holds the emails and row 1 the names
     * mode1: entries separated by SPLIT_SYMBOL_1, each entry is email SPLIT_SYMBOL_2 name
     * mode2: entries like name &lt;email&gt; separated by SPLIT_SYMBOL_3
     *
     * @param cursor        cursor
     * @param columnKeyName columnKeyName
     * @return emails and names
     */
    private static String[][] getSpecifyEmailInfoList(Cursor cursor, String columnKeyName) {
        String specifyEmailInfoList = cursor.getString(cursor.getColumnIndexOrThrow(columnKeyName));
        if (specifyEmailInfoList == null || specifyEmailInfoList.isEmpty()) {
            return new String[TWO][0];
        }
        if (specifyEmailInfoList.contains(SPLIT_SYMBOL_2)) {
            return emailInfoSplit(specifyEmailInfoList, SPLIT_SYMBOL_1, SPLIT_SYMBOL_2, EMAIL_IDX, NAME_IDX);
        } else {
            return emailInfoSplit(specifyEmailInfoList, SPLIT_SYMBOL_3, SPLIT_SYMBOL_4, ONE, ZERO);
        }
    }

    private static String[][] emailInfoSplit(String specifyEmailInfoList, String splitSymbol1, String splitSymbol2,
                                             int emailIndex, int nameIndex) {
        String[] splitList = specifyEmailInfoList.split(splitSymbol1);
        String[][] result = new String[TWO][splitList.length];
        for (int i = 0; i < splitList.length; i++) {
            String[] splitInfo = splitList[i].split(splitSymbol2);
            if (splitInfo.length >= ONE) {
                if (emailIndex == EMAIL_IDX) {
                    result[emailIndex][i] = splitInfo[0];
                } else {
                    result[emailIndex][i] = splitInfo[0].replace(REPLACE_SYMBOL_2, REPLACE_SYMBOL_1);
                }
            }

            if (splitInfo.length > ONE) {
                if (nameIndex == NAME_IDX) {
                    result[nameIndex][i] = splitInfo[1];
                } else {
                    result[nameIndex][i] = splitInfo[1].replace(REPLACE_SYMBOL_3, REPLACE_SYMBOL_1);
                }
            }
        }
        return result;
    }

    private static String[] getAttachments(String messageKey, Cursor attachmentCursor) {
        if (attachmentCursor != null && attachmentCursor.getCount() > 0) {
            List<Object> fileNames = new ArrayList<>();
            while (attachmentCursor.moveToNext()) {
                if (Objects.equals(messageKey, attachmentCursor
                        .getString(attachmentCursor.getColumnIndexOrThrow(MESSAGE_KEY)))) {
                    fileNames.add(attachmentCursor.getString(attachmentCursor.getColumnIndexOrThrow(FILE_NAME)));
                }
            }
            attachmentCursor.moveToPosition(MINUS_ONE);
            return CommonSupportUtils.transformListToArray(fileNames, String.class);
        }
        return new String[0];
    }

    /**
     * get email type id
     *
     * @param cursor cursor
     * @return int
     */
    public static int getEmailTypeId(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            int type = 0;
            try {
                while (cursor.moveToNext()) {
                    type = cursor.getInt(cursor.getColumnIndexOrThrow(EMAIL_TYPE));
                }
            } catch (RuntimeException e) {
                DSLog.et(TAG, "getEmailType has runtime exception: %s.", e.getMessage());
            } finally {
                ParserUtils.close(cursor);
            }
            return type;
        }
        return EMAIL_IDX - ONE;
    }

    /**
     * getEmailType
     *
     * @param emailType emailType
     * @return String
     */
    public static String getEmailType(int emailType) {
        DSLog.it(TAG, "email type:" + emailType);
        return SENDER_TYPE.contains(emailType) ? SENDER : RECEIVER;
    }
}
