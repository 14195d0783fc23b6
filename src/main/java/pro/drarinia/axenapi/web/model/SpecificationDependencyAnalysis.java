/*
 * Holds the result of analysing dependencies between specification files: the entry file, the
 * files found, the unresolved references as warning objects, a cyclic-reference flag and a count
 * of external references. Jackson reads and writes it through the @JsonProperty names on the
 * getters and setters, the @Schema annotations describe it for OpenAPI, and @Valid makes bean
 * validation check each list element. An object can be filled through the constructor, the fluent
 * methods, the plain setters, JSON binding, or the Builder, which fills one instance and hands it
 * out on build. The two lists start as empty ArrayLists and the three scalar fields start null.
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
 * Результат анализа зависимостей файлов спецификаций.
 */
public class SpecificationDependencyAnalysis   {
  @Nullable
  private String entryFile;

  /**
   * Starts as an empty ArrayList rather than null, so addFoundFilesItem and iteration work on a
   * fresh object; the constructor, setter, fluent method and Builder replace the reference
   * outright, so it can become null or a list the caller still holds.
   */
  @Valid
  private List<@Valid FoundSpecFile> foundFiles = new ArrayList<>();

  @Valid
  private List<@Valid SpecificationImportWarning> missingRefs = new ArrayList<>();

  /**
   * A boxed Boolean has three states: true, false, or null when nothing set the flag; unboxing a
   * null value into a boolean throws NullPointerException.
   */
  @Nullable
  private Boolean hasCyclicRefs;

  @Nullable
  private Integer externalRefsCount;

  public SpecificationDependencyAnalysis() {
  }

  /**
   * Stores each argument as given, lists included, without copying them; passing null for a list
   * leaves that field null until the matching add method creates a new one.
   */
  public SpecificationDependencyAnalysis(@Nullable String entryFile, List<@Valid FoundSpecFile> foundFiles, List<@Valid SpecificationImportWarning> missingRefs, @Nullable Boolean hasCyclicRefs, @Nullable Integer externalRefsCount) {
    this.entryFile = entryFile;
    this.foundFiles = foundFiles;
    this.missingRefs = missingRefs;
    this.hasCyclicRefs = hasCyclicRefs;
    this.externalRefsCount = externalRefsCount;
  }

  public SpecificationDependencyAnalysis entryFile(@Nullable String entryFile) {
    this.entryFile = entryFile;
    return this;
  }

  /**
   * Абсолютный путь к entry-файлу анализа
   * @return entryFile
   */
  
