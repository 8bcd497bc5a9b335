/**
 * A class that can give you the crc32 checksum of a byte array.
 */
public final class Crc32
{
  /* Table of CRCs of all 8-bit messages. */
  private static int[] crc_table;
    static {
	// Builds the standard reflected CRC-32 table for polynomial 0xEDB88320.
	int c; 
	int[] result = new int[256];
  
	int n, k;
	for (n = 0; n < 256; n++) {
	    c = n;
	    for (k = 8; --k >= 0; ) {
		if ((c & 1) != 0) c = 0xedb88320 ^ (c >>> 1);
		else c = c >>> 1; 
	    }
	    result[n] = c;
	}
	crc_table = result;
    }

  /** the current CRC value */
  private int crc;

  /** @return the current crc value */
  public final long getValue()
  {
    // The value is masked to an unsigned 32-bit result.
    return (long) crc & 0xffffffffl;
  }

  public final void reset()
  {
    crc = 0;
  }

  /**
   * Updates the crc value with the data from the array.
   * @param buf the buffer where the data comes from.
   * @param off the start offset of the data.
   * @param len the length of the data.
   */
  public final void update(byte[] buf, int off, int len)
  {
    // The register is inverted before and after each update, so calls can be chained over several
    // buffers.
    int c = ~crc;
    while (--len >= 0)
      c = crc_table[(c ^ buf[off++]) & 0xff] ^ (c >>> 8);
    crc = ~c;
  }

  /** Updates the crc value with all data in this array. */
  public final void updateAll(byte[] buf)
  {
    update(buf, 0, buf.length);
  }
}
