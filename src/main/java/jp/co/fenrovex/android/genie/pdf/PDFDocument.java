package jp.co.fenrovex.android.genie.pdf;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import jp.co.fenrovex.android.genie.MediaInchBox;
import lombok.SneakyThrows;

/**
 * this class can check whether password of PDF document before instantiating Genie.<br>
 * check the type of encryption after get file.<br>
 */
public class PDFDocument {
    /** define a values of PrintableFlag. */
    public enum PrintableFlag {
        /** printing is allowed */
        ENCRYPTION_HQ_OK,
        /** printing is limited to low quality */
        ENCRYPTION_LQ_LIMIT,
        /** printing is not allowed */
        ENCRYPTION_NOT_ALLOWED
    }

    // -- Reference to matched values of internal enumeration. -----------------
    /** Constants of enum to use within this class. */
    private static final int IDX_ENCRYPTION_UNDEFINED = -1;
    /**
     * These int codes map to the PrintableFlag constants in PrintableFlagUtil, which
     * setPrintableFlag uses to decode the value passed from native code.
     */
    private static final int IDX_ENCRYPTION_HQ_OK = 0;
    private static final int IDX_ENCRYPTION_LQ_LIMIT = 1;
    private static final int IDX_ENCRYPTION_NOT_ALLOWED = 2;

    static {
        // automatically loads the dynamic library.
        System.loadLibrary("genie");
    }

    /** A flag of the print restriction by password. */
    private PrintableFlag printableFlag_;

    /** password given to the constructor, or null if none was given. */
    private String password_;

    /** whether or not the document have user password. */
    private boolean needUserPassword_;

    /**
     * numPages_ stays 0 until setPdfInfoByNative is called, so getMediaInchBox rejects every page
     * index until then.
     */
    private int numPages_;
    private File file_;
    private boolean aes256_;

    /** MediaInchBox of each page. List index starts with 0. */
    private List mediaInchBoxArray_;

    private PDFDocument() {
    }

    /** Calculate all page size. Call native functions and calculate MediaInchBox. */
    @SneakyThrows
    private void calcMediaInchBox() {
        boolean isValid = true;
        // The sizes are computed once: after the native call fills mediaInchBoxArray_, later calls
        // return without calling native code again.
        if (mediaInchBoxArray_ == null) {
            // Call native functions and calculate MediaInchBox.
            try {
                isValid =
                        jniCalcAllPageSize(file_.getAbsolutePath(), password_);

            } finally {
                // Because this check sits in finally, a false result from the native call throws
                // PDFException; if the native call itself throws, isValid is still true and that
                // exception passes through unchanged.
                if (!isValid) {
                    throw new PDFException(
                            PDFException.ErrorCode.CNPL_ERROR_GENERAL,
                            "Can't get page info");
                }
            }
        }
    }

    // -- Define getter internal setter. --------------------------------------
    /**
     * Refer to whether or not  AES256 encryption is used.
     *
     * @return  Returns the AES256 encryption is used. True: AES256 is used. False: RC4 is used.
     */
    private boolean isAes256() {
        return aes256_;
    }

    /**
     * Set the aes256_
     *
     * @param aes256  True: AES256 is used. False: RC4 is used.
     */
    private void setAes256(boolean aes256) {
        aes256_ = aes256;
    }

    /**
     *  Save page information(size) for internal use.
     * @param mediaInchBox media inch box
     */
    private void setMediaInchBoxArrayNative(MediaInchBox[] mediaInchBox) {
        // Index i holds page i+1, so the 1-based pageIndex is reduced by one when looking up the
        // list.
        mediaInchBoxArray_ = new ArrayList(mediaInchBox.length);
        for (int i = 0; i < mediaInchBox.length; i++) {
            mediaInchBoxArray_.add(i, mediaInchBox[i]);
        }
    }

    /**
     * Set the needUserPassword_
     *
     * @param needUserPassword 
     */
    private void setNeedUserPassword(boolean needUserPassword) {
        this.needUserPassword_ = needUserPassword;
    }

    /**
     * Sets number of pages.
     *
     * @param numPages number of pages
     */
    private void setNumPages(int numPages) {
        this.numPages_ = numPages;
    }

