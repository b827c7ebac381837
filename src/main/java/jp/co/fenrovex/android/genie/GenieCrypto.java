/*
 * Wraps the JCE Cipher and MessageDigest classes behind one stateful object that reports int
 * result codes. setUp picks an inner device from the algorithm constant and hands it the key.
 * setControlValue tunes that device, and transform and transformFinal run data through it. Every
 * inner device writes the outer lastError field, so getLastError reflects the most recent
 * operation. Calls must go setUp, then optional controls, then data, because every outer method
 * returns NOTINITIALIZED until a device exists.
 */
package jp.co.fenrovex.android.genie;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *  暗号/復号/ダイジェスト<br>
 *  Encrypt/Decrypt/Digest
 */
public class GenieCrypto {

  // 動作モード
  public static final int GENIE_CRYPTO_TYPE_ENCRYPT                = 1;  ///< 暗号化<br>Encrypt
  /**
   * Only CryptoDeviceAES reads this value and ENCRYPT above, as controlValue[0] for
   * GENIE_CRYPTO_CTL_ALGTYPE: 1 selects Cipher.ENCRYPT_MODE and 2 selects DECRYPT_MODE. Any other
   * byte returns INVALIDARGUMENT.
   */
  public static final int GENIE_CRYPTO_TYPE_DECRYPT                = 2;  ///< 復号<br>Decoding

  // 暗号種別
  public static final int GENIE_CRYPTO_RC4                         = 1;  ///< RC4
  /**
   * Each _CN constant differs from its plain partner only in the concat flag setUp passes to the
   * device. Plain devices finish every transform in one call, while _CN devices accumulate input
   * until transformFinal.
   */
  public static final int GENIE_CRYPTO_RC4_CN                      = 2;  ///< RC4(中国版)<br>RC4 (Chinese version)
  public static final int GENIE_CRYPTO_AES                         = 16; ///< AES
  public static final int GENIE_CRYPTO_AES_CN                      = 17; ///< AES(中国版)<br>AES (Chinese version)

  // ダイジェスト演算種別
  public static final int GENIE_CRYPTO_MD5                         = 48; ///< MD5
  public static final int GENIE_CRYPTO_MD5_CN                      = 49; ///< MD5(中国版)<br>MD5 (Chinese version)
  /**
   * setUp maps each digest constant to a MessageDigest name. The outputs are 16 bytes for MD5, 32
   * for SHA-256, 48 for SHA-384 and 64 for SHA-512.
   */
  public static final int GENIE_CRYPTO_SHA256                      = 37; ///< SHA256
  public static final int GENIE_CRYPTO_SHA256_CN                   = 38; ///< SHA256(中国版)<br>SHA256 (Chinese version)
  public static final int GENIE_CRYPTO_SHA384                      = 39; ///< SHA384
  public static final int GENIE_CRYPTO_SHA384_CN                   = 40; ///< SHA384(中国版)<br>SHA384 (Chinese version)
  public static final int GENIE_CRYPTO_SHA512                      = 41; ///< SHA512
  public static final int GENIE_CRYPTO_SHA512_CN                   = 42; ///< SHA512(中国版)<br>SHA512 (Chinese version)

  // 詰め物種別
  public static final int GENIE_CRYPTO_PADDING_ZERO                = 0;  ///< ゼロバイトパディング<br>Zero Byte Padding
  /**
   * Chosen through GENIE_CRYPTO_CTL_PADDINGTYPE and used only by the AES device. 0 maps to the
   * provider padding name "ZeroBytePadding" and 1 to "PKCS5Padding". A provider without the named
   * padding makes the first transform report NOSUCHPADDING.
   */
  public static final int GENIE_CRYPTO_PADDING_PKCS5               = 1;  ///< PKCS#5パディング<br>PKCS#5 Padding

