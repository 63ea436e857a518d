/*
 * Runs a one-screen card betting game: the player picks a stake of 10, 100 or 1000 and one of two
 * columns, then a second card drawn with canvas.randomInt(1, 9) is revealed and compared with the
 * first to decide a win or a loss. onShow binds the images in the order the constructor registered
 * them and resets the round. onKeyPressed moves the state field between betting, win, lose, result
 * and prompt, and update advances the timers, decides the outcome and paints each frame. A win can
 * be carried into another round, which doubles the wager. Money changes only when a round ends:
 * the stake is deducted on a loss, and the net winnings are added when the player leaves from the
 * result screen. The fields wager, pendingPayout and betAmount are written by both the key handler
 * and the frame loop.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BetScene extends Scene 
{

	private ImageAsset yesButton =null;
	private ImageAsset noButton =null;
	private ImageAsset okButton = null;
	private ImageAsset backButton = null;
	private ImageAsset chipBlank = null;
	private ImageAsset chip1 = null;
	private ImageAsset chip2 = null;
	private ImageAsset chip3 = null;
	private ImageAsset chip4 = null;
	private ImageAsset chip5 = null;
	private ImageAsset chip6 = null;
	private ImageAsset chip7 = null;
	private ImageAsset chip8 = null;
	private ImageAsset chip9 = null;
	private ImageAsset winImage = null;
	private ImageAsset loseImage = null;
	private ImageAsset moneyBackground = null;
	private ImageAsset walletBackground = null;
	private ImageAsset uiSkin = null;
	private ImageAsset cursorImage = null;
	private ImageAsset bgImage = null;//游戏主界面背景
	private ImageAsset digitFont = null;
	private ImageAsset resultImage = null;
	private ImageAsset betPrompt = null;//游戏弹框消息背景
	private AnimatedSprite animSprite;
	/**
	 * Values follow onKeyPressed's cases: 0 betting, 1 win, 2 lose, 3 result, 4 timed prompt, 5
	 * loading screen that jumps to nextState on a key.
	 */
	protected int state; //跟Scene的状态不同
	protected int nextState;
	
	private boolean secondChipShown = false;
	private String text = null;
	private int betLevel;//0，1，2档选择几个零下注
	/**
	 * Recomputed every frame in update from betLevel, so it always matches the level shown.
	 */
	private int betAmount;//下注多少金币
	/**
	 * Amount shown in the wallet box: set to the stake on confirm, counted up during a win,
	 * drained to 0 during a loss, and capped at 999999.
	 */
	private int wager;//赌注
	/**
	 * 0 while the stake is chosen, 1 while a column is chosen; drawChips shows the blinking cursor
	 * only on row 1.
	 */
	private int cursorRow;
	/**
	 * Column picked on row 1, either 0 or 1; update reverses the card comparison for column 1.
	 */
	private int cursorCol;
	/**
	 * Counts 0 to 100 and wraps; its parity makes the cursor blink.
	 */
	private int frameTick;
	/**
	 * Nonzero once a reveal has started. While it is nonzero the back key is ignored during
	 * betting and drawChips omits the back button. It is reset only when a round ends with nothing
	 * won.
	 */
	private int doubleCount;//隐藏下一步button
	private int playerDigit;
	private int bankerDigit;
	/**
	 * 15 means idle; setting it to 0 starts a reveal whose outcome is decided when it reaches 14.
	 */
	private int animTimer;//倒计时
	private int popupTimer;//弹窗计时
	/**
	 * During a win, this is the part of the payout not yet moved into wager. It is then set to the
	 * whole wager, so the next win adds that much again.
	 */
	private int pendingPayout;//奖金
	/**
	 * 0 shows the stake prompt; 1 is set when money is below the chosen stake.
	 */
	private int promptMode;
	
	
	// Glyph cell size used by drawText
	private int cellWidth = 12;
	private int cellHeight = 12;
			
	public BetScene(GameCanvas canvas) 
	{
		this.canvas = canvas;
		// onShow assigns the asset fields by calling canvas.nextAsset() once per path in this same
		// order, so the two lists must stay aligned or later fields get the wrong image.
		items = new Vector<>();

			
		/* 
		 * Add the images needed in this scene 
		 */
			
		items.addElement("/anjian/shi.png");
		items.addElement("/anjian/fou.png");
		items.addElement("/anjian/queding.png");
		items.addElement("/anjian/fanhui.png");
		items.addElement("/dapai/0.png");
		items.addElement("/dapai/1.png");
		items.addElement("/dapai/2.png");
		items.addElement("/dapai/3.png");
		items.addElement("/dapai/4.png");
		items.addElement("/dapai/5.png");
		items.addElement("/dapai/6.png");
		items.addElement("/dapai/7.png");
		items.addElement("/dapai/8.png");
		items.addElement("/dapai/9.png");
		items.addElement("/ui/shengli.png");
		items.addElement("/ui/shibai.png");
		items.addElement("/ui/moneydi.png");
		items.addElement("/ui/wanjiamoneydi.png");
		items.addElement("/ui/UItouming.png");
		items.addElement("/ui/guangbiao.png");
		items.addElement("/ui/back.png");
		items.addElement("/ui/num.png");
		items.addElement("/ui/shifou.png");
		items.addElement("/ui/tishikuang.png");//游戏弹框消息背景
		items.addElement("/res/Num.png");
		
	}
	
	public final void onShow()
	{
		
		// Initialize all the scene assets

		yesButton = canvas.nextAsset();
		noButton = canvas.nextAsset();
		okButton = canvas.nextAsset();
		backButton = canvas.nextAsset();
		chipBlank = canvas.nextAsset();
		chip1 = canvas.nextAsset();
		chip2 = canvas.nextAsset();
		chip3 = canvas.nextAsset();
		chip4 = canvas.nextAsset();
		chip5 = canvas.nextAsset();
		chip6 = canvas.nextAsset();
		chip7 = canvas.nextAsset();
		chip8 = canvas.nextAsset();
		chip9 = canvas.nextAsset();
		winImage = canvas.nextAsset();
		loseImage = canvas.nextAsset();
		moneyBackground = canvas.nextAsset();
		walletBackground = canvas.nextAsset();
		uiSkin = canvas.nextAsset();
		cursorImage = canvas.nextAsset();
		bgImage = canvas.nextAsset();
		digitFont = canvas.nextAsset();
		resultImage = canvas.nextAsset();
		betPrompt = canvas.nextAsset();
		canvas.nextAsset();

		// The sprite is built on uiSkin's image and its part positions place the other elements,
		// so it has to be created after the assets are bound.
		animSprite = new AnimatedSprite("/ui/UItouming.sprite", uiSkin.image);
		
		//初始化动画动作
		if(animSprite.getAction() != 1)
			animSprite.setAction((byte)1);
		// Frame 0 is the idle layout; update moves to frame 1 when an outcome is decided, and
		// confirming on the result screen returns it to 0.
		if(animSprite.getFrame() != 0)
			animSprite.setFrame((byte)0);
		
		//变量赋值
		betLevel = 0;
		betAmount = 0;
		wager = 0;
		cursorRow = 0;
		cursorCol = 0;
		frameTick = 0;
		doubleCount = 0;
		// A fresh round draws the first card with randomInt(4, 6) and the second with randomInt(1,
		// 9); update redraws the second whenever the two match.
		playerDigit = canvas.randomInt(4, 6);
		bankerDigit = canvas.randomInt(1, 9);
		// 15 keeps update's reveal countdown from running until a column is confirmed.
		animTimer = 15;
		popupTimer = 0;
		pendingPayout = 0;
		promptMode = 0;
			
		secondChipShown = false;
			
		state = 4; //上来就是动画状态
	}
		
	/**
	 * Key codes used: 1024 and 16384 confirm, 1 and 2 step left and right, 2048 is back. The
	 * separate ifs in state 0 run in sequence, but a key value matches at most one of them.
	 */
	public final void onKeyPressed(int key)
	{
		switch(state)
		{
			case 0: // betting
				if(key == 1024 || key == 16384) // confirm
				{
					switch(cursorRow)
					{
						case 0: // Bet Level
							// Money is only checked here and nothing is deducted yet. For example,
							// with 50 coins a stake of 100 shows the prompt with promptMode 1
							// instead of advancing.
							if(canvas.player.getMoney() >= betAmount)//能下注
							{
								wager = betAmount;
								// The payout equals the stake, so a stake of 10 shows 20 in the
								// wallet after a win.
								pendingPayout = betAmount;
								cursorRow++;
							}
							else { // Display betting prompt
								promptMode = 1;
								popupTimer = 0;
								state = 4;
								
								System.out.println("");
							}
							break;
							
						case 1: // Confirm Bet
							// Reveals the second card and starts the countdown; update decides the
							// outcome 14 frames later.
							doubleCount++;
							secondChipShown = true;
							animTimer = 0;
							break;
					}
				}
					
				if(key == 1) // previous option
				{
					switch(cursorRow)
					{
						case 0: // Bet Level
							// Left wraps the level from 0 to 2 and right wraps it from 2 to 0; the
							// amount follows in update.
							if(betLevel == 0)
								betLevel = 2;
							else
								betLevel--;
							break;
							
						case 1: // Confirm Bet
							// With only two columns, both left and right simply toggle between 0
							// and 1.
							if(cursorCol == 0)
								cursorCol = 1;
							else
								cursorCol--;
							break;
					}
				}
					
				if(key == 2) // next option
				{
					switch(cursorRow)
					{
						case 0: // Bet Level
							if(betLevel == 2)
								betLevel = 0;
							else
								betLevel++;
							break;
								
						case 1: // Confirm Bet
							if(cursorCol == 1)
								cursorCol = 0;
							else
								cursorCol++;
							break;
					}
				}
					
				// Back works only before any reveal: on row 0 it leaves to the menu, and on row 1
				// it clears the shown wager and returns to stake selection.
				if(key == 2048 && doubleCount == 0) // back
				{
					if(cursorRow == 0)
					{
						canvas.introScene.enter(this,canvas.menuScene);
					}
					else
					{
						wager = 0;
						cursorRow--;
					}
				}
				break;
								
			case 1: // win
				{
					// A key finishes the count-up at once. With stake 10 and 5 already counted,
					// wager 15 plus the remaining 5 gives 20, and pendingPayout becomes 20 so a
					// further win adds 20 more.
					wager += pendingPayout;
					pendingPayout = wager;
					if(wager >= 999999)
						wager = 999999;
					state = 3;
				}
				break;
				
			case 2: // lose
					
					wager = 0;
					pendingPayout = 0;
					// The stake is deducted only here, when the loss is acknowledged with a key,
					// and money is floored at 0.
					canvas.player.addMoney(-betAmount);
					if(canvas.player.getMoney() <= 0)
					{
						canvas.player.setMoney(0);
					}
					state = 3;
				
				break;
				
				
			case 3: // result
				if(key == 1024 || key == 16384)
				{
					
					secondChipShown = false;
					if(wager > 0) // won: the banker's card is the next card to beat
					{
						playerDigit = bankerDigit;
						bankerDigit = canvas.randomInt(1, 9);
					}
					else
					{
						playerDigit = canvas.randomInt(4, 6);
						bankerDigit = canvas.randomInt(1, 9);
					}
					if(animSprite.getFrame()!=0)
						animSprite.setFrame((byte)0);
						
					cursorCol = 0;
					// With nothing won, the round restarts from stake choice behind the prompt.
					// Otherwise play returns to row 1 with the winnings still at stake and the
					// back button still hidden.
					if(wager == 0)
					{
						betLevel = 0;
						cursorRow = 0;
						promptMode = 0;
						doubleCount = 0;
						popupTimer = 0;
						state = 4;
					}
					else
						state = 0;
				}
				else if(key == 2048)
				{
					if(wager > 0) // won: the stake was never taken, so only the winnings are added
						canvas.player.addMoney(wager - betAmount);
					if(canvas.player.getMoney() >= 999999)
					{
						canvas.player.setMoney(999999);
					}
					canvas.introScene.enter(this,canvas.menuScene);
				}
				break;
			
			case 4: // prompt
				// Any key dismisses the prompt early; otherwise update clears it after 20 frames.
				state = 0;
				break;
				
			case 5: // loading
				// Leaving the loading screen sets the flag that update checks every frame to start
				// the music.
				canvas.musicResumed = true;
				state = nextState;
				break;
		}
		
	}
	
	public final void onKeyReleased(int key)
	{
		
	}
	
	public final void onHide()
	{
		// Releases the scene's assets through the canvas and drops the sprite; onShow must run
		// again before update, which uses both.
		if(canvas != null)
			canvas.unloadAssets();
		animSprite = null;
		
	}
	
	public final void update()
	{
		
		// Music is started or stopped on every frame from the two flags.
		if(canvas.soundOn == true && canvas.musicResumed == true)
		{
			GameCanvas.playMusic();
		}
		else
		{
			GameCanvas.stopMusic();
		}
		
		// Wraps after 100, so the counter takes 101 values.
		if(frameTick >= 100)
			frameTick = 0;
		else
			frameTick++;

		
		// Redraws the second card on any frame where it equals the first; a redraw can land on the
		// same value again, in which case the check repeats on the next frame.
		if(playerDigit == bankerDigit)
		{
			bankerDigit = canvas.randomInt(1, 9);
		}
			
		// Calculate the winner, once, after particular point of animation
		if(animTimer < 15)
		{
			// After confirm sets animTimer to 0, it climbs one per frame; the outcome is decided
			// on the frame it reaches 14, and the count stops at 15.
			animTimer++;
			if(animTimer == 14)
			{
				// Column 0 wins when the first card is lower than the second, and column 1 wins
				// otherwise; cards 5 and 8 win on column 0 and lose on column 1.
				if(cursorCol == 0)
				{
					if(playerDigit < bankerDigit)
					{
						if(animSprite.getAction() != 1)
							animSprite.setAction((byte)1);
						if(animSprite.getFrame() != 1)
							animSprite.setFrame((byte)1);
							
						state = 1;
					}
					else
					{
						if(animSprite.getAction() != 1)
							animSprite.setAction((byte)1);
						if(animSprite.getFrame() != 1)
							animSprite.setFrame((byte)1);
							
						state = 2;
					}
				}
				else if(cursorCol == 1)
				{
					if(playerDigit < bankerDigit)
					{
						if(animSprite.getAction() != 1)
							animSprite.setAction((byte)1);
						if(animSprite.getFrame() != 1)
							animSprite.setFrame((byte)1);
						state = 2;
					}
					else
					{
						if(animSprite.getAction() != 1)
							animSprite.setAction((byte)1);
						if(animSprite.getFrame() != 1)
							animSprite.setFrame((byte)1);
						state = 1;
					}
				}
			}
		}			
			
		if(animTimer >= 15)
			animTimer = 15;
		

		
		// Painting order matters: background, sprite, stake box, the state-specific layer, then
		// the wallet box and the numbers on top.
		graphics.drawImage(bgImage.image, 0, 0, Graphics.TOP|Graphics.LEFT);
			
		// Draw sprite
		animSprite.paint(graphics);
		// getPartX and getPartY give positions from the sprite's layout: part 0 holds the stake
		// box, 1 and 2 the cards, 3 the cursor and 4 the wallet.
		graphics.drawImage(moneyBackground.image, animSprite.getPartX(7, 0), animSprite.getPartY(7, 0),
			Graphics.TOP | Graphics.LEFT);
		switch(state)
		{
			case 0:
				{
					drawChips();
				}
				break;
					
			case 1:
					
					// Counts the payout into wager at 5 per frame. Stakes of 10, 100 and 1000 are
					// multiples of 5, so pendingPayout lands on exactly 0; a payout of 100 takes
					// 20 frames.
					if(pendingPayout > 0)
					{
						pendingPayout -= 5;
						wager += 5;
						if(wager>=999999)
						{
							wager = 999999;
						}
					}
					graphics.drawImage(winImage.image, 120, 150, Graphics.VCENTER | Graphics.HCENTER);
					
					
					graphics.drawImage(okButton.image,0,320,Graphics.LEFT|Graphics.BOTTOM);
					
				break;
				
			case 2:
					
					{
						// Drains the shown wager by 5 per frame down to 0; money itself is
						// deducted only when a key moves on to the result.
						if(wager>0)
						{
							wager -= 5;
							if(wager<=0)
							{
								wager = 0;
							}
						}
					}
					graphics.drawImage(loseImage.image, 120, 150, Graphics.VCENTER | Graphics.HCENTER);
					graphics.drawImage(okButton.image,0,320,Graphics.LEFT|Graphics.BOTTOM);
					break;
				
			case 3:
				{
					graphics.drawImage(resultImage.image, 120, 150, Graphics.VCENTER | Graphics.HCENTER);

					graphics.drawImage(yesButton.image, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
					graphics.drawImage(noButton.image, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
				}
				break;

			case 4:
				{
				drawChips();
				// The box shows for 20 frames; on the frame the timer reaches 20, the state
				// returns to betting.
				if(popupTimer < 20)
				{
					graphics.drawImage(betPrompt.image, 120, 150, Graphics.VCENTER | Graphics.HCENTER);
					if(promptMode == 0)
					{
						drawText("\u8bf7\u9009\u62e9\u4e0b\u6ce8\u91d1\u989d",0x000000, 78, 142, 8, graphics);
					}
					else if(promptMode == 1)
					{
						drawText("",0xfff000, 96, 142, 8, graphics);
					}
				}
				
				if(popupTimer <= 20)
					popupTimer++;
				if(popupTimer >= 20)
				{
					state = 0;
				}
				}
				break;
					
			
		}
		
		graphics.drawImage(walletBackground.image, animSprite.getPartX(7, 4), animSprite.getPartY(7, 4),
					Graphics.TOP | Graphics.LEFT);
			
		// betAmount is refreshed from betLevel every frame, and each extra digit shifts the number
		// 4 pixels left so it ends at the same place.
		switch(betLevel)
		{
			case 0:
				betAmount = 10;
				drawNumber(betAmount,animSprite.getPartX(7, 0)+31, animSprite.getPartY(7, 0)+11, digitFont.image);
				break;
			
			case 1:
				betAmount = 100;
				drawNumber(betAmount,animSprite.getPartX(7, 0)+31-4, animSprite.getPartY(7, 0)+11, digitFont.image);
				break;
			
			case 2:
				betAmount = 1000;
				drawNumber(betAmount,animSprite.getPartX(7, 0)+31-8, animSprite.getPartY(7, 0)+11, digitFont.image);
				break;	
		}

					
		// Shifts the wallet number left as its digit count grows: one digit sits at +29, five
		// digits at +11, and six or more at +7.
		if(wager >= 0 && wager < 10)
		{
		drawNumber(wager,animSprite.getPartX(7, 4)+7+22, animSprite.getPartY(7, 4)+3, digitFont.image);
		}else if(wager >= 10 && wager < 100)
		{
		drawNumber(wager,animSprite.getPartX(7, 4)+7+18, animSprite.getPartY(7, 4)+3, digitFont.image);
		}else if(wager >= 100 && wager < 1000)
		{
		drawNumber(wager,animSprite.getPartX(7, 4)+7+12, animSprite.getPartY(7, 4)+3, digitFont.image);
		}else if(wager >= 1000 && wager < 10000)
		{
			drawNumber(wager,animSprite.getPartX(7, 4)+7+8, animSprite.getPartY(7, 4)+3, digitFont.image);
		}else if(wager >= 10000 && wager < 100000)
		{
			drawNumber(wager,animSprite.getPartX(7, 4)+7+4, animSprite.getPartY(7, 4)+3, digitFont.image);
		}else
		{
			drawNumber(wager,animSprite.getPartX(7, 4)+7, animSprite.getPartY(7, 4)+3, digitFont.image);
		}

			
		// The loading screen covers everything drawn above with a full 240x320 black fill.
		if(state == 5)
		{
			// Clear screen
				
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, 240, 320);
				
			graphics.setColor(0xffffff);
				
			graphics.drawString("", 120, 140, Graphics.HCENTER | Graphics.TOP);
			graphics.drawString("", 120, 180, Graphics.HCENTER | Graphics.TOP);
		}
			
	}
	
	/**
	 * Draws the first card at layout part 1 from playerDigit. Part 2 shows either the second card
	 * or the blank back until the reveal. A value outside 1 to 9 draws no card.
	 */
	private void drawChips()
	{
		//Draw first chip
		switch(playerDigit)
		{
			case 1:
				graphics.drawImage(chip1.image, animSprite.getPartX(7, 1), animSprite.getPartY(7, 1),
					Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				graphics.drawImage(chip2.image, animSprite.getPartX(7, 1), animSprite.getPartY(7, 1),
					Graphics.TOP | Graphics.LEFT);
				break;
			case 3:
				graphics.drawImage(chip3.image, animSprite.getPartX(7, 1), animSprite.getPartY(7, 1),
					Graphics.TOP | Graphics.LEFT);
				break;
			case 4:
				graphics.drawImage(chip4.image, animSprite.getPartX(7, 1), animSprite.getPartY(7, 1),
					Graphics.TOP | Graphics.LEFT);
				break;
			case 5:
				graphics.drawImage(chip5.image, animSprite.getPartX(7, 1), animSprite.getPartY(7, 1),
					Graphics.TOP | Graphics.LEFT);
				break;
			case 6:
				graphics.drawImage(chip6.image, animSprite.getPartX(7, 1), animSprite.getPartY(7, 1),
					Graphics.TOP | Graphics.LEFT);
				break;
			case 7:
				graphics.drawImage(chip7.image, animSprite.getPartX(7, 1), animSprite.getPartY(7, 1),
					Graphics.TOP | Graphics.LEFT);
				break;
			case 8:
				graphics.drawImage(chip8.image, animSprite.getPartX(7, 1), animSprite.getPartY(7, 1),
					Graphics.TOP | Graphics.LEFT);
				break;
			case 9:
				graphics.drawImage(chip9.image, animSprite.getPartX(7, 1), animSprite.getPartY(7, 1),
					Graphics.TOP | Graphics.LEFT);
				break;
		}


		//Draw second chip
		if(secondChipShown == true)
		{
			switch(bankerDigit)
			{
				case 1:
					graphics.drawImage(chip1.image, animSprite.getPartX(7, 2), animSprite.getPartY(7, 2),
						Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					graphics.drawImage(chip2.image, animSprite.getPartX(7, 2), animSprite.getPartY(7, 2),
						Graphics.TOP | Graphics.LEFT);
					break;
				case 3:
					graphics.drawImage(chip3.image, animSprite.getPartX(7, 2), animSprite.getPartY(7, 2),
						Graphics.TOP | Graphics.LEFT);
					break;
				case 4:
					graphics.drawImage(chip4.image, animSprite.getPartX(7, 2), animSprite.getPartY(7, 2),
						Graphics.TOP | Graphics.LEFT);
					break;
				case 5:
					graphics.drawImage(chip5.image, animSprite.getPartX(7, 2), animSprite.getPartY(7, 2),
						Graphics.TOP | Graphics.LEFT);
					break;
				case 6:
					graphics.drawImage(chip6.image, animSprite.getPartX(7, 2), animSprite.getPartY(7, 2),
						Graphics.TOP | Graphics.LEFT);
					break;
				case 7:
					graphics.drawImage(chip7.image, animSprite.getPartX(7, 2), animSprite.getPartY(7, 2),
						Graphics.TOP | Graphics.LEFT);
					break;
				case 8:
					graphics.drawImage(chip8.image, animSprite.getPartX(7, 2), animSprite.getPartY(7, 2),
						Graphics.TOP | Graphics.LEFT);
					break;
				case 9:
					graphics.drawImage(chip9.image, animSprite.getPartX(7, 2), animSprite.getPartY(7, 2),
						Graphics.TOP | Graphics.LEFT);
					break;
			}
		}
		else
		{
			graphics.drawImage(chipBlank.image, animSprite.getPartX(7, 2), animSprite.getPartY(7, 2),
						Graphics.TOP | Graphics.LEFT);
		}

			
		// The cursor blinks on even frameTick values and moves 95 pixels right for column 1.
		if(cursorRow == 1)
		{
		
			if(frameTick % 2 == 0)
				graphics.drawImage(cursorImage.image, animSprite.getPartX(7, 3)+(cursorCol*95), animSprite.getPartY(7, 3),
					
					Graphics.TOP | Graphics.LEFT);
		}

		// The back button is hidden in exactly the cases where onKeyPressed ignores the back key.
		if(doubleCount == 0)
		{
			graphics.drawImage(okButton.image,0,320,Graphics.LEFT|Graphics.BOTTOM);
			graphics.drawImage(backButton.image,240,320,Graphics.RIGHT|Graphics.BOTTOM);
		}
		else
		{
			graphics.drawImage(okButton.image,0,320,Graphics.LEFT|Graphics.BOTTOM);
		}
		
	}
		
	private void drawNumber(int num, int x, int y, Image img)
	{
		// Passes this scene's graphics to the shared number renderer.
		GameCanvas.drawNumber(graphics, num, x, y, img);
	}	
	
	// Draws text with built-in 12x12 bitmap glyphs, eight characters to a line
	private void drawText(String text, int color, int posX, int posY, int alignment, Graphics graphics)
	{
		// Glyph size comes from cellWidth and cellHeight; with 12, each bitmap row is 2 bytes
		// wide, so a full glyph needs 24 entries.
		int charWidth = cellWidth;
		int charHeight = cellHeight;
		int curIndex;
		char value;
		
		
		graphics.setColor(color);
		
		this.text = text;
		if(this.text != null)
		{
			for(curIndex = 0; curIndex < this.text.length(); curIndex++)
			{
				//every font data should be in the order of upper line to lower line,
				//and the most left pixel to the most right one.
				value = this.text.charAt(curIndex);
				char[] data_a;
				switch(value)
				{
					case '\u4e0b':
						{
					        char[] data={0,32,255,240,4,0,4,0,7,0,4,192,4,64,4,0,4,0,4,0,4,0,4,0};
					        data_a=data;
				        }
				        break;
					case '\u4e0d':
						{
					        char[] data={0,32,255,240,2,0,6,0,11,0,18,128,34,64,66,32,130,16,2,0,2,0,2,0};
					        data_a=data;
				        }
				        break;
					case '\u62e9':
						{
					        char[] data={32,0,39,224,34,64,249,128,34,64,52,176,96,128,167,224,32,128,47,240,32,128,96,128};
					        data_a=data;
				        }
				        break;
					case '\u6301':
						{
					        char[] data={33,0,33,0,39,224,241,0,47,240,48,128,96,128,175,224,36,128,34,128,32,128,97,128};
					        data_a=data;
				        }
				        break;
					case '\u6709':
						{
					        char[] data={4,0,4,32,255,240,8,0,31,192,48,64,95,192,144,64,31,192,16,64,16,64,16,192};
					        data_a=data;
				        }
				        break;
					case '\u6ce8':
						{
					        char[] data={66,0,33,0,0,0,143,240,65,0,17,0,33,0,79,224,193,0,65,0,65,32,95,240};
					        data_a=data;
				        }
				        break;
					case '\u8bf7':
						{
					        char[] data={65,0,47,240,1,0,7,224,225,0,47,240,36,32,39,224,36,32,55,224,36,32,4,96};
					        data_a=data;
				        }
				        break;
					case '\u8db3':
						{
					        char[] data={31,192,16,64,16,64,16,64,31,192,2,0,34,0,35,224,34,0,50,0,78,0,131,240};
					        data_a=data;
				        }
				        break;
					case '\u9009':
						{
					        char[] data={65,0,37,0,7,224,9,0,225,0,47,240,34,128,34,128,36,144,40,112,80,0,143,240};
					        data_a=data;
				        }
				        break;
					case '\u91d1':
						{
					        char[] data={4,0,10,0,17,0,32,128,192,96,63,0,4,0,127,192,4,0,36,128,21,0,255,224};
					        data_a=data;
				        }
				        break;
					case '\u94b1':
						{
					        char[] data={33,64,33,32,121,0,65,224,247,0,33,240,247,32,33,64,32,128,41,80,50,48,36,16};
					        data_a=data;
				        }
				        break;
					case '\u989d':
						{
					        char[] data={};
					        data_a=data;
				        }
				        break;
					case '\uff1a':
						{
					        char[] data={0,0,0,0,0,0,0,0,0,0,0,0,96,0,96,0,0,0,96,0,96,0,0,0};
					        data_a=data;
				        }
				        break;
					// Any character not listed above falls back to this bitmap.
					default:
						{
					        char[] data={0,32,7,240,245,32,149,32,149,32,151,224,148,32,244,0,148,16,4,16,4,16,3,240};
					        data_a=data;
				        }
				        break;
				}
				// Characters wrap every 8 with rows 14 pixels apart (cellHeight plus 2); index 9
				// lands in column 1 of the second row, 12 pixels right and 14 down.
				int posX_a = posX + ( curIndex % 8 ) * charWidth;
				int posY_a = 142 + ( (curIndex / 8) * (charHeight+2) );
				// Bytes per bitmap row: (12 - 1) / 8 + 1 = 2.
				int width_byte = (charWidth-1) / 8 + 1;
				// glyphs without bitmap data are left blank
				if(data_a.length >= charHeight * width_byte)
				{
					int i, j, k;
					// Each set bit is drawn as a one-pixel line. Byte j of row i covers pixels 8*j
					// to 8*j+7, with the most significant bit leftmost.
					for(i=0;i<charHeight;i++)
					{
						for( j = 0; j < width_byte; j++ )
							for( k = 0; k < 8; k++ )
								if( (data_a[i*width_byte+j]&(0x80>>k)) != 0 )
									graphics.drawLine( posX_a+j*(8)+k, posY_a+i, posX_a+j*(8)+k, posY_a+i);
					}
				}
			} // end of for loop
		} // end of text buffer
	}
}