    /**
     * Set PDFInfo by native.
     *
     * @param aes256 AES-256 encryption.
     */
    private void setPdfInfoByNative(
            int numPages,
            int printableFlagValue,
            boolean aes256,
            boolean needUserPassword) {
        // The page count is set first; if setPrintableFlag then throws on an unknown value,
        // numPages_ has already been updated.
        setNumPages(numPages);
        setPrintableFlag(printableFlagValue);
        setAes256(aes256);
        setNeedUserPassword(needUserPassword);
    }

    /**
     *　Convert intPrintableFlagValue to printableFlag_.
     *
     * @param intPrintableFlagValue Integer value which represents PrintableFlag.
     */
    private void setPrintableFlag(int intPrintableFlagValue) {
        // throw exception if intPrintableFlagValue has illegal value.
        if (!PrintableFlagUtil.containsValue(intPrintableFlagValue)) {
            throw new IllegalArgumentException("Invalid printableFlag");
        }
        // containsValue has already passed, so enumOf cannot reach its exception here.
        printableFlag_ = PrintableFlagUtil.enumOf(intPrintableFlagValue);
    }

    /**
     * allows to get bellow information.
     * @return file instance
     */
    public File getFile() {
        return file_;
    }

    /**
     * get MediaInchBox to find size in Inches of each page.
     * Page index is from one to number of pages.
     * 
     * @param pageIndex page index. From one to number of pages.
     * @return pdf document MediaInchBox
     * @throws PDFException: if pageIndex is out of range<br> 
     */
    public MediaInchBox getMediaInchBox(int pageIndex) throws PDFException {
        // Accepts 1 to numPages_ inclusive; with 0 pages every index, including 1, throws.
        if ((pageIndex <= 0) || (numPages_ < pageIndex)) {
            throw new PDFException(
                    PDFException.ErrorCode.CNPL_ERROR_INVALID_ARGUMENT,
                    "Invalid page num.");
        }
        calcMediaInchBox();
        // The list index is one lower than the page number: page 1 is entry 0.
        return ((MediaInchBox) mediaInchBoxArray_.get(pageIndex - 1));
    }

    /**
     * Get MediaInchBox to find sizes of all pages (Inches).
     * 
     * @return pdf document MediaInchBox list
     */
    public List getMediaInchBoxAllPages() {
        calcMediaInchBox();
        // The same list object is returned on every call, so changes made by the caller show up in
        // later calls.
        return mediaInchBoxArray_;
    }

    /**
     * Gets the number of pages.
     *
     * @return number of pages.
     */
    public int getNumPages() {
        return numPages_;
    }

    /**
     * Get the password given for this instance.
     *
     * @return password, or null if none has been given.
     */
    public String getPassword() {
        return password_;
    }

    /**
     * Get Printable flag.
     *
     * @return PrintableFlag.
     */
    public PrintableFlag getPrintableFlag() {
        return printableFlag_;
    }

    /**
     * checks if this Document needs user password (for opening).
     * 
     * @return whether or not User Passwords is needed for open.
     */
    public boolean isNeedUserPassword() {
        return needUserPassword_;
    }

    /**
     * checks if printout is permitted.
     * 
     * @return print execution prohivited
     *              Return true if PDF is encrypted and print is prohibited.
     */
    public boolean isPrintNotAllowed() {

        // Until setPrintableFlag has run, printableFlag_ is null and this returns false.
        return (printableFlag_ == PrintableFlag.ENCRYPTION_NOT_ALLOWED);
    }

    /**
     * Constructor without password.<br>
     * 
     * Fails if the file has password security.
     * 
     * @param file File to instantiate
     * @throws PDFException: when data is illegal
     */
    @SneakyThrows
    public PDFDocument(File file) {

        // throw exception if a file is null or not file by using isFile (if device and file are included).
        // Or, length <= 0, is length can't be acquired or null.
        // Or can't read.
        if ((file == null) || (!file.isFile()) || (file.length() <= 0L)
                || (!file.canRead())) {
            throw new PDFException(
                    PDFException.ErrorCode.CNPL_ERROR_INVALID_ARGUMENT,
                    "Invalid file.");
        }
        // -- Init.
        numPages_ = 0;

        // Perform processing of constructor.
        if (jniHasPasswordSecurity(file.getAbsolutePath())) {
            // This check reads printableFlag_, which is set only through setPdfInfoByNative; if
            // the native check has not set it, the flag is still null and this branch is skipped.
            if (isPrintNotAllowed()) {
                throw new PDFException(
                        PDFException.ErrorCode.CNPL_ERROR_PRINT_NOT_ALLOWED,
                        "Print not allowed without owner password.");
            } // if (isPrintNotAllowed()) {
            // Any password-protected file makes this constructor throw; such files must use the
            // constructor that takes a password.
            throw new PDFException(
                    PDFException.ErrorCode.CNPL_ERROR_OPEN_PASSWORD_NEEDED,
                    "need user password for open.");
        }

        this.file_ = file;
        this.password_ = null;

    }

