/*
 * Orders SearchResult objects by ascending getDistance(), so smaller distances sort first.
 */
package dictionary.japanese;

import java.util.Comparator;

@SuppressWarnings("ALL")
class LevenshteinSort implements Comparator<SearchResult> {
    public int compare(SearchResult result1,
                       SearchResult result2) {
        return result1.getDistance()-result2.getDistance();
    }
}
