package r2;

/**
 * Declares no members of its own; it only marks a distinct subtype of kotlin.Function.
 */
public interface s_2 extends kotlin.Function {}
