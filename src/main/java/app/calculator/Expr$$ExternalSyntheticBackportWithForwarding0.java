/*
 * Declares an empty public final class with no members or behavior.
 */
package app.calculator;

public final class Expr$$ExternalSyntheticBackportWithForwarding0 {}
