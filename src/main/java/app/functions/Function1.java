package app.functions;

import kotlin.Function;

/** Generic function with 1 parameter that returns a value. */
public interface Function1<T1, T2>  extends Function {
    /**
     * T1 is the argument type and T2 the result type.
     */
    T2 invoke(T1 p1);
}
