/*
 * Looks up a display string by key, first in primaryTable and then in fallbackTable, and falls
 * back to the key itself. It then fills in any format arguments and turns literal backslash-n
 * sequences into newlines.
 */
package zaltano.util;

import java.util.Map;

public class LocaleStrings {
	public static Map<String, String> primaryTable;
	public static Map<String, String> fallbackTable;
	public static String translate(String name, Object... args) {
		String res = "";
		try {
	    	if(primaryTable != null){
	    		res = primaryTable.get(name);
	    	}
    	}catch(RuntimeException e) {

    	}
    	// A primary value that is missing, empty, or the same as the key counts as untranslated. A
    	// non-empty fallback value replaces the key, and a null fallbackTable leaves the key as
    	// the result.
    	if(res != null && !res.isEmpty() && !res.equals(name)){
    		res = res;
    	}else{
    		res = name;
    		try  {
        		String fallback = fallbackTable.get(name);
        		if(fallback != null && !fallback.isEmpty()){
        			res = fallback;
        		}
        	}catch(RuntimeException e) {
        	}
    	}
    	String formatted = args != null && args.length > 0 ? String.format(res, args) : res;
	    return formatted.replace("\\n", "\n");
    }
}
