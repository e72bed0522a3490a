package fenlevio;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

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

	/**
	 * Points the stand-in camera at a new folder of 30 colour frames, then 30 grey ones.
	 */
	public static void cameraFolder() throws IOException {
		File camera = Files.createTempDirectory("camera").toFile();
		for (int i = 0; i < 60; i++) {
			BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			Graphics g = picture.getGraphics();
			g.setColor(i < 30 ? new Color(200, 4 * i, 60) : Color.GRAY);
			g.fillRect(0, 0, 64, 48);
			ImageIO.write(picture, "png", new File(camera, String.format("%02d.png", i)));
		}
		System.setProperty("fenlevio.camera.dir", camera.getPath());
	}
}
