package cn.calraria.nanxj.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The ID number rule the register tab rests on.
 */
public class IdcardUtilsTest {

    @Test
    public void acceptsOnlyEighteenCharactersWithRealBirthDateAndCheckDigit() {
        assertTrue(IdcardUtils.isLegalCode("320102199001010010"));
        assertTrue(IdcardUtils.isLegalCode("11010519491231002X"));
        assertTrue(IdcardUtils.isLegalCode("110105200002290013"));     // 29 Feb of a leap year
        assertFalse(IdcardUtils.isLegalCode("11010519491231002x"));    // the check letter is upper case
        assertFalse(IdcardUtils.isLegalCode("320102199001010011"));    // wrong check digit
        assertFalse(IdcardUtils.isLegalCode("110105200102290010"));    // no 29 Feb in 2001
        assertFalse(IdcardUtils.isLegalCode("110105194913310013"));    // month 13
        assertFalse(IdcardUtils.isLegalCode("32010219900101001"));     // 17 characters
        assertFalse(IdcardUtils.isLegalCode("3201021990010100100"));   // 19 characters
        assertFalse(IdcardUtils.isLegalCode("32010219900101X010"));    // X before the end
        assertFalse(IdcardUtils.isLegalCode("32010A199001010010"));    // a letter
        assertFalse(IdcardUtils.isLegalCode(""));
        assertFalse(IdcardUtils.isLegalCode(null));
    }
}
