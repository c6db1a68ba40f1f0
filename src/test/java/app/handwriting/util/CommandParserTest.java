/*
 * Checks how CommandParser turns the SDK's record codes into stats enums, and how it parses a
 * words-info JSON into one shared WordsInfo.
 */
package app.handwriting.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.guide.stats.EditAction;
import app.guide.stats.FunctionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's record codes as the stats see them. */
@RunWith(RobolectricTestRunner.class)
public class CommandParserTest {

    @Test
    public void codesMapToStatsActions() {
        // Code 7 maps to BACKSPACE; 3 has no mapping and gives UNKNOWN.
        assertEquals(EditAction.BACKSPACE, CommandParser.toKeyAction(7));
        assertEquals(EditAction.UNKNOWN, CommandParser.toKeyAction(3));
        // function_type 9 is circle select; 8 and unparsable text both fall back to UNKNOWN.
        assertEquals(FunctionType.CIRCLE_SELECT, CommandParser.parseFunctionType("{\"function_type\":9}"));
        assertEquals(FunctionType.UNKNOWN, CommandParser.parseFunctionType("{\"function_type\":8}"));
        assertEquals(FunctionType.UNKNOWN, CommandParser.parseFunctionType("not json"));
    }

    @Test
    public void wordsInfoNeedsBothKeys() {
        CommandParser.WordsInfo info = CommandParser.parseWordsInfo("{\"app_package_name\":\"p\",\"words_quantity\":5}");
        // The parser fills and returns the one shared instance rather than a new object.
        assertSame(CommandParser.sharedInfo, info);
        assertEquals("p", info.packageName);
        assertEquals(5, info.wordsQuantity);
        // Without words_quantity it returns null and leaves sharedInfo holding the earlier package
        // p.
        assertNull(CommandParser.parseWordsInfo("{\"app_package_name\":\"q\"}"));
        assertEquals("p", CommandParser.sharedInfo.packageName);
    }
}
