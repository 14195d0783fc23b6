/*
 * Mutable JSON model for a block of lines in a file whose changes are to be rolled back, given by
 * a first and a last line. Per the schema descriptions, lines count from 1 and the last line is
 * included. Both bounds are nullable Integers, and Jackson maps them through the annotated
 * accessors.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Фрагмент файла, изменения в котором нужно откатить
 */
public class RestoreHunk {

    @Nullable
    private Integer startLine;

    @Nullable
    private Integer endLine;

    public RestoreHunk() {
    }

    /**
     * Fluent setter returning this, so new RestoreHunk().startLine(3).endLine(5) builds the block
     * above in one chain.
     */
    public RestoreHunk startLine(Integer startLine) {
        this.startLine = startLine;
        return this;
    }

    /**
     * Первая строка фрагмента (с 1)
     * @return startLine
     */
    @Schema(name = "startLine", description = "Первая строка фрагмента (с 1)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("startLine")
    public @Nullable Integer getStartLine() {
        return startLine;
    }

    @JsonProperty("startLine")
    public void setStartLine(@Nullable Integer startLine) {
        this.startLine = startLine;
    }

    public RestoreHunk endLine(Integer endLine) {
        this.endLine = endLine;
        return this;
    }

    /**
     * Последняя строка фрагмента (включительно)
     * @return endLine
     */
    @Schema(name = "endLine", description = "Последняя строка фрагмента (включительно)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("endLine")
    public @Nullable Integer getEndLine() {
        return endLine;
    }

    @JsonProperty("endLine")
    public void setEndLine(@Nullable Integer endLine) {
        this.endLine = endLine;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass check keeps subclass instances from ever equalling a RestoreHunk.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RestoreHunk restoreHunk = (RestoreHunk) o;
        return Objects.equals(this.startLine, restoreHunk.startLine) &&
                Objects.equals(this.endLine, restoreHunk.endLine);
    }

    @Override
    public int hashCode() {
        // Uses both bounds, matching equals, so two hunks covering the same range hash alike.
        return Objects.hash(startLine, endLine);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class RestoreHunk {\n");
        sb.append("    startLine: ").append(toIndentedString(startLine)).append("\n");
        sb.append("    endLine: ").append(toIndentedString(endLine)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
