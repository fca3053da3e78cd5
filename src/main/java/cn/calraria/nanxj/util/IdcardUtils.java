package cn.calraria.nanxj.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Checks of resident ID numbers.
 */
public class IdcardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_DIGITS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * An 18-character resident ID number: 17 digits, a birth date that exists, and the check digit
     * (X in upper case) the 17 digits give.
     */
    public static boolean isLegalCode(String code) {
        if (code == null || !code.matches("\\d{17}[\\dX]")) {
            return false;
        }
        String birth = code.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            format.parse(birth);
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (code.charAt(i) - '0') * WEIGHTS[i];
        }
        return code.charAt(17) == CHECK_DIGITS[sum % 11];
    }
}
