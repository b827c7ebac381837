package jp.co.fenrovex.android.genie;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * This class has the settings information defining the printed image that 
 * execute rendering printing data.
 */
public class RenderSettings {

    /** output format */
    private GenieDefine.OutputFormat outputFormat_ = GenieDefine.OutputFormat.OUTPUT_JPEG_YCbCr_888;

    /** printed image size that is  output by Genie.render */
    private PrintSize printSize_ = null;

    /** the number of dot per inch of printed image size */
    private int dpiOfPrintSize_ = 0;

    /** the range of pagetrimming */
    private String pageRange_ = null;

    /** the height of band when output as RAW image */
    private int bandHeight_ = 32;

    /**  finishing */
    private Finishing finishing_ = null;
    // -- Lists of valid arguments. -------------------------------------------
    // define by implement
    private static final List validListDpiOfPrintSize_ = new ArrayList(7) {
        static final long serialVersionUID = 1L;
        {
            // Only these seven values pass loadDpiOfPrintSize; a value outside the list, such as
            // 100 or 0, throws IllegalArgumentException.
            add(Integer.valueOf(72));
            add(Integer.valueOf(80));
            add(Integer.valueOf(96));
            add(Integer.valueOf(150));
            add(Integer.valueOf(300));
            add(Integer.valueOf(600));
            add(Integer.valueOf(1200));
        }
    };

    // define by implement
    private static final List validListBandHeight_ = new ArrayList(5) {
        static final long serialVersionUID = 1L;
        {
            // Only these five band heights pass loadBandHeight, so any other value, such as 48, is
            // rejected.
            add(Integer.valueOf(16));
            add(Integer.valueOf(32));
            add(Integer.valueOf(64));
            add(Integer.valueOf(128));
            add(Integer.valueOf(256));
        }
    };

    /**
     * Default constructor keeping the default setting values.
     */
    private RenderSettings() {
    }

    // --
    // -- Load functions that explanation specification and validity check.-----
    /** 
     *  Set band height. The class Genie call it when outputFormat is raw.
     *  @param bandHeight setting value
     *  @return nothing
     *  @throws IllegalArgumentException bandHeight is illegal 
     */
    private void loadBandHeight(int bandHeight) {
        // The int argument is boxed to an Integer, so contains() matches it by value against the
        // Integer entries.
        if (!validListBandHeight_.contains(bandHeight)) {
            throw new IllegalArgumentException("Invalid band height");
        }
        bandHeight_ = bandHeight;
    }

    /** 
     *  Set dpi of prnting size.
     *  @param dpiOfPrintSize setting value
     *  @return nothing
     *  @throws IllegalArgumentException dpiOfPrintSize is illegal 
     */
    private void loadDpiOfPrintSize(int dpiOfPrintSize) {
        if (!validListDpiOfPrintSize_.contains(dpiOfPrintSize)) {
            throw new IllegalArgumentException("Invalid dpi of print size");
        }
        dpiOfPrintSize_ = dpiOfPrintSize;
    }

    /** 
     *  Set finishing information.
     *  @param finishing setting value
     *  @return nothing
     *  @throws IllegalArgumentException finishing is illegal 
     */
    private void loadFinishing(Finishing finishing) {
        if (finishing == null) {
            throw new IllegalArgumentException("Invalid finishing");
        }
        finishing_ = finishing;
    }

    /**
     *  Set output format.
     *  @param outputFormat setting value
     *  @return nothing
     *  @throws IllegalArgumentException outputFormat is illegal 
     */
    private void loadOutputFormat(GenieDefine.OutputFormat outputFormat) {
        // A null format and OUTPUT_RAW_GRAY_8 are both rejected, so outputFormat_ keeps its
        // default when this throws.
        if (outputFormat == null
                || outputFormat == GenieDefine.OutputFormat.OUTPUT_RAW_GRAY_8) {
            throw new IllegalArgumentException("Invalid output format");
        }
        outputFormat_ = outputFormat;
    }

