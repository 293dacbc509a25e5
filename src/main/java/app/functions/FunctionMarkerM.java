package app.functions;

import kotlin.Function;

/** Marker interface for function types. */
public interface FunctionMarkerM extends Function {}
