/*
 * Empty generic interface; its type parameter T constrains no declared methods.
 */
package app.callbacks;

public interface ResultCallback<T> {
}
