/*
 * Serves a PNG, a JPEG and a text file from a temporary folder, through a local web server on a
 * free port. The tests drive loading from HTTP and uploading the encoded PNG. Covered are both
 * picture formats, a non-http address, a 404 answer, a non-image content type, a stored upload and
 * a refused connection. The server is started once for all tests and stopped after them.
 */
import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpTest {
	private static File folder;
	private static HttpServer server;
	private static String site;

	@BeforeClass
	public static void start() throws Exception {
		folder = Files.createTempDirectory("site").toFile();
		Phone.picture(new File(folder, "photo.png"), 50, 40, "png");
		Phone.picture(new File(folder, "photo.jpg"), 30, 20, "jpg");
		Files.write(new File(folder, "notes.txt").toPath(), "no picture".getBytes());
		// Port 0 lets the system pick a free port, which is read back to build the site address.
		server = webserver.WebServer.start(0, folder);
		// The trailing "/" lets file names append directly.
		site = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		Phone.start();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/** Types the address into the form's field and fires the given command. */
	private static void enter(String title, String url, String command) throws Exception {
		Form form = (Form) Phone.await(title);
		((TextField) form.get(0)).setString(url);
		Phone.press(command);
	}

	private static void load(String url) throws Exception {
		// Each load starts from the options list, so it does not depend on the screen a test left.
		Phone.home();
		Phone.choose("From Http");
		enter("Load Image From HTTP", url, "Load");
	}

	@Test(timeout = 30000)
	public void fromHttpShowsPngAndJpegPictures() throws Exception {
		load(site + "photo.png");
		Phone.await("Photo Frame:50x40");
		Phone.press("Back");
		// Back from the preview returns to the load form, where the second address is typed.
		enter("Load Image From HTTP", site + "photo.jpg", "Load");
		Phone.await("Photo Frame:30x20");
	}

	@Test(timeout = 30000)
	public void fromHttpReportsBadAddressesAndAnswers() throws Exception {
		load("ftp://x");
		Phone.awaitText("Missing http:// ?");
		Phone.press("Ok");
		enter("Load Image From HTTP", site + "missing.png", "Load");
		Phone.awaitText("HTTP Response Code = 404");
		Phone.press("Ok");
		enter("Load Image From HTTP", site + "notes.txt", "Load");
		// The server answers text/plain for notes.txt, which is refused as not an image.
		Phone.awaitText("Expecting image, received text/plain");
		Phone.press("Ok");
		Phone.await("Load Image From HTTP");
		Phone.press("Back");
		Phone.await("OPTIONS");
	}

	@Test(timeout = 30000)
	public void uploadPostsTheEncodedPicture() throws Exception {
		load(site + "photo.jpg");
		// A JPEG is loaded, so the stored upload must be the PNG the preview encoded, not the
		// downloaded file.
		byte[] png = Phone.encode();
		Phone.press("Upload");
		enter("Upload Image To Server", site + "handleUploadImg.php", "Upload");
		String answer = Phone.awaitText("Stored ");
		// The answer names the stored file between "Stored " and " ("; 7 is the length of "Stored
		// ".
		String stored = answer.substring(answer.indexOf("Stored ") + 7, answer.indexOf(" ("));
		assertArrayEquals(png, Files.readAllBytes(new File(folder, stored).toPath()));
	}

	@Test(timeout = 30000)
	public void uploadReportsBadAddressesAndNoServer() throws Exception {
		load(site + "photo.png");
		Phone.encode();
		Phone.press("Upload");
		enter("Upload Image To Server", "ftp://x", "Upload");
		Phone.awaitText("Missing http:// ?");
		Phone.press("Ok");
		Phone.await("Photo Frame");
		int closed;
		// Binding port 0 and closing the socket at once leaves a port with no listener, so the
		// upload's connect is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		Phone.press("Upload");
		enter("Upload Image To Server", "http://127.0.0.1:" + closed + "/", "Upload");
		Phone.awaitText("Error - Exception:\njava.net.ConnectException");
	}
}
