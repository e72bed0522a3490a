/*
 * Runs a manual printing check: it shows the platform print dialog and, if the user confirms,
 * prints a PrintableExamination built from two nulls, writing any PrinterException to standard
 * output.
 */
package test;

import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import fenlevio.ui.print.PrintableExamination;

public class PrintTest {
	
	public static void main(String[] args) throws IOException {
		ImageIO.read(new File("C:/Fenlevio/00000000000/sample_frame60.jpg"));
		String desc = "To jest jaka\u015b zajebi\u015bcie d\u0142uga deskrypcja\n i to w dodatku\n z entarami \n i innypmi \n pierdo\u0142ami oyuhohy  hku huu iui   yiu uy iuy   yu yi y ii yui  dgfyurtyuetreiuierrewfggudsfudsoufydyufduygfdyfigdfityfidsyfdusyfrueytuirewiygfhjsdghflsfukjfdgfksfsghsdkjhjsfdsfdhjssfghsdjhfgsjgfgdhjsgfshjfgeiwrtyueiwyrtiretyureuityreiutyreiutyreiutyurekjvbxmnxvbcxcmvbxcvm";
		PrinterJob pj = PrinterJob.getPrinterJob();
		// printDialog returns false when the user cancels, so nothing is printed then.
		if (pj.printDialog()){
			pj.setPrintable(new PrintableExamination(null, null));
			try {
				pj.print();
			} catch (PrinterException exc) {
				System.out.println(exc);
			}
		}
	}
	
	/**
	 * 8.26 by 11.69 inches times 72 gives about 594.72 by 841.68 points; a 16-point margin on each
	 * side leaves 562.72 by 809.68 imageable.
	 */
	private static Paper getA4Paper(){
		Paper p = new Paper();
		double width = 8.26; // 210mm
		double heigth = 11.69; // 297mm
		double marg = 16;
		p.setSize(width * 72, heigth * 72);
		p.setImageableArea(
				marg, 
				marg,
				p.getWidth() - (2 * marg),
				p.getHeight() - (2 * marg));
		
		return p;
	}
}
