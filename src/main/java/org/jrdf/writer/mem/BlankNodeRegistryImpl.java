package org.jrdf.writer.mem;

import java.util.ArrayList;
import java.util.List;

import org.jrdf.graph.BlankNode;
import org.jrdf.util.param.ParameterUtil;
import org.jrdf.writer.BlankNodeRegistry;

/**
 * A registry of blank nodes written in this serialisation. The registry is used to create node ids for blank nodes
 * involved in a graph serialization.
 * 
 */
public final class BlankNodeRegistryImpl implements BlankNodeRegistry {
    /**
     * The list of blank nodes queried so far from this registry.
     */
    private final List<BlankNode> bNodes = new ArrayList<BlankNode>();

    /**
     * Return the node id for the specified blank node.
     * 
     * @param node
     *            The blank node of interest.
     * @return A uniquely generated node id for this registry.
     */
    public String getNodeId(final BlankNode node) {
        ParameterUtil.checkNotNull(node);

        // The id is the node's list position, found by equals, so the first distinct node becomes
        // bNode_0 and the next bNode_1. Each lookup scans the whole list.
        long id = bNodes.indexOf(node);
        if (id < 0) {
            bNodes.add(node);
            // The node was just appended, so this equals the new size minus one.
            id = bNodes.indexOf(node);
        }
        return "bNode_" + id;
    }

    /**
     * Reset the registry.
     */
    public void reset() {
        // Numbering restarts at 0, so ids issued before a reset may later name different nodes.
        bNodes.clear();
    }
}
