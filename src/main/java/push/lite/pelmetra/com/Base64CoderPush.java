/*
 * Converts bytes to and from a Base64 variant whose alphabet uses '*' and '-' for values 62 and 63
 * and '_' for padding. A static initializer builds the encode table and a 128-entry reverse table,
 * which both encode and decode rely on. The string helpers convert through the platform default
 * charset. Decode failures are logged and return an empty array instead of throwing.
 */
package push.lite.pelmetra.com;

import android.util.Log;

public class Base64CoderPush {
    private static char[] encodeMap = new char[64];
    private static byte[] decodeMap;
    
    static {
        int i;
        for (i = 0; i <= 25; i++) encodeMap[i] = (char) ('A' + i);
        for (i = 26; i <= 51; i++) encodeMap[i] = (char) ('a' + i - 26);
        for (i = 52; i <= 61; i++) encodeMap[i] = (char) ('0' + i - 52);
        encodeMap[62] = '*';
        encodeMap[63] = '-';

        // decode
        decodeMap = new byte[128];

        // Filling with -1 marks every character outside the alphabet, so decode can reject it.
        for (i = 0; i < decodeMap.length; i++) decodeMap[i] = -1;
        for (i = 0; i < 64; i++) decodeMap[encodeMap[i]] = (byte) i;
    }

    public static String encodeString(String s) {
        return new String(encode(s.getBytes()));
    }

    public static char[] encode(byte[] in) {
        return encode(in,in.length);
    }

    public static char[] encode(byte[] in, int iLen) {
        // Example: iLen=4 gives oDataLen (16+2)/3=6 and an out length of 8, so the last two
        // characters become '_'.
        int oDataLen = (iLen * 4 + 2) / 3;       // output length without padding
        char[] out = new char[((iLen + 2) / 3) * 4];   // output length including padding
        int ip = 0, op = 0;
        while (ip < iLen) {
            int i0 = in[ip++] & 0xff;
            int i1 = ip < iLen ? in[ip++] & 0xff : 0;
            int i2 = ip < iLen ? in[ip++] & 0xff : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3f;
            out[op++] = encodeMap[o0];
            out[op++] = encodeMap[o1];
            out[op] = op < oDataLen ? encodeMap[o2] : '_';
            op++;
            out[op] = op < oDataLen ? encodeMap[o3] : '_';
            op++;
        }
        return out;
    }

    public static String decodeString(String s) {
    	if ( s == null )
    		return null;
        byte[] dByte = decode(s);
        if(dByte!=null)
            return new String(dByte);
        else
            return "Push Video Alarm";
    }
    public static byte[] decode(String s) {
        return decode(s.toCharArray());
    }

    public static byte[] decode(char[] in) {
        try {
            int iLen = in.length;
            if (iLen % 4 != 0)
                throw new IllegalArgumentException("Base64CoderPush.decode: Length(" + iLen
                        + ") of Base64 encoded input string is not a multiple of 4.");
            // Trailing padding is dropped before sizing the output: 8 characters ending in two '_'
            // give iLen 6 and oLen (6*3)/4=4.
            while (iLen > 0 && in[iLen - 1] == '_')
                iLen--;
            int oLen = (iLen * 3) / 4;
            byte[] out = new byte[oLen];
            int ip = 0, op = 0;
            while (ip < iLen) {
                char i0 = in[ip++];
                char i1 = in[ip++];
                // After the padding is removed, the last group may hold only 2 or 3 characters;
                // 'A' (value 0) fills the gaps.
                char i2 = ip < iLen ? in[ip++] : 'A';
                char i3 = ip < iLen ? in[ip++] : 'A';
                // This check must come before indexing decodeMap, which has only 128 entries.
                if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
                    throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
                int b0 = decodeMap[i0];
                int b1 = decodeMap[i1];
                int b2 = decodeMap[i2];
                int b3 = decodeMap[i3];
                if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
                    throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
                int o0 = (b0 << 2) | (b1 >>> 4);
                int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
                int o2 = ((b2 & 3) << 6) | b3;
                out[op++] = (byte) o0;
                // Comparing against oLen stops the last group from writing bytes that the padding
                // says were never encoded.
                if (op < oLen)
                    out[op++] = (byte) o1;
                if (op < oLen)
                    out[op++] = (byte) o2;
            }
            return out;
        } catch (IllegalArgumentException iae) {
            Log.e("C2DM", iae.toString());
        } catch (Exception e) {
            Log.e("C2DM", e.toString());
        }
        
        // Reached only after an exception, so callers cannot tell bad input from empty input.
        return new byte[0];
    }

    private Base64CoderPush() { // not instantiable
        super();
    }
}
