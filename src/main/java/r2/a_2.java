/*
 * Function type whose method c takes no arguments and returns an Object.
 */
package r2;

public interface a_2 extends kotlin.Function {
  Object c();
}