    /**
     *  Set page range.
     *  @param pageRange setting value
     *  @return nothing
     *  @throws IllegalArgumentException pageRange is illegal 
     */
    private void loadPageRange(String pageRange) {
        // A null or empty page range skips every check and is stored as given.
        if (pageRange != null && !pageRange.equals("")) {
            // Create the parser of record by one.
            final Pattern RECORD_PTN = Pattern
                    .compile("^(\\d+)(-(\\d+))?(,(\\d+)(-(\\d+))?)*$");
            final Matcher RECORD_MTR = RECORD_PTN.matcher(pageRange);

            // Accept when record matches the syntax.
            if (!RECORD_MTR.find()) {
                throw new IllegalArgumentException("Invalid page range");
            }
            // Create the parser of field (delimited "," or "-").
            final Pattern FLD_PTN = Pattern.compile("(\\d+)(-(\\d+))?");
            // The second matcher walks the same string one field at a time, so each N or N-M item
            // is checked separately.
            final Matcher FLD_MTR = FLD_PTN.matcher(pageRange);

            // -- Checks by each the pairs of from and to.
            int val = 0;
            int fromVal = 0;
            while (FLD_MTR.find()) {
                // check value format of from.
                try {
                    // A run of digits too large for an int makes valueOf throw
                    // NumberFormatException, so this catch can still be reached even though the
                    // syntax check passed.
                    fromVal = Integer.valueOf(FLD_MTR.group(1));
                } catch (NumberFormatException e) {
                    // if has already recognized by find, never comes here.
                    throw new IllegalArgumentException("Invalid page range");
                }
                // check value order of from is after previous one.
                if (fromVal <= val) {
                    throw new IllegalArgumentException("Invalid page range");
                }
                // check format of to.(if exist)
                if (FLD_MTR.group(3) != null) {
                    // check value format  and value order of to is larger than
                    // from.
                    try {
                        val = Integer.valueOf(FLD_MTR.group(3));
                    } catch (NumberFormatException e) {
                        // if has already recognized by find, never comes here.
                        throw new IllegalArgumentException("Invalid page range");
                    }
                    // A range may cover a single page, so "4-4" passes, but "4-2" throws.
                    if (fromVal > val) {
                        throw new IllegalArgumentException("Invalid page range");
                    }
                } else {
                    // A single page counts as its own end, so the next item must begin above it.
                    val = fromVal;
                }// -- End if.
            }// -- End while.
        }// -- End if.
        // The range is stored only after every item has passed, so an invalid string leaves
        // pageRange_ null.
        pageRange_ = pageRange;
    }

    /** 
     *  Set print size.
     *  @param printSize setting value
     *  @return nothing
     *  @throws IllegalArgumentException printSize is illegal 
     */
    private void loadPrintSize(PrintSize printSize) {
        if (printSize == null) {
            throw new IllegalArgumentException("Invalid print size");
        }
        printSize_ = printSize;
        // The dpi is taken from the print size, so these constructors never check it against the
        // dpi list.
        dpiOfPrintSize_ = printSize.getDpiOfPrintSize();
    }

    // /////////////////////////////////////////////////////
    // ///////  for internal    ///////////////////////////
    // /////////////////////////////////////////////////////
    /**
     *  Get band height for internal use
     *  @return band height
     */
    int getBandWidth() {
        // This returns bandHeight_ despite the name; the value is 32 unless a raw format loaded
        // another height.
        return this.bandHeight_;
    }

    /**
     *  Get dpi of printing size for internal use
     *  @return dpi of printing size
     */
    int getDpiOfPrintSize() {
        return this.dpiOfPrintSize_;
    }

    /**
     *  Get finishing information for internal use
     *  @return finishing information
     */
    Finishing getFinishing() {
        return this.finishing_;
    }

    /**
     *  Get output format for internal use
     *  @return output format
     */
    GenieDefine.OutputFormat getOutputFormat() {
        return this.outputFormat_;
    }

    /**
     *  Get page range for internal use
     *  @return page range
     */
    String getPageRange() {
        return this.pageRange_;
    }

    /**
     *  Get print size for internal use
     *  @return printSize 
     */
    PrintSize getPrintSize() {
        return this.printSize_;
    }

    // --
    // -- Constructor. --------------------------------------------------------
    // -- Diamond Construction. -----------------------------------------------
    /**
     * Construction that is specified the print size, and fixed jpeg as output format.
     * @param printSize printed image size that is  output by Genie.render 
     * @param pageRange the range of pagetrimming.ex."1-2,4,8-15"
     * @return nothing 
     * @throws IllegalArgumentException an argument is illegal
     */
    public RenderSettings(PrintSize printSize, String pageRange) {
        // Store default setting values.
        this();

        // Load each arguments.
        loadPrintSize(printSize);
        // The print size is loaded before the range, so a bad print size throws first and the
        // range is never checked.
        loadPageRange(pageRange);
    }

