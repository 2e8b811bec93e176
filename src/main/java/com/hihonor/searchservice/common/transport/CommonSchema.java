/*
 * Provides typed accessors over an IndexData record, keyed by field-name strings. Each getter
 * reads one key through an IndexData typed reader (single strings, string arrays, floats, a long
 * or an integer flag). Each setter writes one key with put and returns self(), so calls chain on
 * the concrete subclass. The recursive type parameter T lets a subclass such as CommonItem supply
 * self() and get its own type back from every setter. The is_visible flag is kept as the integer 1
 * or 0 and read back as a Boolean.
 */
package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.index.IndexData;

/**
 * T must be the subclass itself, and self() must return this so that chained setters keep writing
 * to the same record.
 */
public abstract class CommonSchema<T extends CommonSchema<T>> extends IndexData {

    /**
     * Keys must equal the public constants in CommonItem and the names declared in its schema.
     * Renaming one side only leaves setter output and index fields out of step.
     */
    private static final String IDENTIFIER = "identifier";

    private static final String DOMAIN = "domain";

    private static final String DOMAIN_NAME = "domainName";

    private static final String ALTERNATE_NAME = "alternateName";

    private static final String KEYWORDS = "keywords";

    private static final String KEYWORDS_PROB = "keywordsProb";

    private static final String TITLE = "title";

    private static final String SUB_TITLE = "subTitle";

    private static final String CATEGORY = "category";

    private static final String DESCRIPTION = "description";

    private static final String DATE_CREATE = "dateCreate";

    private static final String THUMBNAIL_URL = "thumbnailUrl";

    private static final String THUMBNAIL_DATA = "thumbnailData";

    private static final String DARK_MODE_ICON = "darkModeIcon";

    private static final String URL = "url";

    private static final String VALIDATE_URL = "validate_url";

    private static final String USER_ID = "user_id";

    private static final String IS_VISIBLE = "is_visible";

    private static final String CONTENT_TYPE = "contentType";

    private static final String CONTENT = "content";

    private static final String DATE_CREATE_DISPLAY = "dateCreateDisplay";

    private static final String EXTENSION_FIELD_FIRST = "extensionFieldFirst";

    private static final String EXTENSION_FIELD_SECOND = "extensionFieldSecond";

    private static final String POTENTIAL_ACTION = "potentialAction";

    private static final String CONVERSATION_ID = "conversationId";

    private static final long serialVersionUID = 0;

    public CommonSchema() {
    }

    public CommonSchema(IndexData data) {
        super(data);
    }

    /**
     * Getters return whatever the IndexData reader yields for the key, with no defaulting;
     * getVisible is the one exception.
     */
    public String getIdentifier() {
        return super.getAsString(IDENTIFIER);
    }

    public String getDomain() {
        return super.getAsString(DOMAIN);
    }

    public String getDomainName() {
        return super.getAsString(DOMAIN_NAME);
    }

    /**
     * Multi-valued fields (alternateName, keywords, category, potentialAction) are read with
     * getStrings and set from String arrays. keywordsProb is their Float counterpart.
     */
    public String[] getAlternateName() {
        return super.getStrings(ALTERNATE_NAME);
    }

    public String[] getKeywords() {
        return super.getStrings(KEYWORDS);
    }

    public Float[] getKeywordsProb() {
        return super.getFloats(KEYWORDS_PROB);
    }

    public String getTitle() {
        return super.getAsString(TITLE);
    }

    public String getSubTitle() {
        return super.getAsString(SUB_TITLE);
    }

    public String[] getCategory() {
        return super.getStrings(CATEGORY);
    }

    public String getDescription() {
        return super.getAsString(DESCRIPTION);
    }

    /**
     * dateCreate is held as a Long, to fit the date range field declared for it in CommonItem's
     * schema.
     */
    public Long getDateCreate() {
        return super.getAsLong(DATE_CREATE);
    }

    public String getThumbnailUrl() {
        return super.getAsString(THUMBNAIL_URL);
    }

    public String getThumbnailData() {
        return super.getAsString(THUMBNAIL_DATA);
    }

    public String getDarkModeIcon() {
        return super.getAsString(DARK_MODE_ICON);
    }

    public String getUrl() {
        return super.getAsString(URL);
    }

    public String getValidateUrl() {
        return super.getAsString(VALIDATE_URL);
    }

    public String[] getPotentialAction() {
        return super.getStrings(POTENTIAL_ACTION);
    }

    public String getUserId() {
        return super.getAsString(USER_ID);
    }