  // コントロールタイプ
  public static final int GENIE_CRYPTO_CTL_ALGTYPE                 = 0;  ///< 暗号種別設定<br>Cipher type setting
  /**
   * CryptoDeviceAES is the only device that uses these control IDs. The RC4 device accepts and
   * ignores any ID, and the hash devices refuse every control with INVALIDMETHOD.
   */
  public static final int GENIE_CRYPTO_CTL_PADDINGTYPE             = 2;  ///< 詰め物種別設定<br>Padding type setting
  public static final int GENIE_CRYPTO_CTL_INITIALVECTOR           = 3;  ///< 初期ベクタ設定<br>Initial vector setting
  /**
   * AESMODE accepts only GENIE_CRYPTO_AESMODE_ECB, and no control value switches the device back
   * to its default CBC. Getting CBC again takes a new setUp, which builds a fresh device.
   */
  public static final int GENIE_CRYPTO_CTL_AESMODE                 = 5;  ///< AES動作モード設定<br>AES operation mode setting

  // 暗号動作モード
  public static final int GENIE_CRYPTO_AESMODE_ECB                 = 5;  ///< ECBモード<br>ECB mode

  // 成功
  public static final int GENIE_CRYPTO_SUCCESS                     =  0;                               ///< 正常终了<br>Success

  // エラーコード
  public static final int GENIE_CRYPTO_ERROR_NOTINITIALIZED        = 0x80000001;  ///< 未初期化エラー<br>Not initialized error
  /**
   * Every error code has bit 31 set, so as a Java int it is negative. A caller can therefore tell
   * any error from GENIE_CRYPTO_SUCCESS (0) with a sign test.
   */
  public static final int GENIE_CRYPTO_ERROR_INVALIDARGUMENT       = 0x80000002;  ///< 引数エラー<br>Argument error
  public static final int GENIE_CRYPTO_ERROR_INVALIDMETHOD         = 0x80000003;  ///< メソッドコール不正エラー<br>Incorrect method call error
  public static final int GENIE_CRYPTO_ERROR_NOSUCHALGORITHM       = 0x80000010;  ///< 暗号種別エラー<br>Cipher type error
  public static final int GENIE_CRYPTO_ERROR_NOSUCHPADDING         = 0x80000020;  ///< 詰め物種別エラー<br>Padding type error
  public static final int GENIE_CRYPTO_ERROR_INVALIDKEY            = 0x80000030;  ///< 暗号鍵エラー<br>Cipher key error
  public static final int GENIE_CRYPTO_ERROR_INVALIDSIZE           = 0x80000050;  ///< 入力サイズエラー<br>Input size error
  public static final int GENIE_CRYPTO_ERROR_SHORTBUFFER           = 0x80000040;  ///< バッファ不足エラー<br>Lack of buffer error
  public static final int GENIE_CRYPTO_ERROR_INVALIDPADDING        = 0x80000060;  ///< padding エラー<br>Padding error

  // 内部管理クラス
  ICryptoDevice device;                                                           ///< 内部クラス<br>Inner Class

  // private変数
  int          lastError              = GENIE_CRYPTO_SUCCESS;


  /** ライブラリ内部でエラーが発生した場合のエラー種別を取得する<br>
   *  Each time a public method is called , The error type of the value is set
   * @return　エラー種別<br>Error value
   */
  public int getLastError() {
    // Reading does not reset the value. It stays until the next setUp, setControlValue, transform
    // or transformFinal call overwrites it.
    return lastError;
  }

  /** 暗号モジュール固有の情報を設定する。<br>
   *  Set Crypto unique variable on ICryptoDevice.In here,you can setup Algorithmtype and Initial Vector
   * @param controlId     コントロールID
   *                      Control ID
   * @param controlValue  コントロール値
   *                      controlValue
   * @return              0=成功  それ以外=エラーコード<br>
   *                      0=Success  otherwise=error code
   */
  public int setControlValue(int controlId, byte[] controlValue) {
    // Cleared first so an error left by an earlier call cannot show through; the device call below
    // sets it again.
    lastError = GENIE_CRYPTO_SUCCESS;

    if (device == null) {
      lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
      return lastError;
    }

    // The device both returns its code and writes lastError itself. For AES this only succeeds
    // after a successful setUp, because the device refuses controls until it holds a key.
    return device.setControlValue(controlId, controlValue);
  }

