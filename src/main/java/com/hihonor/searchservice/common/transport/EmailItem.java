/*
 * Describes an email message for the search index. getEmailSchema lists how the address, name,
 * attachment and source keys are stored and queried, and the instance setters and getters write
 * and read the same keys through the inherited put, getStrings and getAsString calls. Every
 * participant field is an array, so one message can carry several senders, recipients, cc and bcc
 * entries. The attachment key appears as the literal "attachment" in its setter, getter and schema
 * form, so all three must keep the same text. Setters return this for chaining, and the static
 * block registers the IndexData serializer with GsonEx.
 */
package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.StringFieldForm;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Final email record type whose type argument to CommonSchema is itself, matching the self()
 * override at the end.
 */
public final class EmailItem extends CommonSchema<EmailItem> {
    private static final long serialVersionUID = 0L;

    static {
        // Runs once at class initialization, registering IndexData.D_SERIALIZER with GsonEx for
        // EmailItem.
        GsonEx.registerTypeAdapter(EmailItem.class, IndexData.D_SERIALIZER);
    }

    /**
     * constant bccEmail
     */
    public static final String BCC_EMAIL = "bccEmail";
    /**
     * 密送人姓名
     */
    public static final String BCC_NAME = "bccName";
    /**
     * 邮件抄送人邮箱
     */
    public static final String CC_EMAIL = "ccEmail";
    /**
     * 抄送人姓名
     */
    public static final String CC_NAME = "ccName";
    /**
     * 收件人邮箱
     */
    public static final String TO_EMAIL = "recipientEmail";
    /**
     * 收件人姓名
     */
    public static final String EMAIL_RECIPIENT_NAME = "recipientName";
    /**
     * 发件人邮箱
     */
    public static final String SENDER_EMAIL = "senderEmail";
    /**
     * 发件人姓名
     */
    public static final String EMAIL_SENDER_NAME = "senderName";
    public static final String IDENTIFIER_TYPE = "identifierType"; // 邮件来源

    /**
     * constructor
     */
    public EmailItem() {
        super();
    }

    /**
     * constructor
     *
     * @param indexData IndexData
     */
    public EmailItem(IndexData indexData) {
        super(indexData);
    }

    /**
     * set bccEmail
     *
     * @param bccEmail bccEmail
     * @return EmailItem
     */
    public EmailItem setBccEmail(String[] bccEmail) {
        super.put(BCC_EMAIL, bccEmail);
        return this;
    }

    /**
     * setBccName
     *
     * @param bccName bccName
     * @return EmailItem
     */
    public EmailItem setBccName(String[] bccName) {
        super.put(BCC_NAME, bccName);
        return this;
    }

    /**
     * setCcEmail
     *
     * @param ccEmail ccEmail
     * @return EmailItem
     */
    public EmailItem setCcEmail(String[] ccEmail) {
        super.put(CC_EMAIL, ccEmail);
        return this;
    }

    /**
     * setCcName
     *
     * @param ccName ccName
     * @return EmailItem
     */
    public EmailItem setCcName(String[] ccName) {
        super.put(CC_NAME, ccName);
        return this;
    }

    /**
     * setToEmail
     *
     * @param toEmail toEmail
     * @return EmailItem
     */
    public EmailItem setToEmail(String[] toEmail) {
        // The constant is named TO_EMAIL but the stored key is "recipientEmail"; setToName
        // likewise writes the key "recipientName".
        super.put(TO_EMAIL, toEmail);
        return this;
    }

    /**
     * setToName
     *
     * @param recipientName recipientName
     * @return EmailItem
     */
    public EmailItem setToName(String[] recipientName) {
        super.put(EMAIL_RECIPIENT_NAME, recipientName);
        return this;
    }

    /**
     * setSenderEmail
     *
     * @param senderEmail senderEmail
     * @return EmailItem
     */
    public EmailItem setSenderEmail(String[] senderEmail) {
        super.put(SENDER_EMAIL, senderEmail);
        return this;
    }

    /**
     * setSenderName
     *
     * @param senderName senderName
     * @return EmailItem
     */
    public EmailItem setSenderName(String[] senderName) {
        super.put(EMAIL_SENDER_NAME, senderName);
        return this;
    }

    /**
     * setContent
     *
     * @param content content
     * @return EmailItem
     */
    @Override
    public EmailItem setContent(String content) {
        // Overrides the superclass setContent, writing the literal key "content" and returning
        // EmailItem so the chain keeps this type.
        super.put("content", content);
        return this;
    }

    /**
     * setAttachment
     *
     * @param attachment attachment
     * @return EmailItem
     */
    public EmailItem setAttachment(String[] attachment) {
        // Stores attachment entries under the literal "attachment"; getAttachment and the schema's
        // hidden short-text form use the same literal.
        super.put("attachment", attachment);
        return this;
    }

