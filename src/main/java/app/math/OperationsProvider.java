/*
 * Lets an object expose the Numbers instance that performs arithmetic for its numeric type.
 */
package app.math;

public interface OperationsProvider<T extends Number> {
    Numbers<T> getOperations();
}
