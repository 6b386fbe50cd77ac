/*
 * Accepts directory entries that are regular files whose names start with strings[0] and do not
 * end with strings[1]; the report page uses it to pick log files for the export.
 */
package com.lanvotro.eclipse.coverage.wizards;

import java.io.File;
import java.io.FilenameFilter;

class PrefixedFileFilter implements FilenameFilter {
    private static String[] strings = {
            decode(prepare("")),
            decode(prepare(""))
    };

    PrefixedFileFilter() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    public boolean accept(File dir, String name) {
        File file = new File(dir, name);
        // isFile rejects subdirectories and missing entries even when their names match the
        // prefix.
        return file.isFile() && name.startsWith(strings[0])
                && !name.endsWith(strings[1]);
    }

    /**
     * Only a one-character string gets this extra XOR before decode; empty or longer strings are
     * unchanged.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x74;
        }
        return chars;
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(char[] chars) {
        // XORs each character in place with a key chosen by index modulo 5, for example index 3
        // uses 59, then interns the result.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
