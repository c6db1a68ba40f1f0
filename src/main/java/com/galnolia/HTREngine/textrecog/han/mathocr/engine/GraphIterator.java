/*
 * Splits a graph into its connected parts by breadth-first search: each next() takes the first
 * node still in remaining, visits every node reachable through edges, and returns them with those
 * edges as a new Graph that shares the node, edge and Link objects.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Walks the connected parts of a graph, one subgraph each.
 */
public class GraphIterator<N extends ComponentNode, E extends ComponentNode> implements Iterator<Graph<N, E>> {
    public final Graph<N, E> graph;
    /**
     * Nodes not yet placed in a returned part; hasNext is false once it is empty.
     */
    public final Set<N> remaining;

    public GraphIterator(Graph<N, E> graph) {
        this.graph = graph;
        this.remaining = new LinkedHashSet<>(graph.nodes);
    }

    @Override
    public boolean hasNext() {
        return !remaining.isEmpty();
    }

    @Override
    public Graph<N, E> next() {
        if (remaining.isEmpty()) {
            throw new NoSuchElementException();
        }
        Graph<N, E> part = new Graph<>();
        Deque<N> queue = new ArrayDeque<>();
        N first = remaining.iterator().next();
        remaining.remove(first);
        queue.add(first);
        while (!queue.isEmpty()) {
            N node = queue.poll();
            part.nodes.add(node);
            Set<E> incident = graph.getEdges(node);
            // A node with no entry in nodeEdges still comes back as a part of its own.
            if (incident == null) {
                continue;
            }
            for (E edge : incident) {
                Link<N, N> link = graph.edges.get(edge);
                part.edges.put(edge, link);
                // Only the polled node is attached here; the edge's other end attaches it when
                // that node is polled, so both ends list it.
                part.attachEdge(node, edge);
                for (N other : Arrays.asList(link.from, link.to)) {
                    // remove is true only the first time, so each node is queued once, and a
                    // self-loop adds nothing.
                    if (remaining.remove(other)) {
                        queue.add(other);
                    }
                }
            }
        }
        return part;
    }
}
