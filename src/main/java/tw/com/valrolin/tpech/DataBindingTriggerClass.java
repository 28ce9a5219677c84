/*
 * An empty class with no fields or methods.
 */
package tw.com.valrolin.tpech;

@SuppressWarnings("unused")
public class DataBindingTriggerClass {}