    /**
     * setIdentifierType
     *
     * @param identifierType identifyType
     * @return EmailItem
     */
    public EmailItem setIdentifierType(String identifierType) {
        // Identifier type is a single String read back with getAsString, unlike the array-valued
        // participant fields.
        super.put(IDENTIFIER_TYPE, identifierType);
        return this;
    }


    /**
     * getBccEmail
     *
     * @return String[]
     */
    public String[] getBccEmail() {
        // Each address and name getter reads back with getStrings, the array counterpart of the
        // String[] its setter stored.
        return super.getStrings(BCC_EMAIL);
    }

    /**
     * getBccName
     *
     * @return String[]
     */
    public String[] getBccName() {
        return super.getStrings(BCC_NAME);
    }

    /**
     * getCcEmail
     *
     * @return String[]
     */
    public String[] getCcEmail() {
        return super.getStrings(CC_EMAIL);
    }

    /**
     * getCcName
     *
     * @return String[]
     */
    public String[] getCcName() {
        return super.getStrings(CC_NAME);
    }

    /**
     * getToEmail
     *
     * @return String[]
     */
    public String[] getToEmail() {
        return super.getStrings(TO_EMAIL);
    }

    /**
     * getToName
     *
     * @return String[]
     */
    public String[] getToName() {
        return super.getStrings(EMAIL_RECIPIENT_NAME);
    }

    /**
     * getSenderEmail
     *
     * @return String[]
     */
    public String[] getSenderEmail() {
        return super.getStrings(SENDER_EMAIL);
    }

    /**
     * getSenderName
     *
     * @return String[]
     */
    public String[] getSenderName() {
        return super.getStrings(EMAIL_SENDER_NAME);
    }

    /**
     * getAttachment
     *
     * @return String[]
     */
    public String[] getAttachment() {
        return super.getStrings("attachment");
    }

    /**
     * getIdentifierType
     *
     * @return String
     */
    public String getIdentifierType() {
        return super.getAsString(IDENTIFIER_TYPE);
    }


    /**
     * get EmailSchema
     *
     * @return List<IndexForm>
     */
    public static List<IndexForm> getEmailSchema() {
        List<IndexForm> emailSchema = new ArrayList<>();// Bcc 邮件密送人
        // The four address fields share one form: stored, searchable, no index support, unsorted,
        // and queried with a contains clause built for that same field.
        emailSchema.add(new StringFieldForm(
                BCC_EMAIL, IndexForm.Store.YES, IndexForm.Search.YES, IndexForm.IndexSupport.supportNone(), IndexForm.Sort.NO,
                (queryBuild) -> queryBuild.contains(contains -> contains.field(BCC_EMAIL))));

        emailSchema.add(new StringFieldForm(
                CC_EMAIL, IndexForm.Store.YES, IndexForm.Search.YES, IndexForm.IndexSupport.supportNone(), IndexForm.Sort.NO,
                (queryBuild) -> queryBuild.contains(contains -> contains.field(CC_EMAIL))));

        emailSchema.add(new StringFieldForm(
                TO_EMAIL, IndexForm.Store.YES, IndexForm.Search.YES, IndexForm.IndexSupport.supportNone(), IndexForm.Sort.NO,
                (queryBuild) -> queryBuild.contains(contains -> contains.field(TO_EMAIL))));

        emailSchema.add(new StringFieldForm(
                SENDER_EMAIL, IndexForm.Store.YES, IndexForm.Search.YES, IndexForm.IndexSupport.supportNone(), IndexForm.Sort.NO,
                (queryBuild) -> queryBuild.contains(contains -> contains.field(SENDER_EMAIL))));

        // Bcc name
        emailSchema.add(CommonItem.setShortOriginalTextForm(BCC_NAME, IndexForm.Sort.NO));
        // cc name
        emailSchema.add(CommonItem.setShortOriginalTextForm(CC_NAME, IndexForm.Sort.NO));
        // to name
        emailSchema.add(CommonItem.setShortOriginalTextForm(EMAIL_RECIPIENT_NAME, IndexForm.Sort.NO));
        // sender name
        emailSchema.add(CommonItem.setShortOriginalTextForm(EMAIL_SENDER_NAME, IndexForm.Sort.NO));
        // attachment
        emailSchema.add(CommonItem.setShortHideTextForm("attachment", IndexForm.Sort.NO));
        // The source identifier is stored but marked Search.NO, so it is returned with a hit but
        // gets no query builder here.
        emailSchema.add(new StringFieldForm(IDENTIFIER_TYPE, IndexForm.Store.YES, IndexForm.Search.NO));
        // Common forms go last, after all email-specific forms, in a list that is newly created on
        // each call.
        emailSchema.addAll(CommonItem.getCommonSchema());

        return emailSchema;
    }

    /**
     * Returns this instance as EmailItem, the type argument given to CommonSchema.
     */
    @Override
    public EmailItem self() {
        return this;
    }
}
