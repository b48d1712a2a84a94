package com.quatetix.mscope.common.util;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;


/**
 * Utility methods for String.
 */
public final class TextUtils {

	private static final Logger log = Logger.getLogger(TextUtils.class);
	
	/**
	 * The "###.##" pattern drops trailing zeros, for example 2.0 becomes "2" and 1.5 becomes
	 * "1.5".
	 */
	private static final DecimalFormat sizeFormat = new DecimalFormat("###.##");

    /**
     * Accepts a list of {@link String} and joins them using the separator given.
     */
    public static String joinList(List<String> list, String separator) {
    	// An empty list gives "". Null elements are written as "null".
    	return joinArray(list.toArray(new String[list.size()]), separator);
    }
    

    /**
     * Accepts an array of {@link String} and joins them using the separator given.
     */
    public static String joinArray(String[] array, String separator) {
    	StringBuilder b = new StringBuilder();
    	
    	if(array.length > 0) {
    		b.append(array[0]);
    	}
    	// The separator goes only between elements, never at either end.
    	for(int i = 1; i < array.length; i++) {
    		b.append(separator);
    		b.append(array[i]);
    		
    	}
    	
    	return b.toString(); 
    }

	/**
	 * Formats a Long object representing the bytes of a filesize into a
	 * user-readable representation with up to two decimal places.
	 * For example: 2000000 -> 1.91 MB
	 */
	public static String formatFileSize(final Long fileSize) {
		String result = "";
		try {
			// Thresholds are powers of 1024 with float division. Example: 2000000 / 1048576 ≈
			// 1.907, shown as "1.91 MB".
			if (fileSize >= 1073741824L) {
				result = sizeFormat.format(((float) fileSize.longValue() / 1024 / 1024 / 1024)) + " GB";
			} else if (fileSize >= 1048576L) {
				result = sizeFormat.format(((float) fileSize.longValue() / 1024 / 1024)) + " MB";
			} else if (fileSize >= 1024L) {
				result = sizeFormat.format(((float) fileSize.longValue() / 1024)) + " KB";
			} else {
				result = sizeFormat.format(fileSize) + " B";
			}
		} catch (Exception e) {
			log.error("getFormattedFileSize: Error in formatting for file size=" + fileSize.toString(), e);
			result = fileSize.toString();
		}
		return result;
	}

	/**
	 * Replace the base filename in a path.
	 * 
	 * @param path The full path
	 * @param fileName The name of the file
	 */	
	public static String replaceFileName(String path, String fileName) {
		if (isEmpty(path)) {
			return "";
		}
		String result = "";
		try {		
			// The last dot counts as the extension only if it comes after the last separator.
			// "/a/b/c.txt" with "d" becomes "/a/b/d.txt", and "/a/b.x/c" becomes "/a/b.x/d". A
			// path without File.separator fails substring and is returned unchanged.
			int positionDot = path.lastIndexOf(".");
			int positionSlash = path.lastIndexOf(File.separator);
			StringBuilder b = new StringBuilder();
			if (positionDot < positionSlash) {
				b.append(path.substring(0, positionSlash)).append(File.separator).append(fileName);
			} else {
				b.append(path.substring(0, positionSlash)).append(File.separator).append(fileName)
				 .append(path.substring(positionDot, path.length()));
			}
			result = b.toString();
		} catch (Exception e) {	
			log.error("Could not replace filename in path: " + path + " with: " + fileName, e); 
			result = path;
		}
		return result;
	}
	
	/**
	 * Attempts to parse a date using the given format, falling back to
	 * parsing the text as a long.
	 * 
	 * @return the timestamp as milliseconds, or 0 if an error occurred parsing
	 *         the string.
	 */
    public static long parseDateOrLong(final String s, final String format) {
    	// "0" returns 0 without trying the date format.
    	if ( "0".equals(s) ) return 0;
    	long timeStamp = 0;
    	try {
    		// A new SimpleDateFormat is made per call, so no formatter instance is shared. If both
    		// the date and the long parse fail, the result is 0.
    		timeStamp = new SimpleDateFormat(format).parse(s).getTime();
        } catch (ParseException e) {
            if (log.isDebugEnabled()) {
                log.debug("[Cannot parse date from text=" + s + " using format=" +
                            format + ", trying to parse it as a long..]");
            }
            try {
            	timeStamp = Long.parseLong(s);
            } catch (Exception ex2) {
                if (log.isDebugEnabled()) {
                    log.debug("[Failed to parse date as long, returning 0 as default ...");
                }
            }
    	}
    	return timeStamp;
    }

    public static String formatTimestamp(final long timestamp, String format) {
        return formatDate(new Date(timestamp), format);
    }

    /**
     * A null date gives null. Formatting uses the default locale and time zone.
     */
    public static String formatDate(Date date, String format) {
        if (date == null) {
            return null;
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            return formatter.format(date);
        }
    }

    /**
     * Accepts a String and splits it into a array of Strings at the specified character.
     */
    public static String[] splitOnce(String s, char c) {
    	// Splits at the first occurrence only and trims both parts: "a = b=c" with '=' gives ["a",
    	// "b=c"], and "=v" gives ["", "v"].
    	if (isEmpty(s)) {
    		return new String[]{"", ""};
    	}

		int pos = s.indexOf(c);
		
		// A missing separator, or one at the end, gives ["", ""], the same as empty input.
		if ((pos < 0) || (pos == s.length() - 1)) {
			return new String[]{"", ""};
		} else {
			String a = (pos > 0) ? s.substring(0, pos).trim() : "";
			String b = s.substring(pos + 1).trim();
			return new String[]{a, b};
		}
    }

    /**
     * A missing key gives "". Only plain {n} placeholders are replaced, with no number or date
     * formatting.
     */
    public static String getFormattedMessage(ResourceBundle bundle, String id,
                                             Object... params) {
        String message;
        try {
            message = bundle.getString(id);
        } catch (MissingResourceException e) {
            return "";
        }
        for (int i = 0; i < params.length; ++i) {
            message = message.replaceAll("\\{" + i + "\\}",
                    Matcher.quoteReplacement(params[i].toString()));
        }
        return (message != null) ? message : "";
    }

    /**
     * Whether the text is null or has no characters.
     */
    public static boolean isEmpty(final String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Whether the text is null or holds only whitespace.
     */
    public static boolean isBlank(final String s) {
        // trim counts every character up to U+0020 as whitespace.
        return s == null || s.trim().length() == 0;
    }

    /**
     * Trims the text; null when nothing but whitespace is left.
     */
    public static String normalize(final String s) {
        if (s == null) {
            return null;
        }
        final String trimmed = s.trim();
        // "  " becomes null and " a " becomes "a".
        return trimmed.length() == 0 ? null : trimmed;
    }

    /**
     * Null-safe equality of two texts (two nulls are equal).
     */
    public static boolean areEqual(final String a, final String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Whether the text is given and equals the expected one, ignoring case.
     */
    public static boolean matches(final String s, final String expected) {
        // Unlike areEqual, a null on either side, including both, gives false.
        return s != null && expected != null && s.equalsIgnoreCase(expected);
    }

    /**
     * Describes an object for log and error messages; null-safe, arrays show their elements.
     */
    public static String describe(final Object o) {
        if (o == null) {
            return "null";
        }
        // Only object arrays are expanded, nested ones included. Primitive arrays fall through to
        // toString.
        if (o instanceof Object[]) {
            return Arrays.deepToString((Object[]) o);
        }
        return o.toString();
    }
}
