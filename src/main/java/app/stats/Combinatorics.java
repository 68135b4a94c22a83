/*
 * Ranks a sequence of element widths among all sequences with the same count and total by summing
 * binomial counts of the alternatives that come before it.
 */
package app.stats;

public final class Combinatorics {

    // Counts the width combinations that come before the given one, limited by maxWidth.
    public static int countSequences(int[] widths, int maxWidth, boolean noNarrow) {
        int elementCount = widths.length;
        int remainingWidth = 0;
        for(int w : widths)
            remainingWidth += w;

        int value = 0;
        int mask = 0;
        int index = 0;
        while(index < elementCount - 1) {
            // mask is zero only from the second width tried at this index, and only while every
            // earlier element was wider than 1, since a width of 1 skips the loop and leaves its
            // bit set.
            int bit = 1 << index;
            mask |= bit;
            int width = 1;
            while (width < widths[index]) {
                int rest = remainingWidth - width;
                int restCount = elementCount - index;
                int choose = restCount - 2;
                // Splits of rest into restCount - 1 positive widths; for widths {2, 1} the trial
                // width 1 counts one, the sequence {1, 2}.
                int term = binomial(rest - 1, choose);

                if (noNarrow && mask == 0 && rest - (restCount - 1) >= restCount - 1) {
                    term -= binomial(rest - restCount, choose);
                }
                if (restCount - 1 > 1) {
                    int excess = 0;
                    for(int largest = rest - choose; largest > maxWidth; largest--) {
                        excess += binomial(rest - largest - 1, restCount - 3);
                    }
                    term -= excess * (elementCount - 1 - index);
                } else if (rest > maxWidth) {
                    --term;
                }
                value += term;
                ++width;
                mask &= ~bit;
            }
            remainingWidth -= width;
            ++index;
        }

        return value;
    }

    /**
     * Multiplies n downward to the larger of r and n - r while dividing by 1, 2 and on to the
     * smaller, so C(5, 2) runs 5, then 20 / 2 = 10.
     */
    public static int binomial(int n, int r) {
        int smaller = n - r;
        if (smaller > r) {
            smaller = r;
            r = n - r;
        }

        int result = 1;
        int divisor = 1;

        while(n > r) {
            result *= n;
            if (divisor <= smaller) {
                result /= divisor;
                ++divisor;
            }
            --n;
        }

        while(divisor <= smaller) {
            result /= divisor;
            ++divisor;
        }

        return result;
    }
}
