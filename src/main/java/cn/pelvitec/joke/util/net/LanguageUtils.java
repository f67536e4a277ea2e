/*
 * Classifies the default Locale by comparing its language code, or its "language-country" pair,
 * against fixed tags. Each call reads the locale afresh, so results follow locale changes.
 */
package cn.pelvitec.joke.util.net;

import java.util.Locale;

public class LanguageUtils {
	
	public static boolean isEnglish() {
		Locale local = Locale.getDefault();
		// For example, English as used in Britain gives "en-GB", which is false here but true for
		// isCommonEnglish.
		String language = String.format("%s-%s", local.getLanguage(), local.getCountry());
		return "en-US".equals(language);
	}
	
	public static boolean isCommonEnglish(){
		Locale local = Locale.getDefault();
		String language = local.getLanguage();
		return "en".equals(language);
	}

	public static boolean isSimplifiedChinese() {
		Locale local = Locale.getDefault();
		String language = String.format("%s-%s", local.getLanguage(), local.getCountry());
		return "zh-CN".equals(language);
	}

	public static boolean isTraditionalChinese() {
		Locale local = Locale.getDefault();
		String language = String.format("%s-%s", local.getLanguage(), local.getCountry());
		// True only for tags starting with "zh" other than "zh-CN", such as "zh-TW" or "zh-HK".
		return language == null || "zh-CN".equals(language) || !language.startsWith("zh") ? false
				: true;
	}
	
	public static boolean isChinese(){
		return !isForeignLanguage();
	}

	/**
	 * Compares the language alone, so every zh locale, including zh-TW, counts as Chinese, and
	 * isChinese is its exact negation.
	 */
	public static boolean isForeignLanguage() {
		Locale local = Locale.getDefault();
		String language = String.format("%s", local.getLanguage());
		return !"zh".equals(language);
	}
	

	public static boolean isKorean() {
		Locale local = Locale.getDefault();
		String language = String.format("%s-%s", local.getLanguage(), local.getCountry());
		return "ko-KR".equals(language);
	}

}
