/*
 * Holds an ordered list of text tools that can be added to and read as one group.
 */
package com.dordabex.text.texttool;

import java.util.ArrayList;
import java.util.List;

public class TextToolGroup {
    //文本工具的分组

    public List<TextToolBase> tools = new ArrayList<>();

    public List<TextToolBase> getTools() {
        return tools;
    }

    public void addTool(TextToolBase tool) {
        tools.add(tool);
    }
}
