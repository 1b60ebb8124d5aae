package org.dalbelia.graph.mem;

import org.dalbelia.graph.AbstractTripleFactory;
import org.dalbelia.graph.Graph;
import org.dalbelia.graph.GraphElementFactory;
import org.dalbelia.graph.ObjectNode;
import org.dalbelia.graph.PredicateNode;
import org.dalbelia.graph.SubjectNode;
import org.dalbelia.graph.Triple;
import org.dalbelia.graph.TripleFactoryException;

/**
 * Memory-specific implementation of AbstractTripleFactory.
 * 
 */
class TripleFactoryImpl extends AbstractTripleFactory {
    /**
     * Assigns the inherited graph and elementFactory fields; neither is checked for null here.
     */
    TripleFactoryImpl(final Graph newGraph, final GraphElementFactory newElementFactory) {
        graph = newGraph;
        elementFactory = newElementFactory;
    }

    // @see org.dalbelia.graph.AbstractTripleFactory
    @Override
    public Triple createTriple(final SubjectNode subject, final PredicateNode predicate, final ObjectNode object)
            throws TripleFactoryException {
        // Each call builds a new TripleImpl from the given nodes, which this method does not
        // check.
        return new TripleImpl(subject, predicate, object);
    }
}
