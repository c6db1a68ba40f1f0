/*
 * Wraps a path with its child paths and a deleted flag, and orders groups by the type field.
 * Sorting compares start y for type 1 or start x for type 2, and puts deleted groups last. The
 * list getters differ only in what they filter: all children plus the own path when not deleted,
 * visible children plus that path, or visible children alone.
 */
package com.dordabex.paintview.command;

import com.dordabex.paintview.view.SerPath;

import java.util.ArrayList;
import java.util.List;

/**
 * 由一条路径及其子路径组成的路径组。
 */
public class PathGroup implements Comparable{
    /**
     * 当前组的路径。
     */
    public SerPath path;
    /**
     * 构成当前组的图形。
     */
    public List<SerPath> childPaths = new ArrayList<SerPath>();
    /**
     * 当前图形是否为删除属性。
     */
    public boolean deleted;
    /**
     * 其类型。1：按起点 y 坐标比较。2：按起点 x 坐标比较。其他：不比较。
     */
    public int type;

    /**
     * returns a negative integer, zero, or a positive integer as this object is less than,
     * equal to, or greater than the specified object.
     *
     * @param group the object to be compared.
     */
    public int compare(PathGroup group) {
        // Only this group's type picks the rule; the other group's type is ignored, and any type
        // other than 1 or 2 makes every pair equal.
        switch (type){
            case 1:
                // 先比较删除标记，再比较起点 y 坐标。
                if(deleted){
                    return group.isDeleted() ? 0 : 1;
                }
                if(group.isDeleted()){
                    return -1;
                }
                // Both paths need at least one save point. The start coordinates are compared
                // exactly, so any difference, however small, decides the order.
                return Double.compare(path.mSavePoints.get(0).y, group.path.mSavePoints.get(0).y);
            case 2:
                // 先比较删除标记，再比较起点 x 坐标。
                if(deleted){
                    return group.isDeleted() ? 0 : 1;
                }
                if(group.isDeleted()){
                    return -1;
                }
                return Double.compare(path.mSavePoints.get(0).x, group.path.mSavePoints.get(0).x);
        }
        return 0;
    }

    public PathGroup(SerPath path, int type, boolean deleted) {
        this.path = path;
        this.type = type;
        this.deleted = deleted;
    }
    /**
     * 当前路径是否被删除。
     * @return true：标记删除。
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * @return 当前组包含的图形。
     */
    public List<SerPath> getChildPaths() {
        return childPaths;
    }

    /**
     * @return 当前组所包含的路径。
     */
    public SerPath getPath() {
        return path;
    }

    /**
     * returns a negative integer, zero, or a positive integer as this object is less than,
     * equal to, or greater than the specified object.
     *
     * @param o the object to be compared.
     */
    @Override
    public int compareTo(Object o) {
        // An argument that is not a PathGroup fails the cast with a ClassCastException.
        return compare((PathGroup) o);
    }

    /**
     * @return 当前组下的所有子路径，未删除时再加上当前路径。
     */
    public List<SerPath> getAllPaths() {
        // Children are copied without checking their own delete flags; the group's path, when
        // kept, is added last.
        List<SerPath> temp = new ArrayList<SerPath>(childPaths);
        if(!deleted){
            temp.add(path);
        }
        return temp;
    }

    /**
     * @return 当前组下可见的所有路径。
     */
    public List<SerPath> getVisiblePaths() {
        List<SerPath> temp = new ArrayList<SerPath>();
        for (SerPath childPath : childPaths) {
            if(!childPath.isDelete()){
                temp.add(childPath);
            }
        }
        if(!deleted){
            temp.add(path);
        }
        return temp;
    }

    /**
     * @return 当前所有可见的子路径。
     */
    public List<SerPath> getVisibleChildPaths() {
        List<SerPath> temp = new ArrayList<SerPath>();
        for (SerPath childPath : childPaths) {
            if(!childPath.isDelete()){
                temp.add(childPath);
            }
        }
        return temp;
    }

}
