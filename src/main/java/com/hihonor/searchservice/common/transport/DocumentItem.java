/*
 * Describes a file or folder entry for the search index. getDocumentSchema lists how each key is
 * stored, sorted or searched, and the instance setters and getters write and read those keys
 * through the inherited put and getAs* calls. Setters return this for chaining, and the static
 * block registers the IndexData serializer with GsonEx when the class is initialized. The folder
 * flag is kept as the integer 1 or 0 and turned back into a Boolean on read, and the nested
 * SourceType enum supplies the two text values for the source field.
 */
package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.index.FileFieldForm;
import com.hihonor.smartsearch.dev.index.IFile;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.LongFieldForm;
import com.hihonor.smartsearch.dev.index.StringFieldForm;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.util.ArrayList;
import java.util.List;

/**
 * DocumentItem
 *
 */
public final class DocumentItem extends CommonSchema<DocumentItem> {
    private static final long serialVersionUID = 0L;

    static {
        // Runs once at class initialization, registering IndexData.D_SERIALIZER with GsonEx for
        // DocumentItem.
        GsonEx.registerTypeAdapter(DocumentItem.class, IndexData.D_SERIALIZER);
    }

    /**
     * 作者
     */
    public static final String AUTHOR = "author";
    /**
     * 是否目录
     */
    public static final String IS_FOLDER = "isFolder";
    /**
     * 大小
     */
    public static final String SIZE = "size";
    /**
     * 文件后缀
     */
    public static final String SUFFIX = "suffix";
    /**
     * 媒体类型
     */
    public static final String MIMETYPE = "mimeType";
    /**
     * 内容
     */
    public static final String CONTENT = "content";
    /**
     * 文件
     */
    public static final String FILE = "file";
    /**
     * 文档属于其他媒体类的详细类型
     */
    public static final String SUB_MEDIA_TYPE = "subMediaType";
    /**
     * 文件属于那种媒体类
     */
    public static final String FILE_MEDIA_TYPE = "fileMediaType";
    /**
     * md5
     */
    public static final String MD5 = "md5";
    /**
     * 全路径
     */
    public static final String PATH = "path";
    /**
     * 父路径
     */
    public static final String PARENT_PATH = "parent_path";
    /**
     * 修改日期
     */
    public static final String MODIFY_DATE = "modify_date";
    /**
     * 文件名
     */
    public static final String FILE_NAME = "file_name";
    /**
     * 文件来源（local, remote)
     */
    public static final String SOURCE_TYPE = "source_type";

    /**
     * constructor
     */
    public DocumentItem() {
        super();
    }

    /**
     * constructor
     *
     * @param indexData IndexData
     */
    public DocumentItem(IndexData indexData) {
        super(indexData);
    }

    /**
     * setFile
     *
     * @param file file
     * @return DocumentItem
     */
    public DocumentItem setFile(IFile file) {
        // Stores the IFile object itself under the file key; getFile reads it back with
        // getAsIFile, and the schema describes that key with a FileFieldForm.
        super.put(FILE, file);
        return this;
    }

    /**
     * setModifyDate
     *
     * @param modifyDate modifyDate
     * @return DocumentItem
     */
    public DocumentItem setModifyDate(Long modifyDate) {
        // Modify date is a Long; the schema makes it sortable but not searchable, so it orders
        // results rather than matching them.
        super.put(MODIFY_DATE, modifyDate);
        return this;
    }

    /**
     * setMineType
     *
     * @param mineType mineType
     * @return DocumentItem
     */
    public DocumentItem setMineType(String mineType) {
        super.put(MIMETYPE, mineType);
        return this;
    }

    /**
     * setFileMediaType
     *
     * @param fileMediaType fileMediaType
     * @return DocumentItem
     */
    public DocumentItem setFileMediaType(String fileMediaType) {
        super.put(FILE_MEDIA_TYPE, fileMediaType);
        return this;
    }

    /**
     * setSubMediaType
     *
     * @param subMediaType subMediaType
     * @return DocumentItem
     */
    public DocumentItem setSubMediaType(String subMediaType) {
        super.put(SUB_MEDIA_TYPE, subMediaType);
        return this;
    }

