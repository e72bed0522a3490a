/*
 * Loads a properties resource from the classpath once and keeps it in a static field.
 * getLanguageMappings calls loadMappings only on the first request and returns that same
 * Properties instance afterwards, so every caller shares, and sees changes to, one object.
 */
package fenlevio.dao;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LanguageMappingsDao {

	private static Properties languageMappings;
	
	private static final String LANGUAGE_MAPPINGS = "/fenlevio/ui/languageMappings.properties";
	
	public static Properties getLanguageMappings() {
		// The assignment inside the conditional stores the loaded set, so the resource is read
		// only while the field is still null.
		return languageMappings == null ? (languageMappings = loadMappings()) : languageMappings ;
	}
	
	private static Properties loadMappings() {
		Properties properties = new Properties();
		InputStream languageMappingInputStream = null;
		
		try {
			languageMappingInputStream = LanguageMappingsDao.class.getResourceAsStream(LANGUAGE_MAPPINGS);
			properties.load(languageMappingInputStream);
		} catch (IOException e) {
			throw new RuntimeException("Can't find language mappings", e);
		} finally {
			if (languageMappingInputStream != null) {
				try {
					languageMappingInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return properties;
		
	}
	
	public static void main(String[] args) {
		LanguageMappingsDao.getLanguageMappings();
	}
}
