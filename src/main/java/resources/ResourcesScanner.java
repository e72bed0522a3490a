/*
 * Collects the names of files in one package from every classpath root that holds it. For a jar
 * root it filters the jar's whole entry list by prefix. For any other root it turns the URL into a
 * File and lists that folder. A TreeSet merges the roots, so a name found in several places counts
 * once.
 */
package resources;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Lists resources of a package wherever the classpath holds it, in folders or jars.
 */
public class ResourcesScanner {

	/**
	 * Bare file names, sorted and without repeats; subpackages are left out.
	 */
	public static ArrayList<String> getResourcesForPackage(Package pkg) throws IOException, URISyntaxException {
		String path = pkg.getName().replace('.', '/');
		TreeSet<String> names = new TreeSet<String>();
		Enumeration<URL> urls = ResourcesScanner.class.getClassLoader().getResources(path);
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			if ("jar".equals(url.getProtocol())) {
				JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
				Enumeration<JarEntry> entries = jar.entries();
				while (entries.hasMoreElements()) {
					String name = entries.nextElement().getName();
					// Keeps direct entries only. For path a/b, "a/b/x.png" passes, "a/b/c/y.png"
					// has a further slash, and "a/b/" itself is no longer than the prefix and
					// fails the length check.
					if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) < 0
							&& name.length() > path.length() + 1) {
						names.add(name.substring(path.length() + 1));
					}
				}
			} else {
				for (File file : new File(url.toURI()).listFiles()) {
					// Only plain files count, so subfolders are skipped here just as the slash
					// check skips them in jars.
					if (file.isFile()) {
						names.add(file.getName());
					}
				}
			}
		}
		return new ArrayList<String>(names);
	}
}
