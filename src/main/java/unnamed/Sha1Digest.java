/*
 * Computes SHA-1 with five state words and an 80-word schedule. processWord packs four bytes
 * big-endian into the 16-word buffer, and processBlock mixes each full block into the state.
 * processLength stores the bit length in the last two words, and doFinal writes the 20-byte result
 * and resets. The word buffer and its offset are shared across these calls, so words must arrive
 * in message order.
 */
package unnamed;

public final class Sha1Digest extends GeneralDigest {
	private int h0;
	private int h1;
	private int h2;
	private int h3;
	private int h4;
	private int[] w = new int[80];
	private int wOff;

	public Sha1Digest() {
		reset();
	}

	public final String getAlgorithmName() {
		return "SHA-1";
	}

	public final int getDigestLength() {
		return 20;
	}

	public final void processWord(byte[] input, int offset) {
		w[wOff++] = (input[offset] & 0xff) << 24
				| (input[offset + 1] & 0xff) << 16
				| (input[offset + 2] & 0xff) << 8
				| input[offset + 3] & 255;

		// A full 16-word block is compressed at once, which also resets wOff to 0.
		if (wOff == 16)
			processBlock();
	}

	private static void writeIntBE(int value, byte[] out, int outOff) {
		out[outOff] = (byte) (value >>> 24);
		out[outOff + 1] = (byte) (value >>> 16);
		out[outOff + 2] = (byte) (value >>> 8);
		out[outOff + 3] = (byte) value;
	}

	public final void processLength(long bitLength) {
		// More than 14 pending words leave no room for the two length words, so that block is
		// compressed first.
		if (wOff > 14)
			processBlock();

		w[14] = (int) (bitLength >>> 32);
		w[15] = (int) (bitLength & 0xffffffff);
	}

	public final int doFinal(byte[] out, int outOff) {
		finish();

		writeIntBE(h0, out, outOff);
		writeIntBE(h1, out, outOff + 4);
		writeIntBE(h2, out, outOff + 8);
		writeIntBE(h3, out, outOff + 12);
		writeIntBE(h4, out, outOff + 16);

		// Resetting lets the same object hash a new message. out must have 20 bytes free from
		// outOff.
		reset();

		return 20;
	}

	public final void reset() {
		super.reset();

		// The standard SHA-1 initial state, written as signed ints.
		h0 = 1732584193;
		h1 = -271733879;
		h2 = -1732584194;
		h3 = 271733878;
		h4 = -1009589776;

		wOff = 0;

		for (int i = 0; i != w.length; i++)
			w[i] = 0;
	}

	private static int ch(int x, int y, int z) {
		return x & y | ~x & z;
	}

	private static int parity(int x, int y, int z) {
		return x ^ y ^ z;
	}

	private static int maj(int x, int y, int z) {
		return x & y | x & z | y & z;
	}

	private static int rotateLeft(int x, int bits) {
		return x << bits | x >>> 32 - bits;
	}

	public final void processBlock() {
		// Expands the 16 input words to 80 in place before the four 20-step rounds.
		for (int i = 16; i <= 79; i++)
			w[i] = rotateLeft(w[i - 3] ^ w[i - 8] ^ w[i - 14]
					^ w[i - 16], 1);

		int A = h0;
		int B = h1;
		int C = h2;
		int D = h3;
		int E = h4;

		int i;

		for (i = 0; i <= 19; i++) {
			int t = rotateLeft(A, 5) + ch(B, C, D) + E + w[i]
					+ 1518500249;
			E = D;
			D = C;
			C = rotateLeft(B, 30);
			B = A;
			A = t;
		}

		for (; i <= 39; i++) {
			int t = rotateLeft(A, 5) + parity(B, C, D) + E + w[i]
					+ 1859775393;
			E = D;
			D = C;
			C = rotateLeft(B, 30);
			B = A;
			A = t;
		}

		for (; i <= 59; i++) {
			// Subtracting this literal gives the same 32-bit result as adding the unsigned round
			// constant, because int arithmetic wraps.
			int t = rotateLeft(A, 5) + maj(B, C, D) + E + w[i]
					- 1894007588;
			E = D;
			D = C;
			C = rotateLeft(B, 30);
			B = A;
			A = t;
		}

		for (; i <= 79; i++) {
			int t = rotateLeft(A, 5) + parity(B, C, D) + E + w[i]
					- 899497514;
			E = D;
			D = C;
			C = rotateLeft(B, 30);
			B = A;
			A = t;
		}

		h0 += A;
		h1 += B;
		h2 += C;
		h3 += D;
		h4 += E;

		wOff = 0;

		// Clearing w makes the next block start from zeros in every word not yet written.
		for (int j = 0; j != w.length; j++)
			w[j] = 0;
	}
}
