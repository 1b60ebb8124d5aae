/*
 * Memory-backed triple factory. The constructor stores the graph and element factory in fields
 * inherited from AbstractTripleFactory, and createTriple wraps the three nodes in a new
 * TripleImpl.
 */
package org.jrdf.graph.mem;

import org.jrdf.graph.AbstractTripleFactory;
import org.jrdf.graph.Graph;
import org.jrdf.graph.GraphElementFactory;
import org.jrdf.graph.ObjectNode;
import org.jrdf.graph.PredicateNode;
import org.jrdf.graph.SubjectNode;
import org.jrdf.graph.Triple;
import org.jrdf.graph.TripleFactoryException;

/**
 * Memory-specific implementation of AbstractTripleFactory.
 * 
 */
class TripleFactoryImpl extends AbstractTripleFactory {
    TripleFactoryImpl(final Graph newGraph, final GraphElementFactory newElementFactory) {
        graph = newGraph;
        elementFactory = newElementFactory;
    }

    // @see org.jrdf.graph.AbstractTripleFactory
    @Override
    public Triple createTriple(final SubjectNode subject, final PredicateNode predicate, final ObjectNode object)
            throws TripleFactoryException {
        // Only builds the triple object; nothing here adds it to the graph or checks the nodes.
        return new TripleImpl(subject, predicate, object);
    }
}
