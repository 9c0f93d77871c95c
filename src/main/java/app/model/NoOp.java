/*
 * A Kotlin zero-argument function that does nothing and returns Unit; AppEntry's default
 * constructor uses the shared INSTANCE.
 */
package app.model;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NoOp extends Lambda<Unit> implements Function0<Unit> {
    public static final NoOp INSTANCE = new NoOp();

    public NoOp() {
        super(0);
    }

    @Override
    public Unit invoke() {
        return Unit.INSTANCE;
    }
}