  @Schema(name = "entryFile", description = "Абсолютный путь к entry-файлу анализа", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("entryFile")
  @Nullable
  public String getEntryFile() {
    return entryFile;
  }

  @JsonProperty("entryFile")
  public void setEntryFile(@Nullable String entryFile) {
    this.entryFile = entryFile;
  }

  public SpecificationDependencyAnalysis foundFiles(List<@Valid FoundSpecFile> foundFiles) {
    this.foundFiles = foundFiles;
    return this;
  }

  public SpecificationDependencyAnalysis addFoundFilesItem(FoundSpecFile foundFilesItem) {
    // Covers a list that was set to null through the constructor, setter or fluent method; the new
    // list is empty, so the item becomes its first element.
    if (this.foundFiles == null) {
      this.foundFiles = new ArrayList<>();
    }

    // Appends without checking for duplicates or null items; if the held list came from a caller,
    // that caller sees the new element too.
    this.foundFiles.add(foundFilesItem);
    return this;
  }

  /**
   * Get foundFiles
   * @return foundFiles
   */
  @Valid 
  @Schema(name = "foundFiles", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("foundFiles")
  public List<@Valid FoundSpecFile> getFoundFiles() {
    return foundFiles;
  }

  @JsonProperty("foundFiles")
  public void setFoundFiles(List<@Valid FoundSpecFile> foundFiles) {
    this.foundFiles = foundFiles;
  }

  public SpecificationDependencyAnalysis missingRefs(List<@Valid SpecificationImportWarning> missingRefs) {
    this.missingRefs = missingRefs;
    return this;
  }

  public SpecificationDependencyAnalysis addMissingRefsItem(SpecificationImportWarning missingRefsItem) {
    if (this.missingRefs == null) {
      this.missingRefs = new ArrayList<>();
    }

    this.missingRefs.add(missingRefsItem);
    return this;
  }

  /**
   * Get missingRefs
   * @return missingRefs
   */
  @Valid 
  @Schema(name = "missingRefs", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("missingRefs")
  public List<@Valid SpecificationImportWarning> getMissingRefs() {
    return missingRefs;
  }

  @JsonProperty("missingRefs")
  public void setMissingRefs(List<@Valid SpecificationImportWarning> missingRefs) {
    this.missingRefs = missingRefs;
  }

  public SpecificationDependencyAnalysis hasCyclicRefs(@Nullable Boolean hasCyclicRefs) {
    this.hasCyclicRefs = hasCyclicRefs;
    return this;
  }

  /**
   * Get hasCyclicRefs
   * @return hasCyclicRefs
   */
  
  @Schema(name = "hasCyclicRefs", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("hasCyclicRefs")
  @Nullable
  public Boolean getHasCyclicRefs() {
    return hasCyclicRefs;
  }

  @JsonProperty("hasCyclicRefs")
  public void setHasCyclicRefs(@Nullable Boolean hasCyclicRefs) {
    this.hasCyclicRefs = hasCyclicRefs;
  }

  public SpecificationDependencyAnalysis externalRefsCount(@Nullable Integer externalRefsCount) {
    this.externalRefsCount = externalRefsCount;
    return this;
  }

  /**
   * Число уникальных внешних file $ref (без http/urn и без чисто внутрифайловых)
   * @return externalRefsCount
   */
  
  @Schema(name = "externalRefsCount", description = "Число уникальных внешних file $ref (без http/urn и без чисто внутрифайловых", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("externalRefsCount")
  @Nullable
  public Integer getExternalRefsCount() {
    return externalRefsCount;
  }

  @JsonProperty("externalRefsCount")
  public void setExternalRefsCount(@Nullable Integer externalRefsCount) {
    this.externalRefsCount = externalRefsCount;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means an instance never equals an instance
    // of a subclass, even when all fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SpecificationDependencyAnalysis specificationDependencyAnalysis = (SpecificationDependencyAnalysis) o;
    // List.equals compares element by element and in order, so the same found files listed in
    // another order make two analyses unequal.
    return Objects.equals(this.entryFile, specificationDependencyAnalysis.entryFile) &&
        Objects.equals(this.foundFiles, specificationDependencyAnalysis.foundFiles) &&
        Objects.equals(this.missingRefs, specificationDependencyAnalysis.missingRefs) &&
        Objects.equals(this.hasCyclicRefs, specificationDependencyAnalysis.hasCyclicRefs) &&
        Objects.equals(this.externalRefsCount, specificationDependencyAnalysis.externalRefsCount);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, so equal objects get equal hashes; since
    // the lists are mutable, changing them after the object is put in a set or used as a map key
    // changes its hash.
    return Objects.hash(entryFile, foundFiles, missingRefs, hasCyclicRefs, externalRefsCount);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SpecificationDependencyAnalysis {\n");
    sb.append("    entryFile: ").append(toIndentedString(entryFile)).append("\n");
    sb.append("    foundFiles: ").append(toIndentedString(foundFiles)).append("\n");
    sb.append("    missingRefs: ").append(toIndentedString(missingRefs)).append("\n");
    sb.append("    hasCyclicRefs: ").append(toIndentedString(hasCyclicRefs)).append("\n");
    sb.append("    externalRefsCount: ").append(toIndentedString(externalRefsCount)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Example: an element whose toString is "A {\n  x: 1\n}" becomes "A {\n      x: 1\n}", which
    // pushes nested lines four spaces further in under the field label; null gives the literal
    // text null.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }

  public static class Builder {

    private SpecificationDependencyAnalysis instance;

    public Builder() {
      this(new SpecificationDependencyAnalysis());
    }

    protected Builder(SpecificationDependencyAnalysis instance) {
      this.instance = instance;
    }

    /**
     * Copies references, not contents: the builder's instance and value end up sharing the same
     * foundFiles and missingRefs lists, so adding to one shows in the other.
     */
    protected Builder copyOf(SpecificationDependencyAnalysis value) {
      this.instance.setEntryFile(value.entryFile);
      this.instance.setFoundFiles(value.foundFiles);
      this.instance.setMissingRefs(value.missingRefs);
      this.instance.setHasCyclicRefs(value.hasCyclicRefs);
      this.instance.setExternalRefsCount(value.externalRefsCount);
      return this;
    }

    public Builder entryFile(String entryFile) {
      this.instance.entryFile(entryFile);
      return this;
    }
    
    public Builder foundFiles(List<FoundSpecFile> foundFiles) {
      this.instance.foundFiles(foundFiles);
      return this;
    }
    
    public Builder missingRefs(List<SpecificationImportWarning> missingRefs) {
      this.instance.missingRefs(missingRefs);
      return this;
    }
    
    public Builder hasCyclicRefs(Boolean hasCyclicRefs) {
      this.instance.hasCyclicRefs(hasCyclicRefs);
      return this;
    }
    
    public Builder externalRefsCount(Integer externalRefsCount) {
      this.instance.externalRefsCount(externalRefsCount);
      return this;
    }
    
    /**
    * returns a built SpecificationDependencyAnalysis instance.
    *
    * The builder is not reusable (NullPointerException)
    */
    public SpecificationDependencyAnalysis build() {
      try {
        // The return value is taken before the finally block clears the field, so the caller
        // receives the instance and the builder drops its reference; a second build then returns
        // null and the field methods fail on the null instance.
        return this.instance;
      } finally {
        // Instance is shared between builder and build
        this.instance = null;
      }
    }

    @Override
    public String toString() {
      return getClass() + "=(" + instance + ")";
    }

  }

  /**
  * Creates a builder to build {@link SpecificationDependencyAnalysis}.
  * @return created builder
  */
  public static Builder builder() {
    return new Builder();
  }

  /**
  * Creates a builder to build {@link SpecificationDependencyAnalysis} and initialize it with this object.
  * @return created builder
  */
  public Builder toBuilder() {
    Builder builder = new Builder();
    // The new Builder wraps a fresh instance and copyOf fills it from this object, so the scalar
    // fields can be changed independently while both lists stay shared with this object.
    return builder.copyOf(this);
  }

}
