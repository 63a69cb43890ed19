/*
 * Checks what ParallelCommandsParser reads from the parsed XML and how it queues commands: a known
 * command goes into its category, an unknown one into AT+NONE, and a line with no name or no '='
 * is rejected. It also checks that getHitCommandsList returns only the categories that hold a
 * queued command.
 */
package com.sec.factory.aporiented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.sec.xmldata.support.XMLDataStorage;

import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParallelCommandsParserTest {

    @Test
    public void categoriesComeFromTheShippedSectionAndUnknownCommandsGoToNone() {
        // The categories come from the parsed XML, so the XML must be parsed before the parser is
        // built.
        XMLDataStorage.instance().parseXML(RuntimeEnvironment.getApplication());
        ParallelCommandsParser parser = new ParallelCommandsParser();

        ParallelCommandsParser.Category touch = parser.getMap().get("AT+TOUCH");
        assertEquals(ParallelCommandsParser.Category.PRIORITY_HIGH, touch.getPriority());
        assertEquals("[AT+KEY]", touch.getDependencyList());
        // The gap is read back as a number; the parallel test measures LEDLAMPT's gap in
        // milliseconds.
        assertEquals(100, touch.getCommandGap());

        assertTrue(parser.add("AT+KEY=1,0"));
        assertTrue(parser.add("AT+UNKNOWN=1,0"));
        // With no "AT+" name before the '=', the line is refused.
        assertFalse(parser.add("=1,0"));
        // A name with no '=' and no arguments is refused as well.
        assertFalse(parser.add("AT+KEY"));

        assertEquals("AT+KEY=1,0", parser.getMap().get("AT+KEY").pollCommand());
        assertEquals("AT+UNKNOWN=1,0", parser.getMap().get("AT+NONE").pollCommand());

        parser.add("AT+MICSD=0,0");
        // Only MICSD holds a command now, because KEY and NONE were emptied by the polls above, so
        // the list has exactly one entry.
        Collection<ParallelCommandsParser.Category> hit = parser.getHitCommandsList();
        assertEquals(1, hit.size());
        assertEquals("AT+MICSD", hit.iterator().next().getName());
        // After the hit list has been taken, the map no longer holds AT+KEY.
        assertNull(parser.getMap().get("AT+KEY"));
        // The categories are shared by every parser: leave no command queued for a later stage.
        assertEquals("AT+MICSD=0,0", hit.iterator().next().pollCommand());
    }
}
