/*
 * Pairs a node matcher with an ordered list of composite bounds rules, which starts empty.
 */
package com.dordabex.globalwrite.local;

import java.util.LinkedList;
import java.util.List;

public class SelectorGroup {
    public NodeMatcher filter;
    public List<CompositeRule> rules = new LinkedList<>();

    public SelectorGroup(NodeMatcher filter) {
        this.filter = filter;
    }
}
