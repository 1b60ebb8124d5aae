package org.jrdf.parser.mem;

import java.util.HashMap;
import java.util.Map;

import org.jrdf.graph.BlankNode;
import org.jrdf.graph.GraphElementFactory;
import org.jrdf.graph.GraphElementFactoryException;
import org.jrdf.parser.ParserBlankNodeFactory;

/**
 * A BlankNodeFactory designed for the parser.
 * 
 */
public class ParserBlankNodeFactoryImpl implements ParserBlankNodeFactory {
    /** Graph that this object will create resources for. */
    private GraphElementFactory valueFactory;
    
    /** Map of blank nodes indexed by their blank node id. */
    private Map<String, BlankNode> bNodeIdMap = new HashMap<String, BlankNode>();

    public ParserBlankNodeFactoryImpl(GraphElementFactory newValueFactory) {
        valueFactory = newValueFactory;
    }
    
    /**
     * Creates a new blank node.
     * 
     * @return a BlankNode
     * @throws GraphElementFactoryException
     *             Failed to create the blank node.
     */
    public BlankNode createBlankNode() throws GraphElementFactoryException {
        // Unnamed nodes are never put in the map, so a later lookup by ID never returns one of
        // them.
        return valueFactory.createResource();
    }
    
    /**
     * Create a new blank node.
     * 
     * @param nodeID
     *            The blank nodeID.
     * @return A blank node based on the nodeID.
     * @throws GraphElementFactoryException
     *             Failed to create a blank node.
     */
    public BlankNode createBlankNode(String nodeID) throws GraphElementFactoryException {
        // The same nodeID yields the same node until clear(), so repeated IDs within one document
        // refer to one resource. HashMap accepts null, so a null ID acts as one more ID.
        BlankNode result = bNodeIdMap.get(nodeID);
        if (null == result) {
            result = valueFactory.createResource();
            bNodeIdMap.put(nodeID, result);
        }
        return result;
    }

    /**
     * Clears this ParserBlankNodeFactory to be reused again.
     */
    public void clear() {
        // Only the ID mapping is forgotten; nodes already created stay valid. After this, a
        // repeated ID produces a new node.
        bNodeIdMap.clear();
    }
}
