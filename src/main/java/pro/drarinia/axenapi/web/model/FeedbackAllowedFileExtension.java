/*
 * Names a fixed set of file extensions, each written to and read from JSON as its lowercase text
 * without a dot.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Допустимые расширения файлов обратной связи
 */
public enum FeedbackAllowedFileExtension {
    PNG("png"),

    JPG("jpg"),

    JPEG("jpeg"),

    GIF("gif"),

    BMP("bmp"),

    SVG("svg"),

    TXT("txt"),

    LOG("log"),

    ZIP("zip"),

    RAR("rar"),

    PDF("pdf"),

    MP4("mp4"),

    MOV("mov");

    private final String value;

    FeedbackAllowedFileExtension(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    @JsonCreator
    public static FeedbackAllowedFileExtension fromValue(String value) {
        // The match is exact: "png" maps to PNG, but "PNG", ".png" or null throws
        // IllegalArgumentException. Input must therefore be lowercase and dot-free to be accepted.
        for (FeedbackAllowedFileExtension b : FeedbackAllowedFileExtension.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
