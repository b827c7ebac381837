/*
 * A serializable pair of two strings. copyFrom overwrites both fields from another pair, and the
 * no-argument constructor leaves both null.
 */
package jp.co.norlarel.mamedroid.fudemameapp.common.layout;

import java.io.Serializable;

/**
 * 文字列ペア
 */
public class StringPair implements Serializable {
    public String first;
    public String second;

    public StringPair() {
        this.first = null;
        this.second = null;
    }

    public void copyFrom(StringPair pair) {
        this.first = pair.first;
        this.second = pair.second;
    }

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
