/*
 * Pairs a string key with a linked list of string values, starting empty.
 */
package com.dordabex.globalwrite.local;

import java.util.LinkedList;
import java.util.List;

public class StringListBean {

    public String key;
    public List<String> values = new LinkedList<>();

}
