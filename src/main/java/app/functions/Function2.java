package app.functions;

import kotlin.Function;

/** Generic function with 2 parameters that returns a value. */
public interface Function2<T1, T2, T3>  extends Function {
    /**
     * T3 is the result type; T1 and T2 are arguments.
     */
    T3 invoke(T1 p1, T2 p2);
}
