/*
 * Declares the common contract for HTTP content bodies, whose only member is the type string that
 * Jackson uses to pick the concrete class when reading JSON. Most media types map to
 * HttpContentBodyDefault, while application/json maps to HttpContentBodyEventReference and
 * multipart/form-data to HttpContentBodyMultipart.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The type id is the existing "type" property, so serialization writes it once through getType
 * instead of adding a separate id field. visible=true also passes the same value to the subtype's
 * setter on reading, so the instance keeps its media type.
 */
@JsonTypeInfo(
  use = JsonTypeInfo.Id.NAME,
  include = JsonTypeInfo.As.EXISTING_PROPERTY,
  property = "type",
  visible = true
)
@JsonSubTypes({
  // Each name must equal the incoming "type" value exactly, and a value absent from this table has
  // no subtype to resolve to. One class may appear under many names, as HttpContentBodyDefault
  // does.
  @Type(value = HttpContentBodyDefault.class, name = "application/EDI-X12"),
  @Type(value = HttpContentBodyDefault.class, name = "application/EDIFACT"),
  @Type(value = HttpContentBodyDefault.class, name = "application/atom+xml"),
  @Type(value = HttpContentBodyDefault.class, name = "application/font-woff"),
  @Type(value = HttpContentBodyDefault.class, name = "application/gzip"),
  @Type(value = HttpContentBodyDefault.class, name = "application/javascript"),
  @Type(value = HttpContentBodyEventReference.class, name = "application/json"),
  @Type(value = HttpContentBodyDefault.class, name = "application/octet-stream"),
  @Type(value = HttpContentBodyDefault.class, name = "application/ogg"),
  @Type(value = HttpContentBodyDefault.class, name = "application/pdf"),
  @Type(value = HttpContentBodyDefault.class, name = "application/postscript"),
  @Type(value = HttpContentBodyDefault.class, name = "application/soap+xml"),
  @Type(value = HttpContentBodyDefault.class, name = "application/x-bittorrent"),
  @Type(value = HttpContentBodyDefault.class, name = "application/x-tex"),
  @Type(value = HttpContentBodyDefault.class, name = "application/x-www-form-urlencoded"),
  @Type(value = HttpContentBodyDefault.class, name = "application/xhtml+xml"),
  @Type(value = HttpContentBodyDefault.class, name = "application/xml-dtd"),
  @Type(value = HttpContentBodyDefault.class, name = "application/xop+xml"),
  @Type(value = HttpContentBodyDefault.class, name = "application/zip"),
  @Type(value = HttpContentBodyMultipart.class, name = "multipart/form-data"),
  @Type(value = HttpContentBodyDefault.class, name = "text/html"),
  @Type(value = HttpContentBodyDefault.class, name = "text/plain")
})

public interface HttpContentBody {
  // If an implementation returns a value other than the one that selected it, JSON written from
  // the object is read back as whatever class that value maps to.
  String getType();
}
