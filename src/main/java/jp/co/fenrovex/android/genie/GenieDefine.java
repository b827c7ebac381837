/*
 * Collects constants shared across the rendering code: int result and notification codes, plus
 * enums for N-up order, orientation, 180° rotation, output format and warnings. OutputFormatUtil
 * pairs each OutputFormat with a fixed int index in an EnumMap, and enumOf and get translate in
 * either direction. isOutputJpeg and isOutputRaw split the formats into two disjoint families.
 * Failure codes use the high bytes, while page and document progress codes stay in the low byte.
 * The NOTIFY_WARNING, ERROR and FATAL values have bit 31 set and are negative as ints.
 */
package jp.co.fenrovex.android.genie;

import java.util.EnumMap;

/**
 * このクラスにはレンダリングに関係する定数が定義されています。<br>
 * This class defines constant related to rendering.
 */
public final class GenieDefine {

  // ファイルタイプ
  // File types

  /**
   * PDFファイルタイプ
   * PDF file type
   */
  public static final String FILE_TYPE_PDF                        = "PDF";

  // 戻り値定数
  // Return value constants

  /**
   * インスタンス生成時に指定された入力ファイルが見つからない時に返却される戻り値
   */
  /*
   * Return value returned when the input file specified at instance creation is not found
   */
  public static final int GENIE_ERROR_INPUTFILE_NOT_FOUND         = 0x01000000;

  /**
   * インスタンス生成時に指定された出力フォルダが見つからない時に返却される戻り値 
   */
  /*
   * Return value returned when the output folder specified at the time of instance generation is not found
   */
  public static final int GENIE_ERROR_OUTPUTDIR_NOT_FOUND         = 0x02000000;

  /**
   * アウトプットファイル作成エラー
   * Output file creation error
   */
  public static final int GENIE_ERROR_CREATING_OUTPUTFILE_FAIL    = 0x03000000;

  /**
   * アウトプットファイルへの書き込みエラー
   * Error writing to output file
   */
  public static final int GENIE_ERROR_WRITE_OUTPUTFILE_FAIL       = 0x04000000;

  /**
   * レンダリングエラー
   * Rendering error
   */
  public static final int GENIE_ERROR_RENDERING_FAILED            = 0x08000000;

  /**
   * JPRINTコールバックがレンダリングエラーを返した時の戻り値
   * Return value when JPRINT callback returns a rendering error
   */
  public static final int GENIE_ERROR_CALLBACK_FAILED             = 0x0C000000;

  /**
   * ユーザーから中止指示をおこなった時に返される戻り値
   * Return value returned when the user gives a stop instruction
   */
  public static final int GENIE_ABORT_BY_USER                     = 0x10000000;

  /**
   * サポートされていないファイルタイプ
   * Unsupported file type
   */
  public static final int GENIE_ERROR_UNSUPPORTED_FILETYPE        = 0x09000000;

  /**
   * 指定したNUP値に対するNUPオーダーの指定が不正な時に返却される戻り値 
   * Return value returned when the specification of NUP order with respect to the designated NUP value is invalid
   */
  public static final int GENIE_ERROR_INVALID_SETTING_PARAMS      = 0x07000000;

  // ファイルドキュメントエラー
  // File document error

  /**
   * 構文エラー
   * Syntax error
   */
  public static final int GENIE_ERROR_XPI_SYNTAX                  = 0x00020000;

  /**
   * 互換エラー
   * Compatible error
   */
  public static final int GENIE_ERROR_XPI_GEOMETRICAL             = 0x00010000;

  /**
   * リソースが見つからない
   * The resource can not be found
   */
  public static final int GENIE_ERROR_XPI_MISSING_REFERENCE       = 0x00030000;

  /**
   * XPSファイルタイプでは非対応のスクリプトが存在する
   * Script that is not supported by XPS file type exists
   */
  public static final int GENIE_ERROR_XPI_SCRIPTING_USED          = 0x00040000;

