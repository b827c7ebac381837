/*
 * Keeps a static list of JobFactory objects and turns a capabilities object, a marker and a
 * request into a print job. createJob first increments the inherited counter to get the job id. It
 * then asks each registered factory, in the order registered, whether it accepts the capabilities
 * and marker. The first factory that accepts builds the job with the registry's context.
 */
package app.print.core;

import android.content.Context;

import printer.base.ContextBase;
import app.printer.net.CapabilityMarker;
import app.printer.net.PrinterCapabilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class JobFactoryRegistry extends ContextBase {
    /**
     * Static and untyped, so every registry shares the same factories. Registration order decides
     * which factory gets the first chance at each request.
     */
    private static List factories = new ArrayList();

    public JobFactoryRegistry(Context paramContext) {
        super(paramContext);
    }

    /**
     * Appends without checking, so a factory registered twice is consulted twice.
     */
    public static void register(JobFactory paramJobFactory) {
        factories.add(paramJobFactory);
    }

    public final AbstractPrintJob createJob(PrinterCapabilities paramCapabilities, CapabilityMarker paramCapabilityMarker, JobRequest paramJobRequest) {
        // The counter advances even when no factory matches, so the ids passed to factories can
        // skip numbers.
        int paramInt = this.counter.addAndGet(1);
        Iterator<JobFactory> paramList = factories.iterator();
        JobFactory jobFactory;
        do {
            // Returns null when no registered factory accepts, including when the list is empty.
            if(!paramList.hasNext())
                return null;
            jobFactory = paramList.next();
        } while(!jobFactory.accepts(paramCapabilities, paramCapabilityMarker));
        return jobFactory.create(this.context, paramInt, paramCapabilities, paramCapabilityMarker, paramJobRequest);
    }

    public interface JobFactory {
        AbstractPrintJob create(Context paramContext, int paramInt, PrinterCapabilities paramCapabilities, CapabilityMarker paramCapabilityMarker, JobRequest paramJobRequest);

        boolean accepts(PrinterCapabilities paramCapabilities, CapabilityMarker paramCapabilityMarker);
    }
}
