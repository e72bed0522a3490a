package fenlevio;

import java.io.File;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import fenlevio.service.SettingsService;

/**
 * Starts the program's Spring context on a fresh database, with a fresh base directory, and
 * makes it the program's context.
 */
public class TestContext {

	public static ClassPathXmlApplicationContext start() {
		File dir = new File("run-" + System.nanoTime()).getAbsoluteFile();
		System.setProperty("mainDbDirectory", new File(dir, "db").getPath());
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		context.getBean(SettingsService.class).saveBaseDir(new File(dir, "data").getPath());
		Fenlevio.context = context;
		return context;
	}
}
