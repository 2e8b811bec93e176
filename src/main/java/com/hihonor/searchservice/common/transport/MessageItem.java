/*
 * Describes how short-message records are indexed and gives typed access to their fields.
 * getMessageSchema builds the forms for sender, recipients, phones, attachments and identifier
 * type, then appends the shared common forms; GlobalItem merges this list into its global schema.
 * The setters and getters read and write the same keys named by the public constants.
 */
package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.StringFieldForm;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.util.ArrayList;
import java.util.List;

public final class MessageItem extends CommonSchema<MessageItem> {

    private static final long serialVersionUID = 0;
    /**
     * Key names shared by the schema forms and the accessors; GlobalItem uses the same literals
     * for its message fields, so changing one here breaks reads through GlobalItem.
     */
    public static final String SENDER_NAME = "messageSenderName";
    public static final String SENDER_PHONE = "senderPhone";
    public static final String RECIPIENT_NAME = "messageRecipientName";
    public static final String ATTACHMENT = "attachment";
    public static final String IDENTIFIER_TYPE = "identifierType";
    public static final String RECIPIENT_PHONE = "recipientPhone";

    static {
        // Registers the IndexData serializer with GsonEx when the class is first initialized.
        GsonEx.registerTypeAdapter(MessageItem.class, IndexData.D_SERIALIZER);
    }

    public static List<IndexForm> getMessageSchema() {
        final List<IndexForm> schema = new ArrayList<>();

        // Sender and recipient names use the same short-text form settings, both with
        // normalAnalyzer and Sort.NO.
        schema.add(CommonItem.setShortTextIndexForm(SENDER_NAME,
            "normalAnalyzer", true, IndexForm.Sort.NO, 1.0f, false));

        schema.add(CommonItem.setShortTextIndexForm(RECIPIENT_NAME,
            "normalAnalyzer", true, IndexForm.Sort.NO, 1.0f, false));

        // Phone numbers are stored and searchable with no extra index support, and the builder
        // lambda matches queries on the same field through contains.
        schema.add(new StringFieldForm(SENDER_PHONE, IndexForm.Store.YES,
            IndexForm.Search.YES, IndexForm.IndexSupport.supportNone(),
            IndexForm.Sort.NO, builder -> builder.contains(query -> query.field(SENDER_PHONE))));


        schema.add(new StringFieldForm(RECIPIENT_PHONE, IndexForm.Store.YES,
            IndexForm.Search.YES, IndexForm.IndexSupport.supportNone(),
            IndexForm.Sort.NO, builder ->
            builder.contains(query -> query.field(RECIPIENT_PHONE))));

        schema.add(CommonItem.setShortHideTextForm(ATTACHMENT, IndexForm.Sort.NO));

        // Identifier type is stored but not searchable.
        schema.add(new StringFieldForm(IDENTIFIER_TYPE, IndexForm.Store.YES,
            IndexForm.Search.NO));

        // Common forms are appended last, so this list repeats CommonItem's forms; getGlobalSchema
        // drops those repeats.
        schema.addAll(CommonItem.getCommonSchema());

        return schema;
    }

    public MessageItem() {
        super();
    }

    public MessageItem(IndexData data) {
        super(data);
    }

    /**
     * Setters return this directly, the same object self returns, so calls can be chained.
     */
    public MessageItem setSenderName(String senderName) {
        super.put(SENDER_NAME, senderName);
        return this;
    }

    public MessageItem setSenderPhone(String senderPhone) {
        super.put(SENDER_PHONE, senderPhone);
        return this;
    }

    public MessageItem setRecipientName(String[] recipientName) {
        super.put(RECIPIENT_NAME, recipientName);
        return this;
    }

    public MessageItem setRecipientPhone(String[] recipientPhone) {
        super.put(RECIPIENT_PHONE, recipientPhone);
        return this;
    }

    public MessageItem setAttachment(String[] attachment) {
        super.put(ATTACHMENT, attachment);
        return this;
    }

    public MessageItem setIdentifierType(String identifierType) {
        super.put(IDENTIFIER_TYPE, identifierType);
        return this;
    }

    public String getSenderName() {
        return super.getAsString(SENDER_NAME);
    }

    public String getSenderPhone() {
        return super.getAsString(SENDER_PHONE);
    }

    public String[] getRecipientName() {
        return super.getStrings(RECIPIENT_NAME);
    }

    public String[] getRecipientPhone() {
        return super.getStrings(RECIPIENT_PHONE);
    }

    public String[] getAttachment() {
        return super.getStrings(ATTACHMENT);
    }

    public String getIdentifierType() {
        return super.getAsString(IDENTIFIER_TYPE);
    }

    @Override
    public MessageItem self() {
        return this;
    }
}
