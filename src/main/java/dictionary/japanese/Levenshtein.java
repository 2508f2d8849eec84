package dictionary.japanese;

@SuppressWarnings("UnnecessaryLocalVariable")
class Levenshtein {
    public static int distance(CharSequence str1, CharSequence str2) {
        int arr1[] = new int[str1.length() + 1];
        int arr2[] = new int[arr1.length];
        for (int p = 0; p < arr1.length; p++) {
            arr1[p] = p;
        }
        for (int p1 = 1; p1 < str2.length() + 1; p1++) {
            arr2[0] = p1;
            for (int p2 = 1; p2 < arr2.length; p2++) {
                int p3 = str1.charAt(p2 - 1) == str2.charAt(p1 - 1) ? 0 : 1;
                // Cheapest of deletion, insertion and substitution
                int calc = Math.min(
                        Math.min(arr1[p2] + 1, arr2[p2 - 1] + 1),
                        arr1[p2 - 1] + p3);
                arr2[p2] = calc;
            }
            // Swap rows: the current row becomes the previous one
            int temp[] = arr1;
            arr1 = arr2;
            arr2 = temp;
        }
        // After the last swap, arr1 holds the final row
        return arr1[arr1.length - 1];
    }
}
