/*
 * Transparent status panel with two modes picked by Fenlevio.serial. In serial mode it paints the
 * time, the date and a battery percentage, and one shared daemon thread repaints it every half
 * second so the clock advances. Otherwise it draws a button-style label reading connected or
 * disconnected; the camera availability callbacks set detected and request a repaint.
 */
package fenlevio.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

import resources.FenlevioColors;
import resources.FenlevioFonts;

import fenlevio.CameraAvailabilityListener;
import fenlevio.Fenlevio;

public class BaseConnectionStatus extends JPanel implements CameraAvailabilityListener{
	
	private boolean detected=false;
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss");
	private String batteryLevelText="";
	/**
	 * Static, so every panel shares one thread, which repaints only the panel most recently passed
	 * to setBaseStatus.
	 */
	private static RefreshThread refreshThread;
	
	public BaseConnectionStatus() {
		setOpaque(false);
		if(Fenlevio.serial){
			if(refreshThread==null) {
				refreshThread = new RefreshThread();
			}
			refreshThread.setBaseStatus(this);
			// Thread.start throws IllegalThreadStateException if called twice, so a thread already
			// started by an earlier panel is left running.
			if(!refreshThread.isAlive()) {
				refreshThread.start();
			}
		}
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2d=(Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		if(Fenlevio.serial) {
			// The pattern puts the date before the slash and the time after it, so data[0] is the
			// date and data[1] the time, drawn on separate lines.
			String[] data = sdf.format(new Date()).split("/");
			g2d.setColor(FenlevioColors.borderColor);
			g2d.setFont(FenlevioFonts.BASE_CONNECTION_STATUS_FONT);
			g2d.drawString(data[1], 55, 23);
			g2d.drawString(data[0], 55, 46);
			g2d.drawString(batteryLevelText, 55, 69);
		}else {
			drawConnectionStatus(g2d);
		}
	}

	private void drawConnectionStatus(Graphics2D g2d) {
		String text="";
		if(detected) {
			text=Fenlevio.BUNDLE.getString("BaseConnectionStatus.connected");
		}else {
			text=Fenlevio.BUNDLE.getString("BaseConnectionStatus.disconnected");
		}
		FenlevioSpecialButtonPainter.paintFenlevioButton(g2d,getWidth(),getHeight(),detected,false,false, text);
	}
	
	private void drawConnectionStatusOld(Graphics2D g2d) {
		g2d.translate(1, 1);
		Color ledColor;
		Color ledReflectionColor;
		if(detected) {
			ledColor=new Color(0,150,0);
			ledReflectionColor=Color.GREEN;
		}else{
			ledColor=Color.RED;
			ledReflectionColor=new Color(255,128,128);
		}
		float[] fractions=new float[] {0,0.8f};
		Color[] colors=new Color[] {ledReflectionColor,ledColor};
		RadialGradientPaint rdp = new RadialGradientPaint(25,5,35,fractions,colors,MultipleGradientPaint.CycleMethod.NO_CYCLE);
		g2d.setPaint(rdp);
		g2d.fillOval(0,0,50,50);
		g2d.setPaint(ledColor.darker().darker().darker());
		g2d.setColor(Color.DARK_GRAY);
		g2d.setFont(FenlevioFonts.BASE_CONNECTION_STATUS_FONT);
		if(detected) {
			g2d.drawString(Fenlevio.BUNDLE.getString("BaseConnectionStatus.connected"), 55, 33);
		}else {
			g2d.drawString(Fenlevio.BUNDLE.getString("BaseConnectionStatus.disconnected"), 55, 33);
		}
	}

	@Override
	public void webcamFound() {
		detected=true;
		repaint();
	}

	@Override
	public void webcamGone() {
		detected=false;
		repaint();
	}
	
	public void setBatteryLevelStatus(byte batteryLevel) {
		int zeroLevel=100;
		// Maps the unsigned byte so raw 100 reads 0% and 255 reads 100%; e.g. 0xB1 is 177, giving
		// (177-100)*100/155 = 49 by integer division. Raw values below 100 give negative
		// percentages.
		batteryLevelText="Bateria: "+(((batteryLevel&0xFF)-zeroLevel)*100/(255-zeroLevel))+"%";
	}
	
	class RefreshThread extends Thread {
		
		private BaseConnectionStatus bcs;
		public void setBaseStatus(BaseConnectionStatus b) {
			bcs=b;
		}
		
		public RefreshThread() {
			super("Base Connection Status refresh thread");
			setDaemon(true);
		}
		
		@Override
		public void run() {
			// Loops for the program's lifetime; as a daemon it does not keep the JVM alive, and an
			// interrupt only prints a trace before the loop continues.
			while(true) {
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// repaint only queues a paint request, which Swing allows from threads other than
				// the event thread.
				bcs.repaint();
			}
		}
	}

}
