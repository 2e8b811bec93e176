package com.hihonor.searchservice.basic.server.engine.document.aiservice.parser;

/**
 * fileType
 *
 */
public enum FileType {
    /**
     * file doc
     */
    DOC(".doc"),
    /**
     * file docx
     */
    DOCX(".docx"),
    /**
     * file xls
     */
    XLS(".xls"),
    /**
     * file xlsx
     */
    XLSX(".xlsx"),
    /**
     * txt
     */
    TXT(".txt"),
    /**
     * pdf
     */
    PDF(".pdf"),
    /**
     * ppt
     */
    PPT(".ppt"),
    /**
     * pptx
     */
    PPTX(".pptx"),
    /**
     * zip
     */
    ZIP(".zip"),
    /**
     * rar
     */
    RAR(".rar"),
    /**
     * 7z
     */
    SEVEN_Z(".7z"),

    /**
     * jpg
     */
    JPG(".jpg"),

    /**
     * JPG_L
     */
    JPG_L(".JPG"),

    /**
     * jpeg
     */
    JPEG(".jpeg"),

    /**
     * jfif
     */
    JFIF(".jfif"),

    /**
     * png
     */
    PNP(".png"),

    /**
     * PNG_L
     */
    PNP_L(".PNG"),

    /**
     * bmp
     */
    BMP(".bmp"),

    /**
     * gif
     */
    GIF(".gif"),

    /**
     * webp
     */
    WEBP(".webp");

    private String fileType;

    /**
     * Lookups must match case exactly, which is why upper-case variants such as ".JPG" and ".PNG"
     * have their own constants.
     */
    FileType(String value) {
        this.fileType = value;
    }

    /**
     * getFileType
     *
     * @return String
     */
    public String getFileType() {
        return fileType;
    }
}
