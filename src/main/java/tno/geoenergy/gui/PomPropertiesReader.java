package tno.geoenergy.gui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Name and version of the application as the build wrote them into the classpath resource
 * /&lt;artifact&gt;.properties (keys name and version).
 */
public class PomPropertiesReader {

	private final Properties properties = new Properties();

	public PomPropertiesReader(String artifact) {
		properties.setProperty("name", artifact);
		properties.setProperty("version", "dev");
		try (InputStream in = PomPropertiesReader.class.getResourceAsStream("/" + artifact + ".properties")) {
			if (in != null)
				properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}
