package app.dispatch2;

import java.security.cert.X509Certificate;

/** What the SDK knows about its client: the configuration it was started with and the values the native layer reported. */
public class ClientInformation {

	private String configPath;
	private VersionInfo configHash;
	private String configKey;
	private X509Certificate certificate;
	private String tenantId;
	private int serverBusyTimeout;
	private Integer deviceId;
	private String sdkVersion;
	private String locale;
	private int connectionRetries = -1;

	public synchronized void clear() {
		configPath = null;
		configHash = null;
		configKey = null;
		certificate = null;
		tenantId = null;
		serverBusyTimeout = 0;
		deviceId = null;
		sdkVersion = null;
		locale = null;
		connectionRetries = -1;
	}

	/** The locale sent as Accept-Language; null leaves the web view's default. */
	public synchronized String getLocale() {
		return locale;
	}

	/** -1 when no retry count is configured. */
	public synchronized int getConnectionRetries() {
		return connectionRetries;
	}

	public synchronized void setConfigPath(String configPath) {
		this.configPath = configPath;
	}

	public synchronized void setConfigHash(VersionInfo configHash) {
		this.configHash = configHash;
	}

	public synchronized void setConfigKey(String configKey) {
		this.configKey = configKey;
	}

	public synchronized void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public synchronized void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public synchronized void setServerBusyTimeout(int serverBusyTimeout) {
		this.serverBusyTimeout = serverBusyTimeout;
	}

	public synchronized void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public synchronized void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}
}
