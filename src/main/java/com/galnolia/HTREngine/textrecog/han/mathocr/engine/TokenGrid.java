/*
 * Holds a rows-by-columns grid as three parallel row-major arrays, a flag byte plus a head and a
 * tail value per cell, and renders it as tab-separated text for inspection.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

public class TokenGrid {

    public final byte[] cellFlags;
    public final short[] headValues;

    public final short[] tailValues;

    public final int columns;
    public final int rows;

    public TokenGrid(byte[] cellFlags, short[] headValues, short[] tailValues, int columns, int rows) {
        // The arrays are kept as passed, not copied, and each must hold at least rows*columns
        // entries or toString runs past the end.
        this.cellFlags = cellFlags;
        this.headValues = headValues;
        this.tailValues = tailValues;
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        int index = 0;

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                byte cellFlag = cellFlags[index];
                // Bit 1 wins over bit 2 and bit 8 wins over bit 4, so flag 9 with head 3 and tail
                // 7 prints H3P7.
                if ((cellFlag & 1) != 0) {
                    builder.append('H');
                } else if ((cellFlag & 2) != 0) {
                    builder.append('V');
                }

                builder.append(headValues[index]);
                if ((cellFlag & 8) != 0) {
                    builder.append('P');
                } else if ((cellFlag & 4) != 0) {
                    builder.append('T');
                }

                builder.append(tailValues[index]);
                builder.append('\t');
                index++;
            }
            builder.append('\n');
        }

        return builder.toString();
    }
}
