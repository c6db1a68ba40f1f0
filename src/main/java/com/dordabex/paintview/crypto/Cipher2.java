/*
 * A minimal Cipher-style wrapper. getInstance maps a transformation name to a CipherEngine, init
 * checks the mode and passes the key to the engine, and doFinal sends the whole input to the
 * engine. init must succeed before doFinal can be called.
 */
package com.dordabex.paintview.crypto;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class Cipher2 {
	public CipherEngine engine;
	public int mode = 0;
	public boolean initialized = false;

	public Cipher2(CipherEngine engine) {
		this.engine = engine;
	}

	public final static Cipher2 getInstance(String transformation)
			throws NoSuchAlgorithmException {
		// Only the exact, case-sensitive name "ALG_XOR" is accepted; a null name throws
		// NullPointerException from equals.
		if (transformation.equals("ALG_XOR")) {
			return new Cipher2(new XorCipherEngine());
		}

		throw new NoSuchAlgorithmException("no such algorithm: "
				+ transformation);
	}

	public final void init(int opmode, Key key) throws InvalidKeyException {
		// The flag is cleared first, so if engine.init throws, the cipher stays unusable until a
		// later init succeeds.
		initialized = false;

		switch (opmode) {
		case Cipher.ENCRYPT_MODE:
		case Cipher.DECRYPT_MODE:
			this.mode = opmode;
			engine.init(opmode, key);
			initialized = true;
			break;
		default:
			// Modes such as WRAP_MODE are rejected with an unchecked exception, not
			// InvalidKeyException.
			throw new InvalidParameterException("Invalid operation mode");
		}
	}

	public final byte[] doFinal(byte[] input) throws IllegalBlockSizeException {
		if (!initialized) {
			throw new IllegalStateException("Cipher not initialized");
		}
		if ((mode != Cipher.ENCRYPT_MODE) && (mode != Cipher.DECRYPT_MODE)) {
			throw new IllegalStateException(
					"Cipher not initialized for encryption/decryption");
		}

		byte[] result = null;

		if (input != null) {
			// The buffer is always processed whole, from offset 0 to its full length.
			result = engine.doFinal(input, 0, input.length);
		} else {
			throw new IllegalArgumentException("Null input buffer");
		}

		return result;
	}
}
