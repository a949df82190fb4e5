package com.obtevik.util;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public final class StringUnescaper {
    /**
     * Returns null for null input, and null after printing the trace if the writer throws.
     */
    public static String unescapeJava(String str) {
        String result = null;
        if (str != null) {
            try {
                StringWriter writer = new StringWriter(str.length());
                unescapeJava(writer, str);
                result = writer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static void unescapeJava(final Writer out, final String str)
            throws IOException {
        if (str != null) {
            int sz = str.length();
            StringBuffer unicode = new StringBuffer(4);
            boolean hadSlash = false;
            boolean inUnicode = false;
            for (int i = 0; i < sz; i++) {
                char ch = str.charAt(i);
                if (inUnicode) {
                    // if in unicode, then we're reading unicode
                    // values in somehow
                    unicode.append(ch);
                    if (unicode.length() == 4) {
                        // unicode now contains the four hex digits
                        // which represents our unicode character
                        try {
                            int value = Integer.parseInt(unicode.toString(), 16);
                            out.write((char) value);
                            unicode.setLength(0);
                            inUnicode = false;
                            hadSlash = false;
                        } catch (Exception nfe) {
                            // not a unicode escape: the text is kept as it was
                            out.write("\\u" + unicode);
                            unicode.setLength(0);
                            inUnicode = false;
                        }
                    }
                    continue;
                }
                // Known escapes map to their control or quote characters; any other character
                // after a backslash is written alone, so "\q" gives "q" and "\0" gives "0" rather
                // than a null character.
                if (hadSlash) {
                    hadSlash = false;
                    switch (ch) {
                        case '\\':
                            out.write('\\');
                            break;
                        case '\'':
                            out.write('\'');
                            break;
                        case '\"':
                            out.write('"');
                            break;
                        case 'r':
                            out.write('\r');
                            break;
                        case 'f':
                            out.write('\f');
                            break;
                        case 't':
                            out.write('\t');
                            break;
                        case 'n':
                            out.write('\n');
                            break;
                        case 'b':
                            out.write('\b');
                            break;
                        // Only the flag is set here; the four hex digits are read by the branch at
                        // the top of the loop.
                        case 'u': {
                            // uh-oh, we're in unicode country....
                            inUnicode = true;
                            break;
                        }
                        default:
                            out.write(ch);
                            break;
                    }
                    continue;
                } else if (ch == '\\') {
                    hadSlash = true;
                    continue;
                }
                out.write(ch);
            }
            // An unfinished unicode escape at the end is kept as it was.
            if (inUnicode) {
                out.write("\\u" + unicode);
            }
            if (hadSlash) {
                // then we're in the weird case of a \ at the end of the
                // string, let's output it anyway.
                out.write('\\');
            }
        }
    }
}