  /** 暗号化/復号/ダイジェスト演算をするため、暗号モジュールをセットアップする。<br>
   *  Sets up the crypto module for encryption/decryption/digest operation.
   * @param algorithm 暗号種別
   *                  Algorithm type
   * @param password  パスワード
   *                  password
   * @return          0=成功  それ以外=エラーコード<br>
   *                  0 = success  otherwise = error code
   */
  public int setUp(int algorithm, byte[] password) {
    // ret carries INVALIDARGUMENT out of the switch when the constant is unknown. Otherwise the
    // device's own setUp result replaces it.
    int ret  = GENIE_CRYPTO_SUCCESS;
    lastError = GENIE_CRYPTO_SUCCESS;

    switch(algorithm) {
      // RC4
      case GENIE_CRYPTO_RC4:
        // Assigning here drops any earlier device together with its key, controls and buffered
        // data, so calling setUp again acts as a full reset.
        device = new CryptoDeviceRC4(false);
        break;
      case GENIE_CRYPTO_RC4_CN:
        device = new CryptoDeviceRC4(true);
        break;
      // AES
      case GENIE_CRYPTO_AES:
        device = new CryptoDeviceAES(false);
        break;
      case GENIE_CRYPTO_AES_CN:
        device = new CryptoDeviceAES(true);
        break;
      // MD5
      case GENIE_CRYPTO_MD5:
        device = new CryptoDeviceMD5(false);
        break;
      case GENIE_CRYPTO_MD5_CN:
        device = new CryptoDeviceMD5(true);
        break;
      // SHA256
      case GENIE_CRYPTO_SHA256:
        device = new CryptoDeviceSHA256(false);
        break;
      case GENIE_CRYPTO_SHA256_CN:
        device = new CryptoDeviceSHA256(true);
        break;
      // SHA384
      case GENIE_CRYPTO_SHA384:
        device = new CryptoDeviceSHA384(false);
        break;
      case GENIE_CRYPTO_SHA384_CN:
        device = new CryptoDeviceSHA384(true);
        break;
      // SHA512
      case GENIE_CRYPTO_SHA512:
        device = new CryptoDeviceSHA512(false);
        break;
      case GENIE_CRYPTO_SHA512_CN:
        device = new CryptoDeviceSHA512(true);
        break;
      // その他<br>Others
      default:
        // Nulling the device means a failed lookup leaves nothing usable. Later calls then return
        // NOTINITIALIZED instead of running on the old device.
        device = null;
        ret = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
    }

    if (device == null) {
      lastError = ret;
    } else {
      // Example: setUp(GENIE_CRYPTO_MD5, null) returns SUCCESS because hash devices ignore the
      // password. setUp(GENIE_CRYPTO_AES, null) returns INVALIDARGUMENT but leaves the new,
      // keyless AES device installed.
      ret = device.setUp(password);
      lastError = ret;
    }

    return ret;
  }

  /** 暗号化/復号/ダイジェスト演算
   *  @param  binary  入力データ<br>
   *                  Input data
   *  @return　成功時 = 出力データ<br>
   *           (when may error) = null
   *  @retval 出力データ<br>
   *          Output data
   *  @retval null エラー発生時<br>
   *               At the time of the error occurred
   */
  public byte[] transform(byte[] binary) {
    // ICrypyoDeviceにわたす
    byte[] outbin = null;
    // Null and empty input are rejected here, before any device sees them, so every device
    // receives at least one byte.
    lastError = GENIE_CRYPTO_SUCCESS;

    if (device == null) {
      lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
    } else {
      if (binary == null || binary.length == 0) {
        lastError = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
      } else {
        // A null result with lastError still at SUCCESS is normal in concat mode. A concat hash
        // device returns null from every transform, and an AES update shorter than one block can
        // yield no output. Callers should therefore check getLastError rather than null.
        outbin = device.transform(binary);
      }
    }
    return outbin;
  }

