/*
 * Computes the amount to pay by applying the constructor-injected reduced rate to the cart total.
 * The cart arrives through setCart, because its getter carries @Inject.
 */
package shop;

import com.dorvara.dependencyManager.annotations.AfterSetters;
import com.dorvara.dependencyManager.annotations.Bean;
import com.dorvara.dependencyManager.annotations.Inject;

@Bean
public class Checkout {
	private TaxRate rate;
	private Cart cart;
	
	@Inject
	public Checkout(@Inject(name="reduced") TaxRate rate) {
		this.rate=rate;
	}
	@Inject
	public Cart getCart() {
		return cart;
	}
	public void setCart(Cart cart) {
		this.cart=cart;
	}
	@AfterSetters
	private void ready() {
		System.out.println("Checkout ready with "+rate.getClass().getSimpleName());
	}
	public double total() {
		return rate.apply(cart.total());
	}
}
