// Stand-in for the WeChat SDK's web page object (the field the reader fills).
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
