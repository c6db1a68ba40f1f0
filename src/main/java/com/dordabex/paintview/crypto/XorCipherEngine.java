/*
 * Encrypts by XOR-ing each input byte with the key bytes, repeated in a cycle. Because XOR undoes
 * itself, encrypting and decrypting run the same steps, and init ignores the mode.
 */
package com.dordabex.paintview.crypto;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.IllegalBlockSizeException;

public class XorCipherEngine extends CipherEngine {

	public Key key;

	public XorCipherEngine() {
		this.key = new XorCiperKey();
	}
	
	public static final String NAME="c";

	@Override
	public void init(int mode, Key key) throws InvalidKeyException {
			// A null key keeps the current key; a non-null key must report the algorithm
			// "ALG_XOR".
			if (key != null) {
				if (!key.getAlgorithm().equals("ALG_XOR")) {
					throw new InvalidKeyException("InvalidKeyException");
				}
			}
			if (key != null) {
				this.key = key;
			}
		
	}

	@Override
	public byte[] doFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException {
		// inputLen is treated as an end index: the result has inputLen - inputOffset bytes, and
		// offset 0 with length 0 (empty input) throws.
		if (inputOffset >= inputLen) {
			throw new IllegalBlockSizeException("IllegalBlockSizeException");
		} else {
			byte[] result = new byte[inputLen - inputOffset];
			int keyLen = key.getEncoded().length;
			byte[] encodeKey = key.getEncoded();

			for (int i = inputOffset; i < inputOffset + result.length; i++) {
				// Key indexing restarts at the offset; with a 2-byte key and 5 bytes of input, the
				// key bytes used are 0, 1, 0, 1, 0.
				result[i - inputOffset] = (byte) (input[i] ^ encodeKey[(i - inputOffset)
						% keyLen]);
			}

			return result;
		}
	}

}
