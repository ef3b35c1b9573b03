// Stand-in for the smart-home gateway SDK's HttpManager (not in the tree).
package cc.talletro.ihome.wan.core.http;

public class HttpManager {
	public static HttpProvider getTalletroCloudProvider() {
		return new FactoryHttpProvider(new AndroidHttpProviderFactory());
	}
}
