// Stand-in for the WeChat open SDK's WXMediaMessage (not served by any registry).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String description;
	public IMediaObject mediaObject;

	public interface IMediaObject {
	}
}
