/*
 * Runs the opening sequence and the asset loading between scenes. enter or enterWithTransition
 * records the previous and next scenes, hides the previous one and makes this the current scene;
 * update then runs each frame. While EmptyScene.phase is 0, it plays a timed story of scrolling
 * text, a banner animation and a closing caption. During the story it loads one of the next
 * scene's assets per update and per key press. When the banner and loading are both done, it sets
 * phase to 1 and switches. From then on, update shows a loading animation and loads one asset per
 * call before switching.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class IntroScene extends Scene
{   
    private Scene previous;  
    private Scene next;
    /**
     * Number of asset names in the next scene's items, taken on entry.
     */
    private int total;
    private ImageAsset loadingImage = null;
    private ImageAsset bannerImage = null;
    private AnimatedSprite loadingSprite;
    private AnimatedSprite bannerSprite;
    private String[] lines = null;
    private byte phase = 0;
    private byte lineCount = 11;
    /**
     * Frame counter that drives the story timeline in update.
     */
    private int frame = 0;

    /**
     * Loads the loading and banner images and builds their sprites; the other three menu images
     * are created but not kept.
     */
    public IntroScene(GameCanvas c)  
    {   
    	canvas = c;
        this.loadingImage = new ImageAsset("/res/loading.png");	
        new ImageAsset("/menu/logo.png");
        new ImageAsset("/menu/sp.png");
        new ImageAsset("/menu/cp.png");
        bannerImage = new ImageAsset("/menu/piantou.png");
        loadingSprite = new AnimatedSprite("/res/loading.sprite", loadingImage.image);
        bannerSprite = new AnimatedSprite("/menu/piantou.sprite", bannerImage.image);
        canvas.setState(1);
        frame = 0;
    }  
    
    public final void onShow()
    {  
    }
    
    /**
     * Returns false and changes nothing when nextScene is null. With no items to load it switches
     * straight to nextScene; otherwise it becomes the current scene with index back at 0.
     */
    public final boolean enter(Scene previousScene, Scene nextScene)  
    {  
        if(nextScene == null)
        	return false;
        
        this.previous = previousScene;
        this.next = nextScene;
        
        if(previousScene != null)
        	this.previous.onHide();
        
        this.total = this.next.items.size();           
        
        if(this.total <= 0)
        	switchToNext();
        else 
        {  
            canvas.currentScene = this;
            index = 0;
        }

        return true;  
    }  

    /**
     * Same steps as enter.
     */
    public final boolean enterWithTransition(Scene previousScene, Scene nextScene)  
    {  
        if(nextScene == null)
        	return false;
        
        this.previous = previousScene;
        this.next = nextScene;
        
        if(previousScene != null) 
        	this.previous.onHide();
        
        this.total = this.next.items.size();           
        
        if(this.total <= 0)
        	switchToNext();
        else 
        {  
            canvas.currentScene = this;
            index = 0;
        }

        return true;  
    }  

    /**
     * Loads the asset at index while index is below total, but keeps counting up to 10 times
     * total. The final story stage waits for index to reach total. Always returns false.
     */
    private boolean loadNextAsset()
    {  
        if(index < 10 * total)
        {  
            if(index < total)
                canvas.loadAsset((String)next.items.elementAt(index));
            
            index ++;
            return false;
        }
        return false;  
    }  

    public final void update()
    {
        // Music follows the canvas flags on every update, in both phases.
        if (canvas.soundOn && canvas.musicResumed)
        	GameCanvas.playMusic();
        else
        	GameCanvas.stopMusic();
        
        if (EmptyScene.phase == 0) {
        	canvas.graphics.setFont(canvas.font);
        	
	        loadNextAsset();
	        
	        frame ++;
	        // The story text is wrapped once, on the first frame, to 176 pixels.
	        if (frame == 1) {
	        	lines = GameCanvas.wrapText( "      在怡红院长大的天澈受环境影响，练就一身好赌术。" +
	        								 "一天，城里的麻将馆来了七位绝色佳人，她们张贴告示，声明比赌招亲，只要能在赌技上战胜她们，便以身相许。              ", 
	        								 176, canvas.font);
	        	phase = 0;
	        }
	        if (frame > 1 && frame < 200) {
	        	canvas.graphics.setColor(0);
	        	canvas.graphics.fillRect(0, 0, 240, 320);
	        	canvas.graphics.setColor(0xffffff);
	        	// The clip height equals frame, so the text is revealed one pixel row per frame
	        	// from y 85; text rows are 22 pixels apart.
	        	canvas.graphics.setClip(0, 85, 240, frame);
	        	for(int i = 0; i < lineCount; i++) {
	        		if (0 * lineCount + i < lines.length)
	        			canvas.graphics.drawString(lines[0 * lineCount + i], 36, 85 + i * 22, Graphics.LEFT|Graphics.TOP);
	        	}
	        	canvas.graphics.setClip(0, 0, 240, 320);
                this.drawText("",0xffffff, 204, 308, 3, canvas.graphics);
	        	return; 
	        }
	        if (frame >= 200 && frame <= 380) {
	        	// The banner steps one frame every third update and stops on its last frame.
	        	if (bannerSprite.getFrame() < bannerSprite.getFrameCount() - 1 && frame % 3 == 0)
	        		bannerSprite.advance();
	        	
	        	bannerSprite.paint(canvas.graphics);
                this.drawText("",0, 204, 308, 3, canvas.graphics);
	        	return;
	        }
	        // Frames 381 to 439 show a single centred caption on black.
	        if (frame > 380 && frame < 440) {
	        	canvas.graphics.setColor(0);
	        	canvas.graphics.fillRect(0, 0, 240, 320);
	        	canvas.graphics.setColor(0xffffff);
	        	canvas.graphics.drawString("天澈踏上了挑战之路......", 120, 152, Graphics.HCENTER|Graphics.TOP);
                this.drawText("",0xffffff, 204, 308, 3, canvas.graphics);
	        	return;
	        }
	        if (frame >= 440) {
	        	// Leaves only when the banner has ended and index has reached total. frame is held
	        	// at 440, so this stage repeats until then.
	        	if (bannerSprite.getFrame() == bannerSprite.getFrameCount() - 1 && index >= total) {
	        		// Phase 1 makes later updates and key presses take the loading branch.
	        		EmptyScene.phase = 1;
	        		switchToNext();
	        		// Drops the story text and banner, which the loading branch does not use.
	        		this.lines = null;
	        		this.bannerImage = null;
	        		this.bannerSprite = null;
	        	}
	        	frame = 440;
	        	
	        	return;
	        }
        }
        else {
	        // The loading screen is drawn only when there was a previous scene.
	        if(this.previous != null) 
	        {  
	            //Display
	        	this.canvas.graphics.setColor(0);
	        	this.canvas.graphics.fillRect(0, 0, 240, 320); 
	            this.loadingSprite.setPosition(48, 149);
	            this.loadingSprite.advance();
	            this.loadingSprite.paint(this.graphics);
	            this.canvas.graphics.setFont(canvas.font);
	            this.canvas.graphics.setColor(0xFFFFFF);
	            this.canvas.graphics.setFont(Font.getDefaultFont());
	            this.canvas.graphics.drawString("", 120,
	                    220, Graphics.HCENTER | Graphics.TOP);
	        }
	        
	        //Load
	        boolean loading = false;	               	       
	        
	        // Loads one asset per update; loading records that this call still had work.
	        if(this.index < this.total)
	        {  
	            this.canvas.loadAsset((String)this.next.items.elementAt(this.index));
	            this.index ++;
	            loading = true;
	        }
	        
	        // Switches only on a call that loaded nothing while the loading sprite is on its last
	        // frame. With 3 items, updates 1 to 3 load, and the earliest switch is on update 4.
	        if(!loading && this.loadingSprite.getFrame() == this.loadingSprite.getFrameCount() - 1)
	        	switchToNext();
        }
    }
    
    public final void onHide() {}

    public final void onKeyPressed(int keyCode)
    {
    	if (EmptyScene.phase == 0) {
	        loadNextAsset();
    		
	        // Key code 4096 skips the story: the banner jumps to its last frame, and frame 441
	        // lands in the final stage on the next update.
	        if (keyCode == 4096)
	        {
	        	bannerSprite.setFrame((byte)(bannerSprite.getFrameCount() - 1));
	        	frame = 441;
	        }
    	}
    }

    public final void onKeyReleased(int keyCode) {}

    /**
     * Calls the next scene's onShow before making it current; without a next scene nothing
     * changes.
     */
    private void switchToNext()
    {  
        //确定当前场景
        if(this.next != null)
        {  
            this.next.onShow();  
            canvas.currentScene = this.next;
        }   
    }
 
    private String text;
    private int charWidth = 12;
    private int charHeight = 12;
    // draws each character as a one-bit bitmap glyph, three per row
    private void drawText(String text, int color, int x, int y, int flags, Graphics g) {
    	char[] glyph;
    	
    	g.setColor(color);
    	this.text = text;
    	if(this.text != null) {
    	 for(int i = 0; i < this.text.length(); i++) {
    		 switch(this.text.charAt(i)) {
    		  case 36339:
    		   glyph = new char[]{};
    		  break;
    		  
    		  case 36807:
    		   glyph = new char[24];
    		   glyph[0] = 64;
    		   glyph[1] = 128;
    		   glyph[2] = 32;
    		   glyph[3] = 128;
    		   glyph[4] = 32;
    		   glyph[5] = 128;
    		   glyph[6] = 15;
    		   glyph[7] = 240;
    		   glyph[8] = 228;
    		   glyph[9] = 128;
    		   glyph[10] = 34;
    		   glyph[11] = 128;
    		   glyph[12] = 34;
    		   glyph[13] = 128;
    		   glyph[14] = 32;
    		   glyph[15] = 128;
    		   glyph[16] = 32;
    		   glyph[17] = 128;
    		   glyph[18] = 33;
    		   glyph[19] = 128;
    		   glyph[20] = 80;
    		   glyph[22] = 143;
    		   glyph[23] = 240;
    		  break;
    		  
    		  case 65283:
    		   glyph = new char[24];
    		   glyph[4] = 8;
    		   glyph[5] = 128;
    		   glyph[6] = 8;
    		   glyph[7] = 128;
    		   glyph[8] = 63;
    		   glyph[9] = 192;
    		   glyph[10] = 8;
    		   glyph[11] = 128;
    		   glyph[12] = 8;
    		   glyph[13] = 128;
    		   glyph[14] = 63;
    		   glyph[15] = 192;
    		   glyph[16] = 17;
    		   glyph[18] = 17;
    		  break;
    		  
    		  default:
    		   glyph = new char[24];
    		   glyph[1] = 32;
    		   glyph[2] = 7;
    		   glyph[3] = 240;
    		   glyph[4] = 245;
    		   glyph[5] = 32;
    		   glyph[6] = 149;
    		   glyph[7] = 32;
    		   glyph[8] = 149;
    		   glyph[9] = 32;
    		   glyph[10] = 151;
    		   glyph[11] = 224;
    		   glyph[12] = 148;
    		   glyph[13] = 32;
    		   glyph[14] = 244;
    		   glyph[16] = 148;
    		   glyph[17] = 16;
    		   glyph[18] = 4;
    		   glyph[19] = 16;
    		   glyph[20] = 4;
    		   glyph[21] = 16;
    		   glyph[22] = 3;
    		   glyph[23] = 240;
    		  break;
    		 }		
    		 int posX = x + i % 3 * this.charWidth;
    		 // Each glyph is 12 rows of 2 bytes in 12-pixel cells, three per row; rows of glyphs
    		 // are 17 pixels apart here.
    		 int posY = y + i / 3 * (this.charHeight + 5);
    		 int bpl = (charWidth - 1) / 8 + 1;
    		   for(int j = 0; j < charWidth; j++)
    		    for(int k = 0; k < bpl; k++)
    		     for(int m = 0; m < 8; m++) {
    		      // Most significant bit first: bit m of byte k is pixel column 8k + m.
    		      boolean set = ((glyph[j * bpl + k] & 128 >> m) != 0);
    		      if(set) {
    		       int px = posX + (k << 3) + m;
    		       int py = posY + j;
    		         g.drawLine( px, py, px, py);
    		      }
    		     }
    		}
    	}
    }
}
