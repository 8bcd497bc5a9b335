import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/** 
 * Canvas that displays an image with a simple frame around it and
 * commands to encode it to PNG and save, send or upload the result.
 */
final class PreviewCanvas extends Canvas implements CommandListener {
    /**
     * Screen that previews a scaled image inside a frame and offers PNG encoding plus save, send
     * and upload.
     */
    private int    mode;
    private Image  buffer;
    private int    offsetX;
    private int    offsetY;
    private int    imageWidth;
    private int    imageHeight;
    private Image  gridTile;
    private Image  scaledImage;
    private Image  sourceImage;
    private String fileName;
    private Displayable returnScreen;
    // player and its image data byte-array
    private Player player = null;
    private Form infoForm;
    private byte[] pngData;
    private boolean encoded = false;

    // commands
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command encodeCommand = new Command("PngEncode", Command.SCREEN, 2);
    private Command saveCommand = new Command("Save", Command.SCREEN, 2);
    private Command sendCommand = new Command("Send", Command.SCREEN, 2);
    private Command uploadCommand = new Command("Upload", Command.SCREEN, 2);
    private Command okCommand = new Command("Ok", Command.OK, 3);

    PreviewCanvas(int modeVal, byte imgData[], 
		  String fileName, Displayable returnScreen, Player player) {
	// The modeVal and imgData arguments are ignored, so the frame always uses mode 2.
	mode = 2;


	this.fileName = fileName;
	this.returnScreen = returnScreen;
	this.player = player;

	String fileConnVersion = System.getProperty("microedition.io.file.FileConnection.version");
	String mmscValue = System.getProperty("wireless.messaging.mms.mmsc");

	// create an image the size of the canvas 
	buffer = Image.createImage(getWidth(), getHeight());

	infoForm = new Form("INFO");
	infoForm.addCommand(okCommand);
	infoForm.setCommandListener(this);

	addCommand(backCommand);
	addCommand(encodeCommand);
	// Send and Save are offered only when the MMS and FileConnection APIs are present.
	if(mmscValue!=null) {
	    addCommand(sendCommand);
	}
	if(fileConnVersion!=null) {
	    addCommand(saveCommand);
	}
	addCommand(uploadCommand);
	setCommandListener(this);
    }

    /** 
     * displays an image on the screen
     */
    public final void showImage(Image img, String title) {
	if(title==null) 
	    setTitle("Photo Frame:"+img.getWidth()+"x"+img.getHeight());
	else
	    setTitle(title);
	this.sourceImage = img;

	// scale the image to fit the screen
	int scale = Math.min(getWidth() * 10 / sourceImage.getWidth(), getHeight() * 10 / sourceImage.getHeight());
	if (scale < 10) {
	    scaledImage = PreviewCanvas.scaleImage(sourceImage, scale, 10);
	} else {
	    scaledImage = sourceImage;
	}
	imageWidth = scaledImage.getWidth(); 
	imageHeight = scaledImage.getHeight();

	// Offsets centre the scaled image on the canvas.
	offsetX = (getWidth()-imageWidth)/2;
	offsetY = (getHeight()-imageHeight)/2;

	
	int w = imageWidth;
	int h = imageHeight;
	int x = offsetX;
	int y = offsetY;
	int m = mode;
	Graphics g = buffer.getGraphics();

	// clear the canvas
	g.setColor(0x00ffffff);
	// The extra pixel ensures the clear covers the full buffer edge.
	g.fillRect(0, 0, buffer.getWidth()+1, buffer.getHeight()+1);
	
	// draw the image and a frame around it on the canvas
	g.translate(x, y);
	drawFrame(g, m, w, h);
	g.drawImage(scaledImage, 0, 0, Graphics.LEFT|Graphics.TOP);


	J2MEPNGEncoderMidlet.display.setCurrent(this);
    }


    /** 
     * draws a simple frame around the image 
     */
    private void drawFrame(Graphics g, int mode, int w, int h) {
	int th;
	int tw;

	// simple border
	if(mode==1) {
	    g.setGrayScale(128);
	    g.drawRect(-1, -1, w+1, h+1);
	    g.drawRect(-2, -2, w+3, h+3);
	}

	// border with design ;-)
	if(mode==2) {
	    if(gridTile==null) {
		// The 5x5 tile is built once and cached in the field. This local shadows the field until
		// it is assigned below.
		Image gridTile = Image.createImage(5,5);
		Graphics g2 = gridTile.getGraphics();
		g2.setColor(0xffffff);
		g2.fillRect(0, 0, 5,5);
		g2.setColor(0x8000ff);
		g2.drawLine(2, 1, 2, 3);
		g2.drawLine(1, 2, 3, 2);
		this.gridTile = gridTile;
	    }
	    th = gridTile.getHeight();
	    tw = gridTile.getWidth();
	
	    // draw a frame block around the image
	    g.setGrayScale(128);
	    g.drawRect(-1,-1,w+1,h+1);
	    // The outer rectangle encloses one tile width on every side plus the inner line.
	    g.drawRect(-(tw+2), -(th+2), w+(tw<<1)+3, h+(th<<1)+3);
	    g.drawImage(gridTile, -1, -1, Graphics.BOTTOM|Graphics.RIGHT);
	    g.drawImage(gridTile, -1, h+1, Graphics.TOP|Graphics.RIGHT);
	    g.drawImage(gridTile, w+1, -1, Graphics.BOTTOM|Graphics.LEFT);
	    g.drawImage(gridTile, w+1, h+1, Graphics.TOP|Graphics.LEFT);
	    // Starting at half the leftover centres the tiles along the edge. For h=23 and th=5,
	    // drawing starts at 1.
	    for (int y = (h % th) / 2; y <= h - th; y += th) {
		g.drawImage(gridTile, -1, y, Graphics.TOP|Graphics.RIGHT);
		g.drawImage(gridTile, w+1, y, Graphics.TOP|Graphics.LEFT);
	    }
	    for (int x = (w % tw) / 2; x <= w - tw; x += tw){
		g.drawImage(gridTile, x, -1, Graphics.BOTTOM|Graphics.LEFT);
		g.drawImage(gridTile, x, h+1, Graphics.TOP|Graphics.LEFT);
	    }
	}
    }