  /**
   * 非対応の特徴を持っている
   * Have non-corresponding features
   */
  public static final int GENIE_ERROR_XPI_UNSUPPORTED_FEATURE     = 0x00050000;

  /**
   * 非対応の圧縮タイプ
   * Incompatible compression type
   */
  public static final int GENIE_ERROR_XPI_UNSUPPORTED_COMPRESSION = 0x00060000;

  /**
   * xpsToFodの一般的なエラー
   * General error in xpsToFod
   */
  public static final int GENIE_ERROR_XPI_UDI_DRAWING_FATAL       = 0x00070000;

  // メモリ不足
  // Insufficient memory

  /**
   * インスタンス生成に失敗した
   * Instance generation failed
   */
  public static final int GENIE_ERROR_NO_MEMORY                   = 0x05000000;

  // 無効パラメータ
  // invalid parameter

  /**
   * パラメータが不正
   * Illegal parameter
   */
  public static final int GENIE_ERROR_INVALID_PARAMETER           = 0x06000000;

  // ファイルI/Oエラー
  // File I / O error

  /**
   * IOエラーが発生
   * IO error has occurred
   */
  public static final int GENIE_ERROR_IO_EXCEPTION                = 0x0A000000;

  /**
   * 例外が発生
   * Exception occurred
   */
  public static final int GENIE_ERROR_EXCEPTION_OCCURED           = 0x0D000000;

  /**
   * セキュリティ例外(ファイルが書き込めない場合)
   * Security exception (if file can not be written)
   */
  public static final int GENIE_ERROR_SECURITY_EXCEPTION          = 0x0B000000;


  // 警告コード
  // Warning code

  /**
   * 要求されたフォントが存在しないためデフォルトが代用されます
   * Default is substituted because the requested font does not exist
   */
  public static final int GENIE_NOTIFY_WARNING                    = 0xD0000000;

  /**
   * 処理を継続できないエラーが発生しました
   * A error occurred that can not continue processing
   */
  public static final int GENIE_NOTIFY_FATAL                      = 0xF0000000;

  // エラーコード
  // error code;

  /**
   * 処理を継続できないエラーが発生しました
   * A error occurred that can not continue processing
   */
  public static final int GENIE_NOTIFY_ERROR                      = 0xE0000000;

  // 上記以外の定数
  // Constants other than the above

  /**
   * 処理を継続する
   * Continue processing
   */
  public static final int GENIE_SUCCESS                           = 0x00000000;

  /**
   * ドキュメントの処理を開始した(リニアJPRINTでは未使用)
   * Processing of the document has been started (unused in linear JPRINT)
   */
  public static final int GENIE_NOTIFY_DOCUMENT_START             = 0x00000010;

  /**
   * ページの処理を開始した
   * Started processing of the page
   */
  public static final int GENIE_NOTIFY_PAGE_START                 = 0x00000020;

  /**
   * ストライプの処理を開始した
   * The processing of the stripe has been started
   */
  public static final int GENIE_NOTIFY_SEND_STRIPE_IMAGE         = 0x00000028;

  /**
   * ページの処理が完了した
   * Page processing is completed
   */
  public static final int GENIE_NOTIFY_PAGE_FINISH                = 0x00000030;

  /**
   * ドキュメントの処理が完了した(リニアJPRINTでは未使用)
   * Document processing is completed. (Unused in linear JPRINT)
   */
  public static final int GENIE_NOTIFY_DOCUMENT_FINISH            = 0x00000040;

  /**
   * 一部分のレンダリングが完了してバンド内画像の内容が変化したことを通知します。(MKR互換用)
   * Notifies that the rendering part has been completed and that the band image content has changed. (For MKR compatibility)
   */
  public static final int GENIE_NOTIFY_UPDATE_PROGRESS            = 0x00000050;

