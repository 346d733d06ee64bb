/*
 * Callbacks that TitleBar makes after its back or shop button is clicked.
 */
package net.norneria.android.ecom.ui.view;

public interface TitleBarListener
{

	public void onBackClick();
	public void onShopClick();
}
