// Stand-in for the WeChat SDK's factory: hands out a client that acts as an installed WeChat app
// which supports the timeline, accepts every request and remembers the last one.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	/** The last request any stand-in client accepted. */
	public static SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean isWXAppInstalled() {
				return true;
			}

			public int getWXAppSupportAPI() {
				return 0x21020001;
			}

			// Unlike the SDK, which first checks the request's arguments, this stub accepts any
			// request.
			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return true;
			}
		};
	}
}
