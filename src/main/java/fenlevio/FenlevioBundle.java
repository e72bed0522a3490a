/*
 * Holds a ResourceBundle loaded for fenlevio.ui.messages and replaces it whenever setLanguage is
 * called. getLocale reports the locale of the bundle actually loaded, which may differ from the
 * one requested. Lookups and key enumeration are delegated to the held bundle, with
 * handleGetObject logging a warning for a missing key.
 */
package fenlevio;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ResourceBundle over fenlevio.ui.messages whose language can be switched at runtime; a missing
 * key gives back the key itself.
 */
public class FenlevioBundle extends ResourceBundle {
	private String language;
	private Locale locale;
	Logger log = LogManager.getLogger();
	/**
	 * Replaced on every setLanguage call; all lookups go through it.
	 */
	ResourceBundle BUNDLE;
	
	public FenlevioBundle(String language) {
		setLanguage(language);
	}

	public void setLanguage(String languageCode) {
		log.debug("language: " +languageCode);
		language = languageCode;
		BUNDLE = ResourceBundle.getBundle("fenlevio.ui.messages",toLocale(languageCode));
		locale = BUNDLE.getLocale();	
		log.debug("loaded locale: " +locale);
	}

	private Locale toLocale(String language) {
		Locale loc;
		// "PL_pl" splits into "PL" and "pl"; any part after the second underscore is dropped.
		if (language.contains("_")) loc = new Locale(language.split("_")[0] , language.split("_")[1]);
		else loc = new Locale(language);
		return loc;
	}

	public String getLanguage() {
		return language;
	}
	
	@Override
	public Locale getLocale() {
		return locale;
	}

	@Override
	protected Object handleGetObject(String key) {
		if(BUNDLE.containsKey(key))	return BUNDLE.getObject(key);
		else {
			log.warn("Not found property for key: "+key+" in properties file for language: "+ BUNDLE.getLocale());
			return key;
		}
		
	}

	@Override
	public Enumeration<String> getKeys() {
		return BUNDLE.getKeys();
	}

}
