/*
 * Holds one repository branch as a JSON-mapped object with four fields: a name, a current-branch
 * flag, a local-or-remote status and a last-commit string. Every field is optional and stays null
 * until it is set. Jackson reads and writes the object through the @JsonProperty getters and
 * setters. The nested RemoteStatusEnum converts the status to and from the exact strings LOCAL and
 * REMOTE. Instances are filled in one of two ways: the fluent methods set a field and return the
 * same object, or the nested Builder wraps one instance, mutates it through those fluent methods
 * and hands it out once on build().
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

@Schema(name = "BranchInfo", description = "Информация о ветке репозитория")
public class BranchInfo {

    @Nullable
    private String name;
    @Nullable
    private Boolean current;
    /**
     * Written to JSON through RemoteStatusEnum.getValue, so the payload carries a plain string,
     * and an unknown string fails in fromValue when the JSON is read.
     */
    @Nullable
    private RemoteStatusEnum remoteStatus;
    /**
     * Kept as a plain string; nothing in this class parses it or checks it against the timestamp
     * shape shown in the schema example.
     */
    @Nullable
    private String lastCommit;

    public BranchInfo() {
    }

    /**
     * Assigns all four fields directly with no checks, so any of them may be null, the same state
     * the no-argument constructor leaves.
     */
    public BranchInfo(@Nullable String name, @Nullable Boolean current, @Nullable RemoteStatusEnum remoteStatus, @Nullable String lastCommit) {
        this.name = name;
        this.current = current;
        this.remoteStatus = remoteStatus;
        this.lastCommit = lastCommit;
    }

    /**
     * Returns this so calls chain, as in new BranchInfo().name("main").current(true), each call
     * writing into the same object.
     */
    public BranchInfo name(@Nullable String name) {
        this.name = name;
        return this;
    }

    /**
     * Название ветки
     * @return name
     */

    @Schema(name = "name", example = "feature/foo", description = "Название ветки", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("name")
    public @Nullable String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(@Nullable String name) {
        this.name = name;
    }

    public BranchInfo current(@Nullable Boolean current) {
        this.current = current;
        return this;
    }

    /**
     * Признак текущей ветки репозитория
     * @return current
     */

    @Schema(name = "current", example = "true", description = "Признак текущей ветки репозитория", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("current")
    public @Nullable Boolean getCurrent() {
        return current;
    }

    @JsonProperty("current")
    public void setCurrent(@Nullable Boolean current) {
        this.current = current;
    }

    public BranchInfo remoteStatus(@Nullable RemoteStatusEnum remoteStatus) {
        this.remoteStatus = remoteStatus;
        return this;
    }

    /**
     * Статус ветки относительно удалённого репозитория: - LOCAL — существует только локально - REMOTE — существует только на удалённом репозитории
     * @return remoteStatus
     */

    @Schema(name = "remoteStatus", description = "Статус ветки относительно удалённого репозитория: - LOCAL — существует только локально - REMOTE — существует только на удалённом репозитории ", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("remoteStatus")
    public @Nullable RemoteStatusEnum getRemoteStatus() {
        return remoteStatus;
    }

    @JsonProperty("remoteStatus")
    public void setRemoteStatus(@Nullable RemoteStatusEnum remoteStatus) {
        this.remoteStatus = remoteStatus;
    }

    public BranchInfo lastCommit(@Nullable String lastCommit) {
        this.lastCommit = lastCommit;
        return this;
    }

    /**
     * Дата и время последнего коммита
     * @return lastCommit
     */

    @Schema(name = "lastCommit", example = "2025-09-09T10:45:21Z", description = "Дата и время последнего коммита", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("lastCommit")
    public @Nullable String getLastCommit() {
        return lastCommit;
    }

    @JsonProperty("lastCommit")
    public void setLastCommit(@Nullable String lastCommit) {
        this.lastCommit = lastCommit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() instead of using instanceof means an instance of a subclass never
        // equals a plain BranchInfo, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BranchInfo branchInfo = (BranchInfo) o;
        // Objects.equals treats two nulls as equal, so two freshly constructed empty instances are
        // equal and hash alike.
        return Objects.equals(this.name, branchInfo.name) &&
                Objects.equals(this.current, branchInfo.current) &&
                Objects.equals(this.remoteStatus, branchInfo.remoteStatus) &&
                Objects.equals(this.lastCommit, branchInfo.lastCommit);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields equals compares, so equal objects always produce equal
        // hash codes.
        return Objects.hash(name, current, remoteStatus, lastCommit);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BranchInfo {\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    current: ").append(toIndentedString(current)).append("\n");
        sb.append("    remoteStatus: ").append(toIndentedString(remoteStatus)).append("\n");
        sb.append("    lastCommit: ").append(toIndentedString(lastCommit)).append("\n");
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
        // Indents the continuation lines of a nested value: a value printing as "a\nb" becomes
        // "a\n    b", which lines it up under the four-space field indent used in toString.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field (except for the default values).
     * @return a new BranchInfo builder
     */
    public static BranchInfo.Builder builder() {
        return new BranchInfo.Builder();
    }

    /**
     * Create a builder with a shallow copy of this instance.
     * @return a builder that wraps a copy of this instance
     */
    public BranchInfo.Builder toBuilder() {
        // The builder starts from a fresh instance and copyOf copies field references. The result
        // is a distinct object, and because String, Boolean and enum values are immutable, the
        // copy here is fully independent.
        BranchInfo.Builder builder = new BranchInfo.Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class for BranchInfo.
     */
    public static class Builder {

        /**
         * The single object under construction; every builder setter writes straight into it, and
         * build() clears the reference.
         */
        private BranchInfo instance;

        public Builder() {
            this(new BranchInfo());
        }

        /**
         * Lets a subclass start from an existing instance, which is then mutated in place rather
         * than copied.
         */
        protected Builder(BranchInfo instance) {
            this.instance = instance;
        }

        protected BranchInfo.Builder copyOf(BranchInfo value) {
            // Reads value's private fields directly and writes them through the plain setters,
            // overwriting whatever the wrapped instance held.
            this.instance.setName(value.name);
            this.instance.setCurrent(value.current);
            this.instance.setRemoteStatus(value.remoteStatus);
            this.instance.setLastCommit(value.lastCommit);
            return this;
        }

        public BranchInfo.Builder name(String name) {
            this.instance.name(name);
            return this;
        }

        public BranchInfo.Builder current(Boolean current) {
            this.instance.current(current);
            return this;
        }

        public BranchInfo.Builder remoteStatus(RemoteStatusEnum remoteStatus) {
            this.instance.remoteStatus(remoteStatus);
            return this;
        }

        public BranchInfo.Builder lastCommit(String lastCommit) {
            this.instance.lastCommit(lastCommit);
            return this;
        }

        /**
         * returns a built BranchInfo instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public BranchInfo build() {
            // The return value is taken before the finally block runs, so the caller gets the
            // built object while the builder drops its reference. A later setter then throws
            // NullPointerException, and a second build() returns null.
            try {
                return this.instance;
            } finally {
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // getClass() prints as "class" followed by the nested Builder's binary name; after
            // build() the wrapped part prints as null.
            return getClass() + "=(" + instance + ")";
        }
    }

    /**
     * Статус ветки относительно удалённого репозитория: - LOCAL — существует только локально - REMOTE — существует только на удалённом репозитории
     */
    public enum RemoteStatusEnum {
        /**
         * Each constant stores the exact string used in JSON; for both constants that string
         * equals the constant's name.
         */
        LOCAL("LOCAL"),
        
        REMOTE("REMOTE");

        private final String value;

        RemoteStatusEnum(String value) {
            this.value = value;
        }

        /**
         * Makes Jackson write the stored string rather than the constant name, which keeps output
         * tied to the value field.
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Returns the same text Jackson serializes, so logs and string concatenation match the
            // JSON.
            return String.valueOf(value);
        }

        @JsonCreator
        public static RemoteStatusEnum fromValue(String input) {
            // Case-sensitive linear scan over both constants: "LOCAL" matches, while "local" or
            // null matches none.
            for (RemoteStatusEnum b : RemoteStatusEnum.values()) {
                if (b.value.equals(input)) {
                    return b;
                }
            }
            // Every unmatched input, null included, ends here; when Jackson is reading a
            // BranchInfo, this exception turns into a failure to deserialize the whole object.
            throw new IllegalArgumentException("Unexpected value '" + input + "'");
        }
    }
}
