// Stand-in for the shopping SDK's report encoder, whose format is its maker's: here a report is an
// address on the mall's server (Links.server) with the request's fields as its query.
package net.norneria.android.ecom.report;

import android.content.Context;
import android.net.Uri;

import net.norneria.android.ecom.model.RequestParams;
import net.norneria.android.ecom.state.Links;

class PayloadBuilder {

	static String buildPayload(Context context, RequestParams params) {
		return Uri.parse(Links.server + "/mall/report").buildUpon()
				.appendQueryParameter("code", params.getCode())
				.appendQueryParameter("deviceId", params.getDeviceId())
				.appendQueryParameter("appId", params.getAppId())
				.appendQueryParameter("shopId", params.getShopId())
				.appendQueryParameter("extra", params.getExtra()).toString();
	}
}
