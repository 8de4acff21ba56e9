package name.cyvoria.appdialer.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.Test;

import name.cyvoria.appdialer.search.app.App;

public class SearchResultRearrangerTest {
    private static final AppIcon A = icon("A"), B = icon("B"), C = icon("C"), D = icon("D"), E = icon("E");

    private static AppIcon icon(String name) {
        return new AppIcon(new App(name, "com.example." + name, "Main"));
    }

    @Test
    public void keepsEarlierTopResultsInPlace() {
        SearchResultRearranger rearranger = new SearchResultRearranger();
        assertEquals(asList(A, B, C), rearranger.rearrange(asList(A, B, C)));
        // B left, so D takes its place while A and C stay where they were.
        assertEquals(asList(A, D, C, E), rearranger.rearrange(asList(C, D, A, E)));
        // D keeps its place; A, out of the new top three, is not held at the top.
        assertEquals(asList(B, D, E, A), rearranger.rearrange(asList(B, E, D, A)));
        // The fresh instance of a kept result is the one returned.
        AppIcon freshB = icon("B");
        List<?> result = rearranger.rearrange(asList(D, freshB));
        assertEquals(asList(B, D), result);
        assertSame(freshB, result.get(0));

        rearranger.reset();
        assertEquals(asList(C, B), rearranger.rearrange(asList(C, B)));
    }
}
