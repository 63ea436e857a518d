/*
 * Runs a two-seat mahjong round inside a Scene. onKeyPressed handles the player's input for each
 * screen mode, and update draws one frame and drives aiTurn; the claim, win and scoring helpers
 * all work on the shared handTiles, discardPiles and tileDeck arrays. newRound builds the wall and
 * deals, mode 15 animates the deal, mode 3 is play, and the round ends through declareWin and mode
 * 17, where drawSettlement calls calculateScore once and moves money between canvas.player and
 * canvas.opponents[0]. Tiles are ints of the form suit*10+rank: suited values are 0-8, 10-18 and
 * 20-28, and the values 30-36 never form chows. Negative values in a meld area mark kong layouts,
 * and phaseState, seat, drawPending and the *Available flags change across frames in the order the
 * handlers expect.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 麻将对局界面：手牌操作、AI 出牌、吃碰杠胡判定、番数结算与绘制

public final class MahjongScreen extends Scene {

    private int fanTotal = 0; // 结算时的总番数
    private int seat; // 当前行动方：0=自己, 1=对手
    /**
     * Round phase. newRound sets 3 and the deal animation moves it to 4 for normal play. 10 marks
     * an open player claim prompt, declareWin sets 20, drawActionButtons turns 20 into 30 on the
     * next frame, and drawPlaying sets 100 when the wall runs out. aiTurn only takes normal turns
     * at 4, and in mode 3 any key starts a new round at 30 or 100.
     */
    private int phaseState;
    /**
     * Frame counter shared by the deal animation and aiTurn. The AI takes its normal turn when the
     * counter reaches 5, and a queued claim runs when it reaches 10.
     */
    private int actionStep = 0;
    private int drawPending = 1; // 1=已摸牌待出牌, 0=待摸牌

    private int discardTurns; // 打牌轮数计数
    /**
     * The wall stays in ascending order, because newRound fills it sorted and every removal shifts
     * the later entries down. countTile relies on equal tiles being adjacent.
     */
    private short[] tileDeck = new short[137]; // index 0 = 剩余牌数, 1-136 = 牌堆

    /**
     * For each seat, slots 0..handCounts[s]-1 hold melds in groups of three, slots
     * handCounts[s]..12 hold the concealed tiles, and slot 13 holds the drawn or claimed tile. A
     * concealed kong is stored as [-1, k, -11] and an exposed or added kong as [k, -10, k], so
     * every meld still takes exactly three slots.
     */
    public int handTiles[][] = new int[14][2]; // [slot][seat] 手牌，14个槽位 x 2个玩家
    /**
     * Row 0 holds each seat's discard count, so that seat's latest discard is always
     * discardPiles[discardPiles[0][s]][s]. Claims decrement the count to take the tile back off the
     * pile.
     */
    private int[][] discardPiles = new int[40][2]; // [索引][seat] 打出的牌记录，[0][seat] 为张数
    /**
     * Every change adds 3 (a kong included, with a marker value in one slot), so the value is
     * always a multiple of 3 and never reaches slot 13.
     */
    public int[] handCounts = new int[2]; // [seat] 每方已亮出的副露牌数

    private int cursorIndex = 13; // 当前光标选中的手牌位置（默认13=摸牌位）
    private int pendingSeat = -1; // AI 待执行吃碰杠的一方
    /**
     * While it is 1 or more, the mode 3 keys pick the pair chiOptions[chiChoice],
     * chiOptions[chiChoice + 1]; -1 means no chow selection is in progress.
     */
    private int chiChoice = -1; // 吃牌选项索引
    private int menuState = 1; // 菜单状态: 1=无菜单, 2=吃, 3=碰, 4=杠, 5=胡
    /**
     * Set by drawFromDeck and takeCard when the wall can no longer deal, and by drawTile and
     * drawDiscard for a value they can't draw. drawPlaying then ends the round as phaseState 100,
     * and drawStatusBar switches the soft-key images.
     */
    private boolean errorFlag;
    /**
     * Player prompt flags. While any of them is true, drawActionButtons shows the claim panel and
     * onKeyPressed cycles menuState over the true ones; confirming or cancelling clears all four.
     */
    private boolean chowAvailable;
    private boolean kongAvailable;
    private boolean pongAvailable;
    private boolean winAvailable;
    public int[] winningGroups = new int[14]; // 胡牌时拆分出的牌型（4 组面子 + 1 对将）
    private int pendingAction = 0; // 待执行的动作: 0=无, 1=碰, 2=明杠, 3=暗杠/加杠, 4=吃
    public int lastDiscardSeat; // 胡牌方: -1=无, 0=自己, 1=对手
    /**
     * baseScore and totalScore both hold fanTotal * fanUnit once scored. baseScore 0 tells
     * drawSettlement that the result has not been computed yet for this round.
     */
    private int baseScore;
    private int totalScore;
    /**
     * drawSettlement sets this to baseScore on every frame once the panel animation has finished.
     */
    private int shownScore;
    public boolean selfDrawn; // 自摸标记
    /**
     * prevSeat and drawSkipCooldown gate the AI's occasional one-tick pause before drawing in
     * aiTurn.
     */
    private int prevSeat = 1;
    private int drawSkipCooldown = 20;
    private int[] chiOptions = new int[5]; // [0]=选项数, [1-4]=可吃牌值
    private int aiAction; // AI 动画状态: 0=空闲, 1=吃, 2=碰, 3=杠, 4=点炮胡, 5=自摸
    /**
     * orderCounter is the dealer seat for the next deal. orderStep counts 0-3 and advances each
     * time the dealer passes back to seat 0 (see advanceOrder).
     */
    private int orderCounter = 0;
    private int orderStep = 0;
    public boolean[] achievementFlags = new boolean[82]; // 各番种是否仍可计入
    /**
     * frameTimer counts frames. frameMark records the frame of the player's last prompt choice,
     * and the difference between the two times the claim animation (up to 7 frames) and the speech
     * bubble (8 to 25 frames).
     */
    private int frameTimer = 20;
    private long frameMark = 0L;
    private byte animKind = 0; // 玩家吃碰杠胡的提示动画类型
    private byte winAnimFrames = 3; // 胡牌动画剩余次数
    private boolean winPending = false; // 是否等待胡牌确认
    private Vector scoreLines = new Vector(); // 计分画面的行列表
    private int fanUnit = 10; // 每番金钱：点胡10, 自摸20
    private byte scrollIndex = 0; // 计分画面翻页索引
    private byte maxScroll = 0; // 最大翻页数
    private byte menuItem = 0; // 主菜单选中项
    private String[] helpLines = null; // 帮助页文本（拆分后的字符串数组）
    private byte pageIndex = 0; // 帮助页当前页码
    private byte lastPage = 0; // 帮助页最大页码
    private byte linesPerPage = 11; // 帮助页每页行数
    private boolean allPairsFlag; // 七对标记
    private boolean thirteenFlag; // 十三幺标记
    public boolean specialHand; // 全不靠标记

    // ===== 图片资源 =====
    private ImageAsset spriteTileBase2 = null;
    private ImageAsset spriteTileFace = null;
    private ImageAsset spriteTable = null;
    private ImageAsset spriteSmallTile = null;
    private ImageAsset spriteBar = null;
    private ImageAsset spriteTileBase = null;
    private ImageAsset spriteSpeech = null;
    private ImageAsset spritePanel = null;
    private ImageAsset spriteHelpBg = null;
    private ImageAsset spriteDigitFont = null; // 数字字体
    private ImageAsset spriteOver = null;
    private ImageAsset spriteMenu = null;
    private ImageAsset spriteSelectArrow = null;
    private ImageAsset spriteScoreFont = null;
    private ImageAsset spriteBtnChow = null;
    private ImageAsset spriteBtnPong = null;
    private ImageAsset spriteBtnKong = null;
    private ImageAsset spriteBtnWin = null;
    private ImageAsset spriteDuilian = null;
    private ImageAsset spriteName = null;
    private ImageAsset spriteNameDark = null;
    private ImageAsset spriteStaminaBar = null;
    private ImageAsset spriteSelectArrow1 = null;
    private ImageAsset spriteSound = null;
    private ImageAsset spriteTileBig = null;
    private ImageAsset spriteTileSide = null;
    private ImageAsset spriteTileAlt = null;

    private HandEvaluator fanHelper = null; // 番种判定辅助

    private Image imgTable;

    private AnimatedSprite menuAnimCpgh; // 吃碰杠胡选择动画
    private AnimatedSprite speakAnim; // speakword.sprite（说话/动作动画）
    private AnimatedSprite duilianAnim; // duilian.sprite（对联动画）
    private AnimatedSprite menuAnim; // xuanpaixing.sprite（菜单/计分/道具等）

    /**
     * Refreshed at the end of each drawHand. The claim panel previews it when the prompt was
     * opened by the opponent's discard.
     */
    private int lastOpponentDiscard; // 对手最后打出的牌
    /**
     * drawActionButtons also overwrites this with the value held four times, so the claim panel
     * previews the kong tile.
     */
    private int lastTile; // 最后摸到的牌
    private int hintId = -1; // 对话气泡图片编号 (/res/hua/N.png), -1=不显示
    private Image imgZimo = null; // 自摸图
    private Image imgBubble = null; // 气泡底图
    private Image imgHint = null; // 气泡文字图

    /**
     * Holds Integer slot numbers. drawHand raises those tiles 5 pixels and handles sizes 0 to 3.
     */
    private Vector selectedSlots = new Vector(); // 玩家已选中手牌位置
    private Random random = new Random();
    private int selectedPower = 0; // 对应 canvas.powerItems[] 的索引
    /**
     * Set when a power item is spent in mode 25. The next newRound then deals the player's 13
     * tiles through takeCard and clears the flag.
     */
    private boolean powerUsed;
    protected int returnState; // 暂停前的界面状态

    private int candidateTile; // 胡牌候选牌
    /**
     * Wait type of the last discard that canWinWith accepted as a standard hand, -1 when none;
     * newRound resets it.
     */
    int discardWaitKind;
    private int winCandidate; // 自摸胡牌候选牌
    /**
     * Same as discardWaitKind, but for checkSelfWin's 14-tile test; newRound resets it.
     */
    int selfDrawWaitKind;

    /**
     * bannerY, bannerSpeed and bannerReturning drive the slide in drawPlaying, which moves only
     * while bannerY is above -40.
     */
    private int bannerY = -40; // banner 当前 Y 位置
    private boolean bannerVisible;
    private int bannerSpeed = 10;
    private boolean bannerReturning;
    /**
     * True while the claim panel is open. It stops drawActionButtons from choosing menuState again
     * on each frame, so the player's left and right choice is kept.
     */
    private boolean promptVisible;
    /**
     * Values shown on the settlement panel. They climb towards baseScore and totalScore by 5 per
     * frame.
     */
    private int displayedBaseScore;
    private int displayedTotalScore;

    // ===== 按钮图片缓存 =====
    private Image imgBtnSelect = null; // 选择按钮 (xuanze.png)
    private Image imgBtnCancel = null; // 取消按钮 (quxiao.png)
    private Image imgBtnOk = null; // 确定按钮 (queding.png)
    private Image imgBtnBack = null; // 返回按钮 (fanhui.png)
    private Image imgBtnMenu = null; // 菜单按钮 (caidan.png)
    private Image imgBtnSkill = null; // 技能按钮 (jineng.png)
    private Image imgBtnOk1 = null; // 确定按钮 (queding1.png)
    private Image imgBtnCancel1 = null; // 取消按钮 (quxiao1.png / quxiaoda.png)
    private Image imgBtnOkBig = null; // 大确定按钮 (quedingda.png)
    private Image imgBtnSpare = null;

    /**
     * Records only the image paths. onShow receives the loaded assets from canvas.nextAsset in
     * this same order, so adding or moving an entry here needs the matching change there.
     */
    public MahjongScreen(GameCanvas canvas) {
        powerUsed = false;
        discardWaitKind = -1;
        selfDrawWaitKind = -1;
        bannerY = -40;
        bannerVisible = false;
        bannerSpeed = 10;
        bannerReturning = false;
        promptVisible = false;
        displayedBaseScore = 0;
        displayedTotalScore = 0;
        imgBtnSelect = null;
        imgBtnCancel = null;
        imgBtnOk = null;
        imgBtnBack = null;
        imgBtnMenu = null;
        imgBtnSkill = null;
        imgBtnOk1 = null;
        imgBtnCancel1 = null;
        imgBtnOkBig = null;
        imgBtnSpare = null;
        this.canvas = canvas;
        // items is filled after canvas is assigned, because two paths use canvas.characterIndex.
        items = new Vector();
        items.addElement("/res/paidi2.png");
        items.addElement("/res/userPai.png");
        items.addElement("/res/table.png");
        items.addElement("/res/dapai.png");
        items.addElement("/wanjiapai/rim.png");
        items.addElement("/res/paidi.png");
        items.addElement("/res/speakword.png");
        items.addElement("/res/cpgh.png");
        items.addElement("/res/table1.png");
        items.addElement("/res/Num.png");
        items.addElement("/res/over.png");
        items.addElement("/res/xuanpaixing.png");
        items.addElement("/res/xuanjiantou.png");
        items.addElement("/res/Num1.png");
        items.addElement("/res/chi.png");
        items.addElement("/res/peng.png");
        items.addElement("/res/gang.png");
        items.addElement("/res/hu.png");
        items.addElement("/res/duilian.png");
        items.addElement("/name/" + this.canvas.characterIndex + ".png");
        items.addElement("/namehei/" + this.canvas.characterIndex + ".png");
        items.addElement("/res/tilitiao.png");
        items.addElement("/res/xuanjiantou1.png");
        items.addElement("/menu/kaiguan.png");
        items.addElement("/wanjiapai/dapai.png");
        items.addElement("/wanjiapai/paidi1.png");
        items.addElement("/wanjiapai/paidi2.png");
        items.addElement("/wanjiapai/userPai.png");
    }

    /**
     * Takes one asset per items entry, then builds the hand helper and the four sprite animations.
     * Both balances are reset to 10000 each time the screen is shown.
     */
    public final void onShow() {
        spriteTileBase2 = canvas.nextAsset(); // /res/paidi2.png
        spriteTileFace = canvas.nextAsset(); // /res/userPai.png
        spriteTable = canvas.nextAsset(); // /res/table.png
        spriteSmallTile = canvas.nextAsset(); // /res/dapai.png
        spriteBar = canvas.nextAsset(); // /wanjiapai/rim.png
        spriteTileBase = canvas.nextAsset(); // /res/paidi.png
        spriteSpeech = canvas.nextAsset(); // /res/speakword.png
        spritePanel = canvas.nextAsset(); // /res/cpgh.png
        spriteHelpBg = canvas.nextAsset(); // /res/table1.png
        spriteDigitFont = canvas.nextAsset(); // /res/Num.png
        spriteOver = canvas.nextAsset(); // /res/over.png
        spriteMenu = canvas.nextAsset(); // /res/xuanpaixing.png
        spriteSelectArrow = canvas.nextAsset(); // /res/xuanjiantou.png
        spriteScoreFont = canvas.nextAsset(); // /res/Num1.png
        spriteBtnChow = canvas.nextAsset(); // /res/chi.png
        spriteBtnPong = canvas.nextAsset(); // /res/peng.png
        spriteBtnKong = canvas.nextAsset(); // /res/gang.png
        spriteBtnWin = canvas.nextAsset(); // /res/hu.png
        spriteDuilian = canvas.nextAsset(); // /res/duilian.png
        spriteName = canvas.nextAsset(); // /name/[n].png
        spriteNameDark = canvas.nextAsset(); // /namehei/[n].png
        spriteStaminaBar = canvas.nextAsset(); // /res/tilitiao.png
        spriteSelectArrow1 = canvas.nextAsset(); // /res/xuanjiantou1.png
        spriteSound = canvas.nextAsset(); // /menu/kaiguan.png
        spriteTileBig = canvas.nextAsset(); // /wanjiapai/dapai.png
        spriteTileSide = canvas.nextAsset(); // /wanjiapai/paidi1.png
        // The result is not stored, but the call still advances the sequence so that spriteTileAlt
        // receives the last entry.
        canvas.nextAsset(); // /wanjiapai/paidi2.png
        spriteTileAlt = canvas.nextAsset(); // /wanjiapai/userPai.png
        // fanHelper stays null until here. canWinWith, checkSelfWin, declareWin and calculateScore
        // all call it.
        fanHelper = new HandEvaluator(this);
        imgTable = GameCanvas.imageAt(0);
        menuAnimCpgh = new AnimatedSprite("/res/cpgh.sprite", "null");
        speakAnim = new AnimatedSprite("/res/speakword.sprite", spriteSpeech.image);
        duilianAnim = new AnimatedSprite("/res/duilian.sprite", spriteDuilian.image);
        menuAnim = new AnimatedSprite("/res/xuanpaixing.sprite", spriteMenu.image);
        canvas.player.setMoney(10000);
        canvas.opponents[0].setBalance(10000);
        canvas.setState(2);
    }

    /**
     * Releases the assets through canvas and drops the references to the helper, the animations
     * and the cached images.
     */
    public final void onHide() {
        if (canvas != null) {
            canvas.unloadAssets();
        }
        fanHelper = null;
        menuAnimCpgh = null;
        speakAnim = null;
        duilianAnim = null;
        menuAnim = null;
        imgTable = null;
        imgZimo = null;
        imgBubble = null;
        imgHint = null;
    }

    /**
     * Handles a key by screen mode: 3 play, 5 help pages, 8 in-game menu, 9 after settlement, 17
     * settlement, 25 power items, 26 pause and 28 quit confirmation. Keys arrive as the bit values
     * compared below: 1, 2, 4, 8, 1024, 2048 and 16384.
     */
    public final void onKeyPressed(int key) {
        switch (mode) {
        case 3: {
            int keyCode = key;
            MahjongScreen game = this;
            // Play input is handled only while the round is live; in phases 30 and 100 every key
            // falls through to newRound below.
            if (phaseState != 30 && game.phaseState != 100) {
                // With no claim prompt open, the cursor and discard keys need the player's turn
                // with 14 tiles (seat 0 and drawPending 1).
                if (!game.chowAvailable && !game.pongAvailable && !game.kongAvailable && !game.winAvailable) {
                    if (keyCode == 1 && game.seat == 0 && game.drawPending == 1) {
                        // The cursor wraps: stepping below the first concealed slot goes to 13.
                        game.cursorIndex = game.cursorIndex <= game.handCounts[0] ? 13 : game.cursorIndex - 1;
                    } else if (keyCode == 2 && game.seat == 0 && game.drawPending == 1) {
                        // Stepping past slot 13 wraps back to the first concealed slot,
                        // handCounts[0].
                        game.cursorIndex = game.cursorIndex >= 13 ? game.handCounts[0] : game.cursorIndex + 1;
                    } else if (keyCode == 16384 && game.seat == 0 && game.drawPending == 1) {
                        // The tile under the cursor goes onto seat 0's pile. Later slots move down
                        // by one so that slot 13 fills the gap, and only slots up to 12 are sorted
                        // again. Example: with the cursor at 5, slots 6..13 move to 5..12.
                        ++game.discardTurns;
                        game.discardPiles[0][0]++;
                        game.discardPiles[game.discardPiles[0][0]][0] = game.handTiles[game.cursorIndex][0];
                        for (int slot = game.cursorIndex; slot < 13; ++slot) {
                            game.handTiles[slot][0] = game.handTiles[slot + 1][0];
                        }
                        game.sortRange(0, game.handCounts[0], 12);
                        game.cursorIndex = 13;
                        game.drawPending = 0;
                        int winSeat;
                        // After the player's discard the AI may win first. Only if it can't does
                        // the code look for an AI kong, then pong, then chow, each with key -1 so
                        // it may queue a claim; the || short circuit queues at most one. With
                        // none, seat moves to 1.
                        if ((winSeat = game.checkDiscardWin()) != -1) {
                            // Here the AI won on the player's discard. winPending with 15 frames
                            // makes drawPlaying play the discard-win animation before the
                            // settlement.
                            game.winPending = true;
                            game.winAnimFrames = 15;
                            game.declareWin(winSeat);
                        } else if (!game.checkKongOption(-1) && !game.checkPongOption(-1) && !game.checkChiOption()) {
                            ++game.seat;
                        }
                    }
                    // The menu and power keys need seat 0 but not a 14-tile hand.
                    if (keyCode == 1024 && game.seat == 0) {
                        if (game.menuAnim.getAction() != 1) {
                            // Action 1 is the opening animation. update switches it to action 2
                            // when it ends, and the mode 8 keys only respond in action 2.
                            game.menuAnim.setAction((byte) 1);
                        }
                        if (game.menuAnim.getFrame() != 0) {
                            game.menuAnim.setFrame((byte) 0);
                        }
                        game.mode = 8;
                    }
                    if (keyCode == 2048 && game.seat == 0) {
                        // Action 3 is the power item panel; update advances it frame by frame
                        // while mode 25 draws.
                        game.menuAnim.setAction((byte) 3);
                        game.mode = 25;
                    }
                }
                if (!game.chowAvailable && !game.winAvailable && !game.pongAvailable && !game.kongAvailable) {
                    // This block runs only after a chow with several shapes left chiChoice at 1 or
                    // more. The keys in the block above do nothing then, because seat is 1 while
                    // the opponent's discard is being claimed.
                    if (game.chiChoice != -1) {
                        if (keyCode == 1) {
                            // Choice c stands for the pair chiOptions[c], chiOptions[c+1], so c
                            // stays in 1..chiOptions[0]-1. Example: discard 14 with 12, 13, 15 and
                            // 16 held gives options 12, 13, 15, 16 and the choices (12,13),
                            // (13,15) and (15,16).
                            game.chiChoice = game.chiChoice == 1 ? 1 : game.chiChoice - 1;
                        } else if (keyCode == 2) {
                            game.chiChoice = game.chiChoice == game.chiOptions[0] - 1 ? game.chiChoice : game.chiChoice + 1;
                        } else if (keyCode == 16384) {
                            // held is the opponent's discard, because the player is only offered a
                            // chow when seat 1 discarded.
                            int held = game.discardPiles[game.discardPiles[0][game.seat]][game.seat];
                            // The two chosen tiles are swapped into the first two free meld slots.
                            // The tile that sat in the third meld slot is then saved into slot 13
                            // before the meld overwrites it.
                            for (int slot = game.handCounts[0]; slot < 13; ++slot) {
                                if (game.handTiles[slot][0] == game.chiOptions[game.chiChoice]) {
                                    game.handTiles[slot][0] = game.handTiles[game.handCounts[0]][0];
                                    break;
                                }
                            }
                            for (int slot = game.handCounts[0] + 1; slot < 13; ++slot) {
                                if (game.handTiles[slot][0] == game.chiOptions[game.chiChoice + 1]) {
                                    game.handTiles[slot][0] = game.handTiles[game.handCounts[0] + 1][0];
                                    break;
                                }
                            }
                            game.handTiles[13][0] = game.handTiles[game.handCounts[0] + 2][0];
                            // The three meld tiles are written in ascending order by putting held
                            // before, between or after the chosen pair. Example: choice (15,16)
                            // with held 14 gives 14, 15, 16, and choice (13,15) gives 13, 14, 15.
                            if (held < game.chiOptions[game.chiChoice]) {
                                game.handTiles[game.handCounts[0]][0] = held;
                                game.handTiles[game.handCounts[0] + 1][0] = game.chiOptions[game.chiChoice];
                                game.handTiles[game.handCounts[0] + 2][0] = game.chiOptions[game.chiChoice + 1];
                            } else {
                                game.handTiles[game.handCounts[0]][0] = game.chiOptions[game.chiChoice];
                                if (held < game.chiOptions[game.chiChoice + 1]) {
                                    game.handTiles[game.handCounts[0] + 1][0] = held;
                                    game.handTiles[game.handCounts[0] + 2][0] = game.chiOptions[game.chiChoice + 1];
                                } else {
                                    game.handTiles[game.handCounts[0] + 1][0] = game.chiOptions[game.chiChoice + 1];
                                    game.handTiles[game.handCounts[0] + 2][0] = held;
                                }
                            }
                            // The player now holds 14 tiles and must discard. Lowering the
                            // opponent's pile count takes the claimed tile back off the pile.
                            game.handCounts[0] += 3;
                            game.drawPending = 1;
                            game.discardPiles[0][game.seat]--;
                            game.seat = 0;
                            game.chiChoice = -1;
                            game.chiOptions[0] = 0;
                            game.phaseState = 4;
                            game.sortRange(0, game.handCounts[0], 13);
                        }
                    }
                } else {
                    // A claim prompt is open. Keys 1 and 4 step menuState backwards through chow
                    // 2, pong 3, kong 4 and win 5, wrapping round and skipping options that are
                    // not available.
                    switch (keyCode) {
                    case 1:
                    case 4: {
                        // Example: from pong (3) a backward step tries chow, then win, then kong,
                        // so with only pong and win available it lands on win.
                        if (game.menuState == 2) {
                            if (game.winAvailable) {
                                game.menuState = 5;
                            } else if (game.kongAvailable) {
                                game.menuState = 4;
                            } else if (game.pongAvailable) {
                                game.menuState = 3;
                            }
                        } else if (game.menuState == 3) {
                            if (game.chowAvailable) {
                                game.menuState = 2;
                            } else if (game.winAvailable) {
                                game.menuState = 5;
                            } else if (game.kongAvailable) {
                                game.menuState = 4;
                            }
                        } else if (game.menuState == 4) {
                            if (game.pongAvailable) {
                                game.menuState = 3;
                            } else if (game.chowAvailable) {
                                game.menuState = 2;
                            } else if (game.winAvailable) {
                                game.menuState = 5;
                            }
                        } else if (game.menuState == 5) {
                            if (game.kongAvailable) {
                                game.menuState = 4;
                            } else if (game.pongAvailable) {
                                game.menuState = 3;
                            } else if (game.chowAvailable) {
                                game.menuState = 2;
                            }
                        }
                        break;
                    }
                    case 2:
                    // Keys 2 and 8 step forwards in the same cycle. Example: from kong (4) they
                    // try win, then chow, then pong.
                    case 8: {
                        if (game.menuState == 2) {
                            if (game.pongAvailable) {
                                game.menuState = 3;
                            } else if (game.kongAvailable) {
                                game.menuState = 4;
                            } else if (game.winAvailable) {
                                game.menuState = 5;
                            }
                        } else if (game.menuState == 3) {
                            if (game.kongAvailable) {
                                game.menuState = 4;
                            } else if (game.winAvailable) {
                                game.menuState = 5;
                            } else if (game.chowAvailable) {
                                game.menuState = 2;
                            }
                        } else if (game.menuState == 4) {
                            if (game.winAvailable) {
                                game.menuState = 5;
                            } else if (game.chowAvailable) {
                                game.menuState = 2;
                            } else if (game.pongAvailable) {
                                game.menuState = 3;
                            }
                        } else if (game.menuState == 5) {
                            if (game.chowAvailable) {
                                game.menuState = 2;
                            } else if (game.pongAvailable) {
                                game.menuState = 3;
                            } else if (game.kongAvailable) {
                                game.menuState = 4;
                            }
                        }
                        break;
                    }
                    case 1024:
                    case 16384: {
                        // Setting frameMark starts the claim animation in drawEffect and the
                        // speech bubble in drawStatusBar for this choice.
                        if (game.menuState != 1) {
                            game.frameMark = game.frameTimer;
                        }
                        // All four flags are cleared before acting, so the panel closes and aiTurn
                        // sees no prompt once phaseState returns to 4.
                        game.kongAvailable = false;
                        game.chowAvailable = false;
                        game.pongAvailable = false;
                        game.winAvailable = false;
                        if (game.menuState == 2) {
                            MahjongScreen game1 = game;
                            int chowAdded = 1;
                            int tile;
                            // Same neighbour test as checkChiOption. A single possible chow is
                            // built at once. When the lower or middle shape competes with another
                            // shape, the options go into chiOptions and chowAdded is cleared, so
                            // the meld waits for the selection block above.
                            if ((tile = game1.discardPiles[game1.discardPiles[0][game1.seat]][game1.seat]) < 30) {
                                int left2 = 0;
                                int left1 = 0;
                                int right1 = 0;
                                int right2 = 0;
                                for (int slot = game1.handCounts[0]; slot < 13; ++slot) {
                                    int value = game1.handTiles[slot][0];
                                    // The tile % 10 guards keep a chow inside one suit: rank 0 has
                                    // no lower partners and ranks 7 and 8 lack upper ones.
                                    // Example: for discard 20, neither 18 nor 19 can count as a
                                    // lower partner.
                                    if (tile % 10 > 1 && tile - value == 2) {
                                        left2 = 1;
                                    }
                                    if (tile % 10 > 0 && tile - value == 1) {
                                        left1 = 1;
                                    }
                                    if (tile % 10 < 8 && value - tile == 1) {
                                        right1 = 1;
                                    }
                                    if (tile % 10 < 7 && value - tile == 2) {
                                        right2 = 1;
                                    }
                                }
                                if ((left2 & left1) != 0) {
                                    if (right1 == 0) {
                                        // insertSorted opens one slot and swaps the two partners
                                        // into the first meld slots. The three values are then
                                        // written in order over the meld slots.
                                        game1.insertSorted(0, tile - 2, tile - 1);
                                        game1.handTiles[game1.handCounts[0]][0] = tile - 2;
                                        game1.handTiles[game1.handCounts[0] + 1][0] = tile - 1;
                                        game1.handTiles[game1.handCounts[0] + 2][0] = tile;
                                    } else {
                                        // The lower shape is built directly only when no middle
                                        // shape exists; otherwise every shape is listed. Example:
                                        // discard 14 with 12, 13 and 15 held lists 12, 13, 15,
                                        // giving the choices (12,13) and (13,15).
                                        game1.chiOptions[0] = 3;
                                        game1.chiOptions[1] = tile - 2;
                                        game1.chiOptions[2] = tile - 1;
                                        game1.chiOptions[3] = tile + 1;
                                        if (right2 != 0) {
                                            game1.chiOptions[0]++;
                                            game1.chiOptions[4] = tile + 2;
                                        }
                                        chowAdded = 0;
                                    }
                                } else if ((left1 & right1) != 0) {
                                    if (right2 == 0) {
                                        game1.insertSorted(0, tile - 1, tile + 1);
                                        game1.handTiles[game1.handCounts[0]][0] = tile - 1;
                                        game1.handTiles[game1.handCounts[0] + 1][0] = tile;
                                        game1.handTiles[game1.handCounts[0] + 2][0] = tile + 1;
                                    } else {
                                        // Options tile-1, tile+1 and tile+2 give the choices
                                        // (tile-1, tile+1) and (tile+1, tile+2).
                                        game1.chiOptions[0] = 3;
                                        game1.chiOptions[1] = tile - 1;
                                        game1.chiOptions[2] = tile + 1;
                                        game1.chiOptions[3] = tile + 2;
                                        chowAdded = 0;
                                    }
                                } else if ((right1 & right2) != 0) {
                                    game1.insertSorted(0, tile + 1, tile + 2);
                                    game1.handTiles[game1.handCounts[0]][0] = tile;
                                    game1.handTiles[game1.handCounts[0] + 1][0] = tile + 1;
                                    game1.handTiles[game1.handCounts[0] + 2][0] = tile + 2;
                                }
                            }
                            if (chowAdded != 0) {
                                game1.handCounts[0] += 3;
                                game1.sortRange(0, game1.handCounts[0], 13);
                                game1.drawPending = 1;
                                game1.discardPiles[0][game1.seat]--;
                                game1.seat = 0;
                                game1.phaseState = 4;
                            }
                            game.animKind = 0;
                            game.hintId = game.canvas.randomInt(0, 2);
                            // chiChoice becomes 1 only when options were listed, which turns on
                            // the selection block for the following keys.
                            game.chiChoice = game.chiOptions[0] != 0 ? 1 : -1;
                        } else {
                            // menuState 1 with drawPending 0 is a pass. If the opponent discarded,
                            // the player takes the turn and draws; if the player discarded, the
                            // turn moves to seat 1.
                            if (game.menuState == 1 && game.drawPending == 0) {
                                if (game.seat >= 1) {
                                    game.seat = 0;
                                    game.drawTileForSelf();
                                } else {
                                    ++game.seat;
                                }
                            } else if (game.menuState == 3) {
                                game.animKind = 1;
                                MahjongScreen game1 = game;
                                // Pong-button claim on a discard: the two held copies and the
                                // claimed tile form a three-slot meld, and the player then
                                // discards.
                                int kongTile = game.discardPiles[game1.discardPiles[0][game1.seat]][game1.seat];
                                // The first copy is swapped into slot handCounts[0] and the second
                                // into the next slot. Slots from handCounts[0]+2 to 12 then move
                                // up by one, so slot 12's tile lands in 13 and the player again
                                // holds 14 tiles.
                                for (int slot = game1.handCounts[0]; slot <= 12; ++slot) {
                                    if (game1.handTiles[slot][0] == kongTile) {
                                        game1.handTiles[slot][0] = game1.handTiles[game1.handCounts[0]][0];
                                        break;
                                    }
                                }
                                for (int slot = game1.handCounts[0] + 1; slot <= 12; ++slot) {
                                    if (game1.handTiles[slot][0] == kongTile) {
                                        game1.handTiles[slot][0] = game1.handTiles[game1.handCounts[0] + 1][0];
                                        break;
                                    }
                                }
                                for (int slot = 12; slot >= game1.handCounts[0] + 2; --slot) {
                                    game1.handTiles[slot + 1][0] = game1.handTiles[slot][0];
                                }
                                int[] first = game1.handTiles[game1.handCounts[0]];
                                int[] second = game1.handTiles[game1.handCounts[0] + 1];
                                game1.handTiles[game1.handCounts[0] + 2][0] = kongTile;
                                second[0] = kongTile;
                                first[0] = kongTile;
                                game1.handCounts[0] += 3;
                                game1.sortRange(0, game1.handCounts[0], 13);
                                game1.drawPending = 1;
                                game1.discardPiles[0][game1.seat]--;
                                game1.seat = 0;
                                game.hintId = game.canvas.randomInt(0, 2);
                            } else if (game.menuState == 4 && game.drawPending == 0) {
                                // With drawPending 0 the prompt came from a discard, so meldKong
                                // claims it. With drawPending 1 the player's own 14 tiles hold the
                                // kong, so doKong builds a concealed or added kong. Both leave
                                // drawPending 0, so aiTurn then draws a replacement tile for seat
                                // 0.
                                game.animKind = 2;
                                game.meldKong(0);
                                game.hintId = game.canvas.randomInt(0, 2);
                            } else if (game.menuState == 4 && game.drawPending == 1) {
                                game.animKind = 2;
                                game.doKong(0);
                                game.hintId = game.canvas.randomInt(0, 2);
                            }
                            // phaseState 4 hands control back to aiTurn. A win choice overrides it
                            // with 20 inside declareWin.
                            game.phaseState = 4;
                            if (game.menuState == 5) {
                                if (game.duilianAnim.getFrame() != 0) {
                                    game.duilianAnim.setFrame((byte) 0);
                                }
                                // checkSelfWin tests the current seat's 14 tiles with slot 13 as
                                // the candidate, and its result picks animation 5 or 4 before
                                // declareWin(0) records the player as winner.
                                if (game.checkSelfWin()) {
                                    game.animKind = 5;
                                } else {
                                    game.animKind = 4;
                                }
                                game.declareWin(0);
                            }
                        }
                        game.menuState = 1;
                        game.promptVisible = false;
                        break;
                    }
                    // Declining a prompt. menuState is set to 1 first, so the pass test below
                    // always runs: with drawPending 0 the turn moves on as for a pass, and with
                    // drawPending 1 the player keeps the 14 tiles and must discard.
                    case 2048: {
                        game.kongAvailable = false;
                        game.chowAvailable = false;
                        game.pongAvailable = false;
                        game.winAvailable = false;
                        game.menuState = 1;
                        if (game.menuState == 1 && game.drawPending == 0) {
                            if (game.seat >= 1) {
                                game.seat = 0;
                                game.drawTileForSelf();
                            } else {
                                ++game.seat;
                            }
                        }
                        game.phaseState = 4;
                        game.menuState = 1;
                        game.promptVisible = false;
                        break;
                    }
                    default:
                        break;
                    }
                }
                break;
            }
            // Reached only when phaseState is 30 or 100. Any key then deals the next round without
            // calling advanceOrder, so the dealer is unchanged.
            game.newRound();
            break;
        }
        case 5: {
            // Keys 1024, 16384 and 8 go to the next page and key 4 to the previous one, both
            // wrapping. Key 2048 drops the wrapped lines and returns to the menu on its first
            // item.
            if (key != 1024 && key != 16384 && key != 8) {
                if (key == 4) {
                    --pageIndex;
                    if (pageIndex < 0) {
                        pageIndex = lastPage;
                    }
                } else if (key == 2048) {
                    helpLines = null;
                    menuItem = 0;
                    menuAnim.setFrame(menuItem);
                    mode = 8;
                }
            } else {
                ++pageIndex;
                if (pageIndex > lastPage) {
                    pageIndex = 0;
                }
            }
            break;
        }
        case 8: {
            if (key != 1024 && key != 16384) {
                // Menu keys move only while menuAnim is in action 2. menuItem wraps between 0 and
                // 3 and is also the menuAnim frame, so the highlight follows it.
                if (key == 4 && menuAnim.getAction() == 2) {
                    if (menuItem > 0 && menuAnim.getAction() == 2) {
                        --menuItem;
                        menuAnim.setFrame(menuItem);
                    } else {
                        menuItem = 3;
                        menuAnim.setFrame(menuItem);
                    }
                } else if (key == 8 && menuAnim.getAction() == 2) {
                    if (menuItem < 3 && menuAnim.getAction() == 2) {
                        ++menuItem;
                        menuAnim.setFrame(menuItem);
                    } else {
                        menuItem = 0;
                        menuAnim.setFrame(menuItem);
                    }
                }
            } else {
                // Item 0 resumes play, 1 toggles sound, 2 opens the help pages and 3 asks whether
                // to quit.
                switch (menuItem) {
                case 0: {
                    mode = 3;
                    break;
                }
                case 1: {
                    if (!canvas.soundOn) {
                        canvas.soundOn = true;
                    } else {
                        canvas.soundOn = false;
                    }
                    break;
                }
                case 2: {
                    helpLines = GameCanvas.wrapText("\u64cd\u4f5c\u8bf4\u660e\n\u65b9\u5411\u952e\u4e0a\uff1a\u5411\u4e0a\u79fb\u52a8\n\u65b9\u5411\u952e\u4e0b\uff1a\u5411\u4e0b\u79fb\u52a8\n\u65b9\u5411\u952e\u5de6\uff1a\u5411\u5de6\u79fb\u52a8\n\u65b9\u5411\u952e\u53f3\uff1a\u5411\u53f3\u79fb\u52a8\n\u4e2d\u952e\uff1a\u9009\u62e9\n\u5de6\u8f6f\u952e\uff1a\u8c03\u51fa\u83dc\u5355/\u786e\u5b9a\n\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de\n",
                            176, canvas.smallFont);
                    pageIndex = 0;
                    // lastPage is the zero-based index of the last page. Example: 12 lines with 11
                    // per page gives 12 % 11 = 1, so lastPage = 1; 22 lines gives 22 / 11 - 1 = 1;
                    // 5 lines gives 0.
                    if (helpLines.length % linesPerPage == 0) {
                        lastPage = (byte) (helpLines.length / linesPerPage - 1);
                    } else {
                        lastPage = (byte) (helpLines.length / linesPerPage);
                    }
                    mode = 5;
                    break;
                }
                case 3: {
                    mode = 28;
                    break;
                }
                default:
                    break;
                }
            }
            break;
        }
        case 9: {
            // Key 1024 calls advanceOrder before newRound, so the dealer change is based on the
            // finished round's lastDiscardSeat. Key 2048 saves to canvas.saveSlot and leaves with
            // setState(1).
            if (key == 1024) {
                selectedPower = 0;
                if (duilianAnim.getFrame() != 0) {
                    duilianAnim.setFrame((byte) 0);
                }
                advanceOrder();
                newRound();
            } else if (key == 2048) {
                canvas.saver.save(this, canvas.saveSlot);
                canvas.setState(1);
            }
            break;
        }
        case 17: {
            // Keys are ignored until the round is in phase 30 or 100 and the panel animation shows
            // its last frame.
            if ((phaseState != 30 && phaseState != 100) || menuAnim.getFrame() != menuAnim.getFrameCount() - 1) {
                break;
            }
            // The first key press jumps the counting amounts to their final values. A press that
            // changed displayedTotalScore does nothing more.
            if (displayedBaseScore != baseScore) {
                displayedBaseScore = baseScore;
            }
            if (displayedTotalScore != totalScore) {
                displayedTotalScore = totalScore;
                break;
            }
            // Keys 1 and 2 page through the fan lines within 0..maxScroll; any key other than 1024
            // or 16384 stops here.
            if (key != 1024 && key != 16384) {
                if (key == 1) {
                    if (scrollIndex > 0) {
                        --scrollIndex;
                    }
                } else if (key == 2 && scrollIndex < maxScroll) {
                    ++scrollIndex;
                }
                break;
            }
            if (menuAnim.getFrame() == menuAnim.getFrameCount() - 1) {
                if (shownScore < baseScore) {
                    shownScore = baseScore;
                    break;
                }
                // Action 5 replays menuAnim for the panel drawn in mode 9.
                if (menuAnim.getAction() != 5) {
                    menuAnim.setAction((byte) 5);
                }
                if (menuAnim.getFrame() != 0) {
                    menuAnim.setFrame((byte) 0);
                }
                // A seat whose money has run out is topped back up to 10000 before the next round.
                if (canvas.player.getMoney() <= 0) {
                    canvas.player.setMoney(10000);
                }
                if (canvas.opponents[0].getBalance() <= 0) {
                    canvas.opponents[0].setBalance(10000);
                }
                mode = 9;
            }
            break;
        }
        case 25: {
            // selectedPower stays in 0-5, matching the six counts from canvas.powerItems drawn in
            // update.
            if (key == 4 && selectedPower > 0) {
                selectedPower--;
            }
            if (key == 8 && selectedPower < 5) {
                selectedPower++;
            }
            // A power is spent only when its count is above 0. newRound runs first and reads
            // powerUsed and selectedPower before clearing them. Because newRound also sets
            // lastDiscardSeat to -1, the advanceOrder call after it keeps the dealer.
            if (key == 1024 && canvas.powerItems[selectedPower] > 0) {
                powerUsed = true;
                canvas.powerItems[selectedPower]--;
                newRound();
                advanceOrder();
            }
            if (key == 2048) {
                mode = 3;
            }
            break;
        }
        case 26: {
            // Any key leaves the pause screen, returns to the mode saved in returnState and marks
            // the music as resumed.
            canvas.musicResumed = true;
            mode = returnState;
            break;
        }
        case 28: {
            // Key 1024 saves, releases the assets and leaves; key 2048 goes back to the menu.
            if (key == 1024) {
                canvas.saver.save(this, canvas.saveSlot);
                onHide();
                canvas.setState(1);
            } else if (key == 2048) {
                mode = 8;
            }
            break;
        }
        default:
            break;
        }
    }

    public final void onKeyReleased(int key) {}

    /**
     * Resets every per-round field and rebuilds the wall in sorted order. It then deals 13 tiles
     * to each seat and a 14th to the dealer, and switches to mode 15 for the deal animation.
     */
    public final void newRound() {
        // Every fan entry starts as countable. calculateScore and isThirteenOrphans clear entries
        // as larger fans match.
        for (int i = achievementFlags.length - 1; i >= 0; --i) {
            achievementFlags[i] = true;
        }
        tileDeck[0] = 136;
        for (int i = 0; i < 136; ++i) {
            // Wall index i maps to kind k = i / 4, giving four copies of each kind; k / 9 picks
            // the suit and k % 9 the rank. Example: i = 40 gives k = 10 and tile 11, and i = 120
            // gives k = 30 and tile 33. The values 9, 19 and 29 never occur.
            tileDeck[i + 1] = (short) (i / 4 / 9 * 10 + (i / 4 - i / 4 / 9 * 9));
        }
        for (int i = 0; i < 2; ++i) {
            handCounts[i] = 0;
            discardPiles[0][i] = 0;
        }
        pongAvailable = false;
        kongAvailable = false;
        winAvailable = false;
        chowAvailable = false;
        errorFlag = false;
        aiAction = 0;
        totalScore = 0;
        baseScore = 0;
        discardTurns = 0;
        displayedTotalScore = 0;
        displayedBaseScore = 0;
        phaseState = 3;
        drawPending = 1;

        int[] terminalHand = { 1, 33, 37, 69, 73, 105, 109, 113, 117, 121, 125, 129, 133 };
        // random.nextInt() % 4 can be negative, so Math.abs keeps pick in 0-3 and pick1 in 0-2 for
        // takeCard.
        int pick = Math.abs(random.nextInt() % 4);
        int pick1 = Math.abs(random.nextInt() % 3);
        // part0 to part3 come from four separate ranges and become the first four entries of
        // honorHand.
        int part0 = canvas.randomInt(1, 12);
        int part1 = canvas.randomInt(13, 24);
        int part2 = canvas.randomInt(25, 36);
        int part3 = canvas.randomInt(37, 48);
        int[] handA = { 1, 5, 9, 13, 17, 21, 25, 29, 33, 36, 37, 52, 61 };
        int[] handB = { 8, 13, 26, 32, 37, 41, 45, 49, 53, 57, 61, 67, 69 };
        int[] handC = { 20, 26, 73, 77, 81, 85, 89, 93, 97, 101, 105, 110, 119 };
        int[] honorHand = { part0, part1, part2, part3, 54, 55, 56, 66, 67, 68, 130, 131, 132, 135 };

        // A spent power deals the player's 13 tiles through takeCard, using the preset array
        // chosen by selectedPower and pick1; the opponent still gets random draws. Both fields are
        // cleared, so only this deal is affected.
        if (powerUsed) {
            for (int i = 0; i < 13; ++i) {
                if (selectedPower == 0) {
                    handTiles[i][0] = takeCard(selectedPower, pick, honorHand, i);
                } else if (selectedPower == 1) {
                    if (pick1 == 0) {
                        handTiles[i][0] = takeCard(selectedPower, pick1, handA, i);
                    } else if (pick1 == 1) {
                        handTiles[i][0] = takeCard(selectedPower, pick1, handB, i);
                    } else if (pick1 == 2) {
                        handTiles[i][0] = takeCard(selectedPower, pick1, handC, i);
                    }
                } else if (selectedPower == 2) {
                    handTiles[i][0] = takeCard(selectedPower, pick1, terminalHand, i);
                } else {
                    handTiles[i][0] = takeCard(selectedPower, pick, terminalHand, i);
                }
            }
            for (int i = 0; i < 13; ++i) {
                handTiles[i][1] = drawFromDeck();
            }
            powerUsed = false;
            selectedPower = 0;
        } else {
            // Without a power, the seats take turns drawing one tile at a time from random wall
            // positions.
            for (int i = 0; i < 13; ++i) {
                handTiles[i][0] = drawFromDeck();
                handTiles[i][1] = drawFromDeck();
            }
        }

        // Frames of the AI's self-drawn win animation in aiTurn; the AI discard-win path on the
        // player's discard raises it to 15.
        winAnimFrames = 3;
        // The dealer, orderCounter, starts with a 14th tile.
        handTiles[13][orderCounter] = drawFromDeck();
        chiOptions[0] = 0;
        lastDiscardSeat = -1;
        chiChoice = -1;
        // A fresh Vector makes sure calculateScore starts from an empty list.
        scoreLines = null;
        scoreLines = new Vector();
        winPending = false;
        selfDrawn = false;
        bannerVisible = false;
        // The dealer acts first, holding 14 tiles with drawPending 1.
        mode = 15;
        seat = orderCounter;
        allPairsFlag = false;
        thirteenFlag = false;
        specialHand = false;
        candidateTile = -1;
        discardWaitKind = -1;
        winCandidate = -1;
        selfDrawWaitKind = -1;
        scrollIndex = 0;
        maxScroll = 0;
        shownScore = 0;
        cursorIndex = 13;
    }

    /**
     * The dealer moves to the other seat only when someone other than the dealer won; a dealer win
     * or an exhausted wall (lastDiscardSeat -1) keeps it. Each time the dealer returns to seat 0,
     * orderStep goes up and wraps after 3. Example: dealer 1 and a seat 0 win gives orderCounter 0
     * and one more orderStep.
     */
    private void advanceOrder() {
        if (lastDiscardSeat != -1 && lastDiscardSeat != orderCounter) {
            ++orderCounter;
            if (orderCounter > 1) {
                orderCounter = 0;
                ++orderStep;
                if (orderStep == 4) {
                    orderStep = 0;
                }
            }
        }
    }

    /**
     * Counts the copies of tile still in the wall. The wall stays sorted, so the loop stops at the
     * first non-matching entry after a match. Example: a wall of 11, 12, 12, 13 gives 2 for tile
     * 12, and the scan stops on reaching 13.
     */
    public final int countTile(int tile) {
        int count = 0;
        for (int i = 1; i <= tileDeck[0]; ++i) {
            if (tileDeck[i] == tile) {
                ++count;
                if (tileDeck[i + 1] != tile) {
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Works like drawFromDeck, but the wall index comes from canvas.randomTileIndex. That call
     * also receives seatArg (callers pass selectedPower), a pick value, a preset array and the
     * slot being dealt. It returns -1 and sets errorFlag under the same limits.
     */
    private int takeCard(int seatArg, int key, int[] is, int slot) {
        int picked = -1;
        // A tile is taken only while the wall holds more than 10 tiles and each discard pile has
        // fewer than 28 entries.
        boolean valid = tileDeck[0] > 4;
        if (valid) {
            valid = tileDeck[0] > 10;
        }
        if (valid) {
            valid = discardPiles[0][0] < 28;
        }
        if (valid) {
            valid = discardPiles[0][1] < 28;
        }
        if (valid) {
            valid = tileDeck[0] > 10;
        }
        if (valid) {
            valid = discardPiles[0][0] < 28;
        }
        if (valid) {
            valid = discardPiles[0][1] < 28;
        }
        if (valid) {
            int index = canvas.randomTileIndex(1, tileDeck[0], key, seatArg, is, slot);
            picked = tileDeck[index];
            // Removing the tile shifts every later entry down by one, which keeps the wall sorted
            // for countTile.
            --tileDeck[0];
            for (int i = index; i <= tileDeck[0]; ++i) {
                tileDeck[i] = tileDeck[i + 1];
            }
        } else {
            errorFlag = true;
        }
        return picked;
    }

    /**
     * Takes a tile from a random wall position. It also records the tile in lastTile, which the
     * claim panel can preview.
     */
    private int drawFromDeck() {
        int picked = -1;
        // Same limits as takeCard: more than 10 tiles in the wall and fewer than 28 entries in
        // each discard pile.
        boolean valid = tileDeck[0] > 4;
        if (valid) {
            valid = tileDeck[0] > 10;
        }
        if (valid) {
            valid = discardPiles[0][0] < 28;
        }
        if (valid) {
            valid = discardPiles[0][1] < 28;
        }
        if (valid) {
            valid = tileDeck[0] > 10;
        }
        if (valid) {
            valid = discardPiles[0][0] < 28;
        }
        if (valid) {
            valid = discardPiles[0][1] < 28;
        }
        if (valid) {
            // The index is drawn between 1 and the current count, which is the occupied part of
            // tileDeck.
            int index = canvas.randomInt(1, tileDeck[0]);
            picked = tileDeck[index];
            lastTile = tileDeck[index];
            --tileDeck[0];
            for (int i = index; i <= tileDeck[0]; ++i) {
                tileDeck[i] = tileDeck[i + 1];
            }
        } else {
            // The caller still stores the returned -1. drawTile and drawDiscard reject negative
            // values by setting errorFlag too.
            errorFlag = true;
        }
        return picked;
    }

    /**
     * Exchange sort of one seat's slots from from to to, both bounds inclusive. Example:
     * sortRange(0, 3, 12) orders the concealed tiles of a seat with one meld and leaves slot 13
     * untouched.
     */
    public final void sortRange(int seatArg, int from, int to) {
        for (int i = from; i < to; ++i) {
            for (int j = i + 1; j < to + 1; ++j) {
                if (handTiles[i][seatArg] > handTiles[j][seatArg]) {
                    int temp = handTiles[i][seatArg];
                    handTiles[i][seatArg] = handTiles[j][seatArg];
                    handTiles[j][seatArg] = temp;
                }
            }
        }
    }

    /**
     * kind 5 counts inside winningGroups, the split winning hand. Any other kind is a seat column
     * of handTiles. Both bounds are inclusive.
     */
    public final int countInRange(int kind, int value, int from, int to) {
        int count = 0;
        if (kind == 5) {
            for (int i = from; i <= to; ++i) {
                if (winningGroups[i] == value) {
                    ++count;
                }
            }
            return count;
        }
        for (int i = from; i <= to; ++i) {
            if (handTiles[i][kind] == value) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Returns the first index in from..to (inclusive) that holds value, or -1. kind 5 searches
     * winningGroups, as in countInRange. canFormSet uses it to find chow partners, and doKong uses
     * it to find a meld.
     */
    public final int findInRange(int kind, int value, int from, int to) {
        if (kind == 5) {
            for (int i = from; i <= to; ++i) {
                if (winningGroups[i] == value) {
                    return i;
                }
            }
            return -1;
        }
        for (int i = from; i <= to; ++i) {
            if (handTiles[i][kind] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Makes an exposed kong from the last discard. The two matching tiles are swapped into the meld area
     * and slot handCounts+1 is written as -10. Other code reads -10 as "same tile as the slot
     * before". Callers reach this only when the side holds three of the tile, so the third search
     * matches one more copy before the meld is laid down.
     */
    private void meldKong(int side) {
        // held is the latest discard of the current seat, which is the discarder.
        int held = discardPiles[discardPiles[0][seat]][seat];
        for (int i = handCounts[side]; i <= 12; ++i) {
            if (handTiles[i][side] == held) {
                handTiles[i][side] = handTiles[handCounts[side]][side];
                break;
            }
        }
        for (int i = handCounts[side] + 1; i <= 12; ++i) {
            if (handTiles[i][side] == held) {
                handTiles[i][side] = handTiles[handCounts[side] + 1][side];
                break;
            }
        }
        for (int i = handCounts[side] + 2; i <= 12; ++i) {
            if (handTiles[i][side] == held) {
                handTiles[i][side] = handTiles[handCounts[side] + 2][side];
                break;
            }
        }
        int[] first = handTiles[handCounts[side]];
        handTiles[handCounts[side] + 2][side] = held;
        first[side] = held;
        handTiles[handCounts[side] + 1][side] = -10;
        handCounts[side] += 3;
        // Slot 13 is left out of the sort. drawPending 0 together with seat = side makes the
        // claimer draw a replacement before discarding.
        sortRange(side, handCounts[side], 12);
        drawPending = 0;
        discardPiles[0][seat]--;
        seat = side;
    }

    /**
     * Prepares a chow for side. Slots handCounts..12 move up to handCounts+1..13, overwriting slot
     * 13. The first copies of value1 and value2 are then swapped into slots handCounts+1 and
     * handCounts+2, and setting i to 100 ends each search after one swap. The caller then
     * overwrites all three meld slots.
     */
    private void insertSorted(int side, int value1, int value2) {
        for (int i = 13; i > handCounts[side]; --i) {
            handTiles[i][side] = handTiles[i - 1][side];
        }
        for (int i = handCounts[side] + 1; i < 14; ++i) {
            if (handTiles[i][side] == value1) {
                handTiles[i][side] = handTiles[handCounts[side] + 1][side];
                i = 100;
            }
        }
        for (int i = handCounts[side] + 2; i < 14; ++i) {
            if (handTiles[i][side] == value2) {
                handTiles[i][side] = handTiles[handCounts[side] + 2][side];
                i = 100;
            }
        }
    }

    /**
     * Builds a kong from the side's own 14 tiles. A value held four times among the concealed
     * slots and slot 13 becomes a concealed kong [-1, k, -11]. Otherwise a pung meld whose fourth
     * copy is held becomes an added kong. drawPending ends at 0, so a replacement is drawn.
     */
    private void doKong(int side) {
        int kongTile = -1;
        boolean validKong = false;
        // A value with four copies has at least three in the sorted slots up to 12, so its first
        // copy sits at slot 10 or lower.
        for (int i = handCounts[side]; i <= 10; ++i) {
            if (countInRange(side, handTiles[i][side], handCounts[side], 13) == 4) {
                kongTile = handTiles[i][side];
                validKong = true;
                break;
            }
        }
        if (validKong) {
            // Three copies are swapped into the meld slots and the fourth is replaced by slot 13's
            // tile. The concealed tiles drop by four while the meld area grows by three, leaving
            // slot 13 for the replacement draw.
            for (int i = handCounts[side]; i <= 12; ++i) {
                if (handTiles[i][side] == kongTile) {
                    handTiles[i][side] = handTiles[handCounts[side]][side];
                    break;
                }
            }
            for (int i = handCounts[side] + 1; i <= 12; ++i) {
                if (handTiles[i][side] == kongTile) {
                    handTiles[i][side] = handTiles[handCounts[side] + 1][side];
                    break;
                }
            }
            for (int i = handCounts[side] + 2; i <= 12; ++i) {
                if (handTiles[i][side] == kongTile) {
                    handTiles[i][side] = handTiles[handCounts[side] + 2][side];
                    break;
                }
            }
            for (int i = handCounts[side] + 3; i <= 12; ++i) {
                if (handTiles[i][side] == kongTile) {
                    handTiles[i][side] = handTiles[13][side];
                    break;
                }
            }
            // Example: four copies of 7 turn the new meld slots into -1, 7, -11, which declareWin
            // expands back to 7, 7, 7.
            handTiles[handCounts[side]][side] = -1;
            handTiles[handCounts[side] + 1][side] = kongTile;
            handTiles[handCounts[side] + 2][side] = -11;
            handCounts[side] += 3;
        } else {
            // The added-kong search walks the melds three slots at a time. It looks for three
            // equal values with exactly one more copy among the concealed tiles and slot 13.
            for (int i = 0; i <= handCounts[side]; i += 3) {
                if (handTiles[i][side] == handTiles[i + 1][side] && handTiles[i][side] == handTiles[i + 2][side]
                        && countInRange(side, handTiles[i][side], handCounts[side], 13) == 1) {
                    kongTile = handTiles[i][side];
                    validKong = true;
                    break;
                }
            }
            if (validKong) {
                // The -10 goes into the slot after the meld's first copy, so [5, 5, 5] becomes [5,
                // -10, 5]; the concealed copy is replaced by slot 13's tile. handCounts does not
                // change.
                int fromIdx = findInRange(side, kongTile, 0, handCounts[side] - 2) + 1;
                handTiles[fromIdx][side] = -10;
                for (int i = handCounts[side]; i <= 12; ++i) {
                    if (handTiles[i][side] == kongTile) {
                        handTiles[i][side] = handTiles[13][side];
                        break;
                    }
                }
            }
        }
        sortRange(side, handCounts[side], 12);
        drawPending = 0;
    }

    /**
     * Locks in a win for a side. It copies the melds into winningGroups, expanding -1, -10 and
     * -11 back into tile values, then lets canFormSet split the rest. The hand column is restored
     * afterwards, because canFormSet reorders it.
     */
    private void declareWin(int side) {
        this.lastDiscardSeat = side;
        int[] saved = new int[14];
        for (int i = 0; i <= 13; ++i) {
            saved[i] = handTiles[i][side];
        }
        // -1 and -10 take the value of the next slot and -11 the value of the previous slot. So
        // [-1, 7, -11] and [7, -10, 7] both become 7, 7, 7 in winningGroups.
        for (int i = 0; i <= handCounts[side]; ++i) {
            if (handTiles[i][side] != -1 && handTiles[i][side] != -10) {
                if (handTiles[i][side] == -11) {
                    winningGroups[i] = handTiles[i - 1][side];
                } else {
                    winningGroups[i] = handTiles[i][side];
                }
            } else {
                winningGroups[i] = handTiles[i + 1][side];
            }
        }
        // A trial check sets the special-hand flags for any hand it tests, a declined one too, so
        // they are worked out again for the winning hand.
        allPairsFlag = false;
        thirteenFlag = false;
        specialHand = false;
        if (!isAllPairs(side) && !isThirteenOrphans(side)) {
            fanHelper.isKnittedHand(side);
        }
        // Its return value is not used here. Callers reach declareWin only after a win test has
        // passed.
        canFormSet(side, handCounts[side], false);
        for (int i = 0; i <= 13; ++i) {
            handTiles[i][side] = saved[i];
        }
        // drawActionButtons turns phaseState 20 into 30 on the next frame.
        phaseState = 20;
        // For the player, drawPending 0 means the winning tile was a discard, and it is copied
        // into slot 13 for the settlement view; drawPending 1 means a self-drawn win. For the AI,
        // aiAction 5 marks its self-drawn path in aiTurn.
        if (lastDiscardSeat == 0) {
            if (drawPending == 0) {
                selfDrawn = false;
                handTiles[13][side] = discardPiles[discardPiles[0][seat]][seat];
            } else {
                selfDrawn = true;
            }
        } else if (aiAction == 5) {
            selfDrawn = true;
        } else {
            selfDrawn = false;
        }
        // The winner becomes the current seat with drawPending 1, so drawHand and the settlement
        // show slot 13.
        seat = side;
        drawPending = 1;
    }

    /**
     * Tests the current seat's latest discard against the other seat, with seat 0 tested first. A
     * player win opens the prompt (phaseState 10, winAvailable) and returns 0. An AI win returns 1
     * so the caller declares it without asking, and -1 means no win.
     */
    private int checkDiscardWin() {
        winAvailable = false;
        int tile = discardPiles[discardPiles[0][seat]][seat];
        if (seat != 0 && canWinWith(0, tile)) {
            phaseState = 10;
            winAvailable = true;
            return 0;
        }
        if (seat != 1 && canWinWith(1, tile)) {
            return 1;
        }
        return -1;
    }

    /**
     * Puts tile into slot 13 of side and runs the win tests on that 14-tile hand: the special
     * hands first, then canFormSet. The hand is restored from a copy taken after slot 13 was set,
     * so the candidate stays in slot 13 afterwards.
     */
    private boolean canWinWith(int side, int tile) {
        handTiles[13][side] = tile;
        candidateTile = tile;
        // The copy is needed because isAllPairs, isThirteenOrphans and canFormSet sort and reorder
        // the column.
        int[] saved = new int[14];
        for (int i = 0; i <= 13; ++i) {
            saved[i] = handTiles[i][side];
        }
        boolean specialFound = false;
        boolean result;
        if (isAllPairs(side)) {
            result = true;
            specialFound = true;
        } else if (isThirteenOrphans(side)) {
            result = true;
            specialFound = true;
        } else if (fanHelper.isKnittedHand(side)) {
            result = true;
            specialFound = true;
        } else {
            result = canFormSet(side, handCounts[side], false);
        }
        // Counts how often the winning tile appears in the split from the first concealed slot on.
        // One copy leads to discardWaitKind 2, two to 1, three inside a meld to 3, and three in the pair
        // or four to 4. Other code reads discardWaitKind for the wait type.
        if (result && !specialFound) {
            int matches = 0;
            for (int i = handCounts[side]; i < winningGroups.length; ++i) {
                if (candidateTile == winningGroups[i]) {
                    ++matches;
                }
            }
            if (matches == 1) {
                discardWaitKind = 2;
            } else if (matches == 2) {
                discardWaitKind = 1;
            } else if (matches == 3) {
                if (winningGroups[12] != candidateTile && winningGroups[13] != candidateTile) {
                    discardWaitKind = 3;
                } else {
                    discardWaitKind = 4;
                }
            } else if (matches == 4) {
                discardWaitKind = 4;
            }
        }
        for (int i = 0; i <= 13; ++i) {
            handTiles[i][side] = saved[i];
        }
        return result;
    }

    /**
     * Decides whether the seat that did not discard can chow the latest discard; values of 30 and
     * up never form chows. When seat 1 discarded it opens the player's prompt. When seat 0
     * discarded it queues pendingAction 4 for the AI, unless the AI also holds a copy of the
     * discard.
     */
    private boolean checkChiOption() {
        int tile;
        if ((tile = discardPiles[discardPiles[0][seat]][seat]) >= 30) {
            return false;
        }
        // With two seats, other is always the non-discarding seat: seat 1 gives 0 and seat 0 gives
        // 1.
        int other = seat >= 1 ? 0 : seat + 1;
        int left2 = 0;
        int left1 = 0;
        int right1 = 0;
        int right2 = 0;
        boolean selfTile = false;

        for (int i = handCounts[other]; i < 13; ++i) {
            int value = handTiles[i][other];
            // Example: discard 13 with 11 and 12 held sets left2 and left1, the shape 11-12-13.
            if (tile % 10 > 1 && tile - value == 2) {
                left2 = 1;
            }
            if (tile % 10 > 0 && tile - value == 1) {
                left1 = 1;
            }
            if (tile % 10 < 8 && value - tile == 1) {
                right1 = 1;
            }
            if (tile % 10 < 7 && value - tile == 2) {
                right2 = 1;
            }
            if (tile == value) {
                selfTile = true;
            }
        }

        // The three shapes are two tiles below, one on each side, and two above. Example: discard
        // 15 with 14 and 16 held matches the middle shape.
        if ((left2 & left1) != 0 || (left1 & right1) != 0 || (right1 & right2) != 0) {
            if (seat == 1) {
                phaseState = 10;
                chowAvailable = true;
                return true;
            }
            if (!selfTile) {
                pendingAction = 4;
                pendingSeat = seat + 1;
                aiAction = 1;
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for a side other than the discarder that holds three copies of the discard. For the
     * player this opens both pong and kong buttons. For the AI it queues pendingAction 2
     * (meldKong) unless a win is pending. key -1 is the "AI may act" signal, and passing a seat
     * number instead stops the queue.
     */
    private boolean checkKongOption(int key) {
        int kongSide = -1;
        for (int side = 0; side <= 1; ++side) {
            // Only concealed slots up to 12 are counted, so three held copies plus the discard
            // make four.
            if (side != seat && countInRange(side, discardPiles[discardPiles[0][seat]][seat], handCounts[side], 12) == 3) {
                kongSide = side;
            }
        }
        // Side 0 is handled before the AI queue, so a player kong chance opens the prompt (with
        // pong as well) and is never queued for the AI.
        if (kongSide == 0) {
            phaseState = 10;
            kongAvailable = true;
            pongAvailable = true;
            return true;
        }
        if (key == -1 && !winAvailable && kongSide != -1) {
            pendingAction = 2;
            pendingSeat = kongSide;
            aiAction = 3;
            return true;
        }
        return false;
    }

    /**
     * Two copies held allow a pong claim. The player gets pongAvailable, and the AI queues
     * pendingAction 1, which builds the three-tile meld inline in aiTurn.
     */
    private boolean checkPongOption(int key) {
        int pongSide = -1;
        int tile = discardPiles[discardPiles[0][seat]][seat];
        for (int side = 0; side <= 1; ++side) {
            // Exactly two concealed copies are needed. A seat holding three is left to
            // checkKongOption, which offers pong too.
            if (side != seat && countInRange(side, tile, handCounts[side], 12) == 2) {
                pongSide = side;
            }
        }
        if (pongSide == 0) {
            phaseState = 10;
            pongAvailable = true;
            return true;
        }
        // An AI pong is queued only for key -1, and only while no player win prompt is open.
        if (key == -1 && !winAvailable && pongSide != -1) {
            pendingAction = 1;
            pendingSeat = pongSide;
            aiAction = 2;
            return true;
        }
        return false;
    }

    /**
     * Runs the same two tests as doKong without changing the hand: a value held four times in
     * slots handCounts..13, or a pung meld whose fourth copy is held. It decides whether a kong is
     * offered to the player or queued for the AI.
     */
    private boolean hasKongOrTriplet() {
        for (int i = handCounts[seat]; i <= 10; ++i) {
            if (countInRange(seat, handTiles[i][seat], handCounts[seat], 13) == 4) {
                return true;
            }
        }
        for (int i = 0; i < handCounts[seat]; i += 3) {
            if (handTiles[i][seat] == handTiles[i + 1][seat] && handTiles[i][seat] == handTiles[i + 2][seat]
                    && countInRange(seat, handTiles[i][seat], handCounts[seat], 13) == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as canWinWith, but on the seat's own 14 tiles, with slot 13 as the candidate. The
     * result goes into selfDrawWaitKind.
     */
    private boolean checkSelfWin() {
        winCandidate = handTiles[13][seat];
        int[] saved = new int[14];

        for (int i = 0; i <= 13; ++i) {
            saved[i] = handTiles[i][seat];
        }

        boolean specialFound = false;
        boolean result;
        if (isAllPairs(seat)) {
            result = true;
            specialFound = true;
        } else if (isThirteenOrphans(seat)) {
            result = true;
            specialFound = true;
        } else if (fanHelper.isKnittedHand(seat)) {
            result = true;
            specialFound = true;
        } else {
            result = canFormSet(seat, handCounts[seat], false);
        }

        if (result && !specialFound) {
            int matches = 0;
            for (int i = handCounts[seat]; i < winningGroups.length; ++i) {
                if (winCandidate == winningGroups[i]) {
                    ++matches;
                }
            }
            if (matches == 1) {
                selfDrawWaitKind = 2;
            } else if (matches == 2) {
                selfDrawWaitKind = 1;
            } else if (matches == 3) {
                if (winningGroups[12] != winCandidate && winningGroups[13] != winCandidate) {
                    selfDrawWaitKind = 3;
                } else {
                    selfDrawWaitKind = 4;
                }
            } else if (matches == 4) {
                selfDrawWaitKind = 4;
            }
        }
        for (int i = 0; i <= 13; ++i) {
            handTiles[i][seat] = saved[i];
        }
        return result;
    }

    /**
     * Draws into the player's slot 13 only when a draw is due. It then refreshes the kong and win
     * flags, which make drawActionButtons open the prompt.
     */
    private void drawTileForSelf() {
        if (drawPending == 0) {
            handTiles[13][0] = drawFromDeck();
            drawPending = 1;
            kongAvailable = hasKongOrTriplet();
            winAvailable = checkSelfWin();
        }
    }

    /**
     * Makes the AI's chow on the latest discard, preferring the lowest shape. checkChiOption
     * queued it only when one of the three shapes exists. So left1 without left2 means tile+1 is
     * held, and no left1 means both tile+1 and tile+2 are held.
     */
    private void meldChi(int side) {
        int tile = discardPiles[discardPiles[0][seat]][seat];
        int left2 = 0;
        int left1 = 0;
        for (int i = handCounts[side]; i < 13; ++i) {
            int value = handTiles[i][side];
            if (tile % 10 > 1 && tile - value == 2) {
                left2 = 1;
            }
            if (tile % 10 > 0 && tile - value == 1) {
                left1 = 1;
            }
        }
        if (left1 != 0) {
            if (left2 != 0) {
                for (int i = handCounts[side]; i <= 12; ++i) {
                    if (handTiles[i][side] == tile - 2) {
                        handTiles[i][side] = handTiles[handCounts[side]][side];
                        break;
                    }
                }
                for (int i = handCounts[side] + 1; i <= 12; ++i) {
                    if (handTiles[i][side] == tile - 1) {
                        handTiles[i][side] = handTiles[handCounts[side] + 1][side];
                        break;
                    }
                }
                // The third meld slot's tile is saved into slot 13 before the meld overwrites it.
                // The AI keeps 14 tiles and discards next, with drawPending 1.
                handTiles[13][side] = handTiles[handCounts[side] + 2][side];
                handTiles[handCounts[side]][side] = tile - 2;
                handTiles[handCounts[side] + 1][side] = tile - 1;
                handTiles[handCounts[side] + 2][side] = tile;
                handCounts[side] += 3;
            } else {
                for (int i = handCounts[side]; i <= 12; ++i) {
                    if (handTiles[i][side] == tile - 1) {
                        handTiles[i][side] = handTiles[handCounts[side]][side];
                        break;
                    }
                }
                for (int i = handCounts[side] + 1; i <= 12; ++i) {
                    if (handTiles[i][side] == tile + 1) {
                        handTiles[i][side] = handTiles[handCounts[side] + 1][side];
                        break;
                    }
                }
                handTiles[13][side] = handTiles[handCounts[side] + 2][side];
                handTiles[handCounts[side]][side] = tile - 1;
                handTiles[handCounts[side] + 1][side] = tile;
                handTiles[handCounts[side] + 2][side] = tile + 1;
                handCounts[side] += 3;
            }
        } else {
            for (int i = handCounts[side]; i <= 12; ++i) {
                if (handTiles[i][side] == tile + 1) {
                    handTiles[i][side] = handTiles[handCounts[side]][side];
                    break;
                }
            }
            for (int i = handCounts[side] + 1; i <= 12; ++i) {
                if (handTiles[i][side] == tile + 2) {
                    handTiles[i][side] = handTiles[handCounts[side] + 1][side];
                    break;
                }
            }
            handTiles[13][side] = handTiles[handCounts[side] + 2][side];
            handTiles[handCounts[side]][side] = tile;
            handTiles[handCounts[side] + 1][side] = tile + 1;
            handTiles[handCounts[side] + 2][side] = tile + 2;
            handCounts[side] += 3;
        }
        sortRange(side, handCounts[side], 13);
        drawPending = 1;
        discardPiles[0][seat]--;
        seat = side;
    }

    /**
     * Chooses and throws the AI's discard from its 14 tiles. It counts tiles per suit, each meld
     * counting 3, and counts pairs; then it tries each strategy in turn. Each stage sits in its
     * own try block, so an exception only skips that stage, and any failure or out-of-range choice
     * falls back to slot 13.
     */
    private void aiChooseDiscard() {
        int pairCount = 0;
        int tile = -1;
        int suit0Count = 0;
        int suit1Count = 0;
        int suit2Count = 0;
        int honorCount = 0;
        try {
            ++discardTurns;
            sortRange(seat, handCounts[seat], 13);
            // Each meld counts as 3 tiles of its suit, read from the group's first tile. A -1
            // starts a concealed kong and is skipped to the tile after it.
            for (int i = 0; i < handCounts[seat]; i += 3) {
                if ((tile = handTiles[i][seat] == -1 ? handTiles[i + 1][seat] : handTiles[i][seat]) >= 30) {
                    honorCount += 3;
                } else if (tile >= 20) {
                    suit2Count += 3;
                } else if (tile >= 10) {
                    suit1Count += 3;
                } else {
                    suit0Count += 3;
                }
            }
            for (int i = handCounts[seat]; i < 14; ++i) {
                if (handTiles[i][seat] >= 30) {
                    ++honorCount;
                } else if (handTiles[i][seat] >= 20) {
                    ++suit2Count;
                } else if (handTiles[i][seat] >= 10) {
                    ++suit1Count;
                } else {
                    ++suit0Count;
                }
            }
            // tile holds the value last counted, so a run of three equal tiles counts as one pair.
            // Example: 3, 3, 3, 7, 7 gives 2.
            for (int i = handCounts[seat]; i <= 12; ++i) {
                if (handTiles[i][seat] != tile && (tile = handTiles[i][seat]) == handTiles[i + 1][seat]) {
                    ++pairCount;
                }
            }
        } catch (Exception exception) {
            GameCanvas.log(new StringBuffer("AI Da pai Error at 1:  ").append(exception).toString());
        }
        int choice = -1;
        int fewest = 100;
        int prev = -1;
        try {
            if (pairCount >= 4) {
                // 对子多时打出牌堆中剩余最少的牌
                for (int i = handCounts[seat]; i <= 13; ++i) {
                    // Each distinct value is checked once, at the last slot of its run, so choice
                    // points at that slot.
                    if (handTiles[i][seat] != prev) {
                        prev = handTiles[i][seat];
                        if (i == 13 || prev != handTiles[i + 1][seat]) {
                            int remaining;
                            if ((remaining = countTile(prev)) < fewest) {
                                choice = i;
                                fewest = remaining;
                            }
                            if (fewest == 0) {
                                break;
                            }
                        }
                    }
                }
            } else {
                // 副露同花色时尝试做清一色/混一色
                boolean pureSuit = true;
                boolean oneSuit = true;
                // oneSuit stays true when every meld tile shares one suit or is 30 or more, and
                // pureSuit also needs no meld tile of 30 or more. With no melds both stay true.
                int suit = handTiles[0][seat] / 10;
                for (int i = 0; i < handCounts[seat]; ++i) {
                    if (handTiles[i][seat] >= 30) {
                        pureSuit = false;
                    } else if (handTiles[i][seat] / 10 != suit) {
                        pureSuit = false;
                        oneSuit = false;
                    }
                }
                if (oneSuit) {
                    suit = 0;
                    int most = suit0Count;
                    if (suit0Count < suit1Count) {
                        suit = 1;
                        most = suit1Count;
                    }
                    if (most < suit2Count) {
                        suit = 2;
                        most = suit2Count;
                    }
                    // The flush plan needs at least 10 tiles of the leading suit, counting tiles
                    // of 30 and up for the mixed plan only. Example: suit counts 7, 2, 1 plus 4
                    // tiles of 30 and up give 11, so the mixed plan stays but pureSuit is dropped.
                    if (most + honorCount < 10) {
                        oneSuit = false;
                        pureSuit = false;
                    } else if (most < 10) {
                        pureSuit = false;
                    }
                }
                if (oneSuit) {
                    // Mixed plan: discard the first suited tile outside the leading suit.
                    for (int i = handCounts[seat]; i <= 13; ++i) {
                        if (handTiles[i][seat] < 30 && handTiles[i][seat] / 10 != suit) {
                            choice = i;
                            break;
                        }
                    }
                }
                if (pureSuit && choice == -1) {
                    // Pure plan: discard any tile outside the suit, including values of 30 and up,
                    // whose /10 is 3.
                    for (int i = handCounts[seat]; i <= 13; ++i) {
                        if (handTiles[i][seat] / 10 != suit) {
                            choice = i;
                            break;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            GameCanvas.log(new StringBuffer("AI Da pai Error at 2:  ").append(exception).toString());
        }

        try {
            if (choice == -1) {
                // 孤立的字牌
                for (int i = handCounts[seat] + 1; i <= 13; ++i) {
                    if (handTiles[i][seat] >= 30 && (i == 13 && handTiles[i][seat] != handTiles[i - 1][seat]
                            || i < 13 && handTiles[i][seat] != handTiles[i - 1][seat]
                                    && handTiles[i][seat] != handTiles[i + 1][seat])) {
                        choice = i;
                        break;
                    }
                }
            }
        } catch (Exception exception) {
            GameCanvas.log(new StringBuffer("AI Da pai Error at 3:  ").append(exception).toString());
        }

        try {
            if (choice == -1) {
                // A suited tile more than 2 away from both neighbours counts as isolated; the
                // first concealed slot needs only the upper gap. The scan keeps the last match,
                // but stops early at a value ending in 0 or equal to 8.
                for (int i = handCounts[seat]; i < 13; ++i) {
                    if (i == handCounts[seat] && handTiles[i][seat] < handTiles[i + 1][seat] - 2
                            || i > 0 && i == 13 && handTiles[i][seat] > handTiles[i - 1][seat] + 2
                            || i > 0 && handTiles[i][seat] < handTiles[i + 1][seat] - 2
                                    && handTiles[i][seat] > handTiles[i - 1][seat] + 2) {
                        choice = i;
                        if (handTiles[i][seat] % 10 == 0 || handTiles[i][seat] == 8) {
                            break;
                        }
                    }
                }
            }
            if (choice == -1) {
                // Second pass with a looser gap: more than 1 away from both neighbours.
                for (int i = handCounts[seat]; i < 13; ++i) {
                    if (i == handCounts[seat] && handTiles[i][seat] < handTiles[i + 1][seat] - 1
                            || i == 13 && handTiles[i][seat] > handTiles[i - 1][seat] + 1
                            || handTiles[i][seat] < handTiles[i + 1][seat] - 1
                                    && handTiles[i][seat] > handTiles[i - 1][seat] + 1) {
                        choice = i;
                        if (handTiles[i][seat] % 10 == 0 || handTiles[i][seat] == 8) {
                            break;
                        }
                    }
                }
            }
            if (choice == -1) {
                choice = findSafeTile(seat);
            }
        } catch (Exception exception) {
            choice = -1;
        }

        // A choice outside 0-13, including -1 from findSafeTile or a failed stage, falls back to
        // slot 13.
        if (choice < 0 || choice > 13) {
            choice = 13;
        }
        ++discardPiles[0][seat];
        // The chosen slot receives the slot 13 tile and slots up to 12 are sorted again.
        // drawPending 0 marks the hand as back to 13 tiles.
        discardPiles[discardPiles[0][seat]][seat] = handTiles[choice][seat];
        handTiles[choice][seat] = handTiles[13][seat];
        sortRange(seat, handCounts[seat], 12);
        drawPending = 0;
    }

    /**
     * Fallback discard search in two passes. The first counts pairs standing apart from their
     * neighbours and, if there are at least two, returns the slot of the last one. The second
     * counts two-tile runs with gaps on both sides and, if there are at least two, returns the
     * last one's slot. Otherwise it returns -1.
     */
    private int findSafeTile(int side) {
        int value = handTiles[handCounts[side]][side];
        int count = 0;
        int found = -1;

        int start = handCounts[side];
        if (handTiles[start][side] == handTiles[start + 1][side] && handTiles[start][side] < handTiles[start + 2][side] - 1) {
            count = 1;
        }

        for (int i = start + 1; i <= 11; ++i) {
            if (handTiles[i][side] != value
                    && handTiles[i][side] == handTiles[i + 1][side]
                    && handTiles[i][side] < handTiles[i + 2][side] - 1
                    && handTiles[i][side] > handTiles[i - 1][side] + 1) {
                ++count;
                found = i;
            }
            value = handTiles[i][side];
        }

        // Slots 12 and 13 are checked separately because the loop stops at 11.
        if (handTiles[11][side] < handTiles[12][side] - 1 && handTiles[12][side] == handTiles[13][side]) {
            ++count;
            found = 13;
        }

        if (count >= 2) {
            return found;
        }

        count = 0;
        if (handTiles[start][side] == handTiles[start + 1][side] - 1 && handTiles[start][side] < handTiles[start + 2][side] - 2) {
            count = 1;
        }

        for (int i = start + 1; i <= 11; ++i) {
            if (handTiles[i][side] > handTiles[i - 1][side] + 1
                    && handTiles[i][side] == handTiles[i + 1][side] - 1
                    && handTiles[i][side] < handTiles[i + 2][side] - 2) {
                ++count;
                found = i;
            }
        }

        if (handTiles[11][side] < handTiles[12][side] - 1 && handTiles[12][side] == handTiles[13][side] - 1) {
            ++count;
            found = 12;
        }

        if (count >= 2) {
            return found;
        }
        return -1;
    }

    /**
     * Runs once per frame from drawPlaying, and directly in modes 8 and 17. The first branch
     * handles normal turns when no claim is queued, acting when actionStep reaches 5. The second
     * carries out a queued claim once actionStep reaches 10. While a player prompt holds
     * phaseState at 10, or seat 0 holds 14 tiles, no normal turn runs.
     */
    private void aiTurn() {
        if (phaseState == 4 && pendingSeat == -1 && (seat != 0 || drawPending != 1)) {
            if (actionStep == 5) {
                if (seat != 0) {
                    if (drawPending == 0) {
                        // When the cooldown is at least 20 and prevSeat differs from seat-1, a 5
                        // from canvas.randomInt(0, 9) skips this draw, resets the cooldown and
                        // stores seat-1. drawPending stays 0, so a later tick draws.
                        if (drawSkipCooldown >= 20 && prevSeat != seat - 1) {
                            if (canvas.randomInt(0, 9) == 5) {
                                drawSkipCooldown = 0;
                                prevSeat = seat - 1;
                            } else {
                                drawPending = 1;
                                handTiles[13][seat] = drawFromDeck();
                            }
                        } else {
                            drawPending = 1;
                            handTiles[13][seat] = drawFromDeck();
                        }
                    } else if (checkSelfWin()) {
                        // winAnimFrames gives the number of frames the self-drawn animation plays
                        // before declareWin runs.
                        if (winAnimFrames > 0) {
                            aiAction = 5;
                            winAnimFrames--;
                        } else {
                            try {
                                declareWin(seat);
                                aiAction = 0;
                            } catch (Exception exception) {
                                GameCanvas.log(new StringBuffer("Ai Hu pai Error: ").append(exception).toString());
                            }
                        }
                    } else if (hasKongOrTriplet()) {
                        // A kong in the AI's own hand is queued as pendingAction 3 and later built
                        // by doKong.
                        pendingAction = 3;
                        pendingSeat = seat;
                        aiAction = 3;
                        actionStep = -5;
                    } else {
                        // After the AI discards, the same order follows as after a player discard:
                        // win test, then pong and kong, then chow. Here the AI is the discarder,
                        // so each check can only open the player's prompt.
                        aiChooseDiscard();
                        int winSide = -1;
                        try {
                            winSide = checkDiscardWin();
                        } catch (Exception exception) {
                            GameCanvas.log(new StringBuffer("Ai DianPao pai Error: ").append(exception).toString());
                        }
                        boolean chiOk = false;
                        boolean pongOk = false;
                        boolean kongOk = false;
                        // Only seat 0 is tested against the AI's discard, so winSide is -1 or 0
                        // here.
                        if (winSide == -1 || winSide == 0) {
                            try {
                                pongOk = checkPongOption(winSide);
                                kongOk = checkKongOption(winSide);
                            } catch (Exception exception) {
                                GameCanvas.log(new StringBuffer("Ai PengGang pai Error: ").append(exception).toString());
                            }
                            // After an AI discard, a chow is checked only if no pong or kong was
                            // queued, or if the player has a pong or win prompt open.
                            if (seat == 1 && pongAvailable || winSide == 0 && seat == 1
                                    || !pongOk && !kongOk && winSide == -1) {
                                chiOk = checkChiOption();
                            }
                        }
                        if (winSide != -1 && winSide != 0) {
                            try {
                                declareWin(winSide);
                            } catch (Exception exception) {
                                GameCanvas.log(new StringBuffer("Ai Set Hu pai Error: ").append(exception).toString());
                            }
                        } else if (!chowAvailable && !kongAvailable && !pongAvailable && !winAvailable) {
                            // With no prompt open and no claim found, the turn passes to seat 0
                            // and the AI's claim state is cleared.
                            if (!pongOk && !kongOk && !chiOk) {
                                if (seat >= 1) {
                                    seat = 0;
                                    pendingSeat = -1;
                                    actionStep = 0;
                                } else {
                                    seat++;
                                }
                            } else {
                                actionStep = -5;
                            }
                        }
                    }
                } else {
                    // On seat 0's turn without a drawn tile, the player's draw happens here
                    // automatically.
                    drawTileForSelf();
                }
                // The counter restarts after each action, so the next action comes five frames
                // later.
                actionStep = 0;
                return;
            }
            actionStep++;
            return;
        }
        // A queued claim waits until actionStep counts to 10, which gives its aiAction animation
        // time to play. It runs only while no player chow prompt is open, but pendingSeat is
        // cleared either way.
        if (pendingSeat >= 0) {
            if (actionStep == 10) {
                aiAction = 0;
                int tile = discardPiles[discardPiles[0][seat]][seat];
                // pendingAction 1 is the pong claim from checkPongOption. The two held copies and
                // the claimed tile form a three-slot meld, a concealed tile goes to slot 13, and
                // the AI then discards.
                if (pendingAction == 1 && !chowAvailable) {
                    discardPiles[0][seat]--;
                    seat = pendingSeat;
                    int base = handCounts[seat];
                    handTiles[13][seat] = tile;
                    for (int i = base; i <= 12; ++i) {
                        if (handTiles[i][seat] == tile) {
                            handTiles[i][seat] = handTiles[base][seat];
                            break;
                        }
                    }
                    for (int i = handCounts[seat]; i <= 12; ++i) {
                        if (handTiles[i][seat] == tile) {
                            handTiles[i][seat] = handTiles[base + 1][seat];
                            break;
                        }
                    }
                    // Slot base+2's tile moves into slot 13 before the meld is written. The
                    // claimer keeps 14 tiles and, with drawPending 1, discards next.
                    handTiles[13][seat] = handTiles[base + 2][seat];
                    handTiles[base][seat] = tile;
                    handTiles[base + 1][seat] = tile;
                    handTiles[base + 2][seat] = tile;
                    handCounts[seat] += 3;
                    drawPending = 1;
                } else if (pendingAction == 2 && !chowAvailable) {
                    meldKong(pendingSeat);
                    drawPending = 0;
                } else if (pendingAction == 3 && !chowAvailable) {
                    doKong(pendingSeat);
                    drawPending = 0;
                } else if (pendingAction == 4 && !chowAvailable) {
                    meldChi(pendingSeat);
                    drawPending = 1;
                }
                // Clearing pendingSeat returns aiTurn to its first branch. phaseState 4 resumes
                // normal play from the claiming seat.
                pendingSeat = -1;
                actionStep = -5;
                phaseState = 4;
                pendingAction = 0;
                return;
            }
            actionStep++;
        }
    }

    /**
     * Draws the table, both balances, the player's name, the stamina bar, the mode's soft-key
     * images and, after a claim, the speech bubble. update runs it first in every mode except 17,
     * so everything drawn later goes on top.
     */
    private void drawStatusBar() {
        graphics.drawImage(spriteTable.image, 0, 0, 0);
        // x moves 4 pixels right for each digit fewer, so the numbers end near the same place.
        // Example: 12345 starts at 26 and 999 at 34.
        if (canvas.opponents[0].getBalance() >= 10000 && canvas.opponents[0].getBalance() < 100000) {
            GameCanvas.drawNumber(graphics, canvas.opponents[0].getBalance(), 26, 46, spriteDigitFont.image);
        } else if (canvas.opponents[0].getBalance() >= 1000 && canvas.opponents[0].getBalance() < 10000) {
            GameCanvas.drawNumber(graphics, canvas.opponents[0].getBalance(), 30, 46, spriteDigitFont.image);
        } else if (canvas.opponents[0].getBalance() >= 100 && canvas.opponents[0].getBalance() < 1000) {
            GameCanvas.drawNumber(graphics, canvas.opponents[0].getBalance(), 34, 46, spriteDigitFont.image);
        } else if (canvas.opponents[0].getBalance() >= 10 && canvas.opponents[0].getBalance() < 100) {
            GameCanvas.drawNumber(graphics, canvas.opponents[0].getBalance(), 38, 46, spriteDigitFont.image);
        } else {
            GameCanvas.drawNumber(graphics, canvas.opponents[0].getBalance(), 42, 46, spriteDigitFont.image);
        }
        if (canvas.player.getMoney() >= 100000) {
            GameCanvas.drawNumber(graphics, canvas.player.getMoney(), 22, 72, spriteDigitFont.image);
        } else if (canvas.player.getMoney() >= 10000 && canvas.player.getMoney() < 100000) {
            GameCanvas.drawNumber(graphics, canvas.player.getMoney(), 26, 72, spriteDigitFont.image);
        } else if (canvas.player.getMoney() >= 1000 && canvas.player.getMoney() < 10000) {
            GameCanvas.drawNumber(graphics, canvas.player.getMoney(), 30, 72, spriteDigitFont.image);
        } else if (canvas.player.getMoney() >= 100 && canvas.player.getMoney() < 1000) {
            GameCanvas.drawNumber(graphics, canvas.player.getMoney(), 34, 72, spriteDigitFont.image);
        } else if (canvas.player.getMoney() >= 10 && canvas.player.getMoney() < 100) {
            GameCanvas.drawNumber(graphics, canvas.player.getMoney(), 38, 72, spriteDigitFont.image);
        } else {
            GameCanvas.drawNumber(graphics, canvas.player.getMoney(), 42, 72, spriteDigitFont.image);
        }
        graphics.drawImage(spriteName.image, 32, 32, 20);
        graphics.drawImage(imgTable, 140, 0, 17);
        // The clip is half the stamina value wide, so the bar image shows only that many pixels
        // from x 95.
        int halfWidth = canvas.player.getStamina() / 2;
        graphics.setClip(95, 0, halfWidth, 320);
        graphics.drawImage(spriteStaminaBar.image, 95, 309, 20);
        graphics.setClip(0, 0, 240, 320);
        switch (mode) {
        case 3:
        case 15:
        case 25:
            // In play modes, kind 7 is used while a claim prompt is open, kind 6 after errorFlag,
            // and kind 4 otherwise.
            if (promptVisible) {
                setButtonImages(7);
            } else if (errorFlag) {
                setButtonImages(6);
            } else {
                setButtonImages(4);
            }
            break;
        case 6:
        case 10:
            setButtonImages(5);
            break;
        case 8:
        case 19:
            setButtonImages(6);
            break;
        default:
            break;
        }
        // The bubble shows once more than 7 frames have passed since frameMark. drawEffect hides
        // it after 25 frames by setting hintId to -1. Anchor 17 is TOP|HCENTER.
        if (frameTimer - frameMark > 7L) {
            if (imgBubble == null) {
                imgBubble = loadImage("/res/hua/shuohuakuang.png");
            }
            switch (hintId) {
            case 0:
                imgHint = loadImage("/res/hua/0.png");
                graphics.drawImage(imgBubble, 120, 90, 17);
                graphics.drawImage(imgHint, 120, 108, 17);
                break;
            case 1:
                imgHint = loadImage("/res/hua/1.png");
                graphics.drawImage(imgBubble, 120, 90, 17);
                graphics.drawImage(imgHint, 120, 108, 17);
                break;
            case 2:
                imgHint = loadImage("/res/hua/2.png");
                graphics.drawImage(imgBubble, 120, 90, 17);
                graphics.drawImage(imgHint, 120, 108, 17);
                break;
            case 3:
                imgHint = loadImage("/res/hua/3.png");
                graphics.drawImage(imgBubble, 120, 90, 17);
                graphics.drawImage(imgHint, 120, 108, 17);
                break;
            case 4:
                imgHint = loadImage("/res/hua/4.png");
                graphics.drawImage(imgBubble, 120, 90, 17);
                graphics.drawImage(imgHint, 120, 108, 17);
                break;
            case 5:
                imgHint = loadImage("/res/hua/5.png");
                graphics.drawImage(imgBubble, 120, 90, 17);
                graphics.drawImage(imgHint, 120, 108, 17);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Per-frame entry point. It advances index and frameTimer, draws the status bar, then draws
     * and advances the current mode. Modes 3, 8, 17 and 25 also run aiTurn, directly or through
     * drawPlaying. Music is started or stopped at the end of each frame from canvas.soundOn and
     * canvas.musicResumed.
     */
    public final void update() {
        ++index;
        ++frameTimer;
        if (mode != 17) {
            drawStatusBar();
        }
        switch (mode) {
        case 3:
            drawPlaying();
            break;
        case 5: {
            graphics.drawImage(spriteHelpBg.image, 0, 0, 0);
            canvas.drawOutlinedString("\u5e2e  \u52a9", 120, 15, 16776896, 7617793, 17, canvas.titleFont);
            graphics.setColor(0);
            graphics.drawString(new StringBuffer().append(pageIndex + 1).append("/").append(lastPage + 1).toString(), 120,
                    300, 17);
            if (lastPage > 0) {
                canvas.drawOutlinedString("\u7ffb\u9875", canvas.smallFont.stringWidth("\u4f60") << 1, 300, 15721956, 9787418, 17,
                        canvas.smallFont);
            }
            for (int line = 0; line < linesPerPage; ++line) {
                graphics.setFont(canvas.smallFont);
                graphics.setColor(0);
                // Lines past the end of helpLines are skipped on the last page.
                if (pageIndex * linesPerPage + line < helpLines.length) {
                    graphics.drawString(helpLines[pageIndex * linesPerPage + line], 120, 45 + line * 20, 17);
                }
            }
            canvas.drawOutlinedString("\u8fd4\u56de", 240 - (canvas.smallFont.stringWidth("\u4f60") << 1), 300, 15721956, 9787418,
                    17, canvas.smallFont);
            break;
        }
        case 8: {
            aiTurn();
            drawActionButtons();
            drawEffect();
            // The opening animation (action 1) plays once; its last frame switches it to the
            // settled menu (action 2), which is then painted every frame.
            if (menuAnim.getAction() == 1 && menuAnim.getFrame() < menuAnim.getFrameCount() - 1) {
                menuAnim.nextFrame();
                menuAnim.paint(graphics);
            } else if (menuAnim.getAction() == 1 && menuAnim.getFrame() == menuAnim.getFrameCount() - 1) {
                menuAnim.setAction((byte) 2);
            }
            if (menuAnim.getAction() == 2) {
                menuAnim.paint(graphics);
            }
            // The switch image holds two states 16 pixels apart. The 16-pixel clip shows one of
            // them, chosen by canvas.soundOn.
            if (menuItem == 1) {
                graphics.setClip(0, 125, 240, 16);
                if (canvas.soundOn) {
                    graphics.drawImage(spriteSound.image, 136, 125, 20);
                } else {
                    graphics.drawImage(spriteSound.image, 136, 109, 20);
                }
                graphics.setClip(0, 0, 240, 320);
            }
            break;
        }
        case 9: {
            drawBackground();
            if (menuAnim.getFrame() < menuAnim.getFrameCount() - 1) {
                menuAnim.nextFrame();
            }
            menuAnim.paint(graphics);
            break;
        }
        case 15: {
            ++actionStep;
            // The deal reveals four tiles every three frames: (actionStep / 3 + 1) << 2 gives 4 at
            // frames 1-2, 8 at frames 3-5, and is capped at 14 from frame 9.
            int steps = actionStep / 3 + 1 << 2;
            int shown = steps > 14 ? 14 : steps;
            // 发牌动画
            for (int slot = 0; slot < shown; ++slot) {
                if (slot < 13) {
                    drawTile(handTiles[slot][0], slot * 15 - 5, 177, false);
                }
                int x = slot == 13 ? 2 : 160 - slot * 12;
                if (slot < 13) {
                    canvas.drawRegion(x + 22, 136, 12, 21, 84, 63, spriteTileFace);
                }
            }
            // After 15 frames the deal ends. phaseState goes from 3 to 4, both hands are sorted
            // without slot 13, and a dealing player gets the kong and win checks on the 14 tiles.
            if (actionStep >= 15) {
                phaseState++;
                actionStep = 0;
                sortRange(0, handCounts[0], 12);
                sortRange(1, handCounts[1], 12);
                if (seat == 0) {
                    kongAvailable = hasKongOrTriplet();
                    winAvailable = checkSelfWin();
                }
                frameTimer = 20;
                frameMark = 0L;
                mode = 3;
            }
            break;
        }
        case 17: {
            // frameTimer rises twice per frame in this mode, once at the top of update and once
            // below. Starting from 20, the win animation therefore runs about 15 frames before the
            // settlement panel.
            if (frameTimer > 50) {
                imgZimo = null;
                if (lastDiscardSeat != 0) {
                    drawSettlement(graphics, true);
                    break;
                }
                drawSettlement(graphics, true);
                break;
            }
            drawStatusBar();
            aiTurn();
            drawActionButtons();
            drawEffect();
            if (aiAction != 0) {
                drawSpecial();
            }
            ++frameTimer;
            break;
        }
        case 25: {
            drawPlaying();
            if (menuAnim.getFrame() < menuAnim.getFrameCount() - 1) {
                menuAnim.nextFrame();
            }
            menuAnim.paint(graphics);
            if (menuAnim.getFrame() == menuAnim.getFrameCount() - 1) {
                // The arrow moves 19 pixels per power. All positions come from point set 14 of
                // menuAnim.
                graphics.drawImage(spriteSelectArrow.image, menuAnim.getPointX(14, 0), menuAnim.getPointY(14, 0) + selectedPower * 19, 0);
                GameCanvas.drawNumber(graphics, canvas.powerItems[0], menuAnim.getPointX(14, 1), menuAnim.getPointY(14, 1), spriteScoreFont.image);
                GameCanvas.drawNumber(graphics, canvas.powerItems[1], menuAnim.getPointX(14, 2), menuAnim.getPointY(14, 2), spriteScoreFont.image);
                GameCanvas.drawNumber(graphics, canvas.powerItems[2], menuAnim.getPointX(14, 3), menuAnim.getPointY(14, 3), spriteScoreFont.image);
                GameCanvas.drawNumber(graphics, canvas.powerItems[3], menuAnim.getPointX(14, 4), menuAnim.getPointY(14, 4), spriteScoreFont.image);
                GameCanvas.drawNumber(graphics, canvas.powerItems[4], menuAnim.getPointX(14, 5), menuAnim.getPointY(14, 5), spriteScoreFont.image);
                GameCanvas.drawNumber(graphics, canvas.powerItems[5], menuAnim.getPointX(14, 6), menuAnim.getPointY(14, 6), spriteScoreFont.image);
                setButtonImages(1);
            }
            break;
        }
        case 26: {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xffffff);
            graphics.drawString("\u6e38\u620f\u6682\u505c", 120, 140, 17);
            graphics.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 180, 17);
            break;
        }
        case 28: {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xffffff);
            graphics.drawString("\u786e\u5b9a\u8981\u9000\u51fa\u724c\u5c40\u5417\uff1f", 120, 145, 17);
            graphics.drawString("\u786e\u5b9a", 1, 319, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString("\u8fd4\u56de", 239, 319, Graphics.BOTTOM | Graphics.RIGHT);
            break;
        }
        default:
            break;
        }
        // Music plays only when sound is on and it has been resumed; otherwise it is stopped on
        // every frame.
        if (canvas.soundOn && canvas.musicResumed) {
            GameCanvas.playMusic();
            return;
        }
        GameCanvas.stopMusic();
    }

    /**
     * One frame of the table in play. It runs the AI, draws the hand and prompt, moves to mode 17
     * after a win, draws the player and AI animations, and shows the round-over image once
     * errorFlag is set.
     */
    private void drawPlaying() {
        aiTurn();
        drawActionButtons();
        // phaseState 30 is set by drawActionButtons on the frame after a win. When the player wins
        // on a discard, winAnimFrames frames of win animation play before the settlement screen.
        if (phaseState >= 20 && phaseState == 30) {
            drawHand();
            if (winPending) {
                if (winAnimFrames > 0) {
                    aiAction = 4;
                    --winAnimFrames;
                } else {
                    aiAction = 0;
                    frameTimer = 20;
                    mode = 17;
                }
            } else {
                aiAction = 0;
                frameTimer = 20;
                mode = 17;
            }
        }
        drawEffect();
        if (aiAction != 0) {
            drawSpecial();
        }
        // An exhausted wall sets phaseState 100, so the next key starts a new round.
        // lastDiscardSeat -1 makes advanceOrder keep the dealer.
        if (errorFlag) {
            phaseState = 100;
            // The image is shifted down by a random 0-3 from canvas.randomInt(0, 3) each frame.
            // Anchor 3 centres it on the point.
            int offset = canvas.randomInt(0, 3);
            graphics.drawImage(spriteOver.image, 120, offset + 160, 3);
            lastDiscardSeat = -1;
        }
        // While bannerY is above -40 the banner moves up by bannerSpeed. Once y is 120 or less the
        // speed drops by 2 per frame until it reaches 0, then climbs back to 10, so the banner
        // slows, pauses for one frame and speeds up again.
        if (bannerY > -40) {
            if (bannerY <= 120 && !bannerReturning) {
                bannerSpeed -= 2;
            }
            if (bannerSpeed == 0) {
                bannerReturning = true;
            }
            if (bannerReturning && bannerSpeed < 10) {
                bannerSpeed += 2;
            }
            bannerY -= bannerSpeed;
            return;
        }
        // Once the banner passes -40 it is hidden and its return flag reset.
        bannerVisible = false;
        bannerReturning = false;
    }

    /**
     * Draws one of the player's concealed tiles, where row = tile / 10 and column = tile % 10 pick
     * the sprite cell. Example: 23 uses row 2, column 3, so the 18x26 large cell starts at (54,
     * 52). Values below 0 or above 36, and 9, 19 or 29, draw nothing and set errorFlag.
     */
    private void drawTile(int tile, int x, int y, boolean selected) {
        int row = tile / 10;
        int col = tile % 10;
        if (tile < 0 || tile > 36 || tile == 9 || tile == 19 || tile == 29) {
            errorFlag = true;
            return;
        }
        // The tile under the cursor uses the larger face with a frame from spriteBar, 2 pixels
        // further left and up.
        if (selected) {
            canvas.drawRegion(x + 17, y + 85, 18, 26, col * 18, row * 26, spriteTileBig);
            canvas.drawRegion(x + 15, y + 83, spriteBar.width, spriteBar.height, 0, 0, spriteBar);
            return;
        }
        canvas.drawRegion(x + 15, y + 85, spriteTileSide.width, spriteTileSide.height, 0, 0, spriteTileSide);
        canvas.drawRegion(x + 15, y + 85, 15, 24, col * 15, row * 24, spriteTileAlt);
    }

    /**
     * Draws the 16x23 face used for the claim panel preview. Unlike drawTile, it does no range
     * check.
     */
    private void drawSmallTile(int tile, int x, int y) {
        int row = tile / 10;
        int col = tile % 10;
        canvas.drawRegion(x + 2, y, 16, 23, col * 16, row * 23, spriteSmallTile);
    }

    /**
     * Draws a face-up tile on its base: mode 0 for the player's side, mode 2 flipped for the
     * opponent, and any other mode draws nothing. It checks values the same way as drawTile.
     */
    private void drawDiscard(int tile, int x, int y, int mode) {
        int row = tile / 10;
        int col = tile % 10;
        if (tile < 0 || tile > 36 || tile == 9 || tile == 19 || tile == 29) {
            errorFlag = true;
            return;
        }
        if (mode == 0) {
            canvas.drawRegion(x + 15, y + 70, spriteTileBase.width, spriteTileBase.height, 0, 0, spriteTileBase);
            canvas.drawRegion(x + 15, y + 70 - 6, 12, 21, col * 12, row * 21, spriteTileFace);
        } else if (mode == 2) {
            canvas.drawRegion(x + 17, y, spriteTileBase.width, spriteTileBase.height, 0, 0, spriteTileBase);
            canvas.drawRegionFlipped(x + 17, y, 12, 21, col * 12, row * 21, spriteTileFace, 1);
        }
    }

    /**
     * Draws both seats: the player's concealed tiles with cursor and chow marks, the opponent's
     * tiles, both meld areas with their kong markers, and both discard piles. drawActionButtons
     * calls it every frame during play.
     */
    private void drawHand() {
        boolean markFirst = true;
        boolean markSecond = true;
        for (int slot = handCounts[0]; slot < 14; ++slot) {
            int x;
            // Tiles after the cursor move 8 pixels right to leave a gap, and the cursor tile rises
            // 5 pixels on the player's turn.
            if (slot <= cursorIndex) {
                x = slot * 15;
            } else {
                x = slot * 15 + 8;
            }
            int y = slot == cursorIndex && seat == 0 ? 126 : 131;
            // Slot 13 is drawn only while the player holds a drawn tile and errorFlag is clear.
            if (slot < 13 || slot == 13 && seat == 0 && drawPending == 1 && !errorFlag) {
                switch (selectedSlots.size()) {
                case 0:
                    drawTile(handTiles[slot][0], x - 5, y + 46, slot == cursorIndex && seat == 0);
                    break;
                case 1: {
                    if (slot == ((Integer) selectedSlots.elementAt(0)).intValue()) {
                        drawTile(handTiles[slot][0], x - 5, y + 46 - 5, slot == cursorIndex && seat == 0);
                        break;
                    }
                    drawTile(handTiles[slot][0], x - 5, y + 46, slot == cursorIndex && seat == 0);
                    break;
                }
                case 2: {
                    int first = ((Integer) selectedSlots.elementAt(0)).intValue();
                    int second = ((Integer) selectedSlots.elementAt(1)).intValue();
                    if (slot != first && slot != second) {
                        drawTile(handTiles[slot][0], x - 5, y + 46, slot == cursorIndex && seat == 0);
                        break;
                    }
                    drawTile(handTiles[slot][0], x - 5, y + 46 - 5, slot == cursorIndex && seat == 0);
                    break;
                }
                case 3: {
                    int first = ((Integer) selectedSlots.elementAt(0)).intValue();
                    int second = ((Integer) selectedSlots.elementAt(1)).intValue();
                    int third = ((Integer) selectedSlots.elementAt(2)).intValue();
                    if (slot != first && slot != second && slot != third) {
                        drawTile(handTiles[slot][0], x - 5, y + 46, slot == cursorIndex && seat == 0);
                        break;
                    }
                    drawTile(handTiles[slot][0], x - 5, y + 46 - 5, slot == cursorIndex && seat == 0);
                    break;
                }
                default:
                    break;
                }
                // Each chow option value marks only its first matching slot, so the two partners
                // of the current choice each get one frame.
                if (chiChoice > 0 && markFirst && chiOptions[chiChoice] == handTiles[slot][0]) {
                    graphics.setColor(4783872);
                    graphics.drawRect(x + 14 - 5, 261, 15, 25);
                    markFirst = false;
                }
                if (chiChoice > 0 && markSecond && chiOptions[chiChoice + 1] == handTiles[slot][0]) {
                    graphics.setColor(4783872);
                    graphics.drawRect(x + 14 - 5, 261, 15, 25);
                    markSecond = false;
                }
            }
        }
        for (int slot = handCounts[1]; slot < 14; ++slot) {
            int x = slot == 13 ? 2 : 160 - slot * 12;
            if (slot < 13 || slot == 13 && seat == 1 && drawPending == 1) {
                // The opponent's tiles are drawn face up only when the opponent won; otherwise
                // tile backs are shown.
                if (lastDiscardSeat != 1) {
                    canvas.drawRegion(x + 22, 136, 12, 21, 84, 63, spriteTileFace);
                } else {
                    drawDiscard(handTiles[slot][1], x + 22, 136, 2);
                }
            }
        }
        for (int slot = 0; slot < handCounts[0]; ++slot) {
            // Meld markers: -1, and a slot followed by -11, draw a tile back. -10 draws the
            // previous slot's tile twice, stacked, for the fourth tile, and -11 draws a back with
            // the previous tile raised beside it.
            if (handTiles[slot][0] == -1) {
                canvas.drawRegion(8 + slot * 12, 266, 12, 21, 96, 63, spriteTileFace);
            } else if (handTiles[slot][0] == -10) {
                drawDiscard(handTiles[slot - 1][0], -6 + slot * 12, 195, 0);
                drawDiscard(handTiles[slot - 1][0], -6 + slot * 12, 190, 0);
            } else if (handTiles[slot][0] == -11) {
                canvas.drawRegion(8 + slot * 12, 266, 12, 21, 96, 63, spriteTileFace);
                drawDiscard(handTiles[slot - 1][0], 8 + slot * 12 - 27, 190, 0);
            } else if (slot + 1 < handCounts[0] && handTiles[slot + 1][0] == -11) {
                canvas.drawRegion(8 + slot * 12, 266, 12, 21, 96, 63, spriteTileFace);
            } else {
                drawDiscard(handTiles[slot][0], -6 + slot * 12, 196, 0);
            }
        }
        for (int slot = 0; slot < handCounts[1]; ++slot) {
            if (handTiles[slot][1] == -1) {
                canvas.drawRegion(167 - slot * 12 + 17, 136, 12, 21, 96, 63, spriteTileFace);
            } else if (handTiles[slot][1] == -10) {
                drawDiscard(handTiles[slot - 1][1], 167 - slot * 12, 136, 2);
                drawDiscard(handTiles[slot - 1][1], 167 - slot * 12, 130, 2);
            } else if (handTiles[slot][1] == -11) {
                canvas.drawRegion(167 - slot * 12 + 17, 136, 12, 21, 96, 63, spriteTileFace);
                drawDiscard(handTiles[slot - 1][1], 179 - slot * 12, 130, 2);
            } else if (slot + 1 < handCounts[1] && handTiles[slot + 1][1] == -11) {
                canvas.drawRegion(167 - slot * 12 + 17, 136, 12, 21, 96, 63, spriteTileFace);
            } else {
                drawDiscard(handTiles[slot][1], 167 - slot * 12, 136, 2);
            }
        }
        // Rows hold 14 discards: entries 1-14 go in the first row, 15-28 in the second and later
        // ones in a third. Example for seat 0: entry 16 is drawn at x 15 in the row at y 80 (plus
        // 64).
        for (int n = discardPiles[0][0]; n > 0; --n) {
            int x = n * 12 - 9;
            int y = 101;
            if (n > 28) {
                x = (n - 28) * 12;
                y = 98;
            } else if (n > 14) {
                x = (n - 14) * 12 - 9;
                y = 80;
            }
            drawDiscard(discardPiles[n][0], x, y + 64, 0);
        }
        for (int n = discardPiles[0][1]; n > 0; --n) {
            int x = 174 - n * 12;
            int y = 30;
            if (n > 28) {
                x = 174 - (n - 28) * 12;
                y = 69;
            } else if (n > 14) {
                x = 174 - (n - 14) * 12;
                y = 51;
            }
            drawDiscard(discardPiles[n][1], x + 22, y + 129, 2);
            // The opponent's newest discard is framed while the player has a prompt on it.
            if ((kongAvailable || pongAvailable || winAvailable || chowAvailable) && seat == 1 && n == discardPiles[0][1]) {
                graphics.setColor(4783872);
                graphics.drawRect(x + 15 + 23, y + 129, 12, 21);
            }
        }
        lastOpponentDiscard = discardPiles[discardPiles[0][1]][1];
    }

    /**
     * Plays the player's claim or win animation for 7 frames after frameMark, chosen by animKind.
     * Kinds 0-2 select speakAnim actions, and 4 and 5 play the couplet animation with half of the
     * zimo image. After 25 frames, or once the opponent has won, it hides the speech bubble.
     */
    private void drawEffect() {
        if (lastDiscardSeat == 1 || frameTimer - frameMark > 25L) {
            hintId = -1;
            return;
        }
        if (frameTimer - frameMark <= 7L) {
            switch (animKind) {
            case 0:
                if (speakAnim.getAction() != 0) {
                    speakAnim.setAction((byte) 0);
                }
                speakAnim.setPosition(105, 89);
                speakAnim.nextFrame();
                speakAnim.paint(graphics);
                break;
            case 1:
                if (speakAnim.getAction() != 1) {
                    speakAnim.setAction((byte) 1);
                }
                speakAnim.setPosition(105, 89);
                speakAnim.nextFrame();
                speakAnim.paint(graphics);
                break;
            case 2:
                if (speakAnim.getAction() != 2) {
                    speakAnim.setAction((byte) 2);
                }
                speakAnim.setPosition(105, 89);
                speakAnim.nextFrame();
                speakAnim.paint(graphics);
                break;
            case 4:
            case 5: {
                if (menuAnim.getAction() != 7) {
                    menuAnim.setAction((byte) 7);
                }
                if (menuAnim.getFrame() != 0) {
                    menuAnim.setFrame((byte) 0);
                }
                if (duilianAnim.getAction() != 0) {
                    duilianAnim.setAction((byte) 0);
                }
                duilianAnim.setPosition(0, 0);
                if (duilianAnim.getFrame() < duilianAnim.getFrameCount() - 1) {
                    duilianAnim.nextFrame();
                }
                graphics.setClip(0, 0, 240, 320);
                duilianAnim.paint(graphics);
                if (imgZimo == null) {
                    imgZimo = loadImage("/res/zimo.png");
                }
                int offset = canvas.randomInt(0, 3);
                // The clip is half the image wide. Kind 4 shows the left half; kind 5 shifts the
                // image left by half its width so the right half shows.
                if (animKind == 4) {
                    graphics.setClip(120 - imgZimo.getWidth() / 4, 160 - (imgZimo.getHeight() >> 1) - 20 + offset, imgZimo.getWidth() >> 1, imgZimo.getHeight());
                    graphics.drawImage(imgZimo, 120 - imgZimo.getWidth() / 4, 160 - (imgZimo.getHeight() >> 1) - 20 + offset, 0);
                } else if (animKind == 5) {
                    graphics.setClip(120 - imgZimo.getWidth() / 4, 160 - (imgZimo.getHeight() >> 1) - 20 + offset, imgZimo.getWidth() >> 1, imgZimo.getHeight());
                    graphics.drawImage(imgZimo, 120 - imgZimo.getWidth() / 4 - (imgZimo.getWidth() >> 1), 160 - (imgZimo.getHeight() >> 1) - 20 + offset, 0);
                }
                graphics.setClip(0, 0, 240, 320);
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * The AI's counterpart of drawEffect, driven by aiAction and drawn on every frame while
     * aiAction is non-zero. aiAction 1-3 map to speakAnim actions 0-2, and 4 and 5 show the halves
     * of the zimo image as drawEffect does.
     */
    private void drawSpecial() {
        switch (aiAction) {
        case 1:
            if (speakAnim.getAction() != 0) {
                speakAnim.setAction((byte) 0);
            }
            speakAnim.setPosition(105, 89);
            speakAnim.nextFrame();
            speakAnim.paint(graphics);
            break;
        case 2:
            if (speakAnim.getAction() != 1) {
                speakAnim.setAction((byte) 1);
            }
            speakAnim.setPosition(105, 89);
            speakAnim.nextFrame();
            speakAnim.paint(graphics);
            break;
        case 3:
            if (speakAnim.getAction() != 2) {
                speakAnim.setAction((byte) 2);
            }
            speakAnim.setPosition(105, 89);
            speakAnim.nextFrame();
            speakAnim.paint(graphics);
            break;
        case 4:
        case 5: {
            if (menuAnim.getAction() != 7) {
                menuAnim.setAction((byte) 7);
            }
            if (menuAnim.getFrame() != 0) {
                menuAnim.setFrame((byte) 0);
            }
            if (duilianAnim.getAction() != 0) {
                duilianAnim.setAction((byte) 0);
            }
            duilianAnim.setPosition(0, 0);
            if (duilianAnim.getFrame() < duilianAnim.getFrameCount() - 1) {
                duilianAnim.nextFrame();
            }
            graphics.setClip(0, 0, 240, 320);
            duilianAnim.paint(graphics);
            if (imgZimo == null) {
                imgZimo = loadImage("/res/zimo.png");
            }
            int offset = canvas.randomInt(0, 3);
            if (aiAction == 4) {
                graphics.setClip(120 - imgZimo.getWidth() / 4, 160 - (imgZimo.getHeight() >> 1) - 20 + offset, imgZimo.getWidth() >> 1, imgZimo.getHeight());
                graphics.drawImage(imgZimo, 120 - imgZimo.getWidth() / 4, 160 - (imgZimo.getHeight() >> 1) - 20 + offset, 0);
            } else if (aiAction == 5) {
                graphics.setClip(120 - imgZimo.getWidth() / 4, 160 - (imgZimo.getHeight() >> 1) - 20 + offset, imgZimo.getWidth() >> 1, imgZimo.getHeight());
                graphics.drawImage(imgZimo, 120 - imgZimo.getWidth() / 4 - (imgZimo.getWidth() >> 1), 160 - (imgZimo.getHeight() >> 1) - 20 + offset, 0);
            }
            graphics.setClip(0, 0, 240, 320);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Draws the hand, turns phaseState 20 into 30 one frame after a win, and draws the claim
     * panel. The chosen button uses the left part of its image and the other available buttons the
     * part from x 23. All four buttons are sized from spriteBtnChow.
     */
    private void drawActionButtons() {
        if (phaseState == 20) {
            // errorFlag is cleared before the win is shown, so drawPlaying does not switch a won
            // round to 100 unless drawHand sets it again on this frame.
            errorFlag = false;
            drawHand();
            phaseState = 30;
        } else {
            drawHand();
        }
        // The first choice shown in the prompt follows the order chow, pong, kong, win. Left and
        // right keys then cycle through the options that are available.
        if ((kongAvailable || winAvailable || pongAvailable || chowAvailable) && phaseState < 20 && !promptVisible) {
            if (chowAvailable) {
                menuState = 2;
            } else if (pongAvailable) {
                menuState = 3;
            } else if (kongAvailable) {
                menuState = 4;
            } else if (winAvailable) {
                menuState = 5;
            }
            promptVisible = true;
        }
        if (promptVisible) {
            // lastTile becomes the value held four times, so the preview shows the kong tile.
            if (kongAvailable) {
                for (int slot = handCounts[0]; slot <= 10; ++slot) {
                    if (countInRange(0, handTiles[slot][0], handCounts[0], 13) == 4) {
                        lastTile = handTiles[slot][0];
                    }
                }
            }
            canvas.drawRegion(53, 124, spritePanel.width, spritePanel.height, 0, 0, spritePanel);
            menuAnimCpgh.setPosition(53, 124);
            if (kongAvailable && menuState != 4) {
                canvas.drawRegion(menuAnimCpgh.getPartX(2), menuAnimCpgh.getPartY(2), spriteBtnChow.width >> 1, spriteBtnChow.height, 23, 0, spriteBtnKong);
            }
            if (winAvailable && menuState != 5) {
                canvas.drawRegion(menuAnimCpgh.getPartX(3), menuAnimCpgh.getPartY(3), spriteBtnChow.width >> 1, spriteBtnChow.height, 23, 0, spriteBtnWin);
            }
            if (pongAvailable && menuState != 3) {
                canvas.drawRegion(menuAnimCpgh.getPartX(1), menuAnimCpgh.getPartY(1), spriteBtnChow.width >> 1, spriteBtnChow.height, 23, 0, spriteBtnPong);
            }
            if (chowAvailable && menuState != 2) {
                canvas.drawRegion(menuAnimCpgh.getPartX(0), menuAnimCpgh.getPartY(0), spriteBtnChow.width >> 1, spriteBtnChow.height, 23, 0, spriteBtnChow);
            }
            switch (menuState) {
            case 2:
                canvas.drawRegion(menuAnimCpgh.getPartX(0), menuAnimCpgh.getPartY(0), spriteBtnChow.width >> 1, spriteBtnChow.height, 0, 0, spriteBtnChow);
                break;
            case 3:
                canvas.drawRegion(menuAnimCpgh.getPartX(1), menuAnimCpgh.getPartY(1), spriteBtnChow.width >> 1, spriteBtnChow.height, 0, 0, spriteBtnPong);
                break;
            case 4:
                canvas.drawRegion(menuAnimCpgh.getPartX(2), menuAnimCpgh.getPartY(2), spriteBtnChow.width >> 1, spriteBtnChow.height, 0, 0, spriteBtnKong);
                break;
            case 5:
                canvas.drawRegion(menuAnimCpgh.getPartX(3), menuAnimCpgh.getPartY(3), spriteBtnChow.width >> 1, spriteBtnChow.height, 0, 0, spriteBtnWin);
                break;
            default:
                break;
            }
            // The preview is the opponent's discard when seat 1 discarded; otherwise it is
            // lastTile.
            if (seat == 1) {
                drawSmallTile(lastOpponentDiscard, menuAnimCpgh.getPartX(4) - 2, menuAnimCpgh.getPartY(4));
                return;
            }
            drawSmallTile(lastTile, menuAnimCpgh.getPartX(4) - 2, menuAnimCpgh.getPartY(4));
        }
    }

    /**
     * Seven-pair test on a hand with no melds. After sorting all 14 slots, each pair of slots 0-1,
     * 2-3 up to 12-13 must match, so four equal tiles pass as two pairs. It sets allPairsFlag;
     * callers restore the column from a copy.
     */
    private boolean isAllPairs(int side) {
        if (handCounts[side] > 0) {
            return false;
        }
        sortRange(side, 0, 13);
        for (int i = 0; i < 13; i += 2) {
            if (handTiles[i][side] != handTiles[i + 1][side]) {
                return false;
            }
        }
        allPairsFlag = true;
        return true;
    }

    /**
     * Needs each of the 13 listed values at least once and exactly one of them twice in slots
     * 0-13. On a match it sets thirteenFlag and clears five achievementFlags entries.
     */
    private boolean isThirteenOrphans(int side) {
        if (handCounts[side] > 0) {
            return false;
        }
        sortRange(side, 0, 13);
        boolean found = false;
        int[] required = new int[13];
        required[0] = 0;
        required[1] = 8;
        required[2] = 10;
        required[3] = 18;
        required[4] = 20;
        required[5] = 28;
        required[6] = 30;
        required[7] = 31;
        required[8] = 32;
        required[9] = 33;
        required[10] = 34;
        required[11] = 35;
        required[12] = 36;
        for (int i = 0; i < 13; ++i) {
            int count;
            if ((count = countInRange(side, required[i], 0, 13)) == 0) {
                return false;
            }
            // A second doubled value fails the test, so the fourteenth tile must pair one of the
            // listed values.
            if (count == 2) {
                if (found) {
                    return false;
                }
                found = true;
            }
        }
        if (!found) {
            return false;
        }
        thirteenFlag = true;
        achievementFlags[51] = false;
        achievementFlags[56] = false;
        achievementFlags[79] = false;
        achievementFlags[62] = false;
        achievementFlags[55] = false;
        return found;
    }

    /**
     * Recursive split of slots start..13 into one pair and sets. On the top call (reverse false)
     * it tries a pair at the front, then a pung, then a chow. Winning groups are written into
     * winningGroups as the recursion unwinds. The pair always goes to 12-13, and when the pair is
     * the first group, the later groups move back two places (start-2).
     */
    private boolean canFormSet(int side, int start, boolean reverse) {
        sortRange(side, start, 13);
        // A pair is tried only at the top level. Taking one passes reverse true to the rest of the
        // recursion, so no second pair is accepted.
        if (!reverse && handTiles[start][side] == handTiles[start + 1][side]) {
            // start + 2 == 14 means the pair is the last two tiles of the hand.
            if (start + 2 == 14) {
                winningGroups[12] = handTiles[start][side];
                winningGroups[13] = handTiles[start][side];
                return true;
            }
            if (canFormSet(side, start + 2, true)) {
                winningGroups[12] = handTiles[start][side];
                winningGroups[13] = handTiles[start][side];
                return true;
            }
        }
        // start + 3 == 14 means this group ends the hand. The last group always goes to 9-11
        // because the pair holds 12-13.
        if (start + 3 < 15 && handTiles[start][side] == handTiles[start + 1][side] && handTiles[start][side] == handTiles[start + 2][side]) {
            if (start + 3 == 14) {
                winningGroups[9] = handTiles[start][side];
                winningGroups[10] = handTiles[start][side];
                winningGroups[11] = handTiles[start][side];
                return true;
            }
            if (canFormSet(side, start + 3, reverse)) {
                if (reverse) {
                    // Once the pair has come from earlier slots, this group sits two places lower
                    // in winningGroups. Example: with no melds, a pair at slots 0-1 and a pung at
                    // 2-4 writes the pung to 0-2.
                    winningGroups[start - 2] = handTiles[start][side];
                    winningGroups[start - 1] = handTiles[start][side];
                    winningGroups[start] = handTiles[start][side];
                } else {
                    winningGroups[start + 2] = handTiles[start][side];
                    winningGroups[start + 1] = handTiles[start][side];
                    winningGroups[start] = handTiles[start][side];
                }
                return true;
            }
        }
        // Chows use only values below 30. Because 9, 19 and 29 never exist, a run can't cross
        // suits: 17 would need 18 and 19 and fails.
        if (handTiles[start][side] < 30) {
            int next1 = findInRange(side, handTiles[start][side] + 1, start + 1, 13);
            int next2 = findInRange(side, handTiles[start][side] + 2, start + 1, 13);
            if (next1 != -1 && next2 != -1) {
                if (start + 3 == 14) {
                    winningGroups[9] = handTiles[start][side];
                    winningGroups[10] = handTiles[start][side] + 1;
                    winningGroups[11] = handTiles[start][side] + 2;
                    return true;
                }
                if (start + 3 < 15) {
                    // The two partners are swapped into start+1 and start+2 so the recursion
                    // continues after the chow. The column stays reordered, which is why callers
                    // keep a copy.
                    handTiles[next1][side] = handTiles[start + 1][side];
                    handTiles[start + 1][side] = handTiles[start][side] + 1;
                    handTiles[next2][side] = handTiles[start + 2][side];
                    handTiles[start + 2][side] = handTiles[start][side] + 2;
                    if (canFormSet(side, start + 3, reverse)) {
                        if (reverse) {
                            winningGroups[start - 2] = handTiles[start][side];
                            winningGroups[start - 1] = handTiles[start][side] + 1;
                            winningGroups[start] = handTiles[start][side] + 2;
                        } else {
                            winningGroups[start] = handTiles[start][side];
                            winningGroups[start + 1] = handTiles[start][side] + 1;
                            winningGroups[start + 2] = handTiles[start][side] + 2;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns up to four distinct values that form three-equal groups in winningGroups slots 0-11,
     * padded with -1. A value found in two groups is listed once.
     */
    public final int[] getTriplets() {
        int[] result = new int[] { -1, -1, -1, -1 };
        int count = 0;
        for (int i = 0; i < 12; i += 3) {
            if (winningGroups[i] == winningGroups[i + 1] && winningGroups[i + 1] == winningGroups[i + 2]) {
                int j = 0;
                while (winningGroups[i] != result[j] && ++j < count) {
                }
                if (j >= count) {
                    result[count++] = winningGroups[i];
                }
            }
        }
        return result;
    }

    /**
     * Returns the first value of each run group (a, a+1, a+2, with a below 30) in slots 0-11,
     * padded with -1. Equal chows are all kept, so two identical chows both appear.
     */
    public final int[] getSequences() {
        int[] result = new int[] { -1, -1, -1, -1 };
        int count = 0;
        for (int i = 0; i < 12; i += 3) {
            if (winningGroups[i] == winningGroups[i + 1] - 1 && winningGroups[i + 1] == winningGroups[i + 2] - 1 && winningGroups[i] < 30) {
                result[count++] = winningGroups[i];
            }
        }
        return result;
    }

    /**
     * Counts the entries of getSequences that are not -1, from 0 to 4.
     */
    public final int countSequences() {
        int[] sequences = getSequences();
        int count = 0;
        for (int i = 0; i < sequences.length; ++i) {
            if (sequences[i] != -1) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Builds scoreLines and returns the fan total for the winner in lastDiscardSeat. The
     * allPairsFlag, specialHand and thirteenFlag hands score on their own; otherwise each fan is
     * tested from largest to smallest. A match clears the achievementFlags entries of fans that
     * may no longer be counted, so their later checks fail. fanUnit ends at 10, or at 20 for a
     * self-drawn win.
     */
    private int calculateScore() {
        int total = 0;
        fanUnit = 10;
        if (allPairsFlag) {
            boolean matched;
            if (achievementFlags[6]) {
                int suit = -1;
                // The first tile of each pair, at the even slots, must rise by exactly 1 within
                // one suit. Example: 2,2,3,3 up to 8,8 matches. A first value of 30 or more leaves
                // suit at -1, so it never matches.
                if (handTiles[0][lastDiscardSeat] < 30 && handTiles[0][lastDiscardSeat] >= 0) {
                    suit = handTiles[0][lastDiscardSeat] / 10;
                }
                int prev = handTiles[0][lastDiscardSeat];
                int i = 2;
                while (true) {
                    if (i >= 14) {
                        achievementFlags[22] = false;
                        achievementFlags[56] = false;
                        achievementFlags[79] = false;
                        achievementFlags[62] = false;
                        achievementFlags[19] = false;
                        achievementFlags[75] = false;
                        achievementFlags[76] = false;
                        matched = true;
                        break;
                    }
                    if (handTiles[i][lastDiscardSeat] != prev + 1
                            || handTiles[i][lastDiscardSeat] / 10 != suit) {
                        matched = false;
                        break;
                    }
                    prev = handTiles[i][lastDiscardSeat];
                    i += 2;
                }
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u8fde    \u4e03    \u5bf9    88\u756a");
                total += 88;
            } else {
                scoreLines.addElement("\u4e03    \u5c0f    \u5bf9    24\u756a");
                total += 24;
            }
        } else if (specialHand) {
            boolean matched;
            // For the specialHand case, holding every value from 30 to 36 gives the 24-fan line,
            // and anything else gives 12.
            if (!achievementFlags[20]) {
                matched = false;
            } else if (countInRange(lastDiscardSeat, 30, 0, 13) != 0
                    && countInRange(lastDiscardSeat, 31, 0, 13) != 0
                    && countInRange(lastDiscardSeat, 32, 0, 13) != 0
                    && countInRange(lastDiscardSeat, 33, 0, 13) != 0
                    && countInRange(lastDiscardSeat, 34, 0, 13) != 0
                    && countInRange(lastDiscardSeat, 35, 0, 13) != 0
                    && countInRange(lastDiscardSeat, 36, 0, 13) != 0) {
                achievementFlags[51] = false;
                achievementFlags[56] = false;
                achievementFlags[79] = false;
                achievementFlags[62] = false;
                achievementFlags[34] = false;
                matched = true;
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u4e03\u661f\u4e0d\u9760        24\u756a");
                total += 24;
            } else {
                scoreLines.addElement("\u5168    \u4e0d    \u9760    12\u756a");
                total += 12;
            }
        } else if (thirteenFlag) {
            scoreLines.addElement("\u5341    \u4e09    \u5e7a    88\u756a");
            total += 88;
        } else {
            // Standard hands. The checks read winningGroups (kind 5) unless they count markers in
            // the meld area or read handTiles directly.
            boolean matched;
            if (!achievementFlags[1]) {
                matched = false;
            } else if (countInRange(5, 30, 0, 13) != 3) {
                matched = false;
            } else if (countInRange(5, 31, 0, 13) != 3) {
                matched = false;
            } else if (countInRange(5, 32, 0, 13) != 3) {
                matched = false;
            } else if (countInRange(5, 33, 0, 13) != 3) {
                matched = false;
            } else {
                achievementFlags[60] = false;
                achievementFlags[61] = false;
                achievementFlags[38] = false;
                achievementFlags[48] = false;
                achievementFlags[73] = false;
                matched = true;
            }
            if (matched) {
                scoreLines.addElement("\u5927    \u56db    \u559c    88\u756a");
                total += 88;
            }
            // Each of 34, 35 and 36 must appear exactly three times.
            if (!achievementFlags[2]) {
                matched = false;
            } else if (countInRange(5, 34, 0, 13) == 3 && countInRange(5, 35, 0, 13) == 3
                    && countInRange(5, 36, 0, 13) == 3) {
                achievementFlags[59] = false;
                achievementFlags[54] = false;
                matched = true;
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u5927    \u4e09    \u5143    88\u756a");
                total += 88;
            }
            // Every tile must lie in 10-18 or be 35, and must not be 10, 14, 16 or 18. i runs to
            // 13 inclusive.
            if (achievementFlags[3]) {
                int i = 0;
                while (true) {
                    if (i > 13) {
                        achievementFlags[49] = false;
                        if (countInRange(5, 35, 0, 13) > 0) {
                            achievementFlags[22] = false;
                        }
                        matched = true;
                        break;
                    }
                    if (winningGroups[i] < 10) {
                        matched = false;
                        break;
                    }
                    if (winningGroups[i] >= 20 && winningGroups[i] != 35) {
                        matched = false;
                        break;
                    }
                    if (winningGroups[i] == 10 || winningGroups[i] == 14
                            || winningGroups[i] == 18 || winningGroups[i] == 16) {
                        matched = false;
                        break;
                    }
                    i++;
                }
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u7eff    \u4e00    \u8272    88\u756a");
                total += 88;
            }
            // A hand with no melds in one suit, laid out in slots 0-12 as ranks 0,0,0, 1 to 7,
            // 8,8,8, with slot 13 in the same suit.
            if (achievementFlags[4] && handCounts[lastDiscardSeat] <= 0) {
                if (handTiles[0][lastDiscardSeat] >= 30 || handTiles[0][lastDiscardSeat] < 0) {
                    matched = false;
                } else {
                    int suit = handTiles[0][lastDiscardSeat] / 10;
                    if (handTiles[0][lastDiscardSeat] == suit * 10
                            && handTiles[1][lastDiscardSeat] == suit * 10
                            && handTiles[2][lastDiscardSeat] == suit * 10
                            && handTiles[3][lastDiscardSeat] == suit * 10 + 1
                            && handTiles[4][lastDiscardSeat] == suit * 10 + 2
                            && handTiles[5][lastDiscardSeat] == suit * 10 + 3
                            && handTiles[6][lastDiscardSeat] == suit * 10 + 4
                            && handTiles[7][lastDiscardSeat] == suit * 10 + 5
                            && handTiles[8][lastDiscardSeat] == suit * 10 + 6
                            && handTiles[9][lastDiscardSeat] == suit * 10 + 7
                            && handTiles[10][lastDiscardSeat] == suit * 10 + 8
                            && handTiles[11][lastDiscardSeat] == suit * 10 + 8
                            && handTiles[12][lastDiscardSeat] == suit * 10 + 8
                            && handTiles[13][lastDiscardSeat] / 10 == suit) {
                        achievementFlags[22] = false;
                        achievementFlags[56] = false;
                        achievementFlags[62] = false;
                        achievementFlags[73] = false;
                        matched = true;
                    } else {
                        matched = false;
                    }
                }
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u4e5d\u83b2\u5b9d\u706f        88\u756a");
                total += 88;
            }
            int winner = lastDiscardSeat;
            // The meld area must hold four -10 or -11 markers in total, one per kong.
            if (achievementFlags[5]
                    && countInRange(winner, -10, 0, 13) + countInRange(winner, -11, 0, 13) == 4) {
                achievementFlags[53] = false;
                achievementFlags[57] = false;
                achievementFlags[74] = false;
                achievementFlags[67] = false;
                achievementFlags[79] = false;
                achievementFlags[48] = false;
                matched = true;
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u56db            \u6760    88\u756a");
                total += 88;
            }
            // Every tile must be 0, 8, 10, 18, 20 or 28.
            if (achievementFlags[8]) {
                int i = 0;
                while (true) {
                    if (i >= 14) {
                        achievementFlags[48] = false;
                        achievementFlags[65] = false;
                        achievementFlags[76] = false;
                        achievementFlags[18] = false;
                        achievementFlags[55] = false;
                        achievementFlags[73] = false;
                        matched = true;
                        break;
                    }
                    if (winningGroups[i] != 0 && winningGroups[i] != 8
                            && winningGroups[i] != 10 && winningGroups[i] != 18
                            && winningGroups[i] != 20 && winningGroups[i] != 28) {
                        matched = false;
                        break;
                    }
                    i++;
                }
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u6e05    \u5e7a    \u4e5d    64\u756a");
                total += 64;
            }
            // Each of 30-33 must be present at least once.
            if (!achievementFlags[9]) {
                matched = false;
            } else if (findInRange(5, 30, 0, 13) == -1) {
                matched = false;
            } else if (findInRange(5, 31, 0, 13) == -1) {
                matched = false;
            } else if (findInRange(5, 32, 0, 13) == -1) {
                matched = false;
            } else if (findInRange(5, 33, 0, 13) == -1) {
                matched = false;
            } else {
                achievementFlags[38] = false;
                achievementFlags[73] = false;
                achievementFlags[75] = false;
                matched = true;
            }
            if (matched) {
                scoreLines.addElement("\u5c0f    \u56db    \u559c    64\u756a");
                total += 64;
            }
            // Two of 34, 35 and 36 must appear three times and the third twice.
            if (achievementFlags[10] && (countInRange(5, 34, 0, 13) == 3
                    && countInRange(5, 35, 0, 13) == 3 && countInRange(5, 36, 0, 13) == 2
                    || countInRange(5, 34, 0, 13) == 3 && countInRange(5, 35, 0, 13) == 2
                            && countInRange(5, 36, 0, 13) == 3
                    || countInRange(5, 34, 0, 13) == 2 && countInRange(5, 35, 0, 13) == 3
                            && countInRange(5, 36, 0, 13) == 3)) {
                achievementFlags[54] = false;
                achievementFlags[59] = false;
                achievementFlags[75] = false;
                matched = true;
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u5c0f    \u4e09    \u5143    64\u756a");
                total += 64;
            }
            // Every tile must be 30 or above.
            if (achievementFlags[11]) {
                int i = 0;
                while (true) {
                    if (i >= winningGroups.length) {
                        achievementFlags[48] = false;
                        achievementFlags[18] = false;
                        achievementFlags[55] = false;
                        achievementFlags[73] = false;
                        achievementFlags[75] = false;
                        matched = true;
                        break;
                    }
                    if (winningGroups[i] < 30) {
                        matched = false;
                        break;
                    }
                    i++;
                }
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u5b57    \u4e00    \u8272    64\u756a");
                total += 64;
            }
            // fanHelper.concealedPungCount() must be at least four.
            if (achievementFlags[12] && fanHelper.concealedPungCount() >= 4) {
                achievementFlags[62] = false;
                achievementFlags[48] = false;
                achievementFlags[33] = false;
                achievementFlags[66] = false;
                achievementFlags[56] = false;
                matched = true;
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u56db    \u6697    \u523b    64\u756a");
                total += 64;
            }
            // In one suit's tiles from fanHelper.suitTiles, HandEvaluator.countOf must give 2 for
            // each of 0, 1, 2, 6, 7 and 8, and the pair must be 4, 14 or 24.
            if (achievementFlags[13]) {
                int[][] suits = new int[3][];
                suits[0] = fanHelper.suitTiles(0, false);
                suits[1] = fanHelper.suitTiles(1, false);
                suits[2] = fanHelper.suitTiles(2, false);
                int i = 0;
                while (true) {
                    if (i >= suits.length) {
                        matched = false;
                        break;
                    }
                    if (HandEvaluator.countOf(suits[i], 0) == 2 && HandEvaluator.countOf(suits[i], 1) == 2
                            && HandEvaluator.countOf(suits[i], 2) == 2 && HandEvaluator.countOf(suits[i], 6) == 2
                            && HandEvaluator.countOf(suits[i], 7) == 2 && HandEvaluator.countOf(suits[i], 8) == 2
                            && (winningGroups[13] == 4 || winningGroups[13] == 14
                                    || winningGroups[13] == 24)) {
                        achievementFlags[63] = false;
                        achievementFlags[19] = false;
                        achievementFlags[22] = false;
                        achievementFlags[69] = false;
                        achievementFlags[72] = false;
                        achievementFlags[75] = false;
                        achievementFlags[76] = false;
                        matched = true;
                        break;
                    }
                    i++;
                }
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u4e00\u8272\u53cc\u9f99\u4f1a    64\u756a");
                total += 64;
            }
            // Collects values below 30 that appear four times in winningGroups. Three found that
            // rise by 1 match.
            if (achievementFlags[14]) {
                int[] quads = new int[3];
                int found = 0;
                for (int tile = 0; tile < 30; tile++) {
                    if (countInRange(5, tile, 0, 13) == 4) {
                        quads[found++] = tile;
                    }
                }
                if (found < 3) {
                    matched = false;
                } else if (quads[0] == quads[1] - 1 && quads[1] == quads[2] - 1) {
                    achievementFlags[24] = false;
                    achievementFlags[69] = false;
                    achievementFlags[64] = false;
                    achievementFlags[23] = false;
                    matched = true;
                } else {
                    matched = false;
                }
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u4e00\u8272\u56db\u540c\u987a    48\u756a");
                total += 48;
            }
            // Needs four distinct pungs. Sorted, they must rise by 1 in one suit below 30.
            // Example: 3, 4, 5, 6 matches, but 3, 4, 5, 13 does not.
            pureShiftedPungs:
            {
                if (achievementFlags[15]) {
                    int[] triplets = getTriplets();
                    int found = 0;
                    for (int i = 0; i < triplets.length; i++) {
                        if (triplets[i] != -1) {
                            found++;
                        }
                    }
                    if (found == 4) {
                        for (int i = 0; i < triplets.length - 1; i++) {
                            for (int j = i + 1; j < triplets.length; j++) {
                                if (triplets[i] > triplets[j]) {
                                    int temp = triplets[i];
                                    triplets[i] = triplets[j];
                                    triplets[j] = temp;
                                }
                            }
                        }
                        int prev = triplets[0];
                        int suit = triplets[0] / 10;
                        if (prev < 30) {
                            int i = 1;
                            while (true) {
                                if (i >= triplets.length) {
                                    achievementFlags[23] = false;
                                    achievementFlags[24] = false;
                                    achievementFlags[48] = false;
                                    matched = true;
                                    break pureShiftedPungs;
                                }
                                if (triplets[i] != prev + 1 || triplets[i] / 10 != suit || triplets[i] >= 30) {
                                    break;
                                }
                                prev = triplets[i];
                                i++;
                            }
                            matched = false;
                        } else {
                            matched = false;
                        }
                    } else {
                        matched = false;
                    }
                } else {
                    matched = false;
                }
            }
            if (matched) {
                scoreLines.addElement("\u4e00\u8272\u56db\u8282\u9ad8    48\u756a");
                total += 48;
            }
            // Needs four chows. Sorted by first value, they must step by 1 or all by 2 within one
            // suit. Example: 1, 2, 3, 4 or 0, 2, 4, 6.
            pureShiftedChows:
            {
                if (!achievementFlags[16]) {
                    matched = false;
                } else if (countSequences() > 3) {
                    int[] sequences = getSequences();
                    for (int i = 0; i < sequences.length - 1; i++) {
                        for (int j = i + 1; j < sequences.length; j++) {
                            if (sequences[i] > sequences[j]) {
                                int temp = sequences[i];
                                sequences[i] = sequences[j];
                                sequences[j] = temp;
                            }
                        }
                    }
                    int prev = sequences[0] % 10;
                    int suit = sequences[0] / 10;
                    boolean stepOne = true;
                    for (int i = 1; i < 4; i++) {
                        if (sequences[i] % 10 != prev + 1 || sequences[i] / 10 != suit) {
                            stepOne = false;
                            break;
                        }
                        prev = sequences[i] % 10;
                    }
                    if (stepOne) {
                        achievementFlags[30] = false;
                        achievementFlags[71] = false;
                        matched = true;
                    } else {
                        int prev2 = sequences[0] % 10;
                        int suit2 = sequences[0] / 10;
                        int i = 1;
                        while (true) {
                            if (i >= 4) {
                                achievementFlags[30] = false;
                                achievementFlags[71] = false;
                                matched = true;
                                break pureShiftedChows;
                            }
                            if (sequences[i] % 10 != prev2 + 2 || sequences[i] / 10 != suit2) {
                                break;
                            }
                            prev2 = sequences[i] % 10;
                            i++;
                        }
                        matched = false;
                    }
                } else {
                    matched = false;
                }
            }
            if (matched) {
                scoreLines.addElement("\u4e00\u8272\u56db\u6b65\u9ad8    32\u756a");
                total += 32;
            }
            winner = lastDiscardSeat;
            // The meld area must hold three kong markers in total.
            if (achievementFlags[17]
                    && countInRange(winner, -10, 0, 13) + countInRange(winner, -11, 0, 13) == 3) {
                achievementFlags[57] = false;
                achievementFlags[53] = false;
                achievementFlags[74] = false;
                achievementFlags[67] = false;
                matched = true;
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u4e09           \u6760    32\u756a");
                total += 32;
            }
            // Four pungs must start on 0, 8, 10, 18, 20, 28 or 30 and up. If all three kinds
            // appear, the pair may be any such value. With only the rank-0 and rank-8 kinds the
            // pair must be 30 or more. Rank-0 with 30+ pungs needs a rank-8 pair, and rank-8 with
            // 30+ needs a rank-0 pair.
            outsidePungs:
            {
                if (achievementFlags[18]) {
                    int[] triplets = getTriplets();
                    int found = 0;
                    for (int i = 0; i < triplets.length; i++) {
                        if (triplets[i] != -1) {
                            found++;
                        }
                    }
                    if (found == 4) {
                        boolean hasOne = false;
                        boolean hasNine = false;
                        boolean hasHonor = false;
                        for (int i = 0; i < 12; i += 3) {
                            if (winningGroups[i] != 0 && winningGroups[i] != 10
                                    && winningGroups[i] != 20) {
                                if (winningGroups[i] != 8 && winningGroups[i] != 18
                                        && winningGroups[i] != 28) {
                                    if (winningGroups[i] < 30) {
                                        matched = false;
                                        break outsidePungs;
                                    }
                                    hasHonor = true;
                                } else {
                                    hasNine = true;
                                }
                            } else {
                                hasOne = true;
                            }
                        }
                        if (hasOne && hasNine && hasHonor) {
                            if (winningGroups[12] >= 30 || winningGroups[12] == 0
                                    || winningGroups[12] == 10 || winningGroups[12] == 20
                                    || winningGroups[12] == 8 || winningGroups[12] == 18
                                    || winningGroups[12] == 28) {
                                achievementFlags[48] = false;
                                achievementFlags[73] = false;
                                achievementFlags[55] = false;
                                matched = true;
                            } else {
                                matched = false;
                            }
                        } else if (hasOne && hasNine) {
                            if (winningGroups[12] >= 30 && winningGroups[13] >= 30) {
                                achievementFlags[48] = false;
                                achievementFlags[73] = false;
                                achievementFlags[55] = false;
                                matched = true;
                            } else {
                                matched = false;
                            }
                        } else if (hasOne && hasHonor) {
                            if (winningGroups[12] != 8 && winningGroups[12] != 18
                                    && winningGroups[12] != 28) {
                                matched = false;
                            } else {
                                achievementFlags[48] = false;
                                achievementFlags[73] = false;
                                achievementFlags[55] = false;
                                matched = true;
                            }
                        } else if (hasNine && hasHonor) {
                            if (winningGroups[12] != 0 && winningGroups[12] != 10
                                    && winningGroups[12] != 20) {
                                matched = false;
                            } else {
                                achievementFlags[48] = false;
                                achievementFlags[73] = false;
                                achievementFlags[55] = false;
                                matched = true;
                            }
                        } else {
                            matched = false;
                        }
                    } else {
                        matched = false;
                    }
                } else {
                    matched = false;
                }
            }
            if (matched) {
                scoreLines.addElement("\u6df7    \u5e7a    \u4e5d    32\u756a");
                total += 32;
            }
            // Every tile must be below 30 and odd.
            if (achievementFlags[21]) {
                int i = 0;
                while (true) {
                    if (i >= winningGroups.length) {
                        achievementFlags[48] = false;
                        achievementFlags[68] = false;
                        achievementFlags[76] = false;
                        matched = true;
                        break;
                    }
                    if (winningGroups[i] >= 30) {
                        matched = false;
                        break;
                    }
                    if (winningGroups[i] % 2 == 0) {
                        matched = false;
                        break;
                    }
                    i++;
                }
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u5168    \u53cc    \u523b    24\u756a");
                total += 24;
            }
            // All 14 values must be in the suit of winningGroups[0]. A first value of 30 or more
            // fails at once.
            fullFlush:
            {
                if (!achievementFlags[22]) {
                    matched = false;
                } else {
                    int suit;
                    if ((suit = winningGroups[0] / 10) != 3) {
                        int i = 1;
                        while (true) {
                            if (i > 13) {
                                achievementFlags[76] = false;
                                achievementFlags[75] = false;
                                matched = true;
                                break fullFlush;
                            }
                            if (winningGroups[i] / 10 != suit || winningGroups[i] >= 30) {
                                break;
                            }
                            i++;
                        }
                        matched = false;
                    } else {
                        matched = false;
                    }
                }
            }
            if (matched) {
                scoreLines.addElement("\u6e05    \u4e00    \u8272    24\u756a");
                total += 24;
            }
            // Needs at least three chows, with one value shared by three of the four getSequences
            // entries.
            pureTripleChow:
            {
                if (!achievementFlags[23]) {
                    matched = false;
                } else if (countSequences() > 2) {
                    int[] sequences = getSequences();
                    int same = 0;
                    for (int i = 0; i < 4; i++) {
                        int value = sequences[i];
                        for (int j = 0; j < 4; j++) {
                            if (j != i && sequences[j] == value) {
                                same++;
                            }
                        }
                        if (same == 2) {
                            achievementFlags[24] = false;
                            achievementFlags[69] = false;
                            matched = true;
                            break pureTripleChow;
                        }
                        same = 0;
                    }
                    matched = false;
                } else {
                    matched = false;
                }
            }
            if (matched) {
                scoreLines.addElement("\u4e00\u8272\u4e09\u540c\u987a    24\u756a");
                total += 24;
            }
            // Three pungs must rise by 1 within one suit. The -1 padding sorts first, so with
            // three pungs the run starts at index 1. With four, the code tries the run from index
            // 0, allowing an equal middle pair, and then from index 1.
            pureShiftedTriplets:
            {
                if (achievementFlags[24]) {
                    int[] triplets = getTriplets();
                    int found = 0;
                    for (int i = 0; i < triplets.length; i++) {
                        if (triplets[i] != -1) {
                            found++;
                        }
                    }
                    if (found >= 3) {
                        for (int i = 0; i < triplets.length - 1; i++) {
                            for (int j = i + 1; j < triplets.length; j++) {
                                if (triplets[i] > triplets[j]) {
                                    int temp = triplets[i];
                                    triplets[i] = triplets[j];
                                    triplets[j] = temp;
                                }
                            }
                        }
                        if (triplets[0] < 0) {
                            int prev = triplets[1];
                            int suit = triplets[1] / 10;
                            if (prev < 30) {
                                int i = 2;
                                while (true) {
                                    if (i >= 4) {
                                        achievementFlags[24] = false;
                                        achievementFlags[69] = false;
                                        matched = true;
                                        break pureShiftedTriplets;
                                    }
                                    if (triplets[i] != prev + 1 || triplets[i] / 10 != suit || triplets[i] >= 30) {
                                        break;
                                    }
                                    prev = triplets[i];
                                    i++;
                                }
                                matched = false;
                            } else {
                                matched = false;
                            }
                        } else {
                            int prev = triplets[0];
                            int suit = triplets[0] / 10;
                            boolean run = true;
                            if (prev >= 30) {
                                run = false;
                            }
                            int limit = 3;
                            for (int i = 1; i < limit; i++) {
                                if (triplets[i] == prev + 1 && triplets[i] / 10 == suit && triplets[i] < 30) {
                                    prev = triplets[i];
                                } else {
                                    if (triplets[1] != triplets[2] || i != 2) {
                                        run = false;
                                        break;
                                    }
                                    limit = 4;
                                }
                            }
                            if (run) {
                                achievementFlags[24] = false;
                                achievementFlags[69] = false;
                                matched = true;
                            } else {
                                int prev2 = triplets[1];
                                int suit2 = triplets[1] / 10;
                                if (prev2 < 30) {
                                    int i = 2;
                                    while (true) {
                                        if (i >= 4) {
                                            achievementFlags[24] = false;
                                            achievementFlags[69] = false;
                                            matched = true;
                                            break pureShiftedTriplets;
                                        }
                                        if (triplets[i] != prev2 + 1 || triplets[i] / 10 != suit2 || triplets[i] >= 30) {
                                            break;
                                        }
                                        prev2 = triplets[i];
                                        i++;
                                    }
                                    matched = false;
                                } else {
                                    matched = false;
                                }
                            }
                        }
                    } else {
                        matched = false;
                    }
                } else {
                    matched = false;
                }
            }
            if (matched) {
                scoreLines.addElement("\u4e00\u8272\u4e09\u8282\u9ad8    24\u756a");
                total += 24;
            }
            // Every tile must be in 6-8, 16-18 or 26-28.
            if (achievementFlags[25]) {
                int i = 0;
                while (true) {
                    if (i >= winningGroups.length) {
                        achievementFlags[76] = false;
                        achievementFlags[36] = false;
                        matched = true;
                        break;
                    }
                    if (winningGroups[i] != 6 && winningGroups[i] != 7
                            && winningGroups[i] != 8 && winningGroups[i] != 16
                            && winningGroups[i] != 17 && winningGroups[i] != 18
                            && winningGroups[i] != 26 && winningGroups[i] != 27
                            && winningGroups[i] != 28) {
                        matched = false;
                        break;
                    }
                    i++;
                }
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u5168           \u5927    24\u756a");
                total += 24;
            }
            // Every tile must be in 3-5, 13-15 or 23-25.
            if (achievementFlags[26]) {
                int i = 0;
                while (true) {
                    if (i >= 14) {
                        achievementFlags[68] = false;
                        achievementFlags[76] = false;
                        matched = true;
                        break;
                    }
                    if (winningGroups[i] != 3 && winningGroups[i] != 4
                            && winningGroups[i] != 5 && winningGroups[i] != 13
                            && winningGroups[i] != 14 && winningGroups[i] != 15
                            && winningGroups[i] != 23 && winningGroups[i] != 24
                            && winningGroups[i] != 25) {
                        matched = false;
                        break;
                    }
                    i++;
                }
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u5168           \u4e2d    24\u756a");
                total += 24;
            }
            // Every tile must be in 0-2, 10-12 or 20-22.
            if (achievementFlags[27]) {
                int i = 0;
                while (true) {
                    if (i >= winningGroups.length) {
                        achievementFlags[76] = false;
                        achievementFlags[37] = false;
                        matched = true;
                        break;
                    }
                    if (winningGroups[i] != 0 && winningGroups[i] != 1
                            && winningGroups[i] != 2 && winningGroups[i] != 10
                            && winningGroups[i] != 11 && winningGroups[i] != 12
                            && winningGroups[i] != 20 && winningGroups[i] != 21
                            && winningGroups[i] != 22) {
                        matched = false;
                        break;
                    }
                    i++;
                }
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u5168           \u5c0f    24\u756a");
                total += 24;
            }
            // Chows starting at ranks 0, 3 and 6 of one suit. With exactly three chows the -1
            // padding sorts first. With four, the suit held by at least three of them is found and
            // the chow recorded in outlier is ignored while looking for the three start ranks.
            pureStraight:
            {
                if (achievementFlags[28]) {
                    int[] sequences = getSequences();
                    int found = 0;
                    for (int i = 0; i < sequences.length; i++) {
                        if (sequences[i] != -1) {
                            found++;
                        }
                    }
                    if (found >= 3) {
                        for (int i = 0; i < sequences.length - 1; i++) {
                            for (int j = i + 1; j < sequences.length; j++) {
                                if (sequences[i] > sequences[j]) {
                                    int temp = sequences[i];
                                    sequences[i] = sequences[j];
                                    sequences[j] = temp;
                                }
                            }
                        }
                        if (sequences[0] < 0) {
                            int suit = sequences[1] / 10;
                            if (sequences[1] % 10 == 0 && sequences[2] % 10 == 3 && sequences[3] % 10 == 6
                                    && sequences[2] / 10 == suit && sequences[3] / 10 == suit) {
                                achievementFlags[71] = false;
                                achievementFlags[72] = false;
                                matched = true;
                            } else {
                                matched = false;
                            }
                        } else {
                            int[] positions = { -1, -1, -1, -1 };
                            int[] suits = { -1, -1, -1, -1 };
                            for (int i = 0; i < sequences.length; i++) {
                                if (sequences[i] % 10 == 0) {
                                    positions[i] = 0;
                                } else if (sequences[i] % 10 == 3) {
                                    positions[i] = 1;
                                } else if (sequences[i] % 10 == 6) {
                                    positions[i] = 2;
                                }
                                suits[i] = sequences[i] / 10;
                            }
                            int sameSuit = 0;
                            int outlier = -1;
                            boolean suitFound = false;
                            for (int suit = 0; suit < 3; suit++) {
                                for (int i = 0; i < suits.length; i++) {
                                    if (suits[i] == suit) {
                                        sameSuit++;
                                    } else {
                                        outlier = i;
                                    }
                                }
                                if (sameSuit >= 3) {
                                    suitFound = true;
                                    break;
                                }
                                sameSuit = 0;
                            }
                            if (suitFound) {
                                boolean present = false;
                                int position = 0;
                                while (true) {
                                    if (position >= 3) {
                                        achievementFlags[71] = false;
                                        achievementFlags[72] = false;
                                        matched = true;
                                        break pureStraight;
                                    }
                                    for (int i = 0; i < positions.length; i++) {
                                        if (positions[i] == position && outlier != i) {
                                            present = true;
                                            break;
                                        }
                                    }
                                    if (!present) {
                                        break;
                                    }
                                    present = false;
                                    position++;
                                }
                                matched = false;
                            } else {
                                matched = false;
                            }
                        }
                    } else {
                        matched = false;
                    }
                } else {
                    matched = false;
                }
            }
            if (matched) {
                scoreLines.addElement("\u6e05           \u9f99    16\u756a");
                total += 16;
            }
            // From here on, the checks are fanHelper calls; the ones that return a number add that
            // many fans.
            if (fanHelper.isThreeSuitedTerminalChows()) {
                scoreLines.addElement("\u4e09\u8272\u53cc\u9f99\u4f1a    16\u756a");
                total += 16;
            }
            if (fanHelper.isPureShiftedChows()) {
                scoreLines.addElement("\u4e00\u8272\u4e09\u6b65\u9ad8    16\u756a");
                total += 16;
            }
            // Every group must contain a value ending in 4, one of the two pair slots must end in
            // 4, and winningGroups[13] must be at most 30.
            allFives:
            {
                if (!achievementFlags[31]) {
                    matched = false;
                } else if ((winningGroups[12] % 10 == 4 || winningGroups[13] % 10 == 4)
                        && winningGroups[13] <= 30) {
                    for (int i = 0; i <= 9; i += 3) {
                        if (winningGroups[i] % 10 != 4 && winningGroups[i + 1] % 10 != 4
                                && winningGroups[i + 2] % 10 != 4) {
                            matched = false;
                            break allFives;
                        }
                    }
                    achievementFlags[68] = false;
                    achievementFlags[76] = false;
                    matched = true;
                } else {
                    matched = false;
                }
            }
            if (matched) {
                scoreLines.addElement("\u5168    \u5e26    \u4e94    16\u756a");
                total += 16;
            }
            if (fanHelper.isTriplePung()) {
                scoreLines.addElement("\u4e09    \u540c    \u523b    16\u756a");
                total += 16;
            }
            // fanHelper must report at least three concealed pungs.
            if (achievementFlags[33] && fanHelper.concealedPungCount() >= 3) {
                achievementFlags[66] = false;
                matched = true;
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u4e09    \u6697    \u523b    16\u756a");
                total += 16;
            }
            if (fanHelper.isUpperFour()) {
                scoreLines.addElement("\u5927    \u4e8e    \u4e94    12\u756a");
                total += 12;
            }
            // Every tile must be below 30 with a rank of 3 or less.
            if (achievementFlags[37]) {
                int i = 0;
                while (true) {
                    if (i >= winningGroups.length) {
                        achievementFlags[76] = false;
                        matched = true;
                        break;
                    }
                    if (winningGroups[i] >= 30) {
                        matched = false;
                        break;
                    }
                    if (winningGroups[i] % 10 > 3) {
                        matched = false;
                        break;
                    }
                    i++;
                }
            } else {
                matched = false;
            }
            if (matched) {
                scoreLines.addElement("\u5c0f    \u4e8e    \u4e94    12\u756a");
                total += 12;
            }
            if (fanHelper.isBigThreeWinds()) {
                scoreLines.addElement("\u4e09    \u98ce    \u523b    12\u756a");
                total += 12;
            }
            if (fanHelper.isMixedStraight()) {
                scoreLines.addElement("\u82b1            \u9f99      8\u756a");
                total += 8;
            }
            if (fanHelper.isReversibleTiles()) {
                scoreLines.addElement("\u63a8    \u4e0d    \u5012      8\u756a");
                total += 8;
            }
            if (fanHelper.isMixedTripleChow()) {
                scoreLines.addElement("\u4e09\u8272\u4e09\u540c\u987a      8\u756a");
                total += 8;
            }
            if (fanHelper.isMixedShiftedPungs()) {
                scoreLines.addElement("\u4e09\u8272\u4e09\u8282\u9ad8      8\u756a");
                total += 8;
            }
            if (fanHelper.isAllPungs()) {
                scoreLines.addElement("\u78b0    \u78b0    \u548c      6\u756a");
                total += 6;
            }
            if (fanHelper.isHalfFlush()) {
                scoreLines.addElement("\u6df7    \u4e00    \u8272      6\u756a");
                total += 6;
            }
            if (fanHelper.isMixedShiftedChows()) {
                scoreLines.addElement("\u4e09\u8272\u4e09\u6b65\u9ad8      6\u756a");
                total += 6;
            }
            if (fanHelper.isAllTypes()) {
                scoreLines.addElement("\u4e94    \u95e8    \u9f50      6\u756a");
                total += 6;
            }
            if (fanHelper.isMeldedHand()) {
                scoreLines.addElement("\u5168    \u6c42    \u4eba      6\u756a");
                total += 6;
            }
            if (fanHelper.isTwoConcealedKongs()) {
                scoreLines.addElement("\u53cc    \u6697    \u6760      6\u756a");
                total += 6;
            }
            if (fanHelper.isTwoDragonPungs()) {
                scoreLines.addElement("\u53cc    \u7bad    \u523b      6\u756a");
                total += 6;
            }
            if (fanHelper.isOutsideHand()) {
                scoreLines.addElement("\u5168    \u5e26    \u5e7a      4\u756a");
                total += 4;
            }
            if (fanHelper.isFullyConcealedHand()) {
                scoreLines.addElement("\u4e0d    \u6c42    \u4eba      4\u756a");
                total += 4;
            }
            if (fanHelper.isTwoMeldedKongs()) {
                scoreLines.addElement("\u53cc    \u660e    \u6760      4\u756a");
                total += 4;
            }
            if (fanHelper.isLastTileWin()) {
                scoreLines.addElement("\u548c    \u7edd    \u5f20      4\u756a");
                total += 4;
            }
            if (fanHelper.isDragonPung()) {
                scoreLines.addElement("\u7bad            \u523b      2\u756a");
                total += 2;
            }
            if (fanHelper.isConcealedHand()) {
                scoreLines.addElement("\u95e8    \u524d    \u6e05      2\u756a");
                total += 2;
            }
            if (fanHelper.isAllChows()) {
                scoreLines.addElement("\u5e73            \u80e1      2\u756a");
                total += 2;
            }
            if (fanHelper.isTileHog()) {
                scoreLines.addElement("\u56db    \u5f52    \u4e00      2\u756a");
                total += 2;
            }
            if (fanHelper.isDoublePung()) {
                scoreLines.addElement("\u53cc    \u540c    \u523b      2\u756a");
                total += 2;
            }
            if (fanHelper.isTwoConcealedPungs()) {
                scoreLines.addElement("\u53cc    \u6697    \u523b      2\u756a");
                total += 2;
            }
            if (fanHelper.isConcealedKong()) {
                scoreLines.addElement("\u6697            \u6760      2\u756a");
                total += 2;
            }
            if (fanHelper.isAllSimples()) {
                scoreLines.addElement("\u65ad            \u5e7a      2\u756a");
                total += 2;
            }
            // The fan count is read once for the test, once for the line and once for the total.
            if (fanHelper.pureDoubleChowFan() > 0) {
                scoreLines.addElement(new StringBuffer("\u4e00    \u822c    \u9ad8      ").append(fanHelper.pureDoubleChowFan()).append("\u756a")
                        .toString());
                total += fanHelper.pureDoubleChowFan();
            }
            if (fanHelper.mixedDoubleChowFan() != 0) {
                scoreLines.addElement(new StringBuffer("\u559c    \u76f8    \u9022      ").append(fanHelper.mixedDoubleChowFan()).append("\u756a")
                        .toString());
                total += fanHelper.mixedDoubleChowFan();
            }
            if (fanHelper.isShortStraight()) {
                scoreLines.addElement("\u8fde            \u516d      1\u756a");
                ++total;
            }
            if (fanHelper.twoTerminalChowsFan() > 0) {
                scoreLines.addElement(new StringBuffer("\u8001    \u5c11    \u526f      ").append(fanHelper.twoTerminalChowsFan()).append("\u756a")
                        .toString());
                total += fanHelper.twoTerminalChowsFan();
            }
            if (fanHelper.terminalPungFan() > 0) {
                scoreLines.addElement(new StringBuffer("\u5e7a    \u4e5d    \u523b      ").append(fanHelper.terminalPungFan()).append("\u756a")
                        .toString());
                total += fanHelper.terminalPungFan();
            }
            if (fanHelper.meldedKongCount() != 0) {
                scoreLines.addElement("\u660e            \u6760      1\u756a");
                ++total;
            }
            if (fanHelper.isOneVoidedSuit()) {
                scoreLines.addElement("\u7f3a    \u4e00    \u95e8      1\u756a");
                ++total;
            }
            if (fanHelper.isNoHonors()) {
                scoreLines.addElement("\u65e0            \u5b57      1\u756a");
                ++total;
            }
            if (fanHelper.isClosedWait()) {
                scoreLines.addElement("\u574e            \u5f20      1\u756a");
                ++total;
            }
            if (fanHelper.isSingleWait()) {
                scoreLines.addElement("\u5355    \u9493    \u5c06      1\u756a");
                ++total;
            }
        }
        // A self-drawn win adds one fan and sets the money per fan to 20, unless
        // achievementFlags[80] was cleared.
        if (selfDrawn && achievementFlags[80]) {
            scoreLines.addElement("\u81ea            \u6478      1\u756a");
            ++total;
            fanUnit = 20;
        }
        // A hand that matched nothing still scores one fan.
        if (total == 0) {
            scoreLines.addElement("\u9e21            \u80e1      1\u756a");
            ++total;
        }
        // The spacing before the number shrinks with its digit count, so the line keeps its width.
        if (total >= 100) {
            scoreLines.addElement(new StringBuffer("\u5408            \u8ba1  ").append(total).append("\u756a").toString());
        } else if (total >= 10) {
            scoreLines.addElement(new StringBuffer("\u5408            \u8ba1    ").append(total).append("\u756a").toString());
        } else {
            scoreLines.addElement(new StringBuffer("\u5408            \u8ba1      ").append(total).append("\u756a").toString());
        }
        // The money line shows total*10, or total*20 for a self-drawn win, the same amount
        // drawSettlement charges. Example: four fans plus the self-draw fan gives 5 * 20 = 100.
        String summary = new StringBuffer("\u70b9\u80e1\u83b7\u5f97\u91d1\u94b1\uff1a").append(total * 10).toString();
        if (fanUnit == 20) {
            summary = new StringBuffer("\u81ea\u6478\u83b7\u5f97\u91d1\u94b1: ").append(total * 20).toString();
        }
        scoreLines.addElement(summary);
        return total;
    }

    private void drawBackground() {
        graphics.drawImage(spriteHelpBg.image, 0, 0, 0);
    }

    /**
     * Draws the result panel, and on its first call (baseScore 0) scores the hand and moves the
     * money. The shown amounts climb by 5 per frame. The hand, the fan lines and the soft key
     * appear only after menuAnim's last frame.
     */
    private void drawSettlement(Graphics graphics, boolean show) {
        if (displayedBaseScore < baseScore) {
            displayedBaseScore += 5;
        } else {
            displayedBaseScore = baseScore;
        }
        if (displayedTotalScore < totalScore) {
            displayedTotalScore += 5;
        } else {
            displayedTotalScore = totalScore;
        }
        // calculateScore returns at least 1 and fanUnit is 10 or 20, so baseScore becomes at least
        // 10 and this block runs once per round until newRound resets it.
        if (baseScore == 0) {
            fanTotal = calculateScore();
            baseScore = fanTotal * fanUnit;
            totalScore = fanTotal * fanUnit;
            // When seat 0 wins, the player gains baseScore and the opponent loses totalScore;
            // otherwise it goes the other way. Balances are clamped to 0-999999.
            if (lastDiscardSeat == 0) {
                canvas.player.addMoney(baseScore);
                if (canvas.player.getMoney() > 999999) {
                    canvas.player.setMoney(999999);
                }
                canvas.opponents[0].addBalance(-totalScore);
                if (canvas.opponents[0].getBalance() < 0) {
                    canvas.opponents[0].setBalance(0);
                }
            } else {
                canvas.player.addMoney(-baseScore);
                if (canvas.player.getMoney() < 0) {
                    canvas.player.setMoney(0);
                }
                canvas.opponents[0].addBalance(totalScore);
                if (canvas.opponents[0].getBalance() > 999999) {
                    canvas.opponents[0].setBalance(999999);
                }
            }
            // Six lines fit on a page, and maxScroll is the last page index. Example: 7 or 12
            // lines give 1, and 6 lines give 0.
            if (scoreLines.size() % 6 != 0) {
                maxScroll = (byte) (scoreLines.size() / 6);
            } else {
                maxScroll = (byte) (-1 + scoreLines.size() / 6);
            }
        }
        drawBackground();
        if (menuAnim.getFrame() < menuAnim.getFrameCount() - 1) {
            menuAnim.nextFrame();
        }
        menuAnim.paint(graphics);
        if (menuAnim.getFrame() == menuAnim.getFrameCount() - 1) {
            // Draws the winner's concealed tiles from handCounts to 13, with slot 13 set apart at
            // x 195. The meld area then uses the same markers as drawHand.
            int seat = lastDiscardSeat;
            for (int slot = handCounts[seat]; slot < 14; ++slot) {
                int x = (slot == 13 ? 160 : slot * 12) + 35;
                canvas.drawRegion(x, 262, spriteTileBase2.width, spriteTileBase2.height, 0, 0, spriteTileBase2);
                canvas.drawRegion(x, 262, 12, 21, 12 * (handTiles[slot][seat] % 10), 21 * (handTiles[slot][seat] / 10), spriteTileFace);
            }
            for (int slot = 0; slot < handCounts[seat]; ++slot) {
                if (handTiles[slot][seat] == -1) {
                    canvas.drawRegion(slot * 12 + 35, 262, 12, 21, 96, 63, spriteTileFace);
                } else if (handTiles[slot][seat] == -10) {
                    canvas.drawRegion(slot * 12 + 35, 262, spriteTileBase.width, spriteTileBase.height, 0, 0, spriteTileBase);
                    canvas.drawRegion(slot * 12 + 35, 259, spriteTileBase.width, spriteTileBase.height, 0, 0, spriteTileBase);
                    canvas.drawRegion(slot * 12 + 35, 253, 12, 21, 12 * (handTiles[slot - 1][seat] % 10), 21 * (handTiles[slot - 1][seat] / 10),
                            spriteTileFace);
                } else if (handTiles[slot][seat] == -11) {
                    canvas.drawRegion(slot * 12 + 35, 262, 12, 21, 96, 63, spriteTileFace);
                } else if (slot + 1 < handCounts[seat] && handTiles[slot + 1][seat] == -11) {
                    canvas.drawRegion(slot * 12 + 35, 262, 12, 21, 96, 63, spriteTileFace);
                    canvas.drawRegion(slot * 12 + 35, 259, spriteTileBase.width, spriteTileBase.height, 0, 0, spriteTileBase);
                    canvas.drawRegion(slot * 12 + 35, 253, 12, 21, 12 * (handTiles[slot][seat] % 10), 21 * (handTiles[slot][seat] / 10), spriteTileFace);
                } else {
                    canvas.drawRegion(slot * 12 + 35, 262, spriteTileBase.width, spriteTileBase.height, 0, 0, spriteTileBase);
                    canvas.drawRegion(slot * 12 + 35, 256, 12, 21, 12 * (handTiles[slot][seat] % 10), 21 * (handTiles[slot][seat] / 10), spriteTileFace);
                }
            }
            graphics.setColor(16720384);
            int y = 60;
            shownScore = baseScore;
            for (int line = 0; line < scoreLines.size(); ++line) {
                // Only the six lines of page scrollIndex are drawn, 20 pixels apart from y 60.
                if (line >= scrollIndex * 6 && line < (scrollIndex + 1) * 6) {
                    canvas.drawOutlinedString((String) scoreLines.elementAt(line), 120, y, 0, 12500670, 17, canvas.smallFont);
                    y += 20;
                }
            }
            if (maxScroll > 0) {
                this.graphics.drawImage(spriteSelectArrow1.image, menuAnim.getPointX(20, 3), menuAnim.getPointY(20, 3), 20);
                this.graphics.drawImage(spriteSelectArrow.image, menuAnim.getPointX(20, 4), menuAnim.getPointY(20, 4), 20);
            }
            graphics.drawImage(spriteNameDark.image, menuAnim.getPointX(20, 0), menuAnim.getPointY(20, 0), 20);
            graphics.setColor(16711680);
            // The signs follow the winner: the first amount shows + when the player won and -
            // otherwise, and the second shows the opposite.
            if (lastDiscardSeat == 0) {
                graphics.drawString("+", menuAnim.getPointX(20, 1), menuAnim.getPointY(20, 1) - 3, 20);
                GameCanvas.drawNumber(this.graphics, displayedBaseScore, menuAnim.getPointX(20, 1) + 10, menuAnim.getPointY(20, 1), spriteScoreFont.image);
                graphics.drawString("-", menuAnim.getPointX(20, 2) + 1, menuAnim.getPointY(20, 2) - 3, 20);
                GameCanvas.drawNumber(this.graphics, displayedTotalScore, menuAnim.getPointX(20, 2) + 10, menuAnim.getPointY(20, 2), spriteScoreFont.image);
            } else {
                graphics.drawString("-", menuAnim.getPointX(20, 1) + 1, menuAnim.getPointY(20, 1) - 3, 20);
                GameCanvas.drawNumber(this.graphics, displayedBaseScore, menuAnim.getPointX(20, 1) + 10, menuAnim.getPointY(20, 1), spriteScoreFont.image);
                graphics.drawString("+", menuAnim.getPointX(20, 2), menuAnim.getPointY(20, 2) - 3, 20);
                GameCanvas.drawNumber(this.graphics, displayedTotalScore, menuAnim.getPointX(20, 2) + 10, menuAnim.getPointY(20, 2), spriteScoreFont.image);
            }
            setButtonImages(2);
        }
    }

    /**
     * Returns null when the resource can't be loaded, because the exception from Image.createImage
     * is dropped.
     */
    private static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception ex) {}
        return image;
    }

    /**
     * Shows one soft-key layout. Each kind drops the cached images used by the other kinds, loads
     * its own on first use, and draws them. Kind 1 is the power panel, 2 the settlement, 4 normal
     * play, 5 modes 6 and 10, 6 errors and the menu, and 7 an open prompt. Anchors 36 and 40 are
     * BOTTOM|LEFT and BOTTOM|RIGHT.
     */
    private void setButtonImages(int kind) {
        switch (kind) {
        case 1:
            if (imgBtnOk != null) { imgBtnOk = null; }
            if (imgBtnBack != null) { imgBtnBack = null; }
            if (imgBtnMenu != null) { imgBtnMenu = null; }
            if (imgBtnSkill != null) { imgBtnSkill = null; }
            if (imgBtnOk1 != null) { imgBtnOk1 = null; }
            if (imgBtnCancel1 != null) { imgBtnCancel1 = null; }
            if (imgBtnOkBig != null) { imgBtnOkBig = null; }
            if (imgBtnSelect == null) { imgBtnSelect = loadImage("/anjian/xuanze.png"); }
            if (imgBtnCancel == null) { imgBtnCancel = loadImage("/anjian/quxiao.png"); }
            graphics.drawImage(imgBtnSelect, menuAnim.getPointX(14, 7), menuAnim.getPointY(14, 7), 0);
            graphics.drawImage(imgBtnCancel, menuAnim.getPointX(14, 8), menuAnim.getPointY(14, 8), 0);
            break;
        case 2:
            if (imgBtnSelect != null) { imgBtnSelect = null; }
            if (imgBtnCancel != null) { imgBtnCancel = null; }
            if (imgBtnBack != null) { imgBtnBack = null; }
            if (imgBtnMenu != null) { imgBtnMenu = null; }
            if (imgBtnSkill != null) { imgBtnSkill = null; }
            if (imgBtnOk1 != null) { imgBtnOk1 = null; }
            if (imgBtnCancel1 != null) { imgBtnCancel1 = null; }
            if (imgBtnOkBig != null) { imgBtnOkBig = null; }
            if (imgBtnOk == null) { imgBtnOk = loadImage("/anjian/queding.png"); }
            // A single confirm key sits in the bottom-left corner.
            graphics.drawImage(imgBtnOk, 2, 318, 36);
            break;
        case 3:
            if (imgBtnSelect != null) { imgBtnSelect = null; }
            if (imgBtnCancel != null) { imgBtnCancel = null; }
            if (imgBtnMenu != null) { imgBtnMenu = null; }
            if (imgBtnSkill != null) { imgBtnSkill = null; }
            if (imgBtnOk1 != null) { imgBtnOk1 = null; }
            if (imgBtnCancel1 != null) { imgBtnCancel1 = null; }
            if (imgBtnOkBig != null) { imgBtnOkBig = null; }
            if (imgBtnOk == null) { imgBtnOk = loadImage("/anjian/queding.png"); }
            if (imgBtnBack == null) { imgBtnBack = loadImage("/anjian/fanhui.png"); }
            graphics.drawImage(imgBtnOk, 2, 318, 36);
            graphics.drawImage(imgBtnBack, 238, 318, 40);
            break;
        case 4:
            if (imgBtnSelect != null) { imgBtnSelect = null; }
            if (imgBtnCancel != null) { imgBtnCancel = null; }
            if (imgBtnOk != null) { imgBtnOk = null; }
            if (imgBtnBack != null) { imgBtnBack = null; }
            if (imgBtnOk1 != null) { imgBtnOk1 = null; }
            if (imgBtnCancel1 != null) { imgBtnCancel1 = null; }
            if (imgBtnOkBig != null) { imgBtnOkBig = null; }
            if (imgBtnMenu == null) { imgBtnMenu = loadImage("/anjian/caidan.png"); }
            if (imgBtnSkill == null) { imgBtnSkill = loadImage("/anjian/jineng.png"); }
            graphics.drawImage(imgBtnMenu, 2, 320, 36);
            graphics.drawImage(imgBtnSkill, 238, 320, 40);
            break;
        case 5:
            if (imgBtnSelect != null) { imgBtnSelect = null; }
            if (imgBtnCancel != null) { imgBtnCancel = null; }
            if (imgBtnOk != null) { imgBtnOk = null; }
            if (imgBtnBack != null) { imgBtnBack = null; }
            if (imgBtnMenu != null) { imgBtnMenu = null; }
            if (imgBtnSkill != null) { imgBtnSkill = null; }
            if (imgBtnOkBig != null) { imgBtnOkBig = null; }
            if (imgBtnOk1 == null) { imgBtnOk1 = loadImage("/anjian/queding1.png"); }
            if (imgBtnCancel1 == null) { imgBtnCancel1 = loadImage("/anjian/quxiao1.png"); }
            graphics.drawImage(imgBtnOk1, 2, 320, 36);
            graphics.drawImage(imgBtnCancel1, 238, 320, 40);
            break;
        case 6:
            if (imgBtnSelect != null) { imgBtnSelect = null; }
            if (imgBtnCancel != null) { imgBtnCancel = null; }
            if (imgBtnOk != null) { imgBtnOk = null; }
            if (imgBtnBack != null) { imgBtnBack = null; }
            if (imgBtnMenu != null) { imgBtnMenu = null; }
            if (imgBtnSkill != null) { imgBtnSkill = null; }
            if (imgBtnCancel1 != null) { imgBtnCancel1 = null; }
            if (imgBtnOkBig != null) { imgBtnOkBig = null; }
            if (imgBtnOk1 == null) { imgBtnOk1 = loadImage("/anjian/queding1.png"); }
            graphics.drawImage(imgBtnOk1, 2, 320, 36);
            break;
        case 7:
            if (imgBtnSelect != null) { imgBtnSelect = null; }
            if (imgBtnCancel != null) { imgBtnCancel = null; }
            if (imgBtnOk != null) { imgBtnOk = null; }
            if (imgBtnBack != null) { imgBtnBack = null; }
            if (imgBtnMenu != null) { imgBtnMenu = null; }
            if (imgBtnSkill != null) { imgBtnSkill = null; }
            if (imgBtnOk1 != null) { imgBtnOk1 = null; }
            if (imgBtnCancel1 != null) { imgBtnCancel1 = null; }
            if (imgBtnOkBig == null) { imgBtnOkBig = loadImage("/anjian/quedingda.png"); }
            if (imgBtnCancel1 == null) { imgBtnCancel1 = loadImage("/anjian/quxiaoda.png"); }
            graphics.drawImage(imgBtnOkBig, 0, 320, 36);
            graphics.drawImage(imgBtnCancel1, 239, 320, 40);
            break;
        default:
            break;
        }
    }
}
