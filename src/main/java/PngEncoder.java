import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import com.jcraft.jzlib.ZOutputStream;

/**
 * Encodes an Image as PNG with 8-bit RGB or RGBA, one IHDR, one IDAT and an empty IEND chunk.
 */
public final class PngEncoder {
	private byte[] previousRow;
	private byte[] subBuffer;
	private Image image;
	private int width, height;
	private int position;
	private int length;
	private Crc32 crc = new Crc32();
	private long crcValue;
	private boolean hasAlpha;
	// which filter to use
	private int filterType;
	private int bytesPerPixel;

	/**
	 * Constants for PNG file construction
	 */
	static private byte[] chunkTypeIhdr = new byte[] {73, 72, 68, 82};
	static private byte[] chunkTypeIdat = new byte[] {73, 68, 65, 84};
	static private byte[] chunkTypeIend = new byte[] {73, 69, 78, 68};

	private byte[] output;

	/**
	 * Image constructor
	 * 
	 * @param image
	 * @param addAlphaBits ignored; alpha bits are never written
	 */
	public PngEncoder(Image image, boolean addAlphaBits) {
		this(image, false, 0, 0);
	}

	/**
	 * Private image constructor
	 * 
	 * @param image
	 * @param addAlphaBits
	 * @param unused1
	 * @param unused2
	 */
	private PngEncoder(Image image, boolean addAlphaBits, int unused1, int unused2) {
		this.image = image;
		this.hasAlpha = addAlphaBits;
		// Filter 0 (None) is written as every row's filter byte.
		this.filterType = 0;
	}

	public PngEncoder() {
		this(null, false, 0, 0);
	}

	/**
	 * Generate the image.
	 */
	public final byte[] toPngBytes() {
		byte[] sig = new byte[] {
			(byte)0x89, 0x50, 0x4E, 0x47,
			0x0D, 0x0A, 0x1A, 0x0A
		};
		
		// An encoder made with the no-argument constructor has no image and yields null.
		if (image == null) {
			return null;
		}

		width = image.getWidth();
		height = image.getHeight();

		//Initial buffer size; it grows as needed
		output = new byte[(width + 1) * height * 3 + 200];
		// length tracks the furthest byte written; the buffer is trimmed to it at the end. For
		// 10x10 the initial buffer is 11*10*3+200 = 530 bytes.
		position = 0;
		length = 0;

		// Write PNG signature
		position = writeBytes(sig, position);

		// Build IHDR chunk
		int IHDR_data_bytes_num = 13;
		// 13 = width 4 + height 4 + five single bytes.
		int IHDR_offset_start;
		int IHDR_offset_clend;

		//Write IHDR chunk length
		position = writeInt(IHDR_data_bytes_num, position);

		//CRC covers chunk type and data, not the length
		IHDR_offset_start = position;

		//Write type (IHDR)
		position = writeBytes(chunkTypeIhdr, position);

		//Write IHWD chunk data
		position = writeInt(width, position);
		position = writeInt(height, position);
		// Bit depth 8, then colour type 6 (RGBA) or 2 (RGB).
		position = writeByte(8, position);
		position = writeByte((hasAlpha) ? 6 : 2, position);
		// Compression, filter method and interlace are all 0.
		position = writeByte(0, position);
		position = writeByte(0, position);
		position = writeByte(0, position);

		//Write CRC code
		IHDR_offset_clend = position;
		// The CRC covers the 4 type bytes and 13 data bytes, 17 bytes in all.
		crc.reset();
		crc.update(output, IHDR_offset_start, IHDR_offset_clend - IHDR_offset_start);
		crcValue = crc.getValue();
		// The cast keeps the low 32 bits of the unsigned CRC.
		position = writeInt((int) crcValue, position);

		//Write IDAT chunks
		if (writeIdat() == true) {

			//Write empty IEND
			position = writeInt(0, position);
			position = writeBytes(chunkTypeIend, position);
			crc.reset();
			crc.updateAll(chunkTypeIend);
			crcValue = crc.getValue();
			position = writeInt((int) crcValue, position);
			output = resize(output, length);
		}
		else {
			output = null;
		}

		return output;
	}

	/**
	 * PRIVATE METHOD: 
	 * Copies an array into a new array of the given length.
	 *  
	 * @param bytes
	 * @param newLength
	 * @return the new array
	 */
	private static byte[] resize(byte[] bytes, int newLength) {
		byte[] newBytes = new byte[newLength];
		// Copies min(old, new) bytes, so this can grow or shrink the array.
		System.arraycopy(bytes, 0, newBytes, 0, Math.min(bytes.length, newLength));
		return newBytes;
	}

	/**
	 * Write several bytes into the output array
	 * 
	 * @param bytes
	 * @param position
	 * @return the ending position
	 */
	private int writeBytes(byte[] bytes, int position) {
		length = Math.max(length, position + bytes.length);
		// Growing by at least bytes.length is enough because writes are sequential, so position
		// never exceeds the array length.
		if (position + bytes.length > output.length) {
			output = resize(output, output.length + Math.max(1000, bytes.length));
		}

		System.arraycopy(bytes, 0, output, position, bytes.length);
		return position + bytes.length;
	}

