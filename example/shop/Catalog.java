/*
 * Holds a fixed price table, filled by its after-constructor hook, which the cart reads one item
 * at a time through price.
 */
package shop;

import com.dorvara.dependencyManager.annotations.AfterConstructor;
import com.dorvara.dependencyManager.annotations.Bean;

import java.util.HashMap;
import java.util.Map;

@Bean
public class Catalog {
	private Map<String, Double> prices=new HashMap<>();
	
	@AfterConstructor
	private void load() {
		prices.put("book", 12.50);
		prices.put("pen", 1.50);
	}
	public double price(String item) {
		return prices.get(item);
	}
}
