/*
 * Locates one JPEG-encoded frame inside a file by byte offset and length, and decodes it on
 * demand. AviFrames built for the same file share one LinkedHashMap, keyed by frame index, that
 * caches up to 30 decoded images. readImage checks that cache first, else reads and decodes the
 * bytes, and in both cases returns a copy.
 */
package fenlevio.frameio;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import fenlevio.tools.jpg.JPEGTools;

public class AviFrame {
    private long position;
    private int length;
    private File aviFile;
    private LinkedHashMap<Integer, BufferedImage> frameBuffer;
    private int index;

    public long getPosition() {
        return position;
    }

    public int getLength() {
        return length;
    }

    public File getAviFile() {
        return aviFile;
    }

    public AviFrame(LinkedHashMap<Integer, BufferedImage> frameBuffer, File aviFile, long position, int length, int index) {
        this.frameBuffer = frameBuffer; // shared among all other AviFrames from the aviFile
        this.aviFile = aviFile;
        this.position = position;
        this.length = length;
        this.index = index;
    }

    /**
     * Returns null when the read fails, including when the file is missing, or when the stored
     * length is zero; the zero-length result is also cached.
     */
    public BufferedImage readImage() {
        BufferedImage image = frameBuffer.get(index);
        if (image != null) {
            return copyImage(image);
        }
        InputStream is = null;
        try {
            is = new FileInputStream(aviFile);
            is.skip(position);
            byte jpgData[] = new byte[length];
            int readed = 0;
            // Repeats read until length bytes are in or the stream ends, since one read may return
            // fewer bytes.
            for (int off = 0; (readed = is.read(jpgData, off, length - off)) > 0; off += readed)
                ;

            if (jpgData.length != 0) {
                image = JPEGTools.decompressJpeg(jpgData);
            } else {
                image = null;
            }
            frameBuffer.put(index, image);
            // The map keeps insertion order, so its first key is the oldest entry; caching a 31st
            // distinct index drops the first one cached, keeping at most 30.
            if (frameBuffer.size() > 30) { // remove the oldest one
                frameBuffer.remove(frameBuffer.keySet().iterator().next());
            }
            return copyImage(image);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Draws into a new image of the same size and type, so callers can change the result without
     * altering the cached image.
     */
    private BufferedImage copyImage(BufferedImage img) {
        if (img == null) {
            return null;
        }
        BufferedImage imgCopy = new BufferedImage(img.getWidth(), img.getHeight(), img.getType());
        imgCopy.getGraphics().drawImage(img, 0, 0, null);
        return imgCopy;
    }

    public String toString() {
        return getClass().getName() + " pos: " + position + " len: " + length;
    }

    /**
     * Returns the raw JPEG bytes with no decoding or caching, or null on IOException.
     */
    public byte[] getImageData() {
        InputStream is = null;
        try {
            is = new FileInputStream(aviFile);
            is.skip(position);
            byte jpgData[] = new byte[length];
            is.read(jpgData);
            return jpgData;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