  /**
   * Index stored for each OutputFormat in OutputFormatUtil. These equal the declaration order 0 to
   * 4, but the map, not ordinal(), defines the pairing.
   */
  private static final int IDX_OUTPUT_JPEG_YCbCr_888 = 0;
  private static final int IDX_OUTPUT_JPEG_GRAY_8 = 1;
  private static final int IDX_OUTPUT_RAW_RGB_888 = 2;
  private static final int IDX_OUTPUT_RAW_BGR_888 = 3;
  private static final int IDX_OUTPUT_RAW_GRAY_8  = 4;

  /**
   * jar 内部で利用します。<br>
   * 2UP-NUPの順番指定を列挙型で定義。
   * Used inside jar <br>
   * Define the order designation of 2UP-NUP by enumeration type.
   */
  public enum NupOrder {
    ORDER_2UP_TOP_TO_BOTTOM,
    ORDER_2UP_BOTTOM_TO_TOP,
    ORDER_2UP_RIGHT_TO_LEFT,
    ORDER_2UP_LEFT_TO_RIGHT,
    ORDER_NUP_LEFTTOP_TO_RIGHT,
    ORDER_NUP_LEFTTOP_TO_BOTTOM,
    ORDER_NUP_RIGHTTOP_TO_LEFT,
    ORDER_NUP_RIGHTTOP_TO_BOTTOM
  }

  /**
   * JPRINT-Linear/Step内部で使用するので、外部からの指定は無視されます。<br>
   * 出力向きを列挙型で定義。
   * This is used within JPRINT-Linear / Step, so specifications from the outside are ignored. <br>
   * Output orientation is defined by enumeration type.
   */
  public enum OutputOrientation {
    ORIENTATION_PORTRAIT,
    ORIENTATION_LANDSCAPE,
    ORIENTATION_SAME_AS_INPUT
  }

  /**
   * jar 内部で利用します。<br>
   * フィニッシング指定を列挙型で定義。
   * Used within JAR <br>
   * Define finishing specifications by enumeration type.
   */
  public enum OutputRotation180 {
    /**
     * Finishing rejects null, so ROTATION_180_NONE is the value to pass when no rotation is
     * wanted.
     */
    ROTATION_180_NONE,
    ROTATION_180_EVEN_PAGE,
    ROTATION_180_ODD_PAGE,
    ROTATION_180_ALL_PAGE
  }

  /**
   * jar 内部で利用します。<br>
   * 出力形式を列挙型で定義。
   * Used within JAR <br>
   * Define output format by enumeration type.
   */
  public enum OutputFormat {
    /**
     * The two JPEG and three RAW formats partition this enum, as isOutputJpeg and isOutputRaw
     * show. A new constant needs both a map entry in OutputFormatUtil and a case in one of those
     * methods.
     */
    OUTPUT_JPEG_YCbCr_888,
    OUTPUT_JPEG_GRAY_8,
    OUTPUT_RAW_RGB_888,
    OUTPUT_RAW_BGR_888,
    OUTPUT_RAW_GRAY_8
  }
  
  //----------------------------------------------------------------
  /**
   * OutputFormatユーティリティークラス<br>
   * Output Formatのenumと定数のマップを提供します<br>
   * Provides enum and constant maps of Output Format.
   */
  public static class OutputFormatUtil {
    /**
     * Private and written only by the static block below, so it acts as a fixed lookup table for
     * the five formats.
     */
    private static EnumMap<OutputFormat, Integer> outputFormatMap
            = new EnumMap<OutputFormat, Integer>(OutputFormat.class);

    static {
      // Every constant must receive an entry. enumOf calls get(type).equals on each one, and a
      // missing entry would throw NullPointerException.
      outputFormatMap.put(OutputFormat.OUTPUT_JPEG_YCbCr_888, IDX_OUTPUT_JPEG_YCbCr_888);
      outputFormatMap.put(OutputFormat.OUTPUT_JPEG_GRAY_8, IDX_OUTPUT_JPEG_GRAY_8);
      outputFormatMap.put(OutputFormat.OUTPUT_RAW_RGB_888, IDX_OUTPUT_RAW_RGB_888);
      outputFormatMap.put(OutputFormat.OUTPUT_RAW_BGR_888, IDX_OUTPUT_RAW_BGR_888);
      outputFormatMap.put(OutputFormat.OUTPUT_RAW_GRAY_8, IDX_OUTPUT_RAW_GRAY_8);

    }

