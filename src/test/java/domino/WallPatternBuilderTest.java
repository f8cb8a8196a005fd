/*
 * Checks WallPatternBuilder.generate for walls two wide, with each end flag on or off, by reducing
 * its output to a domino count and the z of each upright domino.
 */
package domino;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WallPatternBuilderTest {
    /** Dominoes and the z of the upright ones, e.g. "7 [1.2]". */
    private static String wall(int width, int height, boolean left, boolean right) {
        List<Float> f = WallPatternBuilder.getInstance().generate(width, height, left, right);
        List<String> upright = new ArrayList<>();
        // generate gives seven floats per domino; a domino counts as upright when its fifth float
        // is not -0.5, and its third float is printed to one decimal.
        for (int i = 0; i < f.size(); i += 7) if (f.get(i + 4) != -0.5f) upright.add(String.format("%.1f", f.get(i + 2)));
        return f.size() / 7 + " " + upright;
    }

    @Test
    public void verticalEndsStandAnUprightInEveryShiftedStepOthersStepIn() {
        // Height 2 with only the left flag set gives 7 dominoes, one of them upright at z 1.2.
        assertEquals("7 [1.2]", wall(2, 2, true, false));
        assertEquals("9 [8.4]", wall(2, 3, false, true));
        assertEquals("12 [1.2, 8.4]", wall(2, 3, true, true));
        // Both ends step in: the second step holds one domino per course, and the third none.
        assertEquals("6 []", wall(2, 3, false, false));
    }
}
