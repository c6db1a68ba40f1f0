/*
 * Orders SerPath objects: paths with different pen shapes sort by pen shape in descending order,
 * and paths with the same shape by ascending ID.
 */
package com.dordabex.paintview.view;

import java.util.Comparator;

public class PathComparator implements Comparator {
    public static PathComparator instance = new PathComparator();

    public static PathComparator getInstance() {
        return instance;
    }

    public int comparePaths(SerPath p1, SerPath p2) {
        int sort1;
        int sort2;
        if (p1.getPenShape() == p2.getPenShape()) {
            sort1 = p1.getID();
            sort2 = p2.getID();
        } else {
            sort1 = p2.getPenShape();
            sort2 = p1.getPenShape();
        }
        return sort1 - sort2;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // An element that is not a SerPath makes this cast throw ClassCastException.
        return comparePaths((SerPath) o1, (SerPath) o2);
    }
}
