package com.belsanex.ganga.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Checks an 18-character resident ID number: 17 digits whose 7th to 14th are a real birth date,
 * then the ISO 7064 MOD 11-2 check character (0-9 or X).
 */
public class CheckIdNumber {

	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CHARS = "10X98765432";

	private final String idNumber;

	public CheckIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public boolean validate() {
		if (idNumber == null || !idNumber.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			format.parse(idNumber.substring(6, 14));
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
		}
		return Character.toUpperCase(idNumber.charAt(17)) == CHECK_CHARS.charAt(sum % 11);
	}
}
