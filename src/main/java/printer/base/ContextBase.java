/*
 * Base for objects that need an Android Context: the constructor throws IllegalArgumentException
 * for null. A public static AtomicInteger counter is shared by every subclass.
 */
package printer.base;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base class for objects that require a Context.
 */
public abstract class ContextBase {

    public static AtomicInteger counter = new AtomicInteger();
    public Context context;

    public ContextBase(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        this.context = context;
    }
}
