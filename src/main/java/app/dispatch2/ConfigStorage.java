package app.dispatch2;

import static app.dispatch2.SdkLogger.LOG;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class provides the methods to read configuration files from the assets
 * 
 */
public enum ConfigStorage {
	/**
	 * As an enum with one constant there is a single instance per class loader, so bundlePrefix is
	 * shared by every caller.
	 */
	INSTANCE;
	// -------------------------------------------------------------------------
	// Constants
	// -------------------------------------------------------------------------
	private static final String TAG = "ConfigStorage";

	/**
	 * All three file names are resolved below bundlePrefix. With bundle path "eu", the app
	 * configuration is read from assets "eu/app_config.xml".
	 */
	private static final String SDK_CONFIG_FILE = "sdk_config.xml";

	private static final String APP_CONFIG_FILE = "app_config.xml";

	private static final String TRUSTED_CERTS_FILE = "trusted_certs.pem";

	// -------------------------------------------------------------------------
	// Attributes
	// -------------------------------------------------------------------------
	// Private Attributes
	// -------------------------------------------------------------------------
	private String bundlePrefix = "";

	// -------------------------------------------------------------------------
	// Private Methods
	// -------------------------------------------------------------------------
	/**
	 * Read the whole (binary) file and return a byte array
	 * 
	 * The file is read as an asset file (if the file is missing an
	 * IOException is thrown)
	 * 
	 * @param file
	 *            - the name of the file to be read
	 * @return binary file content in a byte array
	 * @throws IOException
	 */
	private byte[] readAsset(String file) throws IOException {
		// Relies on AppContextHolder already holding a context before any configuration is read.
		AssetManager am = AppContextHolder.INSTANCE.getContext().getResources().getAssets();

		InputStream is = am.open(file);
		// Read until the stream ends: available() and a single read may both fall short.
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int numRead;
		while ((numRead = is.read(buffer)) != -1) {
			content.write(buffer, 0, numRead);
		}
		is.close();

		return content.toByteArray();
	}

	// -------------------------------------------------------------------------
	// Public Methods
	// -------------------------------------------------------------------------
	/**
	 * Return the singleton instance of ConfigStorage
	 * 
	 * @return Singleton instance
	 */
	public ConfigStorage getInstance() {
		// This is an instance method, so callers can only reach it through INSTANCE.
		return INSTANCE;
	}

	/**
	 * Set the path to the base (asset) directory for all configurations to the value defined by configDir
	 * 
	 * @param configDir
	 *            - the (relative) file path below assets
	 */
	public void setBundlePath(String configDir) {
		// Null or empty selects the asset root; any other value gets one "/" appended. Pass the
		// directory without a trailing slash: "cfg" gives "cfg/", but "cfg/" would give "cfg//".
		bundlePrefix = (configDir == null || configDir.length() == 0) ? "" : (configDir + "/");
		LOG.begin(TAG).writeString("use config bundle at <").writeText(configDir).writeString(">").end();
	}

	/**
	 * Read the app specific configuration
	 * 
	 * The file is read as an asset file (if the file is missing an exception is thrown)
	 * 
	 * @throws IOException
	 *             if the configuration could not be read (e.g. couldn't found or opened the file)
	 */
	public byte[] getAppConfig() throws IOException {
		return readAsset(bundlePrefix + APP_CONFIG_FILE);
	}

	/**
	 * Read the sdk_config.xml configuration file.
	 */
	public byte[] getSdkConfig() throws IOException {
		return readAsset(bundlePrefix + SDK_CONFIG_FILE);
	}

	/**
	 * Read the trusted certs file.
	 */
	public byte[] getTrustedCerts() throws IOException {
		return readAsset(bundlePrefix + TRUSTED_CERTS_FILE);
	}

}
