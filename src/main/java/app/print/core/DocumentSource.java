/*
 * Holds a document's Uri, an optional provider of a CipherInputStream, and a consumed flag. The
 * public constructor delegates to a private one that ignores its byte argument and sets consumed
 * to true at once. Neither constructor sets fileName.
 */
package app.print.core;

import android.net.Uri;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.CipherInputStream;

public final class DocumentSource {
    public Uri uri;
    public StreamProvider streamProvider;
    public AtomicBoolean consumed = new AtomicBoolean();
    private String fileName;

    public DocumentSource(Uri paramUri) {
        this(paramUri, (byte) 0);
    }

    private DocumentSource(Uri paramUri, byte nul) {
        this.uri = paramUri;
        this.consumed.set(true);
    }

    public final boolean hasFileName() {
        return this.fileName != null;
    }

    public interface StreamProvider {
        CipherInputStream openStream();
    }
}