  /** 暗号化/復号/ダイジェスト演算をする <br>
   *  @return　成功時 = 出力データ<br>
   *           (At the time of the error occurred) = null
   */
  public byte[] transformFinal() {
    byte[] outbin = null;
    lastError = GENIE_CRYPTO_SUCCESS;

    if (device == null) {
      lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
      return null;
    } else {
      // Only concat devices can finish here. AES and RC4 devices built with concat=false answer
      // INVALIDMETHOD.
      outbin = device.transformFinal();
    }
    return outbin;
  }


  /**
   * AES暗号モジュール<br>
   * AES crypto module
   */
  class CryptoDeviceAES implements ICryptoDevice {
    /**
     * AES block length in bytes; an initial vector passed as a control must have exactly this
     * length.
     */
    private static final int    AES_BLOCK_SIZE  = 16;
    private static final String algorithm       = "AES";

    /**
     * strMode and strPadding are joined into the transformation string. The default is
     * "AES/CBC/ZeroBytePadding", and it becomes "AES/ECB/PKCS5Padding" after the ECB and PKCS5
     * controls.
     */
    private String              strMode;
    private String              strPadding;
    /**
     * Built on the first transform after setUp or after any control, then reused while running
     * stays true.
     */
    private Cipher              cipher        = null;

    /**
     * Raw key bytes from setUp, used as given. AES accepts 16, 24 or 32 bytes, and any other
     * length shows up as INVALIDKEY on the first transform, not in setUp.
     */
    private byte[]              key           = null;
    private byte[]              initialVector = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Defaults to decryption in the constructor; only GENIE_CRYPTO_CTL_ALGTYPE changes it.
     */
    private int                 opmode;

    /**
     * When true, transform calls update() and transformFinal calls doFinal(); when false, every
     * transform is one complete doFinal().
     */
    private Boolean             concat        = false;
    /**
     * False means the next transform must build and initialise a new cipher. setControlValue
     * clears it so a changed direction, mode, padding or IV takes effect.
     */
    private Boolean             running       = false;

    //----------------------------------------------------------------
    CryptoDeviceAES(Boolean concat) {
      // Defaults that apply until a control changes them: decrypt, CBC, zero-byte padding and the
      // vector declared above.
      opmode            = Cipher.DECRYPT_MODE;
      strMode           = "CBC";
      strPadding        = "ZeroBytePadding";

      this.concat = concat;
    }

    //----------------------------------------------------------------
    public int setControlValue(int controlId, byte[] controlValue) {
      int ret = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
      GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

      // 未初期化処理
      if (key == null) {
        // Controls are refused until setUp has stored a key, which enforces the order setUp, then
        // setControlValue.
        GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
        return GENIE_CRYPTO_ERROR_NOTINITIALIZED;
      }

      // Every control reads at least controlValue[0], so a null or empty array is rejected before
      // the switch indexes it.
      if (controlValue == null || controlValue.length == 0) {
        GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
        return GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
      }

      ret = GENIE_CRYPTO_SUCCESS;
      // Cleared even when the value later proves invalid. In concat mode this also drops any
      // partial block buffered by the old cipher, because the next transform builds a new one.
      running = false;

      switch (controlId) {
        case GENIE_CRYPTO_CTL_ALGTYPE:
          // controlValue[0] is a signed byte compared against the int constants. For example, {1}
          // selects encryption and {2} selects decryption.
          switch (controlValue[0]) {
            case GENIE_CRYPTO_TYPE_ENCRYPT:
              opmode = Cipher.ENCRYPT_MODE;
              break;
            case GENIE_CRYPTO_TYPE_DECRYPT:
              opmode = Cipher.DECRYPT_MODE;
              break;
            default:
              // 異常値
              ret = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
              break;
          }
          break;
        case GENIE_CRYPTO_CTL_AESMODE:
          if (controlValue[0] == GENIE_CRYPTO_AESMODE_ECB) {
            strMode = "ECB";
          } else {
            ret = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
          }
          break;
        case GENIE_CRYPTO_CTL_PADDINGTYPE:
          switch (controlValue[0]) {
            case GENIE_CRYPTO_PADDING_ZERO:
              strPadding = "ZeroBytePadding";
              break;
            case GENIE_CRYPTO_PADDING_PKCS5:
              strPadding = "PKCS5Padding";
              break;
            default:
              // 異常値
              ret = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
              break;
          }
          break;
        case GENIE_CRYPTO_CTL_INITIALVECTOR:
          // Example: a 16-byte array is accepted, while an 8-byte array returns INVALIDARGUMENT
          // and leaves the previous vector in place.
          if (controlValue.length == AES_BLOCK_SIZE) {
            initialVector = controlValue;
          } else {
            // 異常値
            ret = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
          }
          break;
      }

      // ret is both written to lastError and returned, matching how the outer class reports
      // results.
      GenieCrypto.this.lastError = ret;
      return ret;
    }

