/*
 * Carries the files for a print request together with the copy count and collation flag that
 * PrintJobFactory reads.
 */
package app.print.core;

import java.util.List;

public final class JobRequest {
    public List files;
    public int copies; // default 1
    public boolean collate; // default false

    public JobRequest(List paramList) {
        this.copies = 1;
        this.collate = false;
        this.files = paramList;
    }
}
