/*
 * Implements the JSSE X509TrustManager so that every certificate chain passes: both check methods
 * return without inspecting the chain or the auth type, and never throw. The class is
 * package-private and final, so only code in this package can create it.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.network;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * HTTPS証明書検証を回避するためのTrustManager実装クラス.
 */
final class TrustAllManager
    implements X509TrustManager
{

    /**
     * クライアント証明書チェック<br>
     * 処理無し.
     *
     * @param cert
     *        証明書チェーン配列
     * @param authType
     *        認証方式文字列
     */
    @Override
    public final void checkClientTrusted( final X509Certificate[] cert, final String authType )
    {
    }

    /**
     * サーバ証明書チェック<br>
     * 処理無し.
     *
     * @param cert
     *        証明書チェーン配列
     * @param authType
     *        認証方式文字列
     */
    @Override
    public final void checkServerTrusted( final X509Certificate[] cert, final String authType )
    {
    }

    /**
     * 公認された発行元配列を取得する.
     * 
     * @return 長さゼロの配列
     */
    @Override
    public final X509Certificate[] getAcceptedIssuers()
    {
        // A new empty array is returned on each call, listing no issuers.
        return new X509Certificate[0];
    }
}