    /**
     * setMD5
     *
     * @param md5 md5
     * @return DocumentItem
     */
    public DocumentItem setMD5(String md5) {
        super.put(MD5, md5);
        return this;
    }


    /**
     * setAuthor 作者
     *
     * @param author author
     * @return DocumentItem
     */
    public DocumentItem setAuthor(String author) {
        super.put(AUTHOR, author);
        return this;
    }

    /**
     * setIsFolder
     *
     * @param isFolder isFolder
     * @return DocumentItem
     */
    public DocumentItem setIsFolder(Boolean isFolder) {
        // The Boolean is stored as the integer 1 for true and 0 for false; because the ternary
        // unboxes the argument, passing null throws NullPointerException instead of storing
        // anything.
        super.put(IS_FOLDER, isFolder ? 1 : 0);
        return this;
    }

    /**
     * setSuffix
     *
     * @param suffix suffix
     * @return DocumentItem
     */
    public DocumentItem setSuffix(String suffix) {
        super.put(SUFFIX, suffix);
        return this;
    }

    /**
     * setSize
     *
     * @param size size
     * @return DocumentItem
     */
    public DocumentItem setSize(long size) {
        // Takes a primitive long, so null cannot be passed here, while getSize returns the Long
        // produced by getAsLong for the same key.
        super.put(SIZE, size);
        return this;
    }

    /**
     * setContent
     *
     * @param content content
     * @return DocumentItem
     */
    @Override
    public DocumentItem setContent(String content) {
        // Writes the text under this class's CONTENT key; as an override of the superclass
        // setContent it returns DocumentItem, so chained calls keep this type.
        super.put(CONTENT, content);
        return this;
    }

    /**
     * setPath
     * @param path path
     * @return DocumentItem
     */
    public DocumentItem setPath(String path) {
        super.put(PATH, path);
        return this;
    }

    /**
     * setParentPath
     * @param parentPath parentPath
     * @return DocumentItem
     */
    public DocumentItem setParentPath(String parentPath) {
        super.put(PARENT_PATH, parentPath);
        return this;
    }

    /**
     * 设置文件名
     */
    public DocumentItem setFileName(String fileName) {
        super.put(FILE_NAME,fileName);
        return this;
    }

    /**
     * 设置文件来源
     */
    public DocumentItem setSourceType(String sourceType) {
        // Takes free text; the SourceType enum's getValue() gives the "local" and "remote" strings
        // that match its constants.
        super.put(SOURCE_TYPE,sourceType);
        return this;
    }

    /**
     * getAuthor
     *
     * @return String
     */
    public String getAuthor() {
        return super.getAsString(AUTHOR);
    }

    /**
     * getIsFolder
     *
     * @return Boolean
     */
    public Boolean getIsFolder() {
        // Maps the stored integer back to a Boolean: null gives false, 0 gives false, and any
        // other value, such as the 1 written by setIsFolder, gives true.
        Integer isFolderEx = super.getAsInteger(IS_FOLDER);
        return isFolderEx == null ? false : isFolderEx != 0;
    }

    /**
     * getSuffix
     *
     * @return String
     */
    public String getSuffix() {
        return super.getAsString(SUFFIX);
    }

    /**
     * getSize
     *
     * @return Long
     */
    public Long getSize() {
        return super.getAsLong(SIZE);
    }

    /**
     * getMd5
     * @return String
     */
    public String getMd5() {
        return super.getAsString(MD5);
    }

    /**
     * getPath
     * @return String
     */
    public String getPath() {
        return super.getAsString(PATH);
    }

    /**
     * getParentPath
     * @return String
     */
    public String getParentPath() {
        return super.getAsString(PARENT_PATH);
    }

    /**
     * getMimeType
     *
     * @return String
     */
    public String getMimeType() {
        return super.getAsString(MIMETYPE);
    }

    /**
     * getFileMediaType
     *
     * @return String
     */
    public String getFileMediaType() {
        return super.getAsString(FILE_MEDIA_TYPE);
    }

    /**
     * getSubMediaType
     *
     * @return String
     */
    public String getSubMediaType() {
        return super.getAsString(SUB_MEDIA_TYPE);
    }

    /**
     * getModifyDate
     *
     * @return Long
     */
    public Long getModifyDate() {
        return super.getAsLong(MODIFY_DATE);
    }

