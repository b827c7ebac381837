/*
 * Defines the SDK's error codes, each with a code string, an English message and a localised
 * message. One static language setting, shared by every constant, decides which message getMessage
 * returns: 0 selects English, any other value the localised text.
 */
package app.network;

/* ERROR CODE LIST */
enum ErrorCode {

    SANDBOX("101", "SDK is in USE_SANDBOX mode", "このアプリはサンドボックス(テスト)モードで実行中です。"),
    ERROR_NOT_SERVICE("300", "Invalid context: not a service context.", "Service Contextではありません。"),
    ERROR_CONTEXT("301", "Invalid context: null.", "Contextが設定されていません。"),
    ERROR_NOT_ACTIVITY("302", "Invalid context: not an activity context.", "Activity Contextではありません。"),
    ERROR_NO_INTERNET("203", "No internet access", "インターネットの接続に失敗しました。"),
    ERROR_REQ_IO("304", "Request failed IO", "サーバーへの接続は失敗しました。"),
    ERROR_REQ_TIMEOUT("305", "Request timed out", "サーバーへの接続がタイムアウトになりました。"),
    ERROR_RESPONSE_READ("306", "Failed to read response", "サーバーとの通信で問題が発生しました。"),
    ERROR_RESPONSE_PARSE("307", "Failed to parse json response", "サーバーとの通信で問題が発生しました。"),
    ERROR_RESPONSE_CODE("308", "Response code is not 200", "サーバーとの通信で問題が発生しました。"),
    ERROR_UID("309", "Invalid UID: null.", "UIDが設定されていません。"),
    ERROR_APP_TOKEN("310", "Invalid APP_TOKEN: null.", "APP_TOKENが設定されていません。"),
    ERROR_PROGRAM_CODE("311", "Invalid PROGRAM_CODE: null.", "PROGRAM_CODEが設定されていません。"),
    ERROR_AUTHENTICATE("312", "Failed to authenticate.", "認証エラーが発生しました。"),
    ERROR_FILE_OPEN("313", "Failed to open file", "Failed to open file"),
    ERROR_FILE_READ("314", "Failed to read file", "Failed to read file"),
    ERROR_FILE_WRITE("315", "Failed to write file", "Failed to write file"),
    ERROR_FILE_CLOSE("316", "Failed to close file", "Failed to close file"),
    ERROR_UID_TOO_LONG("317", "Invalid UID: Too long (over 255).", "UIDが長すぎます(255文字超)。"),
    ERROR_NOTICE_RESPONSE("208", "cvAction response code is not 200", "サーバーとの通信で問題が発生しました。"),
    ERROR_NOTICE_URL_INVALID("209", "cvAction is invalid", "cvActionに誤りがあります。");

    /**
     * Shared by every constant; not final, so a change through setLanguage affects all messages at
     * once.
     */
    private static int language;

    private String code;
    private String englishMessage;
    private String localMessage;

    ErrorCode(String code, String englishMessage, String localMessage) {
        this.code = code;
        this.englishMessage = englishMessage;
        this.localMessage = localMessage;

        // Runs once per constant during class initialisation, so after loading the language is 1
        // and localised messages are returned until setLanguage(0) is called.
        setLanguage(1);

    }

    /**
     * Not synchronized; a change becomes visible to all constants because the field is static.
     */
    static void setLanguage(int lang) {
        language = lang;
    }

    String getCode() {
        return this.code;
    }

    String getMessage() {
        // Only 0 selects English; e.g. 1 or 2 both return the localised message.
        return (language == 0) ? this.englishMessage : this.localMessage;

    }

}
