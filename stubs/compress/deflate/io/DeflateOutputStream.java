/*
 * Stand-in for the deflate library's output stream that PngEncoder writes its IDAT data through.
 * It hands on to java.util.zip's Deflater at the level given, in zlib format, as PNG needs.
 */
package compress.deflate.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public final class DeflateOutputStream extends DeflaterOutputStream {
	public DeflateOutputStream(OutputStream out, int level) {
		super(out, new Deflater(level));
	}

	public void close() throws IOException {
		super.close();
		def.end();
	}
}
