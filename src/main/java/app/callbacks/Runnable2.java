/*
 * Single-method callback that takes no arguments and returns nothing through execute.
 */
package app.callbacks;

public interface Runnable2 {
    void execute();
}
