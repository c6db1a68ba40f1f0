/*
 * Pairs a name with an ordered list of selector groups, which starts empty.
 */
package com.dordabex.globalwrite.local;

import java.util.LinkedList;

public class NamedGroup {
    public String name;
    public LinkedList<SelectorGroup> groups = new LinkedList<>();

    public NamedGroup(String name) {
        this.name = name;
    }
}