    /**
     * A missing flag reads as false and any nonzero integer as true. For example, 1 or 2 give true
     * and 0 gives false.
     */
    public Boolean getVisible() {
        Integer visible = super.getAsInteger(IS_VISIBLE);
        if (visible == null) {
            return false;
        } else {
            return visible != 0;
        }
    }

    public String getContentType() {
        return super.getAsString(CONTENT_TYPE);
    }

    public String getContent() {
        return super.getAsString(CONTENT);
    }

    public String getDateCreateDisplay() {
        return super.getAsString(DATE_CREATE_DISPLAY);
    }

    public String getExtensionFieldFirst() {
        return super.getAsString(EXTENSION_FIELD_FIRST);
    }

    public String getExtensionFieldSecond() {
        return super.getAsString(EXTENSION_FIELD_SECOND);
    }

    public String getConversationId() {
        return super.getAsString(CONVERSATION_ID);
    }

    /**
     * Each setter stores its value under one key and returns self(), so calls read like
     * item.setIdentifier(id).setTitle(t).
     */
    public T setIdentifier(String identifier) {
        super.put(IDENTIFIER, identifier);
        return self();
    }

    public T setDomain(String domain) {
        super.put(DOMAIN, domain);
        return self();
    }

    public T setDomainName(String domainName) {
        super.put(DOMAIN_NAME, domainName);
        return self();
    }

    public T setAlternateName(String[] alternateName) {
        super.put(ALTERNATE_NAME, alternateName);
        return self();
    }

    public T setKeywords(String[] keywords) {
        super.put(KEYWORDS, keywords);
        return self();
    }

    public T setKeywordsProb(Float[] keywordsProb) {
        super.put(KEYWORDS_PROB, keywordsProb);
        return self();
    }

    public T setTitle(String title) {
        super.put(TITLE, title);
        return self();
    }

    public T setSubTitle(String subTitle) {
        super.put(SUB_TITLE, subTitle);
        return self();
    }

    public T setCategory(String[] category) {
        super.put(CATEGORY, category);
        return self();
    }

    public T setDescription(String description) {
        super.put(DESCRIPTION, description);
        return self();
    }

    public T setDateCreate(Long dateCreate) {
        super.put(DATE_CREATE, dateCreate);
        return self();
    }

    public T setThumbnailUrl(String thumbnailUrl) {
        super.put(THUMBNAIL_URL, thumbnailUrl);
        return self();
    }

    public T setThumbnailData(String thumbnailData) {
        super.put(THUMBNAIL_DATA, thumbnailData);
        return self();
    }

    public T setDarkModeIcon(String darkModeIcon) {
        super.put(DARK_MODE_ICON, darkModeIcon);
        return self();
    }

    public T setUrl(String url) {
        super.put(URL, url);
        return self();
    }

    public T setValidateUrl(String validateUrl) {
        super.put(VALIDATE_URL, validateUrl);
        return self();
    }

    public T setPotentialAction(String[] potentialAction) {
        super.put(POTENTIAL_ACTION, potentialAction);
        return self();
    }

    public T setUserId(String userId) {
        super.put(USER_ID, userId);
        return self();
    }

    /**
     * Stores 1 for true and 0 for false, so getVisible can read the value back. isVisible must be
     * non-null, because unboxing a null Boolean throws NullPointerException.
     */
    public T setVisible(Boolean isVisible) {
        super.put(IS_VISIBLE, Integer.valueOf(isVisible ? 1 : 0));
        return self();
    }

    public T setContentType(String contentType) {
        super.put(CONTENT_TYPE, contentType);
        return self();
    }

    public T setContent(String content) {
        super.put(CONTENT, content);
        return self();
    }

    public T setDateCreateDisplay(String dateCreateDisplay) {
        super.put(DATE_CREATE_DISPLAY, dateCreateDisplay);
        return self();
    }

    public T setExtensionFieldFirst(String extensionFieldFirst) {
        super.put(EXTENSION_FIELD_FIRST, extensionFieldFirst);
        return self();
    }

    public T setExtensionFieldSecond(String extensionFieldSecond) {
        super.put(EXTENSION_FIELD_SECOND, extensionFieldSecond);
        return self();
    }

    public T setConversationId(String conversationId) {
        super.put(CONVERSATION_ID, conversationId);
        return self();
    }

    /**
     * Implemented by each subclass to return this as its own type.
     */
    public abstract T self();

    /**
     * The base version returns an empty string; subclasses may override it.
     */
    public String getDateCreateFormat() {
        return "";
    }
}
