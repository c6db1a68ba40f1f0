/*
 * Holds tables in insertion order and looks them up by table ID with a linear scan.
 */
package com.dordabex.paintview.command;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来保存表格列表。
 */
public class PathInfoList {
    public List<PathTable> layers;

    public PathInfoList() {
        this.layers = new ArrayList<PathTable>();
    }

    /**
     * 根据表格ID查找表格。
     * @param tableId 表格ID。
     * @return 找到的表格，没有则为 null。
     */
    public PathTable getLayerById(int tableId){
        int length = layers.size();
        // Returns the first match, so if addLayer, which never checks for duplicates, stored two
        // tables with one ID, the earlier one wins.
        for (int i = 0; i < length; i++) {
            PathTable layer = layers.get(i);
            if(layer.getTableId() == tableId){
                return layer;
            }
        }
        return null;
    }

    public List<PathTable> getLayers() {
        return layers;
    }

    public void addLayer(PathTable layer){
        layers.add(layer);
    }

}
