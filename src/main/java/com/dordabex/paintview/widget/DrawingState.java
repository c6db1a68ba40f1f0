/*
 * Serializes a whole drawing to a byte array and reads it back. The layout is a fixed header
 * (timestamp, version, pen width, drawing ratio, four bound floats), then a length-prefixed
 * RecordedPath blob, then a path count followed by each SerPath. A static current holds the last
 * state written or read, and deserialize returns it unchanged when the stored timestamp matches.
 * The serialized flag decides whether clearDrawCache may drop the cached draw points of current's
 * paths.
 */
package com.dordabex.paintview.widget;

import android.graphics.RectF;

import com.dordabex.paintview.view.PathComparator;
import com.dordabex.paintview.view.SerPath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores the complete state of the drawing for serialization.
 */
public class DrawingState {
    /**
     * Shared by all callers; anyone holding it after a timestamp match gets the same object, not a
     * copy.
     */
    public static DrawingState current;
    /**
     * Set by serialize; while true, clearDrawCache leaves the paths untouched.
     */
    public static boolean serialized;

    /**
     * Requires current to be set. It resets each path's drawing-points ratio to 0 and empties its
     * draw points and save-to-draw map, so they must be rebuilt before drawing.
     */
    public static void clearDrawCache() {
        if(!serialized) {
            for (SerPath serPath : current.paths) {
                serPath.setDrawingPointsRatio(0.f);
                serPath.getDrawPoints().clear();
                serPath.saveToDrawMap.clear();
            }
        }
    }

    /**
     * Deserialize the drawing state from bytes
     */
    public static DrawingState deserialize(byte[] data) throws IOException {
        // The constructor's own timestamp is immediately replaced by the stored one.
        DrawingState state = new DrawingState();
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        // Read the timestamp and reuse the cached state if it matches
        state.timestamp = dis.readLong();
        // On a match the rest of the bytes are never parsed, so changes to them are ignored if the
        // timestamp was kept.
        if(current != null && current.timestamp == state.timestamp) {
            clearDrawCache();
            return current;
        }
        // Read state properties
        state.version = dis.readInt();
        state.penWidth = dis.readFloat();
        state.drawingRatio = dis.readFloat();
        state.bounds.left = dis.readFloat();
        state.bounds.top = dis.readFloat();
        state.bounds.right = dis.readFloat();
        state.bounds.bottom = dis.readFloat();

        // Read point data
        int pointDataLength = dis.readInt();
        // Checks the declared blob length against the bytes left before allocating, e.g. a length
        // of 1000 with 200 bytes remaining throws instead of allocating.
        if(pointDataLength < 0 || pointDataLength > dis.available()){
            throw new IOException("len != pointCount");
        }
        byte[] pointBytes = new byte[pointDataLength];
        int len = dis.read(pointBytes);
        // Rejects a short read so the path section is never parsed from a misaligned position.
        if(len != pointDataLength){
            throw new IOException("len != pointCount");
        }
        state.pointData = RecordedPath.fromBytes(pointBytes);

        // Read paths
        int pathCount = dis.readInt();
        for (int i = 0; i < pathCount; i++) {
            state.paths.add(SerPath.deserialize(dis));
        }
        // Paths are kept in PathComparator order, which may differ from their order in the stream.
        Collections.sort(state.paths, PathComparator.getInstance());
        current = state;
        clearDrawCache();
        return state;
    }

    // Properties
    public float penWidth;
    public float drawingRatio = 0.f;
    public int version = 1;

    // Drawing data
    public RectF bounds;
    public List<SerPath> paths = new ArrayList<>();
    public RecordedPath pointData;
    public long timestamp;

    public long getTimestamp(){
        return timestamp;
    }
    public DrawingState (){
        bounds = new RectF();
        pointData = new RecordedPath();
        // The creation time identifies the state; deserialize compares it to decide whether
        // current can be reused.
        timestamp = System.currentTimeMillis();
    }

    /**
     * Serialize the drawing state to bytes
     */
    public static byte[] serialize(DrawingState obj) throws IOException {
        // Setting current here means deserializing these same bytes later returns obj itself.
        current = obj;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // Write state properties
        dos.writeLong(obj.timestamp);
        dos.writeInt(obj.version);
        dos.writeFloat(obj.penWidth);
        dos.writeFloat(obj.drawingRatio);
        dos.writeFloat(obj.bounds.left);
        dos.writeFloat(obj.bounds.top);
        dos.writeFloat(obj.bounds.right);
        dos.writeFloat(obj.bounds.bottom);

        // Write point data
        byte[] pointBytes = RecordedPath.toBytes(obj.pointData);
        // This length prefix is what deserialize checks against the remaining bytes.
        dos.writeInt(pointBytes.length);
        dos.write(pointBytes);

        // Write paths
        dos.writeInt(obj.paths.size());
        for (SerPath path : obj.paths) {
            path.serialize(dos);
        }
        // After this, clearDrawCache no longer clears the cached points.
        serialized = true;
        return baos.toByteArray();
    }
}
