/*
 * The key of the "ALG_XOR" cipher (XorCipherEngine) that masks the bytes of an encoded SVG. The
 * default key bytes are this project's own choice.
 */
package com.dordabex.paintview.crypto;

import java.nio.charset.StandardCharsets;
import java.security.Key;

public class XorCiperKey implements Key {
    private final byte[] key;

    public XorCiperKey() {
        this("DordabexSvgKey".getBytes(StandardCharsets.UTF_8));
    }

    public XorCiperKey(byte[] key) {
        this.key = key.clone();
    }

    @Override
    public String getAlgorithm() {
        return "ALG_XOR";
    }

    @Override
    public String getFormat() {
        return "RAW";
    }

    @Override
    public byte[] getEncoded() {
        return key.clone();
    }
}
