package dictionary.japanese;

/**
 * Edit distance kept in two rows, so memory grows with str1 only. "kitten" to "sitting" gives 3,
 * and an empty str2 gives str1's length.
 */
class Levenshtein {
    public static int distance(CharSequence str1, CharSequence str2) {
        int previousRow[] = new int[str1.length() + 1];
        int currentRow[] = new int[previousRow.length];
        for (int p = 0; p < previousRow.length; p++) {
            previousRow[p] = p;
        }
        for (int p1 = 1; p1 < str2.length() + 1; p1++) {
            currentRow[0] = p1;
            for (int p2 = 1; p2 < currentRow.length; p2++) {
                int cost = str1.charAt(p2 - 1) == str2.charAt(p1 - 1) ? 0 : 1;
                // Cheapest of deletion, insertion and substitution
                currentRow[p2] = Math.min(
                        Math.min(previousRow[p2] + 1, currentRow[p2 - 1] + 1),
                        previousRow[p2 - 1] + cost);
            }
            // Swap rows: the current row becomes the previous one
            int temp[] = previousRow;
            previousRow = currentRow;
            currentRow = temp;
        }
        // After the last swap, previousRow holds the final row
        return previousRow[previousRow.length - 1];
    }
}
