/*
 * Function type whose method g maps two Objects to an Object.
 */
package r2;

public interface p_2 extends kotlin.Function {
  Object g(Object p0, Object p1);
}
