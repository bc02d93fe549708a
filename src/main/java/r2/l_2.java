/*
 * Function type whose method i maps one Object to an Object.
 */
package r2;

public interface l_2 extends kotlin.Function {
  Object i(Object p0);
}
