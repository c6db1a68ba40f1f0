package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An undirected multigraph of skeleton nodes and stroke edges: each edge's end nodes, and each
 * node's incident edges.
 */
public class Graph<N extends ComponentNode, E extends ComponentNode> implements Cloneable {
    public final Set<N> nodes = new LinkedHashSet<>();
    public final Map<E, Link<N, N>> edges = new LinkedHashMap<>();
    public final Map<N, Set<E>> nodeEdges = new LinkedHashMap<>();

    /**
     * The median point count of the nodes (at least 1): the stroke width the mergers measure
     * lengths against.
     */
    public static int referenceSize(Graph<?, ?> graph) {
        List<Integer> sizes = new ArrayList<>();
        for (ComponentNode node : graph.nodes) {
            sizes.add(node.size);
        }
        if (sizes.isEmpty()) {
            return 1;
        }
        Collections.sort(sizes);
        return Math.max(1, sizes.get(sizes.size() / 2));
    }

    public N getFrom(E edge) {
        return edges.get(edge).from;
    }

    public N getTo(E edge) {
        return edges.get(edge).to;
    }

    public Set<E> getEdges(N node) {
        return nodeEdges.get(node);
    }

    public void attachEdge(N node, E edge) {
        Set<E> incident = nodeEdges.get(node);
        if (incident == null) {
            incident = new LinkedHashSet<>();
            nodeEdges.put(node, incident);
        }
        incident.add(edge);
    }

    public void removeEdge(E edge) {
        Link<N, N> link = edges.remove(edge);
        if (link != null) {
            nodeEdges.get(link.from).remove(edge);
            nodeEdges.get(link.to).remove(edge);
        }
    }

    /**
     * A copy of the structure that shares the node and edge objects.
     */
    @Override
    public Graph<N, E> clone() {
        Graph<N, E> copy = new Graph<>();
        copy.nodes.addAll(nodes);
        copy.edges.putAll(edges);
        for (Map.Entry<N, Set<E>> entry : nodeEdges.entrySet()) {
            copy.nodeEdges.put(entry.getKey(), new LinkedHashSet<>(entry.getValue()));
        }
        return copy;
    }
}
