/*
 * A jrdf Collection of ObjectNode values backed by LinkedList, so it keeps insertion order, allows
 * duplicates and nulls, and indexes from zero. Each override only calls the LinkedList method, so
 * its results and exceptions are those of LinkedList. The IllegalArgumentException in the throws
 * clauses is unchecked and is not raised by these bodies.
 */
package org.jrdf.graph.mem;

import java.util.LinkedList;

import org.jrdf.graph.Collection;
import org.jrdf.graph.ObjectNode;

public final class CollectionImpl extends LinkedList<ObjectNode> implements Collection<ObjectNode> {
    /**
     * LinkedList is Serializable, and a fixed id keeps stored instances readable after this class
     * is recompiled.
     */
    private static final long serialVersionUID = -420874713471604278L;

    @Override
    public boolean addAll(java.util.Collection<? extends ObjectNode> c) throws IllegalArgumentException {
        return super.addAll(c);
    }

    @Override
    public boolean addAll(int index, java.util.Collection<? extends ObjectNode> c) throws IllegalArgumentException {
        return super.addAll(index, c);
    }

    @Override
    public void addFirst(ObjectNode o) {
        super.addFirst(o);
    }

    @Override
    public void addLast(ObjectNode o) {
        super.addLast(o);
    }

    @Override
    public boolean contains(Object o) {
        return super.contains(o);
    }

    @Override
    public int indexOf(Object o) throws IllegalArgumentException {
        return super.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) throws IllegalArgumentException {
        return super.lastIndexOf(o);
    }

    @Override
    public boolean remove(Object o) throws IllegalArgumentException {
        return super.remove(o);
    }

    @Override
    public boolean containsAll(java.util.Collection<?> c) {
        return super.containsAll(c);
    }

    @Override
    public boolean removeAll(java.util.Collection<?> c) throws IllegalArgumentException {
        return super.removeAll(c);
    }

    @Override
    public boolean retainAll(java.util.Collection<?> c) throws IllegalArgumentException {
        return super.retainAll(c);
    }
}
