/*
 * Standard tax bean: adds 20%, so 14.00 becomes 16.80.
 */
package shop;

import com.dorvara.dependencyManager.annotations.Bean;

@Bean(name="standard")
public class StandardRate implements TaxRate {
	public double apply(double price) {
		return price*1.20;
	}
}
