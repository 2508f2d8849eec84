/*
 * Builds a four-character sound code: the first letter as typed, in upper case, followed by up to
 * three digits for later consonant groups. Letters not in any group, such as vowels, H, W, Y, and
 * any other character, become '0' and are dropped, while repeated codes in a row are kept once.
 */
package dictionary.japanese;

class Soundex {

    static String getCode(String fullName) {
        // The name must not be empty, because its first character is read right away.
        char[] code = fullName.toUpperCase().toCharArray();
        char firstLetter = code[0]; // get the first letter of the name

        for (int i = 0; i < code.length; i++) {
            switch (code[i]) {
                case 'B':
                case 'F':
                case 'P':
                case 'V':
                    code[i] = '1';
                    break;
                case 'G':
                case 'J':
                case 'C':
                case 'Q':
                case 'X':
                case 'Z':
                case 'S':
                case 'K':
                    code[i] = '2';
                    break;
                case 'D':
                case 'T':
                    code[i] = '3';
                    break;
                case 'L':
                    code[i] = '4';
                    break;
                case 'M':
                case 'N':
                    code[i] = '5';
                    break;
                case 'R':
                    code[i] = '6';
                    break;
                default:
                    code[i] = '0';
                    break;
            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append(firstLetter);
        for (int i = 1; i < code.length; i++) {
            // The comparison sees the coded form of the first letter too, so "PFISTER" becomes
            // 1102306 after coding and gives "P236", since F repeats P's 1.
            if (code[i] == code[i-1]) {
                continue;
            }
            // A '0' between equal codes breaks the run, so "ROBERT" coded as 601063 gives "R163".
            if (code[i] != '0') {
                builder.append(code[i]);
            }
        }
        // Padding makes short results four characters long, for example "LEE" gives "L000".
        builder.append("0000");
        return builder.substring(0, 4); // Beware! JUST return the substring to 4th position
    }
}
