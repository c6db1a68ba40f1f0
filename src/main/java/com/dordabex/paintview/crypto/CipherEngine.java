/*
 * Defines the contract Cipher2 delegates to: init receives a mode and key, then doFinal transforms
 * a range of input bytes.
 */
package com.dordabex.paintview.crypto;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.IllegalBlockSizeException;

public abstract class CipherEngine {

	public abstract byte[] doFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException;

	public abstract void init(int opmode, Key key)
			throws InvalidKeyException;
}
