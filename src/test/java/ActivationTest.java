import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ActivationTest {
	@Test(timeout = 20000)
	public void laterStartAsksForActivationAndRejectsBadCodes() throws Exception {
		Phone.start();
		// The phone starts the MIDlet again over the record store the first start wrote.
		MIDletBridge.getMIDletAccess().startApp();
		Form activation = (Form) Phone.await("Activation");
		TextField code = (TextField) activation.get(0);

		// Four digits fail the length check before any code is checked.
		code.setString("1234");
		Phone.press("Activate");
		Alert alert = (Alert) Phone.await("Activation Code");
		assertEquals("Activation Code should be 8 digits", alert.getString());
		while (Phone.screen() != activation) {
			Thread.sleep(50); // the alert goes back to the form when its time is up
		}
		// Eight digits pass the length check, so the alert below comes from the code check.
		code.setString("12345678");
		Phone.press("Activate");
		assertEquals("Invalid activation code", ((Alert) Phone.await("Activation Code")).getString());
	}
}
