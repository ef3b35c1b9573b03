package com.talnoria.yaoshibaosdk.util;

/**
 * TEA over one 64-bit block: only the first two ints at baStart are ciphered. The key k needs at
 * least four ints.
 */
class Tea {
   /**
    * Encipher the bytes passed as the first argument.
    * @param ba character bytes of the plain text
    * @param baStart start index of the bytes
    * @param k the key used for enciphering
    * @param n number of rounds
    * @return character bytes of the encrypted text
    */
    public byte[] encrypt(byte[] ba, int baStart, int[]k, int n)
    {
        int y, z, sum, delta;
        int[] intArray= toIntArray(ba, baStart);
        y = intArray[0];
        z = intArray[1];
        sum = 0;
        delta = 0x9e3779b9;

        // Every round adds delta to sum. After n rounds sum is n * delta (mod 2^32).
        while (n-- > 0)
        {
            sum += delta;
            // The >>> is a logical shift, so the sign bit of z is not spread into the round value.
            y += ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
            z += ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
        }

        intArray[0] = y;
        intArray[1] = z;
        return toByteArray(intArray, 0);
    }

    /**
     * Decipher the bytes passed as the first argument.
     * @param ba character bytes of the encrypted text
     * @param baStart start index of the bytes
     * @param k the key used for deciphering
     * @param n number of rounds
     * @return character bytes of the plain text
     */
    public byte[] decrypt(byte[] ba, int baStart, int[] k, int n) {
        int y, z, sum, delta;
        int[] intArray= toIntArray(ba, baStart);
        y = intArray[0];
        z = intArray[1];
        // 0x9e3779b9 * 32 wraps to 0xc6ef3720, so this inverts encrypt only when both use n = 32.
        sum = 0xc6ef3720;
        delta = 0x9e3779b9;

        while (n-- > 0)
        {
            // The steps run in reverse order of encrypt: z first, then y, then sum is lowered.
            z -= ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
            y -= ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
            sum -= delta;
        }
        intArray[0] = y;
        intArray[1] = z;
        return toByteArray(intArray, 0);
    }

    /**
     * The array length is ba.length / 4, rounded down. Filling starts at baStart, and any ints
     * left at the end stay 0.
     */
    private int[] toIntArray(byte[] ba, int baStart) {
        int[] intArray = new int[ba.length >> 2];
        for(int i = 0, j = baStart; j<ba.length; j+=4) {
            // Little-endian: bytes 01 02 03 04 give 0x04030201.
            intArray[i] = (toUnsigned(ba[j+3]) << 24) | (toUnsigned(ba[j+2]) << 16) | (toUnsigned(ba[j+1]) << 8) | (ba[j] & 0xff);
            i++;
        }
        return intArray;
    }

    /**
     * This is the inverse of toIntArray with the same little-endian order. iaStart is used as a
     * byte offset into the output.
     */
    private byte[] toByteArray(int[] ia, int iaStart) {
        byte[] ba = new byte[ia.length << 2];
        for(int i = 0, k = iaStart; k<ba.length; k+=4) {
            ba[k+3] = (byte)((ia[i] >> 24) & 0xff);
            ba[k+2] = (byte)((ia[i] >> 16) & 0xff);
            ba[k+1] = (byte)((ia[i] >> 8) & 0xff);
            ba[k] = (byte)(ia[i] & 0xff);
            i++;
        }
        return ba;
    }

    private static int toUnsigned(byte b) {
        // Maps a signed byte to 0..255, e.g. -1 gives 255.
        return b >= 0 ? b : 256 + b;
    }
}
