/*
 * Holds the uncommitted changes of a repository as eight lists of paths, one per change category.
 * Jackson reads and writes the lists under the names given by @JsonProperty, and the @Schema
 * annotations document them for the API. A value can be filled in three ways: the all-args
 * constructor, the setters and chained fluent methods on the class itself, or the nested Builder,
 * which mutates one instance in place and hands it over on build. Lists are held by reference
 * throughout, so a caller that keeps a passed-in or returned list still shares it with this
 * object.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Незакоммиченные изменения в рабочем дереве/индексе.
 */
@Schema(name = "ChangedFilesInfo", description = "Незакоммиченные изменения в репозитории (категории JGit Status)")
public class ChangedFilesInfo {

    /**
     * Each list starts empty rather than null, so a default-constructed instance serializes every
     * category as an empty array, and the add...Item methods need no setup until a null is stored
     * explicitly.
     */
    @Valid
    private List<String> changed = new ArrayList<>();

    @Valid
    private List<String> modified = new ArrayList<>();

    @Valid
    private List<String> added = new ArrayList<>();

    @Valid
    private List<String> untracked = new ArrayList<>();

    @Valid
    private List<String> removed = new ArrayList<>();

    @Valid
    private List<String> missing = new ArrayList<>();

    @Valid
    private List<String> conflicting = new ArrayList<>();

    @Valid
    private List<String> untrackedFolders = new ArrayList<>();

    /** Default constructor */
    public ChangedFilesInfo() {}

    /** All-args constructor */
    public ChangedFilesInfo(
        List<String> changed,
        List<String> modified,
        List<String> added,
        List<String> untracked,
        List<String> removed,
        List<String> missing,
        List<String> conflicting,
        List<String> untrackedFolders
    ) {
        // The arguments are stored as given, without copying or null checks; passing null for a
        // category leaves that field null, and its getter then returns null instead of an empty
        // list.
        this.changed = changed;
        this.modified = modified;
        this.added = added;
        this.untracked = untracked;
        this.removed = removed;
        this.missing = missing;
        this.conflicting = conflicting;
        this.untrackedFolders = untrackedFolders;
    }

    /**
     * Fluent variant of setChanged: it replaces the list reference and returns this so calls can
     * be chained, e.g. new ChangedFilesInfo().changed(a).modified(b).
     */
    public ChangedFilesInfo changed(List<String> changed) {
        this.changed = changed;
        return this;
    }

    /**
     * Recreates the list when an earlier setter, fluent call or constructor stored null, so
     * appending never fails on a null field; otherwise it appends to whatever list is stored,
     * which throws if that list is immutable, such as one from List.of.
     */
    public ChangedFilesInfo addChangedItem(String changedItem) {
        if (this.changed == null) {
            this.changed = new ArrayList<>();
        }
        this.changed.add(changedItem);
        return this;
    }

    /** Изменены относительно HEAD и проиндексированы (staged). */
    @Schema(
        name = "changed",
        example = "[\"docs/api.md\"]",
        description = "Изменены относительно HEAD и проиндексированы (staged)",
        requiredMode = Schema.RequiredMode.NOT_REQUIRED
    )
    @JsonProperty("changed")
    public List<String> getChanged() {
        // Returns the stored list itself, so changes made through the returned list show up in
        // this object and in its equals and hashCode.
        return changed;
    }

    @JsonProperty("changed")
    public void setChanged(List<String> changed) {
        // Jackson uses this setter when reading the "changed" key; like the fluent method, it
        // keeps the given reference rather than copying it.
        this.changed = changed;
    }

    public ChangedFilesInfo modified(List<String> modified) {
        this.modified = modified;
        return this;
    }

    public ChangedFilesInfo addModifiedItem(String modifiedItem) {
        if (this.modified == null) {
            this.modified = new ArrayList<>();
        }
        this.modified.add(modifiedItem);
        return this;
    }

    /** Изменены на диске, но не в индексе (unstaged). */
    @Schema(
        name = "modified",
        example = "[\"docs/api.md\"]",
        description = "Изменены на диске, но не в индексе (unstaged)",
        requiredMode = Schema.RequiredMode.NOT_REQUIRED
    )
    @JsonProperty("modified")
    public List<String> getModified() {
        return modified;
    }

    @JsonProperty("modified")
    public void setModified(List<String> modified) {
        this.modified = modified;
    }

    public ChangedFilesInfo added(List<String> added) {
        this.added = added;
        return this;
    }

    public ChangedFilesInfo addAddedItem(String addedItem) {
        // Same lazy creation as addChangedItem: on an instance whose added list was set to null,
        // addAddedItem("a") then addAddedItem("b") leaves added as [a, b].
        if (this.added == null) {
            this.added = new ArrayList<>();
        }
        this.added.add(addedItem);
        return this;
    }

