/*
 * Unchecked; the message embeds the node id through string concatenation, so a null id prints as
 * "null".
 */
package pro.drarinia.axenapi.web.exception.eventGraph;

import java.util.UUID;

/**
 * Узел графа не является сервисом.
 */
public class NotServiceNodeException extends RuntimeException {

    public NotServiceNodeException(UUID serviceNodeId) {
        super("Node " + serviceNodeId + " is not a service node");
    }
}
