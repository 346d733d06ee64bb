// Stand-in for the addresses of the shopping mall's pages, which the SDK's maker serves from its own
// server: here they are pages under /mall/views/ of the server that the system property
// "norneria.mall" names (default http://127.0.0.1:8080, this machine).
package net.norneria.android.ecom.state;

public class Links {
	/** The mall's server; tests point it at the stand-in they start. */
	public static String server = System.getProperty("norneria.mall", "http://127.0.0.1:8080");
	static final String MALL = server + "/mall/views/";

	public static String homePage = MALL + "home.html";
}
