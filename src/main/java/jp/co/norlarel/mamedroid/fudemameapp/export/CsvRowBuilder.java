package jp.co.norlarel.mamedroid.fudemameapp.export;

import java.util.Vector;

/**
 * Builds one CSV line from cells added in order. Cells are joined by commas with no trailing comma
 * or line terminator.
 */
public class CsvRowBuilder {
    /**
     * An empty string stays empty even when mode forces quoting. Otherwise the value is wrapped in
     * double quotes if mode is true or it contains a quote, comma or line break, and inner quotes
     * are doubled, e.g. a"b becomes "a""b". s must not be null.
     */
    public static String quote(String s, boolean mode) {
        if (s.length() == 0) {
            return mode ? "" : s;
        } else if (s.indexOf('"') >= 0
                || s.indexOf(',') >= 0
                || s.indexOf('\n') >= 0
                || s.indexOf('\r') >= 0
                || mode) {
            // contains DQUOTE, COMMA, CR or LF, or quoting is forced ==> needs quote
            final StringBuffer buf = new StringBuffer(s.length() * 2 + 2);
            buf.append('"');
            for (int i = 0; i < s.length(); ++i) {
                final char c = s.charAt(i);
                if ('"' == c) {
                    buf.append("\"\"");
                } else {
                    buf.append(c);
                }
            }
            buf.append('"');
            final String ss = new String(buf);
            return ss;
        } else {
            return s;
        }
    }

    private final Vector<Cell> cells = new Vector<Cell>();

    public CsvRowBuilder() {}

    public void add(String s, boolean mode) {
        cells.addElement(new Cell(s, mode));
    }

    public String build() {
        StringBuffer row = new StringBuffer();
        int size = cells.size();
        for (int i = 0; i < size; ++i) {
            row.append(cells.elementAt(i).render());
            if ((cells.size()-1) != i)
                row.append(',');
        }
        return new String(row);
    }

    static class Cell {
        private final String s;
        private final boolean mode;

        Cell(String ss, boolean m) {
            s = ss;
            mode = m;
        }
        public String render() {
            return CsvRowBuilder.quote(s, mode);
        }
    }
}
