/*
 * Collects item names and sums their prices, looking each one up in the injected catalog.
 */
package shop;

import com.dorvara.dependencyManager.annotations.Bean;
import com.dorvara.dependencyManager.annotations.Inject;

import java.util.ArrayList;
import java.util.List;

@Bean
public class Cart {
	@Inject
	private Catalog catalog;
	/**
	 * Duplicates are kept, so an item added twice is priced twice.
	 */
	private List<String> items=new ArrayList<>();
	
	public void add(String item) {
		items.add(item);
	}
	public double total() {
		double total=0;
		for(String item:items) {
			total+=catalog.price(item);
		}
		return total;
	}
}
