/*
 * Shares one UTF-8 Charset for encoding requests and decoding replies.
 */
package app.printer.encoding;

import java.nio.charset.Charset;

public final class Charsets {
    public static final Charset UTF8 = Charset.forName("UTF-8");
}
