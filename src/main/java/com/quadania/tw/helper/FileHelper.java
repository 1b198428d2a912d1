/*
 * Turns an upper-case file type name into its dotted lower-case extension, such as "PNG" to ".png"
 * or "XLSX" to ".xlsx".
 */
package com.quadania.tw.helper;

public class FileHelper {
    /**
     * These constants are also the switch labels below, so a new type needs both a constant and a
     * case.
     */
    public static final String TYPE_PNG = "PNG";
    public static final String TYPE_JPEG = "JPEG";
    public static final String TYPE_JPG = "JPG";
    public static final String TYPE_BMP = "BMP";
    public static final String TYPE_AAC = "AAC";
    public static final String TYPE_M4A = "M4A";

    public static final String TYPE_PDF = "PDF";
    public static final String TYPE_PPTX = "PPTX";
    public static final String TYPE_DOC = "DOC";
    public static final String TYPE_DOCX = "DOCX";
    public static final String TYPE_XLS = "XLS";
    public static final String TYPE_XLSX = "XLSX";

    public static String getFileSuffix(String fileType) {
        // Unknown or lower-case names, such as "png" or "TXT", match no case and return the empty
        // string.
        String suffix = "";
        // fileType must not be null, since a switch on a null String throws NullPointerException.
        switch (fileType) {
            case TYPE_PNG:
                suffix = ".png";
                break;
            case TYPE_JPG:
                suffix = ".jpg";
                break;
            case TYPE_JPEG:
                suffix = ".jpeg";
                break;
            case TYPE_BMP:
                suffix = ".bmp";
                break;
            case TYPE_AAC:
                suffix = ".aac";
                break;
            case TYPE_M4A:
                suffix = ".m4a";
                break;
            case TYPE_PPTX:
                suffix = ".pptx";
                break;
            case TYPE_PDF:
                suffix = ".pdf";
                break;
            case TYPE_DOC:
                suffix = ".doc";
                break;
            case TYPE_DOCX:
                suffix = ".docx";
                break;
            case TYPE_XLS:
                suffix = ".xls";
                break;
            case TYPE_XLSX:
                suffix = ".xlsx";
                break;
        }
        return suffix;
    }
}
