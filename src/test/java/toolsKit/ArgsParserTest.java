/*
 * Builds a parser with an --in option and a --cpu option that defaults to "1". It checks that
 * parseArgs reads name-value pairs over the defaults. It also checks that parseArgs returns false,
 * with a message, for an unknown option, for a name with no value after it, or for --in left
 * unset.
 */
package toolsKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArgsParserTest {

    private ArgsParser parser() {
        ArgsParser ap = new ArgsParser();
        ap.addArgs("--in", "input file");
        // The third argument is the default, so --cpu has a value even when it is not given.
        ap.addArgs("--cpu", "threads", "1");
        return ap;
    }

    @Test
    public void readsPairsOverDefaults() {
        ArgsParser ap = parser();
        assertTrue(ap.parseArgs(new String[]{"--in", "a.fa", "--cpu", "3"}));
        assertEquals("a.fa", ap.getValue("--in"));
        assertEquals("3", ap.getValue("--cpu"));
    }

    @Test
    public void refusesUnknownMissingAndUnsetOptions() {
        ArgsParser ap = parser();
        assertFalse(ap.parseArgs(new String[]{"--in", "a.fa", "--bad", "x"}));
        assertEquals("Unknown option: --bad", ap.getErrInfo());
        // A trailing option name with no value fails; the message is not checked here.
        assertFalse(parser().parseArgs(new String[]{"--cpu", "2", "--in"}));
        ap = parser();
        // --in has no default, so leaving it out fails with the same message as giving it no
        // value.
        assertFalse(ap.parseArgs(new String[]{"--cpu", "2"}));
        assertEquals("Option needs a value: --in", ap.getErrInfo());
    }
}
