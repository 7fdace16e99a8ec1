/*
 * Turns a pre-tax price into a taxed one; the reduced and standard beans implement it.
 */
package shop;

public interface TaxRate {
	double apply(double price);
}
