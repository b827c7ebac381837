/*
 * Translates integer setting codes between numbering schemes. Two kinds use static lookup tables
 * that are built once at class load: forward through the map, and backward by scanning it. The
 * other kinds pass through fixed switch tables. Every method returns 0xffff when it finds no match
 * instead of throwing, so callers must check for that value.
 */
package app.print.render;

import android.annotation.SuppressLint;

import java.util.Map;
import java.util.Set;

public class CodeMapper {
    /**
     * Raw Map with boxed Integer keys and values, filled by PaperCodeMap in the static block and
     * never written to in this class.
     */
    @SuppressLint("UseSparseArrays")
    private static final Map primaryMap;
    @SuppressLint("UseSparseArrays")
    private static final Map secondaryMap;

    /**
     * Autoboxing lets containsKey and get match the Integer keys; e.g. 3 gives 2, while 20 is
     * absent and gives 0xffff.
     */
    public static int primaryToCode(int primary) {
        if (primaryMap.containsKey(primary))
            return (Integer) primaryMap.get(primary);

        return 0xffff;
    }

    /**
     * Reverse lookup by scanning every key and comparing its stored value with code, e.g. code 19
     * returns 2; the table's values are all distinct, so at most one key matches.
     */
    public static int codeToPrimary(int code) {
        for (Integer key : (Set<Integer>) primaryMap.keySet()) {
            if (((Integer) primaryMap.get(key)).equals(code))
                return key.intValue();
        }

        return 0xffff;
    }

    /**
     * Same direct lookup against the media table, e.g. 8 gives 15 and 17, being absent, gives
     * 0xffff.
     */
    public static int secondaryToCode(int secondary) {
        if (secondaryMap.containsKey(secondary))
            return (Integer) secondaryMap.get(secondary);

        return 0xffff;
    }

    /**
     * Linear reverse scan of the media table, e.g. code 15 returns 8.
     */
    public static int codeToSecondary(int code) {
        for (Integer key : (Set<Integer>) secondaryMap.keySet()) {
            if (((Integer) secondaryMap.get(key)).equals(code))
                return key.intValue();
        }

        return 0xffff;
    }

    /* 용지 종류 시스템 변환 */
    public static int toPaperType(int type) {
        // Only the listed values pass through unchanged; anything else, including 0, becomes
        // 0xffff.
        switch (type) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0xffff;
        }
    }

    /* 급지 소스 시스템 변환 */
    public static int toPaperSource(int source) {
        switch (source) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0xffff;
        }
    }

    /* 프린트 퀄리티 시스템 변환 */
    public static int toQuality(int quality) {
        switch (quality) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return 0xffff;
        }
    }

    /* 미디어 타입 시스템 변환 */
    public static int toMediaType(int scheme) {
        switch (scheme) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return 0xffff;
        }
    }

    /* 입력 슬롯 시스템 변환 */
    public static int toInputSlot(int slot) {
        // Value 2 is not listed here, so it maps to 0xffff like any other unlisted slot.
        switch (slot) {
            case 1:
                return 1;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return 0xffff;
        }
    }

    /* 출력 슬롯 시스템 변환 */
    public static int toOutputSlot(int slot) {
        switch (slot) {
            case 1:
                return 1;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return 0xffff;
        }
    }

    static {
        // Both tables exist before any static method can run, so the lookups never see a null map.
        primaryMap = new PaperCodeMap();
        secondaryMap = new MediaCodeMap();
    }
}
