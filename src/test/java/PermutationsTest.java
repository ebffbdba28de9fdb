/*
 * Captures what Test.printPermutations prints for 3 and for 0 and checks the exact lines in order.
 * It then checks that randomPermutation(20) holds each of 1 to 20 exactly once.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

class PermutationsTest {

    @org.junit.jupiter.api.Test
    void printsEveryOrderingAndPicksOne() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            Test.printPermutations(3);
            Test.printPermutations(0);
        } finally {
            System.setOut(old);
        }
        // Six orderings of three items come first, then "[]" for n = 0. The trim drops the final
        // line break, so split yields no empty last element.
        assertEquals(Arrays.asList("[1, 2, 3]", "[1, 3, 2]", "[2, 1, 3]", "[2, 3, 1]", "[3, 2, 1]", "[3, 1, 2]", "[]"),
                Arrays.asList(out.toString().trim().split("\\R")));
        int[] permutation = new Test().randomPermutation(20);
        // Sorting and comparing with 1..20 shows that each value occurs once, whatever order the
        // random draw gave.
        Arrays.sort(permutation);
        int[] identity = new int[20];
        Arrays.setAll(identity, i -> i + 1);
        assertArrayEquals(identity, permutation);
    }
}