    //----------------------------------------------------------------
    public int setUp(byte[] password) {
      int ret = GENIE_CRYPTO_SUCCESS;

      GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

      // 引数チェック
      if (password == null || password.length == 0) {
        GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
        return GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
      }
      // Only the key is stored; no cipher is built yet, so key problems surface on the first
      // transform.
      key = password;

      GenieCrypto.this.lastError = ret;
      return ret;
    }

    //----------------------------------------------------------------
    public byte[] transform(byte[] binary) {
      byte[] outbin = null;
      GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

      try {

        // 初回だけ設定する
        if (!running) {
          // アルゴリズム設定
          cipher = Cipher.getInstance(String.format("%s/%s/%s", algorithm,strMode,strPadding));
          running = true;

          // The key spec is rebuilt each time the cipher is, from the bytes stored by setUp.
          SecretKeySpec skeySpec = new SecretKeySpec(key, algorithm);
          // CBC needs the 16-byte IV. ECB takes none, and passing an IvParameterSpec to an ECB
          // cipher makes init throw InvalidAlgorithmParameterException.
          if(!strMode.equals("ECB")) {
            IvParameterSpec ivSpec = new IvParameterSpec(initialVector);
            cipher.init(opmode, skeySpec, ivSpec);
          } else if(strMode.equals("ECB")) {
            cipher.init(opmode, skeySpec);
          }
        }

        // 変換(可分)
        if (concat.booleanValue()) {
          // In concat mode the cipher holds unprocessed bytes between calls. For example, 10 bytes
          // in can produce no output until more data arrives or transformFinal runs.
          outbin = cipher.update(binary);
        } else {
          // doFinal returns the cipher to its initialised state, so each one-shot call is
          // independent and reuses the same key and IV. Encrypting 20 bytes with either padding
          // gives 32 bytes.
          outbin = cipher.doFinal(binary);
        }

      } catch (IllegalStateException e) {
        // 初期化されてない
        GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
      } catch (IllegalBlockSizeException e) {
        // サイズが不正
        GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDSIZE;
      } catch (BadPaddingException e) {
        // パディングエラー
        GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDPADDING;
      } catch (InvalidKeyException e) {
        // 鍵エラー
        GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDKEY;
      } catch (InvalidAlgorithmParameterException e) {
        // アルゴリズムパラメータ
        GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
      } catch (NoSuchAlgorithmException e) {
        // 暗号アルゴリズム
        GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOSUCHALGORITHM;
      } catch (NoSuchPaddingException e) {
        // パディングアルゴリズム
        GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOSUCHPADDING;
      }
      // Each caught exception leaves outbin null with its mapped code in lastError. Runtime
      // exceptions not listed above propagate to the caller.
      return outbin;
    }

    //----------------------------------------------------------------
    public byte[] transformFinal() {
      byte[] outbin = null;
      GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

      // cipher stays null until the first transform, so finishing before any data reports
      // NOTINITIALIZED.
      if (cipher == null) {
        GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
      } else {
        // これ以上update(byte[])されない想定
        if (concat.booleanValue()) {
          try {
            // Processes the buffered tail and completes the padding, then resets the cipher. A new
            // round of transform calls can follow without another setUp.
            outbin = cipher.doFinal();
          } catch (IllegalBlockSizeException e) {
            // サイズが不正
            GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDSIZE;
          } catch (BadPaddingException e) {
            // パディングエラー
            GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDPADDING;
          }
        } else {
          // concat==falseならここはこない想定
          GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDMETHOD;
        }
      }

      return outbin;
    }
  }

