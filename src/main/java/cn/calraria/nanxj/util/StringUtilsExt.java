package cn.calraria.nanxj.util;

import java.util.UUID;

/**
 * String helpers beside commons-lang3's StringUtils.
 */
public class StringUtilsExt {

    /**
     * A random UUID without dashes: 32 hex characters, fit for a database key.
     */
    public static String UUID4DB() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Upper-case hex of the bytes, two characters each; null gives null.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The bytes of a hex string of even length, either case.
     */
    public static byte[] hexStringToByteArray(String s) {
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /**
     * Strips leading and trailing whitespace, the full-width space of Chinese input methods
     * included; null gives "".
     */
    public static String trim(String s) {
        return s == null ? "" : s.replaceAll("^[\\s\u3000\u00a0]+|[\\s\u3000\u00a0]+$", "");
    }
}
