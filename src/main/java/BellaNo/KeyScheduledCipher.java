/*
 * Block cipher that expands the key into 52 sixteen-bit subkeys once, then transforms every block
 * with them.
 */
package BellaNo;

class KeyScheduledCipher extends BlockCipherBase {
	private short[] subkeys;

	KeyScheduledCipher(byte[] key, byte[] buffer, int offset, int length, int blockSize) {
		super(buffer, 8, 8, offset, length, blockSize);
		this.subkeys = new short[52];
		// Modes 3 and 4 use the forward key schedule; every other mode uses the inverse schedule.
		if (this.mode != 4 && this.mode != 3) {
			CipherRounds.expandInverseKey(key, this.subkeys);
		} else {
			CipherRounds.expandKey(key, this.subkeys);
		}

		this.ready = true;
		this.keyed = true;
	}

	@Override
	protected void transformBlock() throws Exception {
		CipherRounds.cryptBlock(this.block, this.subkeys);
	}
}
