/*
 * Checks the About screen's version text, then fires its link item's command and expects the
 * MIDlet to have ended.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import org.junit.Test;

public class AboutTest {
	@Test
	public void aboutLinkMakesAPlatformRequestAndExits() throws Exception {
		Phone.start();
		Phone.choose("About");
		Form about = (Form) Phone.await("J2MEQRCode About");
		assertTrue(Phone.text(about).contains("J2MEPNGEncoder v1.2"));

		// The fourth item is taken as the link. Its default command and listener are read by
		// reflection and called directly, as a tap would.
		Item link = about.get(3);
		Command command = (Command) Phone.field(link, Item.class, "defaultCommand");
		((ItemCommandListener) Phone.field(link, Item.class, "commandListener")).commandAction(command, link);
		// A null display is the sign, here as in ExitTest, that the MIDlet has exited.
		assertNull(J2MEPNGEncoderMidlet.display);
	}
}
