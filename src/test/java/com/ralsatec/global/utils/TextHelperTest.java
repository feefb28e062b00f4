/*
 * Checks TextHelper.isValidPassword at its length bounds and its need for both a letter and a
 * digit.
 */
package com.ralsatec.global.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextHelperTest {

    @Test
    public void passwordNeeds8To16CharsWithADigitAndALetter() {
        // Seven characters fail and eight pass; sixteen pass and seventeen fail. A space and # are
        // allowed, only letters or only digits fail, and an empty string or null gives false
        // instead of throwing.
        assertTrue(TextHelper.isValidPassword("abcdefg1"));
        assertTrue(TextHelper.isValidPassword("1234567890abcdeF"));
        assertTrue(TextHelper.isValidPassword("pass word#1"));
        assertFalse(TextHelper.isValidPassword("abcdef1"));
        assertFalse(TextHelper.isValidPassword("1234567890abcdefg"));
        assertFalse(TextHelper.isValidPassword("abcdefgh"));
        assertFalse(TextHelper.isValidPassword("12345678"));
        assertFalse(TextHelper.isValidPassword(""));
        assertFalse(TextHelper.isValidPassword(null));
    }
}
