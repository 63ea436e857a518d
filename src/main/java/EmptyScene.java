/*
 * Scene with an empty item list whose update routes through the intro scene to the game scene and
 * then sets the game scene's mode to 1.
 */
import java.util.Vector;

public final class EmptyScene extends Scene
{
    /**
     * Shared with IntroScene: 0 while its story plays, 1 after it.
     */
    public static int phase = 0;
    
    public EmptyScene(GameCanvas c) 
    {  
    	canvas = c;
        items = new Vector();       
    }  
        
    public final void onShow() {}
    
    public final void onHide()
    {  
        if(canvas != null) 
        	canvas.unloadAssets();  
    }

    public final void onKeyPressed(int keyCode) {}

    public final void onKeyReleased(int keyCode) {}
    
    public final void update()
    {  
    	
        // enterWithTransition calls onHide on this scene, which unloads the canvas's assets before
        // the game scene's items are loaded.
        canvas.introScene.enterWithTransition(this, canvas.gameScene);
        
        canvas.gameScene.mode = 1;
    }

    public final void reset() {index = 0;}  
}
