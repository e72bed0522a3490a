/*
 * Prints a PrintableExamination built with null arguments once the user confirms the system print
 * dialog.
 */
package test.learning;

import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import fenlevio.ui.print.PrintableExamination;

public class PrintTest {
	public static void main(String[] args) throws IOException {
		ImageIO.read(new File("C:/Fenlevio/sample_patient/sample_exam_frame60.jpg"));
		String description = "To jest jaka\u015b zajebi\u015bcie d\u0142uga deskrypcja\n i to w dodatku\n z entarami \n i innypmi \n pierdo\u0142ami oyuhohy  hku huu iui   yiu uy iuy   yu yi y ii yui "+
				" dgfyurtyuetreiuierrewfggudsfudsoufydyufduygfdyfigdfityfidsyfdusyfrueytuirewiygfhjsdghflsfukjfdgfksfsghsdkjhjsfdsfdhjssfghsdjhfgsjgfgdhjsgfshjfgeiwrtyueiwyrtiretyureuityreiutyreiutyreiutyurekjvbxmnxvbcxcmvbxcvm";
		
				// Gets a printer job for the platform's default printer.
				PrinterJob pj = PrinterJob.getPrinterJob();
				
				// printDialog returns false when the user cancels, and then nothing is printed.
				if (pj.printDialog())
		        {
					pj.setPrintable(new PrintableExamination(null, null));
		            try {
						pj.print();
					} catch (PrinterException exc) {
						// A failed print is only written to standard output.
						System.out.println(exc);
					}
		        }
		
	}
	
	private static Paper getA4Paper() {
		Paper a4Paper = new Paper();
		double paperWidth = 8.26;
		double paperHeight = 11.69;
		double margin = 16;
		
		// Inches times 72 gives points, so 8.26 by 11.69 inches is 594.72 by 841.68 points, with a
		// 16-point margin on every side.
		a4Paper.setSize(paperWidth * 72.0, paperHeight * 72.0);
		a4Paper.setImageableArea(margin, margin, a4Paper.getWidth() - 2 * margin, a4Paper.getHeight() - 2 * margin);
		
		return a4Paper;
	}
}
