/*
 * The vertices of one GL stroke: each added vertex is stored as four floats (x, y, pressure and
 * a fourth value, the stroke direction where the tool gives one, else 0) for the shader's vec4
 * position, and its pressure also goes to a separate buffer for the point program's alpha.
 */
package com.dordabex.glcanvas.glEngine;

import java.nio.FloatBuffer;

public class VertextObject {
    public float[] vertices;
    public float[] pressures;
    public int elementsCount = 0;

    public VertextObject(int capacity) {
        int size = Math.max(capacity, 1);
        vertices = new float[size * 4];
        pressures = new float[size];
    }

    public void shaderCalculateVertexBufferAdd(float[] vertex) {
        if (elementsCount == pressures.length) {
            vertices = java.util.Arrays.copyOf(vertices, vertices.length * 2);
            pressures = java.util.Arrays.copyOf(pressures, pressures.length * 2);
        }
        java.util.Arrays.fill(vertices, elementsCount * 4, elementsCount * 4 + 4, 0f);
        System.arraycopy(vertex, 0, vertices, elementsCount * 4, Math.min(vertex.length, 4));
        pressures[elementsCount] = vertex.length > 2 ? vertex[2] : 1f;
        elementsCount++;
    }

    public FloatBuffer getVertexBuffer() {
        FloatBuffer buffer = VertexUtil.createBuffer(java.util.Arrays.copyOf(vertices, elementsCount * 4));
        return buffer;
    }

    public FloatBuffer getPressureBuffer() {
        return VertexUtil.createBuffer(java.util.Arrays.copyOf(pressures, elementsCount));
    }

    public int getElementsCount() {
        return elementsCount;
    }

    public void resetVertexBufferObject() {
        elementsCount = 0;
    }
}
