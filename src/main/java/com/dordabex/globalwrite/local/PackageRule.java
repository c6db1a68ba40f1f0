/*
 * Page rules of one package: activity class name to the named group of selector rules.
 */
package com.dordabex.globalwrite.local;

import java.util.HashMap;
import java.util.Map;

public class PackageRule {
    public final Map<String, NamedGroup> pages = new HashMap<>();
}
