/*
 * Reduced tax bean: adds 5%, so 14.00 becomes 14.70.
 */
package shop;

import com.dorvara.dependencyManager.annotations.Bean;

@Bean(name="reduced")
public class ReducedRate implements TaxRate {
	public double apply(double price) {
		return price*1.05;
	}
}
