/*
 * Holds two finishing choices for output pages, a 180° rotation rule and a left-right mirror flag,
 * with no setters; the package reads them through the two getters. The public constructor rejects
 * a null rotation.
 */
package jp.co.fenrovex.android.genie;

public class Finishing {

  private GenieDefine.OutputRotation180 outputRotation180_;
  private boolean reverse_;

  //----------------------------------------------------------------
  private Finishing() {
    // 何もしない
  }

  //----------------------------------------------------------------
  GenieDefine.OutputRotation180 getOutputRotation180() {
    return outputRotation180_;
  }

  //----------------------------------------------------------------
  boolean isReverse() {
    return reverse_;
  }

  /**
   *  Finishing定数(コンストラクタ)<br>
   *  Finishing Constant (Constructor)
   *
   * @param outputRotation180 180°回転出力設定
   *                          180° rotation output setting
   * @param reverse           原稿を左右反転して出力する
   *                          Flip original left to right and output
   */
  public Finishing(GenieDefine.OutputRotation180 outputRotation180, boolean reverse) {

    // 引数チェック
    if (outputRotation180 == null) {
      throw new IllegalArgumentException("Invalid output rotation 180");
    }

    // Once the null check passes, both values are stored as given. A boolean has no invalid value,
    // so only the rotation needs validating.
    outputRotation180_ = outputRotation180;
    reverse_ = reverse;
  }
}
