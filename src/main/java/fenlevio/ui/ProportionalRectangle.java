/*
 * A rectangle held as fractions of some width and height, which calcForSize scales to pixels.
 * toString writes each fraction as a plain decimal with 45 places after the point,
 * importFromString parses that same format back, and isIdenticalTo compares the two rectangles in
 * that text form.
 */
package fenlevio.ui;

import java.awt.Rectangle;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProportionalRectangle {

    public double fx;
    public double fy;
    public double fw;
    public double fh;

    public ProportionalRectangle() {
        this(0, 0, 1.0, 1.0);
    }

    /**
     * A null or blank source gives the full rectangle 0,0,1,1.
     */
    public ProportionalRectangle(String source) {
        if(source==null || source.trim().isEmpty()){
            fx = 0;
            fy = 0;
            fw = 1;
            fh = 1;
        }else{
            importFromString(source);
        }
    }

    public ProportionalRectangle(double fx, double fy, double fw, double fh) {
        this.fx = fx;
        this.fy = fy;
        this.fw = fw;
        this.fh = fh;
    }

    /**
     * Each product is truncated toward zero: fx=0.25 and width 640 give x=160, and fw=0.333 with
     * width 100 gives 33.
     */
    public Rectangle calcForSize(int width, int heigth) {
        return new Rectangle(
                (int) (fx * width),
                (int) (fy * heigth),
                (int) (fw * width),
                (int) (fh * heigth));
    }

    @Override
    public String toString() {
        return this.getClass().getName() + ": fx=" + serialize(fx) + "; fy=" + serialize(fy) + "; fw=" + serialize(fw) + "; fh=" + serialize(fh);
    }

    private String serialize(double d) {
        // new BigDecimal(double) holds the double's exact binary value, and setScale then rounds
        // it half-up at 45 decimal places.
        BigDecimal bd = new BigDecimal(d);
        //max 45 digits after separator
        bd = bd.setScale(45, RoundingMode.HALF_UP);
        return bd.toPlainString();
    }

    public void importFromString(String source) {
        // Each value is the text between its key and the next ';', or the rest of the string for
        // fh; a missing key makes the index [1] throw.
        fx = new BigDecimal(source.split("fx=")[1].split(";")[0]).doubleValue();
        fy = new BigDecimal(source.split("fy=")[1].split(";")[0]).doubleValue();
        fw = new BigDecimal(source.split("fw=")[1].split(";")[0]).doubleValue();
        fh = new BigDecimal(source.split("fh=")[1].split(";")[0]).doubleValue();
    }

    /**
     * Two rectangles count as identical when every fraction matches at 45 decimal places, so
     * differences further out are ignored; a null argument throws.
     */
    public boolean isIdenticalTo(ProportionalRectangle clipRect) {
        if (!serialize(fx).equals(serialize(clipRect.fx))) {
            return false;
        }
        if (!serialize(fy).equals(serialize(clipRect.fy))) {
            return false;
        }
        if (!serialize(fw).equals(serialize(clipRect.fw))) {
            return false;
        }
        if (!serialize(fh).equals(serialize(clipRect.fh))) {
            return false;
        }
        return true;
    }
}
