/*
 * Fixes NumericOperations to plain Number results, giving each primitive-specific implementation
 * one shared delegate type.
 */
package app.math;

public interface NumberOperations extends NumericOperations<Number> {

}