    /**
     * getFile
     *
     * @return IFile
     */
    public IFile getFile() {
        return super.getAsIFile(FILE);
    }

    /**
     * 获取文件名
     */
    public String getFileName() {
        return super.getAsString(FILE_NAME);
    }

    /**
     * 获取文件来源
     */
    public String getSourceType() {
        return super.getAsString(SOURCE_TYPE);
    }
    
    /**
     * get documentSchema
     *
     * @return List<IndexForm>
     */
    public static List<IndexForm> getDocumentSchema() {
        // Creates a new list on each call, with document forms first and
        // CommonItem.getCommonSchema() appended at the end.
        List<IndexForm> documentSchema = new ArrayList<>();
        // Modify date goes through CommonItem.setDateIndexForm as a sortable, non-searchable
        // field, the only date form this method adds itself.
        documentSchema.add(CommonItem.setDateIndexForm(MODIFY_DATE, IndexForm.Search.NO, IndexForm.Sort.YES));
        documentSchema.add(new FileFieldForm(FILE));
        documentSchema.add(new StringFieldForm(AUTHOR, IndexForm.Store.YES, IndexForm.Search.NO));
        // Size is a LongFieldForm marked Search.NO, so it is kept as a number and plays no part in
        // matching.
        documentSchema.add(new LongFieldForm(SIZE, IndexForm.Search.NO));
        // The folder flag, suffix, media types, file name and source type are sortable string
        // forms with no index support; among them only SUFFIX is marked Search.YES, so a suffix
        // can be matched by a query while the others only order or describe results.
        documentSchema.add(new StringFieldForm(IS_FOLDER, IndexForm.Store.YES, IndexForm.Search.NO,
                IndexForm.IndexSupport.supportNone(), IndexForm.Sort.YES));
        documentSchema.add(new StringFieldForm(SUFFIX, IndexForm.Store.YES, IndexForm.Search.YES,
                IndexForm.IndexSupport.supportNone(), IndexForm.Sort.YES));
        documentSchema.add(new StringFieldForm(MIMETYPE, IndexForm.Store.YES, IndexForm.Search.NO,
                IndexForm.IndexSupport.supportNone(), IndexForm.Sort.YES));
        documentSchema.add(new StringFieldForm(FILE_MEDIA_TYPE, IndexForm.Store.YES, IndexForm.Search.NO,
                IndexForm.IndexSupport.supportNone(), IndexForm.Sort.YES));
        documentSchema.add(new StringFieldForm(SUB_MEDIA_TYPE, IndexForm.Store.YES, IndexForm.Search.NO,
                IndexForm.IndexSupport.supportNone(), IndexForm.Sort.YES));
        // Path, parent path and MD5 use the short StringFieldForm constructor with Store.YES and
        // Search.NO, so they come back with a result but take no part in matching.
        documentSchema.add(new StringFieldForm(PATH, IndexForm.Store.YES, IndexForm.Search.NO));
        documentSchema.add(new StringFieldForm(PARENT_PATH, IndexForm.Store.YES, IndexForm.Search.NO));
        documentSchema.add(new StringFieldForm(MD5, IndexForm.Store.YES, IndexForm.Search.NO));
        documentSchema.add(new StringFieldForm(FILE_NAME, IndexForm.Store.YES, IndexForm.Search.NO,
                IndexForm.IndexSupport.supportNone(), IndexForm.Sort.YES));
        documentSchema.add(new StringFieldForm(SOURCE_TYPE, IndexForm.Store.YES, IndexForm.Search.NO,
                IndexForm.IndexSupport.supportNone(), IndexForm.Sort.YES));
        documentSchema.addAll(CommonItem.getCommonSchema());
        return documentSchema;
    }

    /**
     * Returns this instance as DocumentItem, the type argument given to CommonSchema.
     */
    @Override
    public DocumentItem self() {
        return this;
    }

    /**
     * SourceType
     *
     */
    public enum SourceType {
        /**
         * local
         */
        LOCAL("local"),
        /**
         * remote
         */
        REMOTE("remote");
        /**
         * Holds the lower-case text of each constant, set once in the constructor and returned
         * unchanged by getValue.
         */
        private final String value;

        SourceType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
