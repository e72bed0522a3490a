package fenlevio;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * mkdir creates only the last path element, so the parent of mainDir must already exist; if it
 * cannot be created, an IOException is thrown. The dialog is shown only when the directory was
 * missing and has been created.
 */
final public class MainDirectoryCreator {
	
	/**
	 * Metoda tworzy katalog EndoMastera
	 * @throws IOException
	 */
	public static void createMainDirectory(String mainDir) throws IOException{
		
		//Utworz obiekt klasy File
		//który jest abstrakcją ścieżki w systemie plików
		//W konstruktorze podaję ścieżki i nazwę katalogu
		File fenlevioDirectory = new File(mainDir);
		
		//Jeśli katalog główny EndoMastera nie istnieje
		if (!fenlevioDirectory.exists()) {
			//Utworz katalog EndoMastera
			if (!fenlevioDirectory.mkdir())
				throw new IOException("Can't create " + fenlevioDirectory.getAbsolutePath());
			//Wyswietl uzytkownikowi komunikat o utworzeniu katalogu
			JOptionPane.showMessageDialog(null, "Katalog programu utworzono w " + fenlevioDirectory.getAbsolutePath());
		}
		
	}

}
