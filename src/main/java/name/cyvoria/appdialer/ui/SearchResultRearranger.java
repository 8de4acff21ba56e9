/*
 * Keeps top results in their slots across searches, so an item already shown near the top does not
 * jump when the new ranking moves it. Each rearrange remembers the first items of its answer, up
 * to three, for the next call. reset forgets them, so the next list is returned as it is.
 */
package name.cyvoria.appdialer.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchResultRearranger {

    private final int maxResults = 3;
    private List previousResults;

    public SearchResultRearranger() {
    }

    public final void reset() {
        previousResults = null;
    }

    public final List rearrange(List list) {
        ArrayList newResults = new ArrayList(list);
        int limit;
        if (newResults.size() > maxResults) {
            limit = maxResults;
        } else {
            limit = newResults.size();
        }

        List result;
        if (previousResults == null) {
            rememberTop(newResults, limit);
            result = newResults;
        } else {
            int i;
            int index;
            // Swaps each remembered item for the equal object from the new list, so kept items
            // carry fresh data.
            for (i = 0; i < previousResults.size(); ++i) {
                index = newResults.indexOf(previousResults.get(i));
                if (index >= 0) {
                    Object item = newResults.get(index);
                    previousResults.set(i, item);
                }
            }

            // Remembered items still in the new top three keep their slot and leave the new list;
            // the rest are dropped. Previous A, B, C with new B, D, A, E keeps A and B and leaves
            // D, E.
            for (i = 0; i < previousResults.size(); ++i) {
                index = newResults.indexOf(previousResults.get(i));
                if (index >= 0 && index < limit) {
                    newResults.set(index, null);
                } else {
                    previousResults.set(i, null);
                }
            }

            Iterator iterator = newResults.iterator();

            while (iterator.hasNext()) {
                if (iterator.next() == null) {
                    iterator.remove();
                }
            }

            result = new ArrayList();

            // Fills slots in order, using the remembered item where there is one and the next new
            // item otherwise; the example gives A, B, D, E.
            while (newResults.size() > 0) {
                index = result.size();
                Object item = null;
                if (index < previousResults.size()) {
                    item = previousResults.get(index);
                }

                if (item != null) {
                    result.add(item);
                    previousResults.set(index, null);
                } else {
                    result.add(newResults.remove(0));
                }
            }

            // Kept items past the last filled slot are added here in their old order. Previous X,
            // A with new A gives just A.
            Iterator leftovers = previousResults.iterator();

            while (leftovers.hasNext()) {
                Object item = leftovers.next();
                if (item != null) {
                    result.add(item);
                }
            }

            rememberTop(result, limit);
        }

        return result;
    }

    private void rememberTop(List list, int count) {
        previousResults = new ArrayList(list.subList(0, count));

    }
}
