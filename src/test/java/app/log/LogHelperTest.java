/*
 * Checks that LogHelper joins strings and builds on a prefixed StringBuilder. It also checks that
 * it appends the UMLogUtils url and a parser position, and logs throwables as a prefix plus their
 * string form.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.umeng.commonsdk.debug.UMLogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/** The text helpers that build log lines. */
@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {

    @Test
    public void buildsAndLogsText() throws Exception {
        assertEquals("ab", LogHelper.concat("a", "b"));
        StringBuilder builder = LogHelper.newBuilder("scan ");
        assertEquals("scan " + UMLogUtils.makeUrl("doc"), LogHelper.appendUrl("doc", builder));

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<a/>"));
        // next() moves the parser onto the start tag, so it has a position to describe.
        parser.next();
        String text = LogHelper.appendPosition(parser, LogHelper.newBuilder("at "), " bad");
        assertEquals("at " + parser.getPositionDescription() + " bad", text);

        LogHelper.logException("failed: ", new IllegalStateException("x"), "Tag");
        LogHelper.logThrowable("broken: ", new Error("y"), "Tag");
        // Both entries are text only: the message is the prefix followed by the throwable's class
        // and message, and no throwable is attached.
        assertEquals("failed: java.lang.IllegalStateException: x", ShadowLog.getLogsForTag("Tag").get(0).msg);
        assertEquals("broken: java.lang.Error: y", ShadowLog.getLogsForTag("Tag").get(1).msg);
        assertTrue(ShadowLog.getLogsForTag("Tag").get(0).throwable == null);
    }
}
