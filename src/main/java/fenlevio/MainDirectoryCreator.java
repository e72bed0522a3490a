package fenlevio;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * mkdir creates only the last path element, so the parent of mainDir must already exist. The
 * dialog is shown only when the directory was missing.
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
			fenlevioDirectory.mkdir();		
			//Wyswietl uzytkownikowi komunikat o utworzeniu katalogu
			JOptionPane.showMessageDialog(null, "Katalog programu utworzono w " + fenlevioDirectory.getAbsolutePath());
		}
		
	}

}
