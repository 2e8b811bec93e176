/*
 * Describes a contact record for the search index. The static getContactSchema builds the list of
 * field forms that says how each key is stored, analyzed and queried. The instance setters and
 * getters write and read those same keys through the inherited put, getStrings and getAsString
 * calls. The key constants link the two sides, so a value written by a setter is indexed as
 * described only if its constant also appears in the schema. Setters return this so calls can be
 * chained, and the static block registers the IndexData serializer with GsonEx before any
 * constructor runs.
 */
package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.StoreFieldForm;
import com.hihonor.smartsearch.dev.index.StringFieldForm;
import com.hihonor.smartsearch.dev.index.TextFieldForm;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.util.ArrayList;
import java.util.List;

/**
 * ContactItem
 *
 */
public final class ContactItem extends CommonSchema<ContactItem> {
    private static final long serialVersionUID = 0L;

    static {
        // Runs once during class initialization, so the GsonEx adapter for ContactItem is
        // registered with IndexData.D_SERIALIZER before the first constructor call returns.
        GsonEx.registerTypeAdapter(ContactItem.class, IndexData.D_SERIALIZER);
    }

    /**
     * 名字
     */
    public static final String NAME = "name";
    /**
     * 电话号码
     */
    public static final String PHONE = "phone";
    /**
     * 邮箱
     */
    public static final String EMAIL = "email";
    /**
     * 地址
     */
    public static final String ADDRESS = "address";
    public static final String NOTE = "note";
    public static final String COMPANY = "company";
    public static final String IMS = "ims";
    public static final String POSITION = "position";
    public static final String NICKNAME = "nickname";
    public static final String WEBSITE = "website";
    public static final String CONTACT_ID = "contact_id";
    public static final String PHONE_TYPE = "phone_type";
    /**
     * The stored key is the literal "dispaly_name"; setDisplayName, getDisplayName and the schema
     * all go through this constant, so changing its text changes the key used in stored data.
     */
    public static final String DISPLAY_NAME = "dispaly_name";

    /**
     * getContactSchema
     *
     * @return List<IndexForm>
     */
    public static List<IndexForm> getContactSchema() {
        // Builds a fresh list on every call, with contact-specific forms first and
        // CommonItem.getCommonSchema() appended last, so a caller may modify the returned list
        // without affecting later calls.
        List<IndexForm> contactSchema = new ArrayList<>();
        // Name is a short text field with normalAnalyzer; its float argument is 6.0F, above
        // nickname's 5.0F and the 1.0F used for address, note, company and position.
        contactSchema.add(CommonItem.setShortTextIndexForm(NAME, "normalAnalyzer", true, IndexForm.Sort.NO, 6.0F, false));
        // Phone uses the number-analyzed text form built by setPhoneNumberForm rather than a plain
        // string form.
        contactSchema.add(setPhoneNumberForm(PHONE, IndexForm.Sort.NO));
        // Email, IMS and website share one pattern: stored, searchable, no index support,
        // unsorted, and queried with a contains clause built for that same field.
        contactSchema.add(new StringFieldForm(
                EMAIL, IndexForm.Store.YES, IndexForm.Search.YES, IndexForm.IndexSupport.supportNone(), IndexForm.Sort.NO,
                (queryBuild) -> queryBuild.contains(contains -> contains.field(EMAIL))));
        contactSchema.add(CommonItem.setLongTextIndexForm(ADDRESS, "normalAnalyzer", 1.0F));
        contactSchema.add(CommonItem.setLongTextIndexForm(NOTE, "normalAnalyzer", 1.0F));
        contactSchema.add(CommonItem.setLongTextIndexForm(COMPANY, "normalAnalyzer", 1.0F));
        contactSchema.add(CommonItem.setLongTextIndexForm(POSITION, "normalAnalyzer", 1.0F));
        contactSchema.add(CommonItem.setShortTextIndexForm(NICKNAME, "normalAnalyzer", true, IndexForm.Sort.NO, 5.0F, false));
        contactSchema.add(new StringFieldForm(
                IMS, IndexForm.Store.YES, IndexForm.Search.YES, IndexForm.IndexSupport.supportNone(), IndexForm.Sort.NO,
                (queryBuild) -> queryBuild.contains(contains -> contains.field(IMS))));
        contactSchema.add(new StringFieldForm(
                WEBSITE, IndexForm.Store.YES, IndexForm.Search.YES, IndexForm.IndexSupport.supportNone(), IndexForm.Sort.NO,
                (queryBuild) -> queryBuild.contains(contains -> contains.field(WEBSITE))));
        // Phone type and display name are StoreFieldForm entries built from the key alone, unlike
        // the searchable forms above.
        contactSchema.add(new StoreFieldForm(PHONE_TYPE));
        contactSchema.add(new StoreFieldForm(DISPLAY_NAME));
        // The contact id is stored but marked Search.NO, so it can be read back from a hit but
        // gets no query builder here.
        contactSchema.add(new StringFieldForm(CONTACT_ID,IndexForm.Store.YES,IndexForm.Search.NO));
        contactSchema.addAll(CommonItem.getCommonSchema());
        return contactSchema;
    }

