// Stand-in for the addresses of the shopping mall's pages, which the SDK's maker serves from its own
// server: here they are pages under /mall/views/ of the server that the system property
// "norneria.mall" names (default http://127.0.0.1:8080, this machine).
package net.norneria.android.ecom.state;

public class Links {
	static final String MALL = System.getProperty("norneria.mall", "http://127.0.0.1:8080") + "/mall/views/";

	public static String homePage = MALL + "home.html";
}
