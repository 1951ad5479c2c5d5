package tw.dorlenor.com.a259;

/**
 * The card shop (module 20): the online shop's screen with the card-paying cart (the home view
 * turns Utility's cash flow on before opening it).
 */
public class ShoppingCardCartActivity extends ShoppingCartActivity {

	@Override
	protected int getLayout() {
		return R.layout.activity_shopping_cert_credit_card;
	}
}