    /**
     * Builds a phone-number text form for any field name and sort setting; fieldName is captured
     * by the query lambda, so the phrase query always targets the same field the form describes.
     * All five index-support options are off, and the same numberAnalyzer is named for indexing
     * and for the query so both sides split numbers alike. With slop(0) the tokens must match in
     * order with no gaps: a query analyzed into two tokens matches only where those two tokens sit
     * next to each other.
     */
    public static TextFieldForm setPhoneNumberForm(String fieldName, IndexForm.Sort sort) {
        IndexForm.IndexSupport phoneNumberSupport = IndexForm.IndexSupport.support(IndexForm.Homonym.NO,
                IndexForm.Synonym.NO, IndexForm.Phonetic.NO, IndexForm.PhoneticFirstLetter.NO, IndexForm.Pretreatment.NO);
        return new TextFieldForm(
                fieldName,
                IndexForm.Store.YES,
                IndexForm.Search.YES,
                sort,
                "numberAnalyzer",
                phoneNumberSupport,
                queryBuild -> queryBuild.matchPhrase(matchPhrase -> matchPhrase
                        .slop(0)
                        .field(fieldName)
                        .analyzer("numberAnalyzer")
                ));
    }

    /**
     * constructor
     */
    public ContactItem() {
        super();
    }

    /**
     * constructor
     *
     * @param indexData IndexData
     */
    public ContactItem(IndexData indexData) {
        super(indexData);
    }

    /**
     * setDisplayName
     *
     * @param displayName displayName
     * @return ContactItem
     */
    public ContactItem setDisplayName(String displayName) {
        super.put(DISPLAY_NAME, displayName);
        return this;
    }

    /**
     * setName
     *
     * @param name name
     * @return ContactItem
     */
    public ContactItem setName(String name) {
        super.put(NAME, name);
        return this;
    }

    /**
     * setIms
     *
     * @param ims ims
     * @return ContactItem
     */
    public ContactItem setIms(String[] ims) {
        // Multi-valued fields (ims, phone, email, address, nickname, website, phone type) take
        // String[] and are read back with getStrings, while single-valued ones take a String and
        // use getAsString, so the setter and getter for one key should keep the same shape.
        super.put(IMS, ims);
        return this;
    }

    /**
     * setPhone
     *
     * @param phones phones
     * @return ContactItem
     */
    public ContactItem setPhone(String[] phones) {
        super.put(PHONE, phones);
        return this;
    }

    /**
     * setContactId
     *
     * @param contactId contactId
     * @return ContactItem
     */
    public ContactItem setContactId(String contactId) {
        super.put(CONTACT_ID, contactId);
        return this;
    }

    /**
     * setEmail
     *
     * @param emails emails
     * @return ContactItem
     */
    public ContactItem setEmail(String[] emails) {
        super.put(EMAIL, emails);
        return this;
    }

    /**
     * setCompany
     *
     * @param company company
     * @return ContactItem
     */
    public ContactItem setCompany(String company) {
        super.put(COMPANY, company);
        return this;
    }

    /**
     * setAddress
     *
     * @param addresses addresses
     * @return ContactItem
     */
    public ContactItem setAddress(String[] addresses) {
        super.put(ADDRESS, addresses);
        return this;
    }

    /**
     * setNote
     *
     * @param note note
     * @return ContactItem
     */
    public ContactItem setNote(String note) {
        super.put(NOTE, note);
        return this;
    }

    /**
     * setPosition
     *
     * @param position position
     * @return ContactItem
     */
    public ContactItem setPosition(String position) {
        super.put(POSITION, position);
        return this;
    }

    /**
     * setNickName
     *
     * @param nickName nickName
     * @return ContactItem
     */
    public ContactItem setNickName(String[] nickName) {
        super.put(NICKNAME, nickName);
        return this;
    }

    /**
     * setWebsite
     *
     * @param website website
     * @return ContactItem
     */
    public ContactItem setWebsite(String[] website) {
        super.put(WEBSITE, website);
        return this;
    }

    /**
     * setPhoneType
     *
     * @param phoneType phoneType
     * @return ContactItem
     */
    public ContactItem setPhoneType(String[] phoneType) {
        super.put(PHONE_TYPE, phoneType);
        return this;
    }

    /**
     * getPhone
     *
     * @return String[]
     */
    public String[] getPhone() {
        return super.getStrings(PHONE);
    }

    /**
     * getContactId
     *
     * @return String
     */
    public String getContactId() {
        return super.getAsString(CONTACT_ID);
    }

    /**
     * getEmail
     *
     * @return String[]
     */
    public String[] getEmail() {
        return super.getStrings(EMAIL);
    }

    /**
     * getAddress
     *
     * @return String[]
     */
    public String[] getAddress() {
        return super.getStrings(ADDRESS);
    }

    /**
     * getCompany
     *
     * @return String
     */
    public String getCompany() {
        return super.getAsString(COMPANY);
    }

    /**
     * getNote
     *
     * @return String
     */
    public String getNote() {
        return super.getAsString(NOTE);
    }

    /**
     * getNickName
     *
     * @return String[]
     */
    public String[] getNickName() {
        return super.getStrings(NICKNAME);
    }

    /**
     * getPosition
     *
     * @return String
     */
    public String getPosition() {
        return super.getAsString(POSITION);
    }

    /**
     * getWebsite
     *
     * @return String[]
     */
    public String[] getWebsite() {
        return super.getStrings(WEBSITE);
    }

    /***
     * getIms
     *
     * @return String[]
     */
    public String[] getIms() {
        return super.getStrings(IMS);
    }

    /**
     * getName
     *
     * @return String
     */
    public String getName() {
        return super.getAsString(NAME);
    }

    /**
     * getPhoneType
     *
     * @return String[]
     */
    public String[] getPhoneType() {
        return super.getStrings(PHONE_TYPE);
    }

    /**
     * getDisplayName
     *
     * @return String
     */
    public String getDisplayName() {
        return super.getAsString(DISPLAY_NAME);
    }

    /**
     * Returns this instance as ContactItem, the type argument given to CommonSchema.
     */
    @Override
    public ContactItem self() {
        return this;
    }
}