    /*
     * paint draws the off-screen buffer, or only the image when the
     * clip area lies entirely within the image area
     */
    public final void paint(Graphics g) {
	if (buffer == null) return;
	int clipX;
	int clipY;
	// A repaint that lies wholly inside the image area draws the image alone.
	if (((clipX = g.getClipX()) >= offsetX) && ((clipY = g.getClipY()) >= offsetY) &&
	    (clipX+g.getClipWidth() <= offsetX+imageWidth) && 
	    (clipY+g.getClipHeight() <= offsetY+imageHeight)) {
	    // clip lies entirely within the image area
	    g.drawImage(scaledImage, offsetX, offsetY, Graphics.LEFT|Graphics.TOP);
	    return;
	}
	g.drawImage(buffer, 0, 0, Graphics.LEFT|Graphics.TOP);
    }
    
    private void showEncodeWarning() {
	infoForm.deleteAll();
	infoForm.append("Please encode to PNG first!");
	J2MEPNGEncoderMidlet.display.setCurrent(infoForm);	    
    }

    /* 
     * handles encoding, saving, sending, uploading and navigation commands
     */
    public final void commandAction(Command c, Displayable d) {
	if(c==encodeCommand) {
	    infoForm.deleteAll();
	    infoForm.append("Converting to PNG...");
	    J2MEPNGEncoderMidlet.display.setCurrent(infoForm);
	    new Thread(new EncodeTask(this)).start();
	}if(c==saveCommand) {
	    // Save, upload and send all need pngData from a finished encode.
	    if(!encoded) {
		showEncodeWarning();
		return;
	    }
	    // The task objects are only constructed, so they must start their own work.
	    new SaveTask(scaledImage, pngData, fileName, this);
	} else if(c==uploadCommand) {
	    if(!encoded) {
		showEncodeWarning();
		return;
	    }	    
	    new UploadTask(pngData, fileName, this);
	} else if(c==sendCommand) {
	    if(!encoded) {
		showEncodeWarning();
		return;
	    }	    
	    new SendImageForm(scaledImage, pngData, fileName, this);
	} else if(c==backCommand) {
	    // Restarts the camera player, if any, before returning to the previous screen.
	    if(player!=null) {		
		try {
		    player.start();
		} catch(Exception e) {
		    infoForm.deleteAll();
		    infoForm.append("Error - Exception:\n"+e.toString());
		    J2MEPNGEncoderMidlet.display.setCurrent(infoForm);
		}
	    }
	    J2MEPNGEncoderMidlet.display.setCurrent(returnScreen);
	} else if(c==okCommand) {
	    J2MEPNGEncoderMidlet.display.setCurrent(this);
	}
    }

    /**
     * Scale an image using the nearest neighbour method.
     * 
     * @param originalImage Image to scale
     * @param n Numerator of scale factor
     * @param d Denominator of scale factor
     * @return Scaled version of original image
     */    
    private static Image scaleImage(Image originalImage, int n, int d) {
	Image img1 = originalImage;
	Image img2;
	int width1 = img1.getWidth();
	int height1 = img1.getHeight();
	// The new size is width times n divided by d. For example, 200 at 5/10 gives 100. A zero
	// result makes createImage throw.
	int width2 = width1 * n/d;
	int height2 = height1 * n/d;
	img2 = Image.createImage(width2, height2);
	Graphics g = img2.getGraphics();
	for (int y = 0; y < height2; y++) {
	    for (int x = 0; x < width2; x++) {
		// Each target pixel is clipped, and the source is shifted so that source pixel (dx,dy)
		// lands on (x,y).
		g.setClip(x, y, 1, 1);
		int dx = x * width1 / width2;
		int dy = y * height1 / height2;
		g.drawImage(img1, x - dx, y - dy, Graphics.LEFT | Graphics.TOP);
	    }
	}
	
	// Returns an immutable copy of the mutable work image.
	return Image.createImage(img2);
    }    

    static Image getSourceImage(PreviewCanvas canvas) {
	return canvas.sourceImage;
    }

    static byte[] setPngData(PreviewCanvas canvas, byte[] pngData) {
	canvas.pngData = pngData;
	return pngData;
    }

    static boolean setEncoded(PreviewCanvas canvas, boolean encoded) {
	canvas.encoded = encoded;
	return encoded;
    }

    static Form getInfoForm(PreviewCanvas canvas) {
	return canvas.infoForm;
    }
}
