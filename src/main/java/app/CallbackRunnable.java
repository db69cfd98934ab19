/*
 * Adapts a Kotlin no-argument function to Runnable; each run invokes it once and drops the Unit
 * result.
 */
package app;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CallbackRunnable implements Runnable {
    public final Function0<Unit> callback;

    public CallbackRunnable(Function0<Unit> callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.invoke();
    }
}
