/*
 * Checks that the language code "EN", saved through SettingsService, makes FenlevioBundle load the
 * en_GB bundle. It also checks that asking for an unknown key returns the key itself instead of
 * failing.
 */
package fenlevio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import fenlevio.service.SettingsService;

public class LanguageTest {

	@Test
	public void storedLegacyCodeLoadsItsBundleAndAMissingKeyGivesTheKey() {
		ClassPathXmlApplicationContext context = TestContext.start();
		try {
			SettingsService settings = context.getBean(SettingsService.class);
			settings.saveLang("EN");
			FenlevioBundle bundle = new FenlevioBundle(settings.getLang());
			assertEquals("en_GB", bundle.getLocale().toString());
			assertEquals("Settings", bundle.getString("MainFrame.btnSettings.text"));
			assertEquals("no.such.key", bundle.getString("no.such.key"));
		} finally {
			// Closing in finally shuts the context even when an assertion fails.
			context.close();
		}
	}
}
