/*
 * Single-method callback that receives a process number, type and reason codes, an image buffer
 * and an extra object.
 */
package jp.co.fenrovex.android.genie;

import java.nio.ByteBuffer;

/**
 * Receives the renderer's progress and page data; returning false stops the rendering.
 */
public interface NotifyCallback {
    Boolean renderNotifyCallback(int processNo, int processTypeCode, int reasonCode, ByteBuffer imageBuffer, Object objectIf);
}
