/*
 * Holds one shared integer constant, _all, set to 0.
 */
package tw.com.valrolin.tpech;

public class BR {
  public static final int _all = 0;
}
