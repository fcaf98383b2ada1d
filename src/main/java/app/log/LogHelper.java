/*
 * Static helpers for building log text: newBuilder starts a StringBuilder, appendUrl or
 * appendPosition extend it and return its current text, and the two log methods write error
 * entries.
 */
package app.log;

import android.util.Log;

import com.umeng.commonsdk.debug.UMLogUtils;

import org.xmlpull.v1.XmlPullParser;

public class LogHelper {

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String appendUrl(String s, StringBuilder b) {
        b.append(UMLogUtils.makeUrl(s));
        return b.toString();
    }

    public static String appendPosition(XmlPullParser p, StringBuilder b, String s) {
        b.append(p.getPositionDescription());
        b.append(s);
        return b.toString();
    }

    public static StringBuilder newBuilder(String s) {
        StringBuilder b = new StringBuilder();
        b.append(s);
        return b;
    }

    /**
     * The message and the exception's toString are joined with no separator, and no stack trace is
     * logged.
     */
    public static void logException(String log, Exception e, String TAG) {
        Log.e(TAG, log + e);
    }

    public static void logThrowable(String log, Throwable t, String TAG) {
        Log.e(TAG, log + t);
    }
}