    /**
     * Construction that is specified the dpi of print size, and fixed jpeg as output format.
     * @param dpi the number of dot per inch of printed image size
     * @param pageRange the range of pagetrimming.ex."1-2,4,8-15"
     * @return nothing 
     * @throws IllegalArgumentException an argument is illegal
     */
    @Deprecated
    public RenderSettings(int dpi, String pageRange) {
        // Store default setting values.
        this();

        // Load each arguments.
        loadDpiOfPrintSize(dpi);
        loadPageRange(pageRange);
    }

    /**
     * Construction that is available to specify all of the items normaly.
     * @param outputFormat output format
     * @param printSize  printed image size that is  output by Genie.render 
     * @param pageRange the range of pagetrimming.ex."1-2,4,8-15"
     * @param bandHeight height of band when output as RAW image.
     * @return nothing 
     * @throws IllegalArgumentException an argument is illegal
     */
    public RenderSettings(GenieDefine.OutputFormat outputFormat, PrintSize printSize,
            String pageRange, int bandHeight) {
        // Store default setting values.
        this();

        // Load each arguments.
        loadOutputFormat(outputFormat);
        // The output format is checked first, so an invalid format throws before the print size or
        // range is read.
        loadPrintSize(printSize);
        loadPageRange(pageRange);

        // Band height is used only by the raw formats.
        if (GenieDefine.isOutputRaw(outputFormat)) {// -- Load + check in the raw format.
            // Load band height.
            loadBandHeight(bandHeight);
        }
    }

    /**
     * Construction that is available to specify all of the items normaly.
     * @param outputFormat output format
     * @param dpi the number of dot per inch of printed image size
     * @param pageRange the range of pagetrimming.ex."1-2,4,8-15"
     * @param bandHeight height of band when output as RAW image.
     * @return nothing 
     * @throws IllegalArgumentException an argument is illegal
     */
    @Deprecated
    public RenderSettings(GenieDefine.OutputFormat outputFormat, int dpi, String pageRange,
            int bandHeight) {
        // Store default setting values.
        this();

        // Load each arguments.
        loadOutputFormat(outputFormat);
        loadDpiOfPrintSize(dpi);
        // Band height is checked only for raw formats; for other formats any bandHeight is ignored
        // and 32 stays stored.
        loadPageRange(pageRange);

        // Band height is used only by the raw formats.
        if (GenieDefine.isOutputRaw(outputFormat)) {// -- Load + check in the raw format.
            // Load band height.
            loadBandHeight(bandHeight);
        }
    }
    // -- Value setting construction. -----------------------------------------
    // /////////////////////////////////////////////////////
    // ////  for layout printing      //////////////////////
    // /////////////////////////////////////////////////////
    /**
     * Construction that is available to specify including finishing information.
     * @param outputFormat output format
     * @param printSize  printed image size that is  output by Genie.render 
     * @param pageRange the range of pagetrimming.ex."1-2,4,8-15"
     * @param bandHeight height of band when output as RAW image.
     * @param finishing finishing
     * @return nothing 
     * @throws IllegalArgumentException an argument is illegal
     */
    public RenderSettings(GenieDefine.OutputFormat outputFormat, PrintSize printSize,
            String pageRange, int bandHeight, Finishing finishing) {
        // All four base settings are checked before finishing, so a null finishing throws only
        // after the other values have passed.
        this(outputFormat, printSize, pageRange, bandHeight);

        // Load a argument.
        loadFinishing(finishing);
    }

    /**
     * Construction that is available to specify including finishing information.
     * @param outputFormat output format
     * @param dpi the number of dot per inch of printed image size
     * @param pageRange the range of pagetrimming.ex."1-2,4,8-15"
     * @param bandHeight height of band when output as RAW image.
     * @param finishing finishing
     * @return nothing 
     * @throws IllegalArgumentException an argument is illegal
     */
    @Deprecated
    public RenderSettings(GenieDefine.OutputFormat outputFormat, int dpi, String pageRange,
            int bandHeight, Finishing finishing) {
        this(outputFormat, dpi, pageRange, bandHeight);

        // Load a argument.
        loadFinishing(finishing);
    }
    // --
    // -- End constructor. ----------------------------------------------------
}// -- End clss.
