/*
 * Computes SHA-1 over one shared int array that holds all hashing state. updateHash packs bytes
 * big-endian into words 0 to 15 and keeps the count of bytes in the current 64-byte block in slot
 * 81. It calls computeHash whenever 16 words are full; computeHash expands them into slots 16 to
 * 79, runs 80 rounds and adds the result into the state words in slots 82 to 86, which must hold
 * the starting state before the first update.
 */
package com.dalverix.android.sap.security.provider.crypto;

/**
 * This is an implementation of the hash calculation algorithm SHA1 to produce a message digest for a given message.
 */
public class SHA1Impl {

	static void computeHash(int[] messageSchedule) {
		int stateA = messageSchedule[82];
		int stateB = messageSchedule[83];
		int stateC = messageSchedule[84];
		int stateD = messageSchedule[85];
		int stateE = messageSchedule[86];
		// Each new word is the XOR of four earlier words rotated left by one, overwriting whatever
		// slots 16 to 79 held.
		for (int i = 16; i < 80; i++) {
			final int word = messageSchedule[i - 3] ^ messageSchedule[i - 8]
				^ messageSchedule[i - 14] ^ messageSchedule[i - 16];
			messageSchedule[i] = (word << 1 | word >>> 31);
		}
		// Each 20-round stage has its own mixing function and constant, but all shift the state
		// the same way, with B rotated left by 30 into C.
		for (int j = 0; j < 20; ++j) {
			final int temp = (stateA << 5 | stateA >>> 27) + (stateB & stateC | ~stateB & stateD)
					+ messageSchedule[j] + stateE + 0x5A827999;
			final int rotated = (stateB >>> 2 | stateB << 30);
			stateE = stateD;
			stateD = stateC;
			stateC = rotated;
			stateB = stateA;
			stateA = temp;
		}
		for (int k = 20; k < 40; ++k) {
			final int temp = (stateA << 5 | stateA >>> 27) + (stateB ^ stateC ^ stateD)
					+ messageSchedule[k] + stateE + 0x6ED9EBA1;
			final int rotated = (stateB >>> 2 | stateB << 30);
			stateE = stateD;
			stateD = stateC;
			stateC = rotated;
			stateB = stateA;
			stateA = temp;
		}
		for (int l = 40; l < 60; ++l) {
			final int temp = (stateA << 5 | stateA >>> 27)
					+ (stateB & stateC | stateB & stateD | stateC & stateD) + messageSchedule[l] + stateE
					+ 0x8F1BBCDC;
			final int rotated = (stateB >>> 2 | stateB << 30);
			stateE = stateD;
			stateD = stateC;
			stateC = rotated;
			stateB = stateA;
			stateA = temp;
		}
		for (int m = 60; m < 80; ++m) {
			final int temp = (stateA << 5 | stateA >>> 27) + (stateB ^ stateC ^ stateD)
					+ messageSchedule[m] + stateE + 0xCA62C1D6;
			final int rotated = (stateB >>> 2 | stateB << 30);
			stateE = stateD;
			stateD = stateC;
			stateC = rotated;
			stateB = stateA;
			stateA = temp;
		}
		messageSchedule[82] += stateA;
		messageSchedule[83] += stateB;
		messageSchedule[84] += stateC;
		messageSchedule[85] += stateD;
		messageSchedule[86] += stateE;
	}

	/**
	 * byteCount is the index of the last byte to take, not a length, so bytes bufferIdx through
	 * byteCount inclusive are hashed.
	 */
	static void updateHash(int[] digestBuffer, byte[] data, int bufferIdx, int byteCount) {
		int lastSourcePos = bufferIdx;
		final int byteCounter = digestBuffer[81];
		int wordIndex = byteCounter >> 2;
		int byteIndex = byteCounter & 0x3;
		// Kept modulo 64; e.g. 2 pending bytes plus bytes 0..5 gives (2 + 5 - 0 + 1) & 0x3F = 8.
		digestBuffer[81] = (byteCounter + byteCount - lastSourcePos + 1) & 0x3F;
		// A partly filled word gets its low bytes ORed in; with byteIndex 2, data[0] goes to shift
		// (3 - 2) << 3 = 8 and data[1] to shift 0.
		if (byteIndex != 0) {
			while (lastSourcePos <= byteCount && byteIndex < 4) {
				final int byteOffset = 3 - byteIndex << 3;
				digestBuffer[wordIndex] |= (data[lastSourcePos] & 0xFF) << byteOffset;
				++byteIndex;
				++lastSourcePos;
			}
			if (byteIndex == 4) {
				++wordIndex;
				if (wordIndex == 16) {
					computeHash(digestBuffer);
					wordIndex = 0;
				}
			}
			if (lastSourcePos > byteCount) {
				return;
			}
		}
		// Shift binds after subtraction; continuing the example, (5 - 2 + 1) >> 2 = 1 whole word,
		// from data[2..5].
		int wordCount = byteCount - lastSourcePos + 1 >> 2;
		for (int i = 0; i < wordCount; ++i) {
			digestBuffer[wordIndex] = (data[lastSourcePos] & 0xFF) << 24
				| (data[lastSourcePos + 1] & 0xFF) << 16
				| (data[lastSourcePos + 2] & 0xFF) << 8
				| (data[lastSourcePos + 3] & 0xFF);
			lastSourcePos += 4;
			++wordIndex;
			if (wordIndex >= 16) {
				computeHash(digestBuffer);
				wordIndex = 0;
			}
		}
		// One to three leftover bytes start a new word with its low bytes zero, which the OR loop
		// above completes on the next call.
		byteIndex = byteCount - lastSourcePos + 1;
		if (byteIndex != 0) {
			int partialWord = (data[lastSourcePos] & 0xFF) << 24;
			if (byteIndex != 1) {
				partialWord |= (data[lastSourcePos + 1] & 0xFF) << 16;
				if (byteIndex != 2) {
					partialWord |= (data[lastSourcePos + 2] & 0xFF) << 8;
				}
			}
			digestBuffer[wordIndex] = partialWord;
		}
	}
}
