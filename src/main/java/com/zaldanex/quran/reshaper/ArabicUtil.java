/*
 * Renders Quran text into a TextView using display settings read from PreferencesWrapper when an
 * instance is built. Most settings are static fields, so building a new instance changes them for
 * every existing instance too. proccessArabicText chooses between reshaping the text for Arabic
 * support and normalProcess, which colours, keeps or strips the diacritic marks and applies the
 * font and size.
 */
package com.zaldanex.quran.reshaper;

import android.graphics.Typeface;
import android.text.Html;
import android.widget.TextView;

import com.zaldanex.quran.PreferencesWrapper;

public class ArabicUtil {

	private static Typeface fontTypeArabic;
	private float fontSizeValue;
	private static Boolean vowelsDisplay;
	private static Boolean vowelsColor;
	private static String vowelsColorType;
	private int fontSize;
	private static Boolean arabicSupport;


	public ArabicUtil(PreferencesWrapper pref) {

		// load the display settings from the preferences.
        fontTypeArabic = pref.getArabicFontType();
        vowelsDisplay = pref.getVowelsDisplay();
        vowelsColor = pref.getVowelsColor();
        vowelsColorType = pref.getVowelsColorType();
        fontSize = pref.getFontSize();
        arabicSupport = pref.getArabicSupport(); 
        // Only normalProcess applies this size; the reshaping path leaves the TextView's text size
        // unchanged.
        fontSizeValue = fontSize;
     

	}

	public void proccessArabicText(TextView tv, String source) {
		if (arabicSupport) {
			enableArabic(tv, source);
		} else {
			normalProcess(tv, source);
		}
	}

	private void enableArabic(TextView tv, String source) {
		String text = ArabicUtilities.reshapeSentence(source);
		tv.setTypeface(fontTypeArabic);
		tv.setText(text);

	}

	public void normalProcess(TextView tv,String text) {
		
		// The pattern matches the Arabic short-vowel, tanween, sukun and shadda marks one
		// character at a time, plus the tilde. When coloured, each match is wrapped in a font tag
		// using vowelsColorType as the colour and the whole string is parsed as HTML; when vowels
		// are hidden, the marks are deleted.
		if (vowelsDisplay) {
			if (vowelsColor) {
				String colorText;
				colorText = text
						.replaceAll(
								"(\u064e|\u064b|\u064f|\u064c|\u0650|\u064d|~|\u0652|\u0651)",
								"<font color='" + vowelsColorType + "'>$1</font>");
				tv.setText(Html.fromHtml(colorText), TextView.BufferType.SPANNABLE);
			} else{
				tv.setText(text);
			}
		} else {

			text = text
					.replaceAll(
							"(\u064e|\u064b|\u064f|\u064c|\u0650|\u064d|~|\u0652|\u0651)",
							"");
			tv.setText(text);

		}
		
		tv.setTypeface(fontTypeArabic);
		tv.setTextSize(fontSizeValue);
	}

}
