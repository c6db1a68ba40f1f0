/*
 * Defines the single hook that writes one SerPath into an XmlSerializer.
 */
package com.dordabex.paintview.serializer;

import com.dordabex.paintview.view.SerPath;

import org.xmlpull.v1.XmlSerializer;

public abstract class PathSerializer {
    public abstract void serialize(SerPath path, XmlSerializer serializer);
}