    //----------------------------------------------------------------
    /**
     * outputformatMapの含有チェック<br>
     * Check the containing of outputformatMap
     *
     * @param id 含有チェック対象物                <br>
     *           Containing check target
     * @return true 含有あり<br>
     *              With inclusion
     *         false 含有なし<br>
     *               No inclusion
     */
    public static boolean containsValue(Integer id) {
      // Checks values, not keys. For example, containsValue(3) is true for OUTPUT_RAW_BGR_888 and
      // containsValue(7) is false; calling it first avoids the exception from enumOf.
      return outputFormatMap.containsValue(id);
    }

    //----------------------------------------------------------------
    /**
     * Mapのvalue値からenumを取得
     * Get enum from Map value value
     *
     * @param id
     * @return enum
     * @throws IllegalArgumentException mapから値を取得できない場合<br>
     * If the value cannot be found in the map
     */
    public static OutputFormat enumOf(Integer id) {
      // Linear scan over the five constants. For example, enumOf(1) returns OUTPUT_JPEG_GRAY_8,
      // while enumOf(9) or enumOf(null) matches nothing and reaches the throw below.
      for (OutputFormat type : OutputFormat.values()) {
        // Integer.equals compares numeric values, so any boxed id with the same number matches
        // regardless of where it came from.
        if (outputFormatMap.get(type).equals(id)) {
           return type;
        }
      }

      throw new IllegalArgumentException("Input Value not found in OutputFormat.");
    }

    //----------------------------------------------------------------
    /**
     * マップからキーを指定して値を取得<br>
     * Get value by specifying key from map
     *
     * @param type マップから取得するためのキー<br>
     *             Key to get from the map
     * @return マップから取得したvalue値 <br>
     *              Value acquired from map
     */
    public static Integer get(OutputFormat type) {
      // Inverse of enumOf: for example, OUTPUT_RAW_RGB_888 gives 2.
      return outputFormatMap.get(type);
    }
  }

  //----------------------------------------------------------------
  /**
   * jar 内部で利用します。<br>
   * 出力形式がJPEGかどうかを返します
   * Returns whether the output format is JPEG
   *
   * @param outputFormat 出力形式
   * @return true=JPEG出力
   */
  static boolean isOutputJpeg(OutputFormat outputFormat) {
    boolean result = false;

    // Switching on a null outputFormat throws NullPointerException, so callers must pass a value.
    // Every non-JPEG format falls to default and yields false.
    switch (outputFormat) {
      case OUTPUT_JPEG_YCbCr_888:
      case OUTPUT_JPEG_GRAY_8:
        result = true;
        break;

      default:
        break;
    }

    return result;
  }

  //----------------------------------------------------------------
  /**
   * jar 内部で利用します。<br>
   * 出力形式がRAWかどうかを返します
   *
   * @param outputFormat 出力形式
   * @return true=RAW出力
   */
  static boolean isOutputRaw(OutputFormat outputFormat) {
    boolean result = false;
    // Mirror of isOutputJpeg: for every format exactly one of the two methods returns true.
    switch (outputFormat) {
      case OUTPUT_RAW_RGB_888:
      case OUTPUT_RAW_BGR_888:
      case OUTPUT_RAW_GRAY_8:
        result = true;
        break;

      default:
        break;
    }

    return result;
  }

  /**
   * 警告情報を定義します。<br>
   * Define warning information
   */
  public enum Warning {
    WARNING_FONT_SUBSTITUTION,
    WARNING_IMPOSSIBLE_CHARACTER_ENCODING,
    WARNING_CHARACTER_MISSING
  }
}
