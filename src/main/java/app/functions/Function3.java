package app.functions;

import kotlin.Function;

/** Generic function with 3 parameters that returns a value. */
public interface Function3<T1, T2, T3, T4>  extends Function {
    /**
     * T4 is the result type; T1 to T3 are the arguments in order.
     */
    T4 invoke(T1 p1, T2 p2, T3 p3);
}
