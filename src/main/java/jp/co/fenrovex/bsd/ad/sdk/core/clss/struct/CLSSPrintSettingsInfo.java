/*
 * Holds one job's print settings as public fields, filled one by one or all at once through set.
 * Every field starts at its own unset marker. CLSSUtility.getTray reads inputbin from an instance
 * to choose a tray number, and values outside 1 to 3, including the unset default, give 0 there.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * One set of print settings as sent in SetConfiguration; 65535 (or all ones) marks a value left
 * unset.
 */
public class CLSSPrintSettingsInfo {
	public int papersize = 65535;
	public int mediatype = 65535;
	public int borderlessprint = 65535;
	public int colormode = 65535;
	public int duplexprint = 65535;
	public int quality = 65535;
	public int inputbin = 65535;
	public int papergap = 65535;
	public int loadmediatype = 65535;
	public int multitraytype = 65535;
	public int multitraypos = 65535;
	public int printpurpose = 65535;
	public int sizeadjustment = 65535;
	public int printorientation = 65535;
	public int auxsetting = 65535;
	public int copies = 65535;
	/**
	 * The two margins use Integer.MAX_VALUE as their unset value instead of 65535, so code that
	 * checks for unset must compare against that value for these fields.
	 */
	public int margintop = Integer.MAX_VALUE;
	public int marginleft = Integer.MAX_VALUE;
	/**
	 * These are longs holding 0xFFFFFFFF, the largest unsigned 32-bit value, so the full unsigned
	 * 32-bit range fits without turning negative.
	 */
	public long printareawidth = 0xFFFFFFFFL;
	public long printarealength = 0xFFFFFFFFL;
	public int manualselect = 65535;
	public int mediasense = 65535;
	public int grayscale = 65535;
	public int stapling = 65535;
	public int punching = 65535;
	public int sorting = 65535;
	public long customwidth = 0xFFFFFFFFL;
	public long customlength = 0xFFFFFFFFL;
	public int imagecorrection = 65535;
	public int sharpness = 65535;
	public int fittopaper = 65535;
	public int borderextension = 65535;

	/**
	 * Overwrites all 32 fields in declaration order without any checks. The argument order must
	 * match the field order exactly, because swapping two neighbouring int arguments still
	 * compiles.
	 */
	public void set(int papersize, int mediatype, int borderlessprint, int colormode, int duplexprint, int quality,
			int inputbin, int papergap, int loadmediatype, int multitraytype, int multitraypos, int printpurpose,
			int sizeadjustment, int printorientation, int auxsetting, int copies, int margintop, int marginleft,
			long printareawidth, long printarealength, int manualselect, int mediasense, int grayscale, int stapling,
			int punching, int sorting, long customwidth, long customlength, int imagecorrection, int sharpness,
			int fittopaper, int borderextension) {
		this.papersize = papersize;
		this.mediatype = mediatype;
		this.borderlessprint = borderlessprint;
		this.colormode = colormode;
		this.duplexprint = duplexprint;
		this.quality = quality;
		this.inputbin = inputbin;
		this.papergap = papergap;
		this.loadmediatype = loadmediatype;
		this.multitraytype = multitraytype;
		this.multitraypos = multitraypos;
		this.printpurpose = printpurpose;
		this.sizeadjustment = sizeadjustment;
		this.printorientation = printorientation;
		this.auxsetting = auxsetting;
		this.copies = copies;
		this.margintop = margintop;
		this.marginleft = marginleft;
		this.printareawidth = printareawidth;
		this.printarealength = printarealength;
		this.manualselect = manualselect;
		this.mediasense = mediasense;
		this.grayscale = grayscale;
		this.stapling = stapling;
		this.punching = punching;
		this.sorting = sorting;
		this.customwidth = customwidth;
		this.customlength = customlength;
		this.imagecorrection = imagecorrection;
		this.sharpness = sharpness;
		this.fittopaper = fittopaper;
		this.borderextension = borderextension;
	}
}
