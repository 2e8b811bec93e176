/*
 * Wraps one indexed record of any content type as a single flat key-value item, so that apps,
 * contacts, documents, mail, messages, music, events, photos, places and settings can be read and
 * written through one class. Every setter writes one key through the inherited put and returns the
 * same instance for chaining. Every getter reads one key back through an inherited typed accessor,
 * so each field exists only as an entry in the data held by CommonSchema. getGlobalSchema merges
 * the per-type schema lists into one list with a single form per index field name, for indexing
 * these mixed records together.
 */
package com.hihonor.searchservice.common.transport;

import com.hihonor.searchservice.common.util.HashUtil;
import com.hihonor.smartsearch.dev.index.IFile;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.Vector;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GlobalItem extends CommonSchema<GlobalItem> {
    /**
     * Fixed serialization version; changing it makes instances serialized earlier incompatible
     * under Java serialization.
     */
    private static final long serialVersionUID = 0;

    static {
        // Runs once when the class is initialized, so GsonEx uses IndexData.D_SERIALIZER for
        // GlobalItem from the first use of the class onward.
        GsonEx.registerTypeAdapter(GlobalItem.class, IndexData.D_SERIALIZER);
    }

    /**
     * Walks the combined list from getAllItem in order and keeps only the first form seen for each
     * index field name, so the result keeps the original order without repeats. For example,
     * MessageItem's schema ends with CommonItem's forms, which CommonItem.getCommonSchema already
     * contributed earlier in the list, so those later copies are dropped and the earlier forms
     * win. An empty combined list gives an empty result.
     */
    public static List<IndexForm> getGlobalSchema() {
        final List<IndexForm> schemas = new ArrayList<>();
        // Field names already taken; a HashSet keeps each lookup constant-time however many type
        // schemas are merged.
        final Set<String> seenFields = new HashSet<>();
        for (IndexForm schema : getAllItem()) {
            String field = schema.getIndexFieldName();
            // A later form whose name matches an earlier one is skipped even if its other settings
            // differ, so the position of each type in getAllItem decides which settings a shared
            // field gets.
            if (!seenFields.contains(field)) {
                seenFields.add(field);
                schemas.add(schema);
            }
        }
        return schemas;
    }

    /**
     * Concatenates the type schemas without removing repeats. The order of these lines is the
     * priority order used by getGlobalSchema, so moving a line changes which form a shared field
     * name keeps. A new list is built on every call.
     */
    private static List<IndexForm> getAllItem() {
        final List<IndexForm> globalSchemas = new ArrayList<>();
        globalSchemas.addAll(AppItem.getAppSchema());
        globalSchemas.addAll(AppServiceItem.getAppSchema());
        globalSchemas.addAll(CommonItem.getCommonSchema());
        globalSchemas.addAll(ContactItem.getContactSchema());
        globalSchemas.addAll(DocumentItem.getDocumentSchema());
        globalSchemas.addAll(EventItem.getEventSchema());
        globalSchemas.addAll(EmailItem.getEmailSchema());
        globalSchemas.addAll(MessageItem.getMessageSchema());
        globalSchemas.addAll(MusicItem.getMusicSchema());
        globalSchemas.addAll(PlaceItem.getPlaceSchema());
        globalSchemas.addAll(PhotoItem.getPhotoSchema());
        globalSchemas.addAll(SettingItem.getEventSchema());
        return globalSchemas;
    }

    public GlobalItem() {
        super();
    }

    /**
     * Builds the item on top of existing IndexData through the CommonSchema constructor, so the
     * getters read whatever keys that data already holds.
     */
    public GlobalItem(IndexData data) {
        super(data);
    }

    /**
     * Each setter and getter pair repeats its key as a string literal, here "shortcutId"; renaming
     * one side alone leaves the other reading or writing a different key.
     */
    public GlobalItem setShortCutId(String shortCutId) {
        super.put("shortcutId", shortCutId);
        return self();
    }

    public GlobalItem setPkgName(String pkgName) {
        super.put("pkgname", pkgName);
        return self();
    }

    /**
     * Stored as the given string, not as a boolean, and read back unchanged by getIsCloneApp.
     */
    public GlobalItem setCloneApp(String isCloneApp) {
        super.put("isCloneApp", isCloneApp);
        return self();
    }

    public String getShortCutId() {
        return super.getAsString("shortcutId");
    }

    public String getPkgname() {
        return super.getAsString("pkgname");
    }

    public String getIsCloneApp() {
        return super.getAsString("isCloneApp");
    }

    public GlobalItem setName(String name) {
        super.put("name", name);
        return self();
    }

    /**
     * Array-valued fields such as this one are put as String arrays and read back with getStrings,
     * while single-valued text fields use getAsString.
     */
    public GlobalItem setIms(String[] ims) {
        super.put("ims", ims);
        return self();
    }

    public GlobalItem setPhone(String[] phone) {
        super.put("phone", phone);
        return self();
    }

    public GlobalItem setEmail(String[] email) {
        super.put("email", email);
        return self();
    }

    public GlobalItem setCompany(String company) {
        super.put("company", company);
        return self();
    }

    public GlobalItem setAddress(String[] address) {
        super.put("address", address);
        return self();
    }

    public GlobalItem setNote(String note) {
        super.put("note", note);
        return self();
    }

    public GlobalItem setPosition(String position) {
        super.put("position", position);
        return self();
    }

    /**
     * Key styles vary between fields ("phone_type" here, "isCloneApp" above), so copy each key
     * exactly when adding a matching getter or setter.
     */
    public GlobalItem setPhoneType(String[] phoneType) {
        super.put("phone_type", phoneType);
        return self();
    }

    public GlobalItem setNickName(String nickName) {
        super.put("nickname", nickName);
        return self();
    }

    public GlobalItem setWebsite(String[] website) {
        super.put("website", website);
        return self();
    }

    public GlobalItem setDocumentId(String documentId) {
        super.put("document_id", documentId);
        return self();
    }

    public String getDocumentId() {
        return super.getAsString("document_id");
    }

    public String[] getPhone() {
        return super.getStrings("phone");
    }

    public String[] getPhoneType() {
        return super.getStrings("phone_type");
    }

    public String[] getEmail() {
        return super.getStrings("email");
    }

    public String[] getAddress() {
        return super.getStrings("address");
    }

    public String getCompany() {
        return super.getAsString("company");
    }

    public String getNote() {
        return super.getAsString("note");
    }

    public String getNickName() {
        return super.getAsString("nickname");
    }

    public String getPosition() {
        return super.getAsString("position");
    }

    public String[] getWebsite() {
        return super.getStrings("website");
    }

    public String[] getIms() {
        return super.getStrings("ims");
    }

    public String getName() {
        return super.getAsString("name");
    }

    /**
     * Stores the digest string as given; setPath computes one only when this key is still empty,
     * so calling setMD5 first keeps the supplied value.
     */
    public GlobalItem setMD5(String md5) {
        super.put("md5", md5);
        return self();
    }

    public GlobalItem setAuthor(String author) {
        super.put("author", author);
        return self();
    }

    /**
     * Stores 1 for true and 0 for false rather than a boolean; the argument is unboxed for the
     * conditional, so it must not be null.
     */
    public GlobalItem setIsFolder(Boolean isFolder) {
        super.put("isFolder", isFolder ? 1 : 0);
        return self();
    }

    public GlobalItem setSuffix(String suffix) {
        super.put("suffix", suffix);
        return self();
    }

    /**
     * A size of 0 is stored like any other value, and getSize reads it back as a Long.
     */
    public GlobalItem setSize(long size) {
        super.put("size", size);
        return self();
    }

    /**
     * Stores the path and, when the path is not null and no MD5 is present yet, fills in an MD5
     * computed by HashUtil from the file at that path. An MD5 set earlier is kept, while setMD5
     * called afterwards overwrites the computed value. A null path is stored without hashing.
     * Unlike the other setters it returns this directly, which is the same object self returns.
     */
    public GlobalItem setPath(String path) {
        super.put("path", path);
        // Checking the existing MD5 first avoids hashing the file when the caller has already
        // supplied the digest.
        if (path != null && TextUtils.isEmpty(getMd5())) {
            setMD5(HashUtil.getMd5(new File(path)));
        }
        return this;
    }

    public GlobalItem setSourceType(String sourceType) {
        super.put("source_type", sourceType);
        return self();
    }

    public String getAuthor() {
        return super.getAsString("author");
    }

    /**
     * Turns the stored integer back into a flag: no value gives false, 0 gives false and any other
     * integer gives true, so a stored 1 yields true and so would a 2. The key is read twice, once
     * for the null check and once for the comparison.
     */
    public Boolean getIsFolder() {
        if (super.getAsInteger("isFolder") == null) {
            return false;
        }
        return super.getAsInteger("isFolder") != 0;
    }

    public String getSuffix() {
        return super.getAsString("suffix");
    }

    public Long getSize() {
        return super.getAsLong("size");
    }

    public String getMd5() {
        return super.getAsString("md5");
    }

    public String getPath() {
        return super.getAsString("path");
    }

    public String getSourceType() {
        return super.getAsString("source_type");
    }

    public GlobalItem setBccEmail(String[] bccEmail) {
        super.put("bccEmail", bccEmail);
        return self();
    }

    public GlobalItem setBccName(String[] bccName) {
        super.put("bccName", bccName);
        return self();
    }

    public GlobalItem setCcEmail(String[] ccEmail) {
        super.put("ccEmail", ccEmail);
        return self();
    }

    public GlobalItem setCcName(String[] ccName) {
        super.put("ccName", ccName);
        return self();
    }

    /**
     * Writes the key "recipientEmail", not one named after toEmail; getToEmail reads the same key.
     */
    public GlobalItem setToEmail(String[] toEmail) {
        super.put("recipientEmail", toEmail);
        return self();
    }

    public GlobalItem setSenderEmail(String[] senderEmail) {
        super.put("senderEmail", senderEmail);
        return self();
    }

    public GlobalItem setAttachment(String[] attachment) {
        super.put("attachment", attachment);
        return self();
    }

    public String[] getBccEmail() {
        return super.getStrings("bccEmail");
    }

    public String[] getBccName() {
        return super.getStrings("bccName");
    }

    public String[] getCcEmail() {
        return super.getStrings("ccEmail");
    }

    public String[] getCcName() {
        return super.getStrings("ccName");
    }

    public String[] getToEmail() {
        return super.getStrings("recipientEmail");
    }

    public String[] getSenderEmail() {
        return super.getStrings("senderEmail");
    }

    public String[] getAttachment() {
        return super.getStrings("attachment");
    }


    /**
     * Start and end are put as the Long objects given; nothing here checks that startDate comes
     * before endDate.
     */
    public GlobalItem setStartDate(Long startDate) {
        super.put("startDate", startDate);
        return self();
    }

    public GlobalItem setEndDate(Long endDate) {
        super.put("endDate", endDate);
        return self();
    }

    public Long getStartDate() {
        return super.getAsLong("startDate");
    }

    public Long getEndDate() {
        return super.getAsLong("endDate");
    }


    /**
     * Uses the same key strings as MessageItem's SENDER_NAME, SENDER_PHONE, RECIPIENT_NAME and
     * RECIPIENT_PHONE constants, so the same data can be read through either class.
     */
    public GlobalItem setSenderName(String senderName) {
        super.put("messageSenderName", senderName);
        return self();
    }

    public GlobalItem setSenderPhone(String senderPhone) {
        super.put("senderPhone", senderPhone);
        return self();
    }

    public GlobalItem setRecipientName(String[] recipientName) {
        super.put("messageRecipientName", recipientName);
        return self();
    }

    public GlobalItem setRecipientPhone(String[] recipientPhone) {
        super.put("recipientPhone", recipientPhone);
        return self();
    }

    public String getSenderName() {
        return super.getAsString("messageSenderName");
    }

    public String getSenderPhone() {
        return super.getAsString("senderPhone");
    }

    public String[] getRecipientName() {
        return super.getStrings("messageRecipientName");
    }

    public String[] getRecipientPhone() {
        return super.getStrings("recipientPhone");
    }


    public GlobalItem setArtist(String artist) {
        super.put("artist", artist);
        return self();
    }

    public GlobalItem setLyrics(String lyrics) {
        super.put("lyrics", lyrics);
        return self();
    }

    public GlobalItem setDuration(Integer duration) {
        super.put("duration", duration);
        return self();
    }

    /**
     * Writes the key "album", which getAlbumName reads.
     */
    public GlobalItem setAlbumName(String albumName) {
        super.put("album", albumName);
        return self();
    }

    public Integer getDuration() {
        return super.getAsInteger("duration");
    }

    public String getArtist() {
        return super.getAsString("artist");
    }

    public String getAlbumName() {
        return super.getAsString("album");
    }

    public String getLyrics() {
        return super.getAsString("lyrics");
    }


    /**
     * Date parts are stored as separate strings, each under its own key, with no parsing or
     * consistency check between date, year, month, week and day.
     */
    public GlobalItem setDate(String date) {
        super.put("date", date);
        return self();
    }

    public GlobalItem setWeek(String week) {
        super.put("week", week);
        return self();
    }

    public GlobalItem setYear(String year) {
        super.put("year", year);
        return self();
    }

    public GlobalItem setMonth(String month) {
        super.put("month", month);
        return self();
    }

    public GlobalItem setDay(String day) {
        super.put("day", day);
        return self();
    }

    public GlobalItem setHoliday(String holiday) {
        super.put("holiday", holiday);
        return self();
    }

    public GlobalItem setDatetaken(String datetaken) {
        super.put("datetaken", datetaken);
        return self();
    }

    /**
     * Each place level has a plain key and a local_ prefixed key that are stored separately; the
     * setters never derive one from the other.
     */
    public GlobalItem setLocationKey(String locationKey) {
        super.put("location_key", locationKey);
        return self();
    }

    public GlobalItem setCountryName(String countryName) {
        super.put("country_name", countryName);
        return self();
    }

    public GlobalItem setLocalCountryName(String localCountryName) {
        super.put("local_country_name", localCountryName);
        return self();
    }

    public GlobalItem setAdminArea(String adminArea) {
        super.put("admin_area", adminArea);
        return self();
    }

    public GlobalItem setLocalAdminArea(String localAdminArea) {
        super.put("local_admin_area", localAdminArea);
        return self();
    }

    public GlobalItem setSubAdminArea(String subAdminArea) {
        super.put("sub_admin_area", subAdminArea);
        return self();
    }

    public GlobalItem setLocalSubAdminArea(String localSubAdminArea) {
        super.put("local_sub_admin_area", localSubAdminArea);
        return self();
    }

    public GlobalItem setLocality(String locality) {
        super.put("locality", locality);
        return self();
    }

    public GlobalItem setLocalLocality(String localLocality) {
        super.put("local_locality", localLocality);
        return self();
    }

    public GlobalItem setSubLocality(String subLocality) {
        super.put("sub_locality", subLocality);
        return self();
    }

    public GlobalItem setLocalSubLocality(String localSubLocality) {
        super.put("local_sub_locality", localSubLocality);
        return self();
    }

    public GlobalItem setThoroughfare(String thoroughfare) {
        super.put("thoroughfare", thoroughfare);
        return self();
    }

    public GlobalItem setLocalThoroughfare(String localThoroughfare) {
        super.put("local_thoroughfare", localThoroughfare);
        return self();
    }

    public GlobalItem setSubThoroughfare(String subThoroughfare) {
        super.put("sub_thoroughfare", subThoroughfare);
        return self();
    }

    public GlobalItem setLocalSubThoroughfare(String localSubThoroughfare) {
        super.put("local_sub_thoroughfare", localSubThoroughfare);
        return self();
    }

    public GlobalItem setFeatureName(String featureName) {
        super.put("feature_name", featureName);
        return self();
    }

    public GlobalItem setLocalFeatureName(String localFeatureName) {
        super.put("local_feature_name", localFeatureName);
        return self();
    }

    public GlobalItem setComment(String comment) {
        super.put("comment", comment);
        return self();
    }

    public GlobalItem setTagFeature(String tagFeature) {
        super.put("tag_feature", tagFeature);
        return self();
    }

    public GlobalItem setTagType(String tagType) {
        super.put("tag_type", tagType);
        return self();
    }

    public GlobalItem setTagName(String tagName) {
        super.put("tag_name", tagName);
        return self();
    }

    public GlobalItem setTagId(String tagId) {
        super.put("tag_id", tagId);
        return self();
    }

    public GlobalItem setPeopleName(String peopleName) {
        super.put("people_name", peopleName);
        return self();
    }

    public GlobalItem setShootingMode(String shootingMode) {
        super.put("shooting_mode", shootingMode);
        return self();
    }

    public GlobalItem setOcrText(String ocrText) {
        super.put("ocr_text", ocrText);
        return self();
    }

    /**
     * Vectors go under media_vector and media_vector_ft, and their model versions under
     * model_version and model_version_ft. Each is set on its own, so keeping a vector and its
     * version in step is up to the caller.
     */
    public GlobalItem setMediaVector(Vector mediaVector) {
        super.put("media_vector", mediaVector);
        return self();
    }

    public GlobalItem setMediaVectorFt(Vector mediaVectorFt) {
        super.put("media_vector_ft", mediaVectorFt);
        return self();
    }

    public GlobalItem setModelVersion(String modelVersion) {
        super.put("model_version", modelVersion);
        return self();
    }

    public GlobalItem setModelVersionFt(String modelVersionFt) {
        super.put("model_version_ft", modelVersionFt);
        return self();
    }
    /**
     * Float weights are put as given and read back with getAsFloat.
     */
    public GlobalItem setAlpha(Float alpha) {
        super.put("alpha", alpha);
        return self();
    }

    public GlobalItem setBeta(Float beta) {
        super.put("beta", beta);
        return self();
    }

    /**
     * Stores the IFile object itself under "file"; getFile reads it back with getAsIFile.
     */
    public GlobalItem setFile(IFile file) {
        super.put("file", file);
        return self();
    }

    public GlobalItem setModifyDate(Long modifyDate) {
        super.put("modify_date", modifyDate);
        return self();
    }

    /**
     * Writes the key "mimeType" whatever the parameter is called; getMimeType reads that key.
     */
    public GlobalItem setMineType(String mineType) {
        super.put("mimeType", mineType);
        return self();
    }

    public String getDate() {
        return super.getAsString("date");
    }

    public String getYear() {
        return super.getAsString("year");
    }

    public String getMonth() {
        return super.getAsString("month");
    }

    public String getWeek() {
        return super.getAsString("week");
    }

    public String getDay() {
        return super.getAsString("day");
    }

    public String getHoliday() {
        return super.getAsString("holiday");
    }

    public String getDatetaken() {
        return super.getAsString("datetaken");
    }

    public String getLocationKey() {
        return super.getAsString("location_key");
    }

    public String getCountryName() {
        return super.getAsString("country_name");
    }

    public String getLocalCountryName() {
        return super.getAsString("local_country_name");
    }

    public String getAdminArea() {
        return super.getAsString("admin_area");
    }

    public String getLocalAdminArea() {
        return super.getAsString("local_admin_area");
    }

    public String getSubAdminArea() {
        return super.getAsString("sub_admin_area");
    }

    public String getLocalSubAdminArea() {
        return super.getAsString("local_sub_admin_area");
    }

    public String getLocality() {
        return super.getAsString("locality");
    }

    public String getLocalLocality() {
        return super.getAsString("local_locality");
    }

    public String getSubLocality() {
        return super.getAsString("sub_locality");
    }

    public String getLocalSubLocality() {
        return super.getAsString("local_sub_locality");
    }

    /**
     * Reads "thoroughfare", the key setThoroughfare writes, despite the upper-case method name.
     */
    public String getTHOROUGHFARE() {
        return super.getAsString("thoroughfare");
    }

    public String getLocalThoroughfare() {
        return super.getAsString("local_thoroughfare");
    }

    public String getSubThoroughfare() {
        return super.getAsString("sub_thoroughfare");
    }

    public String getLocalSubThoroughfare() {
        return super.getAsString("local_sub_thoroughfare");
    }

    public String getFeatureName() {
        return super.getAsString("feature_name");
    }

    public String getLocalFeatureName() {
        return super.getAsString("local_feature_name");
    }

    /**
     * Reads "comment", the key setComment writes.
     */
    public String getCOMMENT() {
        return super.getAsString("comment");
    }

    public String getTagFeature() {
        return super.getAsString("tag_feature");
    }

    public String getTagType() {
        return super.getAsString("tag_type");
    }

    public String getTagName() {
        return super.getAsString("tag_name");
    }

    public String getTagId() {
        return super.getAsString("tag_id");
    }

    public String getPeopleName() {
        return super.getAsString("people_name");
    }

    public String getShootingMode() {
        return super.getAsString("shooting_mode");
    }

    public String getOcrText() {
        return super.getAsString("ocr_text");
    }

    public Vector getMediaVector() {
        return super.getAsVector("media_vector");
    }

    public Vector getMediaVectorFt() {
        return super.getAsVector("media_vector_ft");
    }

    public String getModelVersion() {
        return super.getAsString("model_version");
    }

    public String getModelVersionFt() {
        return super.getAsString("model_version_ft");
    }

    public Float getAlpha() {
        return super.getAsFloat("alpha");
    }

    public Float getBeta() {
        return super.getAsFloat("beta");
    }

    /**
     * Coordinates are Double values put as given; no range check is applied to latitude or
     * longitude.
     */
    public GlobalItem setLatitude(Double latitude) {
        super.put("latitude", latitude);
        return self();
    }

    public GlobalItem setLongitude(Double longitude) {
        super.put("longitude", longitude);
        return self();
    }

    public GlobalItem setCountry(String country) {
        super.put("country", country);
        return self();
    }

    public GlobalItem setProvince(String province) {
        super.put("province", province);
        return self();
    }

    public GlobalItem setCity(String city) {
        super.put("city", city);
        return self();
    }

    public GlobalItem setDistrict(String district) {
        super.put("district", district);
        return self();
    }

    public GlobalItem setRoad(String road) {
        super.put("road", road);
        return self();
    }

    /**
     * The postal code is held as a Long, so leading zeros cannot be kept: a code written as
     * "01234" must be passed as 1234 and reads back as 1234.
     */
    public GlobalItem setPostalCode(Long postalCode) {
        super.put("postalCode", postalCode);
        return self();
    }

    public Double getLatitude() {
        return super.getAsDouble("latitude");
    }

    public Double getLongitude() {
        return super.getAsDouble("longitude");
    }

    public Long getPostalCode() {
        return super.getAsLong("postalCode");
    }

    public String getCountry() {
        return super.getAsString("country");
    }

    public String getProvince() {
        return super.getAsString("province");
    }

    public String getCity() {
        return super.getAsString("city");
    }

    public String getDistrict() {
        return super.getAsString("district");
    }

    public String getRoad() {
        return super.getAsString("road");
    }

    /**
     * file_path is a separate key from path, so setting it neither changes path nor triggers the
     * MD5 computation done by setPath.
     */
    public GlobalItem setFilePath(String filePath) {
        super.put("file_path", filePath);
        return self();
    }

    public String getFilePath() {
        return super.getAsString("file_path");
    }

    public String getMimeType() {
        return super.getAsString("mimeType");
    }

    public Long getModifyDate() {
        return super.getAsLong("modify_date");
    }

    public IFile getFile() {
        return super.getAsIFile("file");
    }

    /**
     * media_type, fileMediaType and subMediaType are three independent keys with no link kept
     * between them.
     */
    public GlobalItem setMediaType(String mediaType) {
        super.put("media_type", mediaType);
        return self();
    }

    public String getMediaType() {
        return super.getAsString("media_type");
    }

    public GlobalItem setFileMediaType(String fileMediaType) {
        super.put("fileMediaType", fileMediaType);
        return self();
    }

    public String getFileMediaType() {
        return super.getAsString("fileMediaType");
    }

    public GlobalItem setSubMediaType(String subMediaType) {
        super.put("subMediaType", subMediaType);
        return self();
    }

    public String getSubMediaType() {
        return super.getAsString("subMediaType");
    }

    /**
     * No setter in this class writes "pkgpath", so a value is present only when the wrapped data
     * already holds that key.
     */
    public String getPkgpath() {
        return super.getAsString("pkgpath");
    }

    /**
     * Returns this instance, so code typed against CommonSchema<GlobalItem> gets a GlobalItem back
     * for chaining.
     */
    @Override
    public GlobalItem self() {
        return this;
    }
}
