/*
 * Entry point that builds the game canvas and title scene once. On start it shows the title scene
 * when one exists and otherwise the canvas; on destroy it drops both references.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {

    private static Display display;
    protected GameCanvas gameCanvas = null;
    protected TitleScene titleScene = null;
    
    public MainMIDlet() 
    {
        display = Display.getDisplay(this);
        this.gameCanvas = new GameCanvas(this);
        this.titleScene = new TitleScene(this);          
    }  
           
    protected void pauseApp() {}

    /**
     * Runs on first start and again on resume, reshowing the same objects.
     */
    protected void startApp() { 
        if(this.titleScene != null) 
            display.setCurrent(this.titleScene); 
        else 
            display.setCurrent(this.gameCanvas);
    } 

    protected void destroyApp(boolean unconditional)
    { 
      gameCanvas = null;
      titleScene = null;
    }
}
