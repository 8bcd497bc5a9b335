/*
 * Lets the user pick one of four demo images named by the application's DemoImage-0 to DemoImage-3
 * properties and starts loading the chosen one in the background. The constructor builds the list
 * and makes it current at once, so callers only construct the form. Selecting an entry or pressing
 * Load records the path and shows a loading form while a ResourceLoadRunnable thread works; that
 * runnable reaches the form's fields through the static accessors at the end. Ok on the loading
 * form returns to the list, and Back returns to the screen the caller passed in.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class DemoForm extends Form implements CommandListener {
    /** List of demo images. */
    private List demoList;

    /** Screen to return to. */
    private Displayable returnScreen;

    // Info form shown while loading
    private Form loadingForm;

    private Image demoImage;
    private PreviewCanvas previewCanvas;

    // Path of the selected demo image
    private String selectedPath;

    private Display display;

    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command loadCommand = new Command("Load", Command.BACK, 2);
    private Command okCommand = new Command("Ok", Command.OK, 3);

    private J2MEPNGEncoderMidlet midlet;

    /**
     * Constructor to instantiate an object for this class.
     */
    public DemoForm(J2MEPNGEncoderMidlet midlet, Displayable returnScreen) {
        super("Demo - ");

        this.returnScreen = returnScreen;
        this.midlet = midlet;
        // Reads the midlet's shared static display, so startApp must already have set it or the
        // setCurrent calls below fail.
        display = J2MEPNGEncoderMidlet.display;

        // Must follow the midlet assignment above, since the list entries come from
        // midlet.getAppProperty.
        buildDemoList();
        loadingForm = new Form("INFO");
        loadingForm.addCommand(okCommand);
        loadingForm.setCommandListener(this);
        display.setCurrent(demoList);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            display.setCurrent(returnScreen);
        } else if (command == List.SELECT_COMMAND || command == loadCommand) {

            // Reached for both the list's implicit select and the Load command, so either way the
            // highlighted entry is used.
            selectedPath = demoList.getString(demoList.getSelectedIndex());

            if (selectedPath == null) {
                selectedPath = demoList.getString(0);
            }

            // Only entries starting with "/" are treated as loadable resource paths; any other
            // entry leaves the list on screen and does nothing.
            if (selectedPath.toLowerCase().startsWith("/")) {
                loadingForm.deleteAll();
                loadingForm.append("Loading, please wait... \n");
                display.setCurrent(loadingForm);
                // Loading runs on its own thread so this callback returns and the loading form can
                // be painted.
                new Thread(new ResourceLoadRunnable(this)).start();
                return;
            }

        } else if (command == okCommand) {
            display.setCurrent(demoList);
        }
    }

    private void buildDemoList() {
        demoList = new List("DemoImages", List.IMPLICIT);
        demoList.addCommand(backCommand);

        demoList.addCommand(loadCommand);
        demoList.setCommandListener(this);

        // Appends exactly four entries, indexes 0 to 3, in property order.
        for (int index = 0; index < 4; index++) {
            String key = "DemoImage-" + index;
            String value = midlet.getAppProperty(key);
            demoList.append(value, null);
        }
    }

    /**
     * These static accessors take the form explicitly so code outside the class can read and set
     * its private state.
     */
    static Image setDemoImage(DemoForm form, Image demoImage) {
        form.demoImage = demoImage;
        return demoImage;
    }

    static String getSelectedPath(DemoForm form) {
        return form.selectedPath;
    }

    static J2MEPNGEncoderMidlet getMidlet(DemoForm form) {
        return form.midlet;
    }

    static PreviewCanvas setPreviewCanvas(DemoForm form, PreviewCanvas previewCanvas) {
        form.previewCanvas = previewCanvas;
        return previewCanvas;
    }

    static List getDemoList(DemoForm form) {
        return form.demoList;
    }

    static PreviewCanvas getPreviewCanvas(DemoForm form) {
        return form.previewCanvas;
    }

    static Image getDemoImage(DemoForm form) {
        return form.demoImage;
    }

    static Display getDisplay(DemoForm form) {
        return form.display;
    }

    static Form getLoadingForm(DemoForm form) {
        return form.loadingForm;
    }
}
