// Stand-in for the smart-home gateway SDK's HttpProvider (not in the tree): HTTP to the cloud account service.
package cc.talletro.ihome.wan.core.http;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public interface HttpProvider {
	JSONObject post(String url);

	JSONObject post(String url, Map<String, String> header);

	JSONObject post(String url, Map<String, String> header, JSONObject param);

	JSONObject post(String url, Map<String, String> header, String parameter);

	JSONObject post(String url, Map<String, String> header, Map<String, String> parameter);

	JSONObject post(String url, Map<String, String> header, byte[] content);

	byte[] getPicture(String url);

	boolean verificationResponse(String url);
}
