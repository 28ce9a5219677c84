/*
 * Stand-in for the data binding runtime's component interface, written from this app's callers:
 * only passed through to the generated bindings (this app has no binding adapters).
 */
package androidx.databinding;

public interface DataBindingComponent {
}
