// Stand-in for the shopping SDK's report encoder, whose format is its maker's: it builds no report,
// so RequestThread sends nothing.
package net.norneria.android.ecom.report;

import android.content.Context;

import net.norneria.android.ecom.model.RequestParams;

class PayloadBuilder {

	static String buildPayload(Context context, RequestParams params) {
		return null;
	}
}
