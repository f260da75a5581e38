// Stand-in for epublib's StringUtil (nl.siegmann.epublib, not on Maven Central): the substring
// helpers the navigation document reader calls.
package nl.siegmann.epublib.util;

public class StringUtil {

    /** The text before the last separator, or the whole text when there is none. */
    public static String substringBeforeLast(String text, char separator) {
        if (text == null) {
            return null;
        }
        int pos = text.lastIndexOf(separator);
        return pos < 0 ? text : text.substring(0, pos);
    }

    /** The text before the first separator, or the whole text when there is none. */
    public static String substringBefore(String text, char separator) {
        if (text == null) {
            return null;
        }
        int pos = text.indexOf(separator);
        return pos < 0 ? text : text.substring(0, pos);
    }

    /** The text after the first separator, or "" when there is none. */
    public static String substringAfter(String text, char separator) {
        if (text == null) {
            return null;
        }
        int pos = text.indexOf(separator);
        return pos < 0 ? "" : text.substring(pos + 1);
    }
}
