package net.norneria.android.ecom.ui.view;

/** The browser's navigation actions. */
public interface NavigationHandler {
	void onShopClick();

	void onHomeClick();

	void onCartClick();

	boolean closeWindow();
}
