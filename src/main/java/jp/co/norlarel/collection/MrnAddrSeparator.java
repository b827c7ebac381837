/*
 * Passes an address and postal code to native code that splits the address, then reads each part
 * back through native getters. The constructor stores the inputs, separate() hands them to
 * SeparateAddress, and each *Value method returns one part. Because the native getters are static
 * and take no arguments, separate() has to run before they are read.
 */
package jp.co.norlarel.collection;

import android.annotation.SuppressLint;
import android.content.Context;

public class MrnAddrSeparator {
    private String address;
    private String postalCode;

    public MrnAddrSeparator(Context context, String addr, String code)
    {
        init();
        address = addr;
        postalCode = code;
    }
    public void separate() {SeparateAddress(address, postalCode);}

    public String addrCodeValue() {return getAddrCode();}
    public String cityValue(){return getCity();}
    public String prefectureValue(){return getPrefecture();}
    public String residenceValue(){return getResidence();}
    public String townValue(){return getTown();}
    public String wordValue(){return getWord();}

    public int index = 0;

    /**
     * Static natives take no instance, so their results are not tied to a particular
     * MrnAddrSeparator.
     */
    private static native void SeparateAddress(String addr, String code);
    private static native String getAddrCode();
    private static native String getCity();
    private static native String getPrefecture();
    private static native String getResidence();
    private static native String getTown();
    private static native String getWord();

    @SuppressLint("SdCardPath")
    private void init() {
    }

}