	/**
	 * Write an integer into the output array
	 * 
	 * @param int32
	 * @param position
	 * @return the ending position
	 */
	private int writeInt(int int32, int position) {
		byte[] bytes = new byte[4];
		// Big-endian, as PNG requires: 300 becomes 00 00 01 2C.
		bytes[0] = (byte) (int32 >> 24);
		bytes[1] = (byte) (int32 >> 16);
		bytes[2] = (byte) (int32 >> 8);
		bytes[3] = (byte) int32;
		position = writeBytes(bytes, position);
		return position;
	}

	/**
	 * Write one byte into the output array
	 * 
	 * @param b
	 * @param position
	 * @return the ending position
	 */
	private int writeByte(int b, int position) {
		byte[] bytes = new byte[1];
		bytes[0] = (byte) b;
		position = writeBytes(bytes, position);
		return position;
	}

	/**
	 * Applies the Sub filter to one row
	 *  
	 * @param row
	 * @param rowFrom
	 * @param rowLength
	 */
	private void applySubFilter(byte[] row, int rowFrom, int rowLength) {
		int i;
		int k;
		int o;
		o = rowFrom + bytesPerPixel;
		rowLength *= bytesPerPixel;
		i = bytesPerPixel;
		k = 0;

		//Indices wrap around after 15 bytes of the ring buffer
		for (int j = o; j < rowFrom + rowLength; j++) {
			subBuffer[i] = row[j];
			row[j] = (byte) ((row[j] - subBuffer[k]) % 256);
			i = (i + 1) % 15;
			k = (k + 1) % 15;
		}
	}

	/**
	 * Applies the Up filter to one row
	 * 
	 * @param row
	 * @param rowFrom
	 * @param rowLength
	 */
	private void applyUpFilter(byte[] row, int rowFrom, int rowLength) {
		byte previous;
		rowLength *= bytesPerPixel;
		for (int i = 0; i < rowLength; i++) {
			// The unfiltered byte is saved before it is overwritten, so the next row subtracts raw
			// values; for the first row previousRow is all zero.
			previous = row[rowFrom + i];
			row[rowFrom + i] = (byte) ((row[rowFrom + i]-previousRow[i]) % 256);
			previousRow[i] = previous;
		}
	}		

	/**
	 * Write the compressed image data
	 * 
	 * @return true on success, false on an I/O error
	 */
	private boolean writeIdat() {
		// Reads all pixels in one getRGB call, puts a filter byte before each row, deflates at
		// level 9 and writes the result as a single IDAT chunk.
		byte[] current;

		int idatLength;
		ZOutputStream deflater;
		ByteArrayOutputStream outBytes;
		int rowNum;
		int filterBaseIndex;

		int rinc;

		int end;
		final int rowLength;
		int[] row;

		rowLength = this.width;
		end = this.height;
		rowNum = 0;
		filterBaseIndex = 0;
		//All rows are encoded in a single pass
		rinc = this.height;
		current = null;
		bytesPerPixel = hasAlpha?4:3;

		//Compress data
		outBytes = new ByteArrayOutputStream(1024);
		deflater = new ZOutputStream(outBytes, 9);
		try {
			//Loop through all rows
			while (rowNum < end) {
				// Holds width*height ints at once, so memory grows with the full image size.
				row = new int[rowLength * height];
				image.getRGB(row, 0, rowLength, 0, 0, rowLength, height);

				// One filter byte per row: a 4x2 RGB image needs 2*(1+4*3) = 26 bytes.
				byte[] rows = new byte[rowLength * height * bytesPerPixel + height];
				int rowsBytesPosition=0;

				if (filterType == 1) {
					subBuffer = new byte[16];
				}

				if (filterType == 2) {
					previousRow = new byte[rowLength * bytesPerPixel];
				}

				for (int i = 0; i < rowLength * height; i++) {

					if (i % rowLength == 0) {
						rows[rowsBytesPosition++] = (byte) filterType;
						filterBaseIndex = rowsBytesPosition;
					}

					// getRGB yields 0xAARRGGBB; the shifts take R, G and B, and alpha comes last,
					// giving PNG's RGBA order.
					rows[rowsBytesPosition++] = (byte) (row[i] >> 16);
					rows[rowsBytesPosition++] = (byte) (row[i] >> 8);
					rows[rowsBytesPosition++] = (byte) (row[i] >> 0);
					if (hasAlpha) {
						rows[rowsBytesPosition++] = (byte) (row[i] >> 24);
					}

					if (i % rowLength == rowLength - 1) {
						if (filterType != 0) {
							if (filterType == 1) applySubFilter(rows, filterBaseIndex, rowLength);
							if (filterType == 2) applyUpFilter(rows, filterBaseIndex, rowLength);
						}
					}
				}
				current = rows;

				deflater.write(current, 0, rowsBytesPosition);

				rowNum += rinc;
			}

			// Closing flushes the final deflate block and must come before toByteArray.
			deflater.close();

			current = outBytes.toByteArray();

			idatLength = current.length;

			// The IDAT CRC covers the type and the data but not the length.
			crc.reset();
			position = writeInt(idatLength, position);

			position = writeBytes(chunkTypeIdat, position);
			crc.updateAll(chunkTypeIdat);

			position = writeBytes(current, position);

			crc.update(current, 0, idatLength);
			crcValue = crc.getValue();
			position = writeInt((int) crcValue, position);
			return true;
		}
		catch (IOException e) {
			System.err.println(e.toString());
		}

		return false;
	}
}
