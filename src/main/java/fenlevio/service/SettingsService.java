/*
 * Stores the UI language and the base directory as key/value settings through SettingsDAO, under
 * the keys "lang" and "base_dir". Reads of the language translate older short codes to locale
 * strings. Saving the base directory guarantees that the stored path ends with the platform
 * separator.
 */
package fenlevio.service;

import java.io.File;
import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import fenlevio.dao.SettingsDAO;
import fenlevio.domain.Settings;

@Service
public class SettingsService {
	/**
	 * Double-brace initialisation makes an anonymous HashMap subclass, hence the serial warning
	 * suppression. Keys are matched case-sensitively, so "pl" is not translated.
	 */
	@SuppressWarnings("serial")
	private HashMap<String, String> legacyLangMap = new HashMap<String, String>() {
		{
			put("DE", "de_DE");

			put("PL", "pl_PL");
			put("PL_PL", "pl_PL");

			put("EN", "en_GB");
			put("EN_GB", "en_GB");

			put("IT", "it_IT");

			put("RU", "ru_RU");
			
			put("NL", "nl_NL");
			
			put("LT", "lt_LT");
			
			put("CS", "cs_CS");
		}
	};

	@Autowired
	SettingsDAO settingsDAO;

	public void saveLang(String value) {
		settingsDAO.save("lang", value);
	}

	/**
	 * A stored "PL" comes back as "pl_PL", while an unmapped value such as "fr_FR" is returned
	 * unchanged. The method returns null when no language was ever saved.
	 */
	public String getLang() {
		Settings settings = settingsDAO.get("lang");
		if (settings == null) {
			return null;
		} else {
			String translated = legacyLangMap.get(settings.value);
			if (translated != null) {
				return translated;
			} else {
				return settings.value;
			}
		}
	}

	public void saveBaseDir(String value) {

		// On Unix "/data" is stored as "/data/", and "/data/" stays as is. The value must not be
		// null, because endsWith is called on it.
		if (!value.endsWith(File.separator)) {
			value = value + File.separator;
		}
		settingsDAO.save("base_dir", value);
	}

	public String getBaseDir() {
		Settings settings = settingsDAO.get("base_dir");
		return settings != null ? settings.value : null;
	}

}