    /** Новые файлы в индексе (staged add). */
    @Schema(name = "added", example = "[\"docs/new.md\"]", description = "Новые файлы в индексе (staged add)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("added")
    public List<String> getAdded() {
        return added;
    }

    @JsonProperty("added")
    public void setAdded(List<String> added) {
        this.added = added;
    }

    public ChangedFilesInfo untracked(List<String> untracked) {
        this.untracked = untracked;
        return this;
    }

    public ChangedFilesInfo addUntrackedItem(String untrackedItem) {
        if (this.untracked == null) {
            this.untracked = new ArrayList<>();
        }
        this.untracked.add(untrackedItem);
        return this;
    }

    /** Новые файлы, не добавленные в индекс. */
    @Schema(
        name = "untracked",
        example = "[\"docs/draft.md\"]",
        description = "Новые файлы, не добавленные в индекс",
        requiredMode = Schema.RequiredMode.NOT_REQUIRED
    )
    @JsonProperty("untracked")
    public List<String> getUntracked() {
        return untracked;
    }

    @JsonProperty("untracked")
    public void setUntracked(List<String> untracked) {
        this.untracked = untracked;
    }

    public ChangedFilesInfo removed(List<String> removed) {
        this.removed = removed;
        return this;
    }

    public ChangedFilesInfo addRemovedItem(String removedItem) {
        if (this.removed == null) {
            this.removed = new ArrayList<>();
        }
        this.removed.add(removedItem);
        return this;
    }

    /** Удалены из индекса (staged delete). */
    @Schema(name = "removed", example = "[\"docs/old.md\"]", description = "Удалены из индекса (staged delete)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("removed")
    public List<String> getRemoved() {
        return removed;
    }

    @JsonProperty("removed")
    public void setRemoved(List<String> removed) {
        this.removed = removed;
    }

    public ChangedFilesInfo missing(List<String> missing) {
        this.missing = missing;
        return this;
    }

    public ChangedFilesInfo addMissingItem(String missingItem) {
        if (this.missing == null) {
            this.missing = new ArrayList<>();
        }
        this.missing.add(missingItem);
        return this;
    }

    /** Удалены с диска, но ещё не в индексе. */
    @Schema(
        name = "missing",
        example = "[\"docs/old.md\"]",
        description = "Удалены с диска, но ещё не в индексе",
        requiredMode = Schema.RequiredMode.NOT_REQUIRED
    )
    @JsonProperty("missing")
    public List<String> getMissing() {
        return missing;
    }

    @JsonProperty("missing")
    public void setMissing(List<String> missing) {
        this.missing = missing;
    }

    public ChangedFilesInfo conflicting(List<String> conflicting) {
        this.conflicting = conflicting;
        return this;
    }

    public ChangedFilesInfo addConflictingItem(String conflictingItem) {
        if (this.conflicting == null) {
            this.conflicting = new ArrayList<>();
        }
        this.conflicting.add(conflictingItem);
        return this;
    }

    /** Файлы с merge/rebase конфликтом. */
    @Schema(
        name = "conflicting",
        example = "[\"docs/conflict.md\"]",
        description = "Файлы с merge/rebase конфликтом",
        requiredMode = Schema.RequiredMode.NOT_REQUIRED
    )
    @JsonProperty("conflicting")
    public List<String> getConflicting() {
        return conflicting;
    }

    @JsonProperty("conflicting")
    public void setConflicting(List<String> conflicting) {
        this.conflicting = conflicting;
    }

    public ChangedFilesInfo untrackedFolders(List<String> untrackedFolders) {
        this.untrackedFolders = untrackedFolders;
        return this;
    }

    public ChangedFilesInfo addUntrackedFoldersItem(String untrackedFoldersItem) {
        if (this.untrackedFolders == null) {
            this.untrackedFolders = new ArrayList<>();
        }
        this.untrackedFolders.add(untrackedFoldersItem);
        return this;
    }

    /** Неотслеживаемые каталоги (не в индексе). */
    @Schema(
        name = "untrackedFolders",
        example = "[\"docs/new-section/\"]",
        description = "Неотслеживаемые каталоги (не в индексе)",
        requiredMode = Schema.RequiredMode.NOT_REQUIRED
    )
    @JsonProperty("untrackedFolders")
    public List<String> getUntrackedFolders() {
        return untrackedFolders;
    }

    @JsonProperty("untrackedFolders")
    public void setUntrackedFolders(List<String> untrackedFolders) {
        this.untrackedFolders = untrackedFolders;
    }

    /**
     * Two instances are equal only when all eight lists are equal element by element and in the
     * same order, as List.equals compares them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain ChangedFilesInfo, even when every list matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChangedFilesInfo changedFilesInfo = (ChangedFilesInfo) o;
        // Objects.equals treats two null lists as equal but a null list and an empty list as
        // different, so a field set to null makes the instance unequal to a freshly constructed
        // one.
        return Objects.equals(this.changed, changedFilesInfo.changed) &&
            Objects.equals(this.modified, changedFilesInfo.modified) &&
            Objects.equals(this.added, changedFilesInfo.added) &&
            Objects.equals(this.untracked, changedFilesInfo.untracked) &&
            Objects.equals(this.removed, changedFilesInfo.removed) &&
            Objects.equals(this.missing, changedFilesInfo.missing) &&
            Objects.equals(this.conflicting, changedFilesInfo.conflicting) &&
            Objects.equals(this.untrackedFolders, changedFilesInfo.untrackedFolders);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal instances give equal hash
        // codes; because the lists are mutable and shared, the hash changes whenever one of them
        // is modified.
        return Objects.hash(changed, modified, added, untracked, removed, missing, conflicting, untrackedFolders);
    }

    @Override
    public String toString() {
        // Builds one line per category, e.g. "    changed: [docs/api.md]", between a "class
        // ChangedFilesInfo {" header and a closing brace.
        StringBuilder sb = new StringBuilder();
        sb.append("class ChangedFilesInfo {\n");
        sb.append("    changed: ").append(toIndentedString(changed)).append("\n");
        sb.append("    modified: ").append(toIndentedString(modified)).append("\n");
        sb.append("    added: ").append(toIndentedString(added)).append("\n");
        sb.append("    untracked: ").append(toIndentedString(untracked)).append("\n");
        sb.append("    removed: ").append(toIndentedString(removed)).append("\n");
        sb.append("    missing: ").append(toIndentedString(missing)).append("\n");
        sb.append("    conflicting: ").append(toIndentedString(conflicting)).append("\n");
        sb.append("    untrackedFolders: ").append(toIndentedString(untrackedFolders)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    private String toIndentedString(@Nullable Object o) {
        // Prints a null field as the text "null" and indents every line after the first by four
        // spaces, so a value whose own toString spans several lines stays nested under its label.
        return o == null ? "null" : o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field.
     */
    public static class Builder {

        /**
         * The single instance this builder mutates; it is null after build, so any later setter
         * call on the builder throws NullPointerException.
         */
        private ChangedFilesInfo instance;

        public Builder() {
            // The public constructor starts from a default instance, so categories never set on
            // the builder keep their empty lists rather than becoming null.
            this(new ChangedFilesInfo());
        }

        protected Builder(ChangedFilesInfo instance) {
            this.instance = instance;
        }

        /**
         * Copies field references, not list contents, so the builder's instance shares each list
         * with value; appending to a list through either object changes it for both.
         */
        protected Builder copyOf(ChangedFilesInfo value) {
            this.instance.setChanged(value.changed);
            this.instance.setModified(value.modified);
            this.instance.setAdded(value.added);
            this.instance.setUntracked(value.untracked);
            this.instance.setRemoved(value.removed);
            this.instance.setMissing(value.missing);
            this.instance.setConflicting(value.conflicting);
            this.instance.setUntrackedFolders(value.untrackedFolders);
            return this;
        }

        /**
         * Delegates to the fluent method on the wrapped instance, so the list is stored by
         * reference, and a null argument stores null.
         */
        public Builder changed(List<String> changed) {
            this.instance.changed(changed);
            return this;
        }

        public Builder modified(List<String> modified) {
            this.instance.modified(modified);
            return this;
        }

        public Builder added(List<String> added) {
            this.instance.added(added);
            return this;
        }

        public Builder untracked(List<String> untracked) {
            this.instance.untracked(untracked);
            return this;
        }

        public Builder removed(List<String> removed) {
            this.instance.removed(removed);
            return this;
        }

        public Builder missing(List<String> missing) {
            this.instance.missing(missing);
            return this;
        }

        public Builder conflicting(List<String> conflicting) {
            this.instance.conflicting(conflicting);
            return this;
        }

        public Builder untrackedFolders(List<String> untrackedFolders) {
            this.instance.untrackedFolders(untrackedFolders);
            return this;
        }

        /**
         * returns a built ChangedFilesInfo instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public ChangedFilesInfo build() {
            // The finally block clears the field after the return value has been taken, so the
            // caller receives the instance and this builder can no longer change it; a second
            // build call returns null.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // After build the instance field is null, so string concatenation prints "null" inside
            // the parentheses instead of throwing.
            return getClass() + "=(" + instance + ")";
        }
    }

    /**
     * Create a builder with no initialized field.
     */
    public static Builder builder() {
        // Equivalent to new Builder(): the builder starts from a default instance with all eight
        // lists empty.
        return new Builder();
    }

    /**
     * Create a builder with a shallow copy of this instance.
     */
    public Builder toBuilder() {
        // Starts a builder from a default instance and then overwrites all eight fields with this
        // object's list references, so the built result shares its lists with this one.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }
}
