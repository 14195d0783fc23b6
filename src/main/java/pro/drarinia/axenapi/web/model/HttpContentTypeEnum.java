/*
 * Lists the HTTP content types the API accepts. Each constant is bound to its media type string,
 * which Jackson writes as the JSON form and matches on input through fromValue.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Тип содержимого HTTP
 */
public enum HttpContentTypeEnum {
    APPLICATION_EDI_X12("application/EDI-X12"),

    APPLICATION_EDIFACT("application/EDIFACT"),

    APPLICATION_ATOM_XML("application/atom+xml"),

    APPLICATION_FONT_WOFF("application/font-woff"),

    APPLICATION_GZIP("application/gzip"),

    APPLICATION_JAVASCRIPT("application/javascript"),

    APPLICATION_JSON("application/json"),

    APPLICATION_OCTET_STREAM("application/octet-stream"),

    APPLICATION_OGG("application/ogg"),

    APPLICATION_PDF("application/pdf"),

    APPLICATION_POSTSCRIPT("application/postscript"),

    APPLICATION_SOAP_XML("application/soap+xml"),

    APPLICATION_X_BITTORRENT("application/x-bittorrent"),

    APPLICATION_X_TEX("application/x-tex"),

    APPLICATION_X_WWW_FORM_URLENCODED("application/x-www-form-urlencoded"),

    APPLICATION_XHTML_XML("application/xhtml+xml"),

    APPLICATION_XML_DTD("application/xml-dtd"),

    APPLICATION_XOP_XML("application/xop+xml"),

    APPLICATION_ZIP("application/zip"),

    MULTIPART_FORM_DATA("multipart/form-data"),

    TEXT_HTML("text/html"),

    TEXT_PLAIN("text/plain");

    private final String value;

    HttpContentTypeEnum(String value) {
        this.value = value;
    }

    /**
     * Jackson writes the constant as this string, e.g. TEXT_PLAIN as "text/plain", not as the
     * constant name.
     */
    @JsonValue
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    @JsonCreator
    public static HttpContentTypeEnum fromValue(String value) {
        for (HttpContentTypeEnum b : HttpContentTypeEnum.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
