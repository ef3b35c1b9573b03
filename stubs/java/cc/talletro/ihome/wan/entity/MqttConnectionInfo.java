// Stand-in for the smart-home gateway SDK's MqttConnectionInfo (not in the tree): an MQTT broker's settings.
package cc.talletro.ihome.wan.entity;

public class MqttConnectionInfo {
	public String user;
	public String passwd;
	public String host;
	public String protocol;
	public String deskey;
	public int port;
	public int qos;
	public boolean isSSL;
	public boolean isEncrpt;
}
