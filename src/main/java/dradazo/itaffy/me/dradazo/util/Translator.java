/*
 * Looks up the localized string for a key, falling back to the default-language table and then to
 * the key itself. It formats the result with any arguments and turns each literal "\n" into a
 * newline.
 */
package dradazo.itaffy.me.dradazo.util;

import language.core.base.LanguageConstants;

public class Translator {
	
	public static String translate(String key,Object... args){
		String str = key;
		try {
			str = LanguageConstants.LANG_STR.get(key);
		} catch (RuntimeException e) {
			// keep the key itself
		}
		try {
			if(str == null || str.isEmpty()){
				try {
					str = LanguageConstants.DEFAULT_LANG_STR.get(key);
				} catch (RuntimeException e) {
					// falls back to the key below
				}
				if(str == null || str.isEmpty()){
					str = key;
				}
			}
			// With no arguments, varargs passes an empty array, so format always runs. A stray "%"
			// then throws, and the method returns the raw key.
			str = args != null?String.format(str, args):str;
			str = str.replace("\\n", "\n");
		} catch (RuntimeException e) {
			return key;
		}
		return str;
	}
	
}
