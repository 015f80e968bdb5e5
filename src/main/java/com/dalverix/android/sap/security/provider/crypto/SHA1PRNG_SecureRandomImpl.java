package com.dalverix.android.sap.security.provider.crypto;

import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * SHA1PRNG random generator. Block n of the output is SHA-1(seed || n), with n as a 64-bit big-endian
 * counter starting at 0, and the bytes are handed out in that order. Seeds set before the first
 * engineNextBytes make the output depend on them alone; a generator used without a seed seeds itself once
 * from the system. A later seed is appended to the earlier ones.
 */
public class SHA1PRNG_SecureRandomImpl extends SecureRandomSpi {

	private static final long serialVersionUID = 283736797212159675L;

	private static final int[] INITIAL_STATE = {0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0};
	// SHA1Impl buffer layout: 81 byte position in the block, 82..86 the hash state
	private static final int STATE_OFFSET = 82;
	private static final int BUFFER_LENGTH = 87;
	private static final int DIGEST_LENGTH = 20;

	private static SecureRandom seedSource;

	private final int[] seedBuffer = new int[BUFFER_LENGTH];
	private long seedLength;
	private boolean seeded;
	private long counter;
	private final byte[] block = new byte[DIGEST_LENGTH];
	private int blockOffset = DIGEST_LENGTH;

	public SHA1PRNG_SecureRandomImpl() {
		System.arraycopy(INITIAL_STATE, 0, seedBuffer, STATE_OFFSET, INITIAL_STATE.length);
	}

	@Override
	protected synchronized void engineSetSeed(byte[] seed) {
		if (seed.length > 0) {
			SHA1Impl.updateHash(seedBuffer, seed, 0, seed.length - 1);
			seedLength += seed.length;
		}
		seeded = true;
		// unread bytes of the current block belong to the old seed
		blockOffset = DIGEST_LENGTH;
	}

	@Override
	protected synchronized void engineNextBytes(byte[] bytes) {
		if (!seeded) {
			engineSetSeed(engineGenerateSeed(DIGEST_LENGTH));
		}
		int written = 0;
		while (written < bytes.length) {
			if (blockOffset == DIGEST_LENGTH) {
				computeNextBlock();
				blockOffset = 0;
			}
			int count = Math.min(bytes.length - written, DIGEST_LENGTH - blockOffset);
			System.arraycopy(block, blockOffset, bytes, written, count);
			blockOffset += count;
			written += count;
		}
	}

	@Override
	protected byte[] engineGenerateSeed(int numBytes) {
		return getSeedSource().generateSeed(numBytes);
	}

	private static synchronized SecureRandom getSeedSource() {
		if (seedSource == null) {
			seedSource = new SecureRandom();
		}
		return seedSource;
	}

	/**
	 * Hashes a copy of the seed state, so that seeds can still be appended, with the counter, the padding
	 * and the message length in bits.
	 */
	private void computeNextBlock() {
		final int[] buffer = seedBuffer.clone();
		final long messageLength = seedLength + 8;
		final int position = (int) (messageLength % 64);
		final int padding = position < 56 ? 56 - position : 120 - position;
		final byte[] tail = new byte[8 + padding + 8];
		putLong(tail, 0, counter);
		tail[8] = (byte) 0x80;
		putLong(tail, tail.length - 8, messageLength * 8);
		SHA1Impl.updateHash(buffer, tail, 0, tail.length - 1);
		for (int i = 0; i < 5; i++) {
			final int word = buffer[STATE_OFFSET + i];
			block[i * 4] = (byte) (word >>> 24);
			block[i * 4 + 1] = (byte) (word >>> 16);
			block[i * 4 + 2] = (byte) (word >>> 8);
			block[i * 4 + 3] = (byte) word;
		}
		counter++;
	}

	private static void putLong(byte[] bytes, int offset, long value) {
		for (int i = 0; i < 8; i++) {
			bytes[offset + i] = (byte) (value >>> (56 - i * 8));
		}
	}
}
