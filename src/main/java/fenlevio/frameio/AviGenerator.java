package fenlevio.frameio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import fenlevio.domain.Frame;

/**
 * Writes JPEG frames as a Motion-JPEG AVI: a header padded with a JUNK chunk to 0x800 bytes, so
 * the first '00db' chunk stands where AviReader starts scanning, the frames as '00db' chunks of
 * the movi list, then an idx1 index. Frame counts and sizes are set by finishAVI from the frames
 * actually written; framesNumber is only the caller's estimate and is not used.
 */
public class AviGenerator {
	private static final int HEADER_SIZE = 0x800;
	private static final int MOVI_START = HEADER_SIZE - 4; // the 'movi' tag, base of idx1 offsets
	private final RandomAccessFile out;
	private final int width;
	private final int height;
	private final int framesPerSec;
	private final ByteArrayOutputStream index = new ByteArrayOutputStream();
	private int framesCount = 0;
	private int maxChunkSize = 0;
	private long position = HEADER_SIZE;

	public AviGenerator(File file, int width, int height, int framesPerSec, int framesNumber) throws IOException {
		this.width = width;
		this.height = height;
		this.framesPerSec = framesPerSec;
		file.getAbsoluteFile().getParentFile().mkdirs();
		out = new RandomAccessFile(file, "rw");
		out.setLength(0);
		out.write(header(HEADER_SIZE - 8));
	}

	/**
	 * Writes the first length bytes of data as the next frame. The chunk size is rounded up to
	 * even and declared so, the pad byte trailing the JPEG, because AviReader steps from chunk to
	 * chunk by the declared size alone. The returned Frame has the JPEG's own position and length.
	 */
	public Frame addJpgImageData(byte[] data, int length) throws IOException {
		int chunkSize = length + (length & 1);
		ByteBuffer chunk = littleEndian(8 + chunkSize);
		chunk.put(fourcc("00db")).putInt(chunkSize).put(data, 0, length);
		out.write(chunk.array());
		ByteBuffer entry = littleEndian(16);
		entry.put(fourcc("00db")).putInt(0x10).putInt((int) (position - MOVI_START)).putInt(chunkSize); // 0x10: key frame
		index.write(entry.array());
		Frame frame = new Frame();
		frame.setIndex(framesCount);
		frame.setLength(length);
		frame.setPosition(position + 8);
		position += 8 + chunkSize;
		framesCount++;
		maxChunkSize = Math.max(maxChunkSize, chunkSize);
		return frame;
	}

	public void finishAVI() throws IOException {
		out.seek(position);
		out.write(littleEndian(8).put(fourcc("idx1")).putInt(index.size()).array());
		out.write(index.toByteArray());
		out.seek(0);
		out.write(header(out.length() - 8));
		out.close();
	}

	private byte[] header(long riffSize) {
		ByteBuffer h = littleEndian(HEADER_SIZE);
		h.put(fourcc("RIFF")).putInt((int) riffSize).put(fourcc("AVI "));
		h.put(fourcc("LIST")).putInt(192).put(fourcc("hdrl"));
		h.put(fourcc("avih")).putInt(56).putInt(1000000 / framesPerSec).putInt(maxChunkSize * framesPerSec)
				.putInt(0).putInt(0x10).putInt(framesCount).putInt(0).putInt(1).putInt(maxChunkSize)
				.putInt(width).putInt(height).putLong(0).putLong(0); // 0x10: has index
		h.put(fourcc("LIST")).putInt(116).put(fourcc("strl"));
		h.put(fourcc("strh")).putInt(56).put(fourcc("vids")).put(fourcc("MJPG")).putInt(0).putInt(0).putInt(0)
				.putInt(1).putInt(framesPerSec).putInt(0).putInt(framesCount).putInt(maxChunkSize).putInt(-1)
				.putInt(0).putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
		h.put(fourcc("strf")).putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1)
				.putShort((short) 24).put(fourcc("MJPG")).putInt(width * height * 3).putInt(0).putInt(0)
				.putInt(0).putInt(0);
		int junkSize = MOVI_START - 8 - h.position() - 8;
		h.put(fourcc("JUNK")).putInt(junkSize).position(MOVI_START - 8);
		h.put(fourcc("LIST")).putInt((int) (position - MOVI_START)).put(fourcc("movi"));
		return h.array();
	}

	private static ByteBuffer littleEndian(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] fourcc(String tag) {
		return tag.getBytes(StandardCharsets.US_ASCII);
	}
}
