/*
 * Empty marker interface that declares no methods, so implementers supply nothing.
 */
package app.callbacks;

public interface ProgressCallback {
}
