/*
 * Fixed Integer table that CodeMapper uses as its secondary map; keys 1 to 7 and 16 map to
 * themselves, 8 maps to 15, keys 9 to 15 shift down by one.
 */
package app.print.render;

import java.util.HashMap;

final class MediaCodeMap extends HashMap {
    MediaCodeMap() {
        put(1, 1);
        put(2, 2);
        put(3, 3);
        put(4, 4);
        put(5, 5);
        put(6, 6);
        put(7, 7);
        put(8, 15);
        put(9, 8);
        put(10, 9);
        put(11, 10);
        put(12, 11);
        put(13, 12);
        put(14, 13);
        put(15, 14);
        put(16, 16);
        put(18, 17);
        put(25, 18);
        put(26, 19);
        put(29, 20);
        put(38, 21);
        put(39, 22);
    }
}
