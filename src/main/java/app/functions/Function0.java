package app.functions;

import kotlin.Function;

/** Generic function without parameters that returns a value. */
public interface Function0<T>  extends Function {
    /**
     * Called with no arguments; T is the type of the returned value.
     */
    T invoke();
}
