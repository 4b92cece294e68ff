/*
 * Joins Arabic letters for screens that draw them unjoined: each letter becomes its isolated,
 * initial, medial or final presentation form, and lam followed by alef becomes one ligature.
 * The shaping itself is ICU's.
 */
package com.zaldanex.quran.reshaper;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;

public class ArabicUtilities {

	public static String reshapeSentence(String sentence) {
		try {
			return new ArabicShaping(ArabicShaping.LETTERS_SHAPE
					| ArabicShaping.LENGTH_GROW_SHRINK).shape(sentence);
		} catch (ArabicShapingException e) {
			return sentence;
		}
	}
}
