/*
 * Keeps no state of its own: every call, both the void SeparateAddress and the argument-free
 * getters, goes straight to the static method of the same name on AddressSplitter. So whatever the
 * getters answer after a split comes from there.
 */
package jp.co.norlarel.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.norlarel.collection.MrnAddrSeparator;
import jp.co.norlarel.standin.address.AddressSplitter;

/**
 * Stands in for the native address splitter behind MrnAddrSeparator under Robolectric: every
 * native call goes to the AddressSplitter stand-in in stubs/. Registered in robolectric.properties
 * (shadows=).
 */
@Implements(MrnAddrSeparator.class)
public class ShadowMrnAddrSeparator {

    /**
     * Robolectric swaps this body in for the native method only because the name, static modifier
     * and parameter types match it exactly.
     */
    @Implementation
    protected static void SeparateAddress(String addr, String code) { AddressSplitter.separate(addr, code); }

    @Implementation
    protected static String getAddrCode() { return AddressSplitter.getAddrCode(); }

    @Implementation
    protected static String getCity() { return AddressSplitter.getCity(); }

    @Implementation
    protected static String getPrefecture() { return AddressSplitter.getPrefecture(); }

    @Implementation
    protected static String getResidence() { return AddressSplitter.getResidence(); }

    @Implementation
    protected static String getTown() { return AddressSplitter.getTown(); }

    @Implementation
    protected static String getWord() { return AddressSplitter.getWord(); }
}
