package r2;

/**
 * Declares no members of its own; it only marks a distinct subtype of e2.c_2.
 */
public interface t_2 extends kotlin.Function {}
