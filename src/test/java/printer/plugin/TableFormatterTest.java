/*
 * Checks TableFormatter's row layout through the sink it is given, where each captured string is
 * one printed row. The cases cover alignment, wrapping and the inputs it rejects.
 */
package printer.plugin;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TableFormatterTest {
    private final List<String> lines = new ArrayList<>();

    private void print(List<Integer> widths, List<Integer> aligns, String... texts) {
        new TableFormatter().printTable(widths, aligns, Arrays.asList(texts), lines::add);
    }

    @Test
    public void columnsAreAlignedAndWrappedWithinTheirWidths() {
        // Each 10-wide column holds 9 characters and a space: "abc" centred gets 3 spaces before
        // it and 4 after, and the 12 letters wrap as 9 then 3.
        print(Arrays.asList(10, 10, 10), Arrays.asList(0, 1, 2), "ab", "abc", "abcdefghijkl");
        assertEquals(Arrays.asList(
                "ab        " + "   abc    " + "abcdefghi \r",
                "          " + "          " + "      jkl \r"), lines);
    }

    @Test
    public void mismatchedCountsAndWidthsOver48PrintNothing() {
        print(Arrays.asList(10, 10), Arrays.asList(0), "a", "b");
        print(Arrays.asList(10, 10), Arrays.asList(0, 0), "a");
        // 25 + 24 is 49, one over the 48 allowed.
        print(Arrays.asList(25, 24), Arrays.asList(0, 0), "a", "b");
        assertEquals(0, lines.size());
    }
}