    /**
     * Constructor with password.<br>
     * 
     * If the PDF file is protected by password,<br>
     * this constructor can be used to instanciate PDFDocument.<br>
     * 
     * @param file File to instantiate
     * @param password password
     * @throws PDFException: when Argument is illegal.
     */
    @SneakyThrows
    public PDFDocument(File file, String password) {

        // throw exception if a file is null or not file by using isFile (if device and file are included).
        // Or, length <= 0, is length can't be acquired or null.
        // Or can't read.
        if ((file == null) || (!file.isFile()) || (file.length() <= 0L)
                || (!file.canRead())) {
            throw new PDFException(
                    PDFException.ErrorCode.CNPL_ERROR_INVALID_ARGUMENT,
                    "Invalid file.");
        }

        // password thorws exception if null
        if (password == null) {
            throw new PDFException(
                    PDFException.ErrorCode.CNPL_ERROR_INVALID_ARGUMENT,
                    "Invalid password.");
        }

        // -- Init.
        numPages_ = 0;

        // -- Check the password.
        if (!jniIsCorrectPassword(file.getAbsolutePath(), password)) {
            throw new PDFException(
                    PDFException.ErrorCode.CNPL_ERROR_PASSWORD_WRONG,
                    "Wrong password.");
        }

        this.file_ = file;
        // The password is kept so that calcMediaInchBox can pass it to the native page-size call
        // later.
        this.password_ = password;

    }

    
  
    // -- Native methods. -----------------------------------------------------
    /** check whether password setting is required to encript information in pdf file. */
    private native boolean jniHasPasswordSecurity(String filePath);

    /** check whether password entered is correct or not. */
    private native boolean jniIsCorrectPassword(
            String filePath,
            String password);

    private native boolean jniCalcAllPageSize(String filePath, String password);
    // -- End native methods. -------------------------------------------------

    // --- classes -------------------------------------------------------------
    /**
     * Utility for PrintableFlag.
     */
    public static class PrintableFlagUtil {

        /** PrintableFlag enum to intPrintableFlag correspondence map. */
        private static EnumMap<PrintableFlag, Integer> PrintableFlagMap;
        static {
            PrintableFlagMap =
                    new EnumMap<PrintableFlag, Integer>(PrintableFlag.class);
            // Each flag has its own code, so containsValue and enumOf agree on which ints are
            // valid.
            PrintableFlagMap.put(
                    PrintableFlag.ENCRYPTION_HQ_OK,
                    IDX_ENCRYPTION_HQ_OK);
            PrintableFlagMap.put(
                    PrintableFlag.ENCRYPTION_LQ_LIMIT,
                    IDX_ENCRYPTION_LQ_LIMIT);
            PrintableFlagMap.put(
                    PrintableFlag.ENCRYPTION_NOT_ALLOWED,
                    IDX_ENCRYPTION_NOT_ALLOWED);
        }

        /**
         * Checks if the argument is included in the getPrintableFlag.
         *
         * @param valueToCheck check if the is included
         * @return Included. return true if Integer value exists in enum.
         */
        public static boolean containsValue(Integer valueToCheck) {
            return PrintableFlagMap.containsValue(valueToCheck);
        }

        /**
         * Convert argument to enum.
         *
         * @param valueToConvert target Value to Convert.
         * @return Result of conversion.
         */
        public static PrintableFlag enumOf(Integer valueToConvert) {

            for (PrintableFlag prtFlg : PrintableFlag.values()) {
                // Each value in the map is an Integer, so equals() compares by value; a boxed int
                // that is not in the map never matches.
                if ((PrintableFlagMap.get(prtFlg)).equals(valueToConvert)) {
                    return prtFlg;
                }
            }
            throw new IllegalArgumentException(
                    "Input Value not found in PrintableFlag.");
        }
    }
    
}
