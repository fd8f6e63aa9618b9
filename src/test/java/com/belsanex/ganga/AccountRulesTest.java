/*
 * Plain JUnit checks, run without Robolectric, of the input rules for user names, passwords, phone
 * numbers, emails and ID numbers.
 */
package com.belsanex.ganga;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsanex.ganga.utils.CheckIdNumber;
import com.belsanex.ganga.utils.IUtils;

import org.junit.Test;

public class AccountRulesTest {

	@Test
	public void userNamesNeedSixLettersOrDigitsNotStartingWithADigit() {
		assertTrue(IUtils.checkUserNameValid("user01"));
		assertFalse(IUtils.checkUserNameValid("user1"));
		assertFalse(IUtils.checkUserNameValid("1user0"));
		assertFalse(IUtils.checkUserNameValid("user_01"));
	}

	@Test
	public void passwordsAreSixToSixteenLettersOrDigits() {
		assertTrue(IUtils.checkPasswdValid("abc123"));
		assertTrue(IUtils.checkPasswdValid("abcdef0123456789"));
		assertFalse(IUtils.checkPasswdValid("abc12"));
		assertFalse(IUtils.checkPasswdValid("abcdef01234567890"));
		assertFalse(IUtils.checkPasswdValid("abc 123"));
	}

	@Test
	public void phonesAndEmails() {
		assertTrue(IUtils.checkPhoneNumValid("13800138000"));
		// Punctuation and spaces around eleven digits are accepted, while ten bare digits are not.
		assertTrue(IUtils.checkPhoneNumValid("(138) 0013-8000"));
		assertFalse(IUtils.checkPhoneNumValid("1380013800"));
		assertTrue(IUtils.checkEmailValid("a.b_c@example.com"));
		assertFalse(IUtils.checkEmailValid("a@b"));
		assertFalse(IUtils.checkEmailValid("ab.example.com"));
	}

	@Test
	public void idNumbersNeedABirthDateAndTheCheckCharacter() {
		// The weighted digit sum of 11010519491231002 is 167, and 167 mod 11 is 2, which picks X
		// from the check characters.
		assertTrue(new CheckIdNumber("11010519491231002X").validate());
		assertTrue(new CheckIdNumber("11010519491231002x").validate());
		// This is the same body with check character 1 instead of X.
		assertFalse(new CheckIdNumber("110105194912310021").validate());
		// Birth date 19490230 fails the non-lenient date parse before any sum is taken.
		assertFalse(new CheckIdNumber("110105194902300020").validate());
		// Sixteen characters fail the length pattern.
		assertFalse(new CheckIdNumber("1101051949123100").validate());
		assertFalse(new CheckIdNumber(null).validate());
	}
}
