/*
 * Scans and wires the shop beans, fills the checkout's cart, then prints the cart total untaxed
 * and under both tax rates.
 */
package shop;

import com.dorvara.dependencyManager.DependencyManager;

public class Main {
	public static void main(String[] args) throws Exception {
		DependencyManager manager=new DependencyManager("shop");
		manager.browse();
		manager.connectDependencies();
		Checkout checkout=manager.getBean(Checkout.class);
		checkout.getCart().add("book");
		checkout.getCart().add("pen");
		System.out.printf("Cart: %.2f%n", checkout.getCart().total());
		// With a book at 12.50 and a pen at 1.50, the cart is 14.00, so this prints 14.70 and the
		// next line prints 16.80.
		System.out.printf("To pay at the reduced rate: %.2f%n", checkout.total());
		TaxRate standard=manager.getBean(TaxRate.class, "standard");
		System.out.printf("At the standard rate: %.2f%n", standard.apply(checkout.getCart().total()));
	}
}
