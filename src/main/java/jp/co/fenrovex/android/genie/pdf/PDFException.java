/*
 * Checked exception carrying an ErrorCode next to its message, so a catch block can branch on the
 * code without reading the text.
 */
package jp.co.fenrovex.android.genie.pdf;

/**
 * Failure reading a PDF document, with its error code.
 */
public class PDFException extends Exception {
    private static final long serialVersionUID = 1L;

    public enum ErrorCode {
        CNPL_ERROR_GENERAL,
        CNPL_ERROR_INVALID_ARGUMENT,
        CNPL_ERROR_PRINT_NOT_ALLOWED,
        CNPL_ERROR_OPEN_PASSWORD_NEEDED,
        CNPL_ERROR_PASSWORD_WRONG
    }

    public final ErrorCode errorCode;

    public PDFException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
