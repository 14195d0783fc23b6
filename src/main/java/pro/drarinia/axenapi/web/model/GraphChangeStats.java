/*
 * Lombok-generated data holder of six int counters for nodes and links added, modified and
 * deleted, with accessors, equality, toString, both constructors and a builder.
 */
package pro.drarinia.axenapi.web.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class GraphChangeStats {
    private int nodesAdded;
    private int nodesModified;
    private int nodesDeleted;
    private int linksAdded;
    private int linksModified;
    private int linksDeleted;
}
