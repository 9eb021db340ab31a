/*
 * Feeds single protocol lines to CommandParser, with the test itself as the listener collecting
 * the command name and then each name=value pair in order. It checks the parsed results, which
 * malformed lines throw, and that Connection2.escape output parses back to the original value.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ParserTest implements ParseListener {
    private final List<String> parsed = new ArrayList<String>();

    public void setCommand(String command) {
        parsed.add(command);
    }

    public void addParameter(String name, String value) {
        parsed.add(name + "=" + value);
    }

    private List<String> parse(String line) {
        // parsed is an instance field reused across calls, so it is cleared first and the same
        // list is returned.
        parsed.clear();
        new CommandParser(line, this).parseLine();
        return parsed;
    }

    @Test
    public void entriesEscapesSpacesAndEmptyValues() {
        assertEquals(asList("Msg", "tr=Y", "to=bob"), parse("Msg tr(Y) to(bob)"));
        assertEquals(asList("Nop"), parse("Nop"));
        assertEquals(asList("Msg", "a=x", "b="), parse("Msg   a(x)   b()  "));
        // Escapes decode as follows: \( and \) become brackets, \\ becomes a backslash, \n and \r
        // become a newline and a carriage return, and \l becomes a bar.
        assertEquals(asList("Msg", "text=(a)\\\n\r|"), parse("Msg text(\\(a\\)\\\\\\n\\r\\l)"));
        // An unescaped "(" inside a value is kept as text; only ")" closes the value, so x(y gives
        // "x(y".
        assertEquals(asList("Msg", "text=x(y"), parse("Msg text(x(y)"));
    }

    @Test
    public void syntaxErrorsThrow() {
        String[] bad = { "Msg a b(x)", "Msg(x)", "Msg a(x", "Msg a(", "Msg a(\\q)", "Msg a(x\\",
                "Msg a(x)b(y)", "Msg a1(x)", "Msg abc" };
        for (String line : bad)
            assertThrows(line, RuntimeException.class, () -> parse(line));
    }

    @Test
    public void escapedValuesReadBackUnchanged() {
        String value = "a(b) c\\d\ne\rf|g";
        assertEquals("a\\(b\\) c\\\\d\\ne\\rf\\lg", Connection2.escape(value));
        assertEquals(asList("Msg", "text=" + value, "to=x"), parse("Msg text(" + Connection2.escape(value) + ") to(x)"));
    }
}