  /**
   * RC4暗号モジュール<br>
   * RC4 crypto module
   */
  class CryptoDeviceRC4 implements ICryptoDevice {
    /**
     * Provider name used for RC4; if no provider offers it, setUp returns NOSUCHALGORITHM.
     */
    private static final String algorithm = "ARC4";

    /**
     * Created and initialised in setUp, unlike AES, so transform can use it immediately.
     */
    private Cipher              cipher    = null;
    private Boolean            concat    = false;

    //----------------------------------------------------------------
    CryptoDeviceRC4(Boolean concat) {
      this.concat = concat;
    }

    //----------------------------------------------------------------
    public int setControlValue(int controlId, byte[] controlValue) {
      // n/a
      GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;
      // RC4 has no settable options, so any control is accepted and ignored.
      return GENIE_CRYPTO_SUCCESS;
    }

    //----------------------------------------------------------------
    public int setUp(byte[] password) {
      int ret = GENIE_CRYPTO_SUCCESS;
      GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

      // 引数チェック
      if (password == null || password.length == 0) {
        GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
        return GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
      }


      // アルゴリズム設定
      try {
        cipher = Cipher.getInstance(algorithm);
        SecretKeySpec skeySpec = new SecretKeySpec(password, algorithm);
        // RC4 XORs data with a key-derived keystream, so decrypt mode also encrypts. That is why
        // this device needs no direction control.
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
      } catch (NoSuchAlgorithmException e) {
        ret = GENIE_CRYPTO_ERROR_NOSUCHALGORITHM;
      } catch (NoSuchPaddingException e) {
        ret = GENIE_CRYPTO_ERROR_NOSUCHPADDING;
      } catch (InvalidKeyException e) {
        ret = GENIE_CRYPTO_ERROR_INVALIDKEY;
      }

      GenieCrypto.this.lastError = ret;
      return ret;
    }

    //----------------------------------------------------------------
    public byte[] transform(byte[] binary) {
      byte[] outbin = null;
      GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

      if (cipher == null) {
        GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
      } else {
        try {
          // With concat the keystream position carries across calls, so "ab" followed by "cd"
          // yields the same bytes as "abcd" in one call. Without concat, doFinal restarts the
          // keystream on every call.
          if (concat.booleanValue()) {
            outbin = cipher.update(binary);
          } else {
            outbin = cipher.doFinal(binary);
          }
        } catch (IllegalStateException e) {
          // 初期化されてない
          GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
        } catch (IllegalBlockSizeException e) {
          // サイズが不正
          GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDSIZE;
        } catch (BadPaddingException e) {
          // パディングエラー
          GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDPADDING;
        }
      }

      return outbin;
    }

    //----------------------------------------------------------------
    public byte[] transformFinal() {
      byte[] outbin = null;
      GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

      // これ以上update(byte[])されない想定
      if (concat.booleanValue()) {

        try {
          // Returns any output the provider still holds and resets the cipher to its initialised
          // keystream.
          outbin = cipher.doFinal();
        } catch (IllegalBlockSizeException e) {
          // サイズが不正
          GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDSIZE;
        } catch (BadPaddingException e) {
          // パディングエラー
          GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDPADDING;
        }

      } else {
        // concat==falseならここはこない想定
        GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDMETHOD;
      }

      return outbin;
    }
  }

  /**
   * HASH演算モジュール種別設定<br>
   * Hash calc type
   */
  abstract class CryptoDeviceHash implements ICryptoDevice {
    /**
     * Created by setUp. It accumulates update calls until a digest call returns the hash and
     * resets it.
     */
    private MessageDigest md              = null;
    private Boolean       concat          = false;

    //----------------------------------------------------------------
    CryptoDeviceHash(Boolean concat) {
      this.concat = concat;
    }

    //----------------------------------------------------------------
    public int setControlValue(int controlId, byte[] controlValue) {
      // n/a
      GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDMETHOD;
      // Digests take no options, so every control is refused with INVALIDMETHOD.
      return GENIE_CRYPTO_ERROR_INVALIDMETHOD;
    }

