/*
 * Presses Exit on the options list and expects the display reference cleared.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone.start();
		Phone.press("Exit");
		assertNull(J2MEPNGEncoderMidlet.display);
	}
}