    //----------------------------------------------------------------
    public int setUp(byte[] password) {
      int ret = GENIE_CRYPTO_SUCCESS;
      GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

      try {
        // The password argument is ignored and each subclass supplies only the algorithm name. As
        // a result, setUp with a null password still succeeds.
        md = MessageDigest.getInstance(getAlgorithm());
      } catch (NoSuchAlgorithmException e) {
        ret = GENIE_CRYPTO_ERROR_NOSUCHALGORITHM;
      }

      GenieCrypto.this.lastError = ret;
      return ret;
    }

    //----------------------------------------------------------------
    public byte[] transform(byte[] binary) {
      byte[] outbin = null;
      GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

      if (md == null) {
        GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
      } else {
        if (!concat.booleanValue()) {
          // digest(input) hashes only this input and resets the state. For example, a SHA-256
          // device returns 32 bytes for any non-empty array.
          outbin = md.digest(binary);
        } else {
          // 連結モードではupdate()で蓄積し、transformFinal()で結果を取得する
          md.update(binary);
        }
      }

      return outbin;
    }

    //----------------------------------------------------------------
    public byte[] transformFinal() {
      GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;
      // Returns the hash of everything passed to transform since the last digest, then resets. In
      // one-shot mode nothing is pending, so this yields the hash of empty input.
      return md.digest();
    }

    //----------------------------------------------------------------
    protected abstract String getAlgorithm();
  }

  /**
   * Each concrete hash only names its MessageDigest algorithm; state and call flow live in
   * CryptoDeviceHash.
   */
  class CryptoDeviceMD5 extends CryptoDeviceHash {
    CryptoDeviceMD5(Boolean concat) {
      super(concat);
    }

    @Override
    protected String getAlgorithm() {
      return "MD5";
    }
  }

  class CryptoDeviceSHA256 extends CryptoDeviceHash {
    CryptoDeviceSHA256(Boolean concat) { super(concat); }

    @Override
    protected String getAlgorithm() {
      return "SHA-256";
    }
  }

  class CryptoDeviceSHA384 extends CryptoDeviceHash {
    CryptoDeviceSHA384(Boolean concat) { super(concat); }

    @Override
    protected String getAlgorithm() {
      return "SHA-384";
    }
  }

  class CryptoDeviceSHA512 extends CryptoDeviceHash {
    CryptoDeviceSHA512(Boolean concat) { super(concat); }

    @Override
    protected String getAlgorithm() {
      return "SHA-512";
    }
  }

  //----------------------------------------------------------------
  /**
   * 内部向け暗号モジュール用共通IF<br>
   * Common IF for Internal Crypto Module
   */
  interface ICryptoDevice {
    //----------------------------------------------------------------
    /**
     * 暗号モジュール固有の情報を設定する。<br>
     * @param controlId
     * @param controlValue
     * @return 0=成功  それ以外=エラーコード<br>
     *         0=Success  otherwise=error code
     */
    public int setControlValue(int controlId, byte[] controlValue);

    //----------------------------------------------------------------
    /**
     * 暗号化/復号/ダイジェスト演算をするため、暗号モジュールをセットアップする。<br>
     * To setup Crypto Module for Encryption/Decryption/Digest operation.
     * @param password
     * @return 0=成功  それ以外=エラーコード<br>
     *         0=Success  otherwise=error code
     */
    public int setUp(byte[] password);

    //----------------------------------------------------------------
    /**
     * 暗号化/復号/ダイジェスト演算をする。<br>
     * @param binary 入力データ
     *               Input data
     * @return　正常=出力データ  異常=null<br>
     *          Normal=output data  Error=null
     */
    public byte[] transform(byte[] binary);

    //----------------------------------------------------------------
    /**
     * 暗号化/復号/ダイジェスト演算をする。<br>
     * @return　正常=出力データ  異常=null<br>
     *          Normal=output data   Error=null
     */
    public byte[] transformFinal();
  }

}
