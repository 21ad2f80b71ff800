/*
 * Runs a line-drawing territory game on a full-screen canvas. run() loads the images, then loops
 * forever, calling updateFrame about every 20 ms and redrawing the HUD every third pass. Positions
 * are single ints with x in the high 16 bits and y in the low 16 (packPoint, highWord, lowWord),
 * shared by the pointer, trail, fuses and Sparx. Drawing goes into bufferImage and is copied by
 * rectangle into frameImage, which paint() shows with any overlay text. Key handlers only set
 * moveDelta, inputMode and anyKeyPressed; updateFrame reads them, moves the player, and calls
 * updateScore, then splitBoard, when a trail returns to the board.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs its own frame loop in run(). All drawing goes first into bufferImage, which holds the
 * full-screen composite, and is then copied rectangle by rectangle into frameImage, the only image
 * paint() shows.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    // 画布尺寸
    private int canvasWidth;
    private int canvasHeight;

    // 状态栏高度
    private int hudHeight;

    // 定义游戏状态的辅助变量
    /** Gameplay running. */
    static final int STATE_PLAYING = 0;
    /** Intro waiting for key press. */
    static final int STATE_WAIT_KEY = 1;
    /** Stage-intro flash animation. */
    static final int STATE_STAGE_START = 2;
    /** Stage-intro message wait loop. */
    static final int STATE_CONTINUE_MSG = 3;
    /** Intro / transition wait loop. */
    static final int STATE_LOADING = 4;
    /** Game over screen. */
    static final int STATE_GAME_OVER = 5;
    /** Unused state. */
    static final int STATE_SPARE_SIX = 6;
    /** Unused state. */
    static final int STATE_SPARE_SEVEN = 7;

    // 预设定颜色
    static final int COLOR_RED = 0xff0000;
    static final int COLOR_BLACK = 0x000000;
    static final int COLOR_WHITE = 0xffffff;
    static final int COLOR_GREY = 0x808080;
    static final int COLOR_LIGHT_GREY = 0xc0c0c0;
    static final int COLOR_DARK_GREY = 0x404040;
    static final int COLOR_YELLOW = 0xffff00;
    static final int COLOR_BLUE = 0x0000ff;
    static final int COLOR_HUD_BACKGROUND = 0x0388d5;
    static final int COLOR_TITLE = 0xfeff81;

    /**
     * Static flag set to true once run has finished loading and is about to enter its endless
     * frame loop.
     */
    static boolean running; // 主循环已启动
    private Graphics frameGraphics;
    private Image frameImage;
    private Image[] spriteImages;
    static Image backgroundImage;
    /**
     * Set by keyReleased for any key. Every waiting state clears it before showing its prompt, so
     * only a key released after the prompt appears starts or continues play.
     */
    private boolean anyKeyPressed; // 用于键盘按键
    /**
     * True from initScreen until the first game starts; paint shows the title only in
     * STATE_WAIT_KEY while this is set.
     */
    private boolean titleShown;
    private boolean resultShown;
    private int lives;
    private int stage;
    /**
     * Board area at startGame, the divisor that turns the current area into clearPercent.
     */
    private int initialArea;
    // 游戏的节奏
    private int fuseTimer; /** Frames until the fuses move. */
    private int sparxTimer; /** Frames until the Sparx move. */
    private int fusePeriod; /** Current fuse speed divisor used to reset fuseTimer. */
    /**
     * Starts at 4 and drops by one every fourth stage, down to a floor of 1.
     */
    private int sparxPeriod; /** Current Sparx speed divisor used to reset sparxTimer. */
    private int introRound; // 阶段开始动画的轮次计数
    private int introFrame; // 阶段开始动画的帧计数
    private int idleCounter; // 静默计数器

    private final int PAD_TOP_UNUSED = 0;
    private final int CELL_ONE = 1;
    /**
     * CELL_TWO is the pixel length of one pointer step and of each key's moveDelta; slow drawing
     * halves it to 1.
     */
    private final int CELL_TWO = 2;
    private final int CELL_THREE = 3;
    private final int CELL_FOUR = 4;
    private final int CELL_FIVE = 5;

    private final int gridStep = 4;
    private final int gridOffset = 3;

    /**
     * Full-screen composite of borders, HUD, message bar, claimed background and trail pixels;
     * sprites are drawn only on frameImage, over copies of this image.
     */
    private Image bufferImage;
    private Graphics bufferGraphics;

    private Fuse firstFuse;
    /**
     * The second fuse is only set running from stage 3 on (startGame passes stage > 2).
     */
    private Fuse secondFuse;

    /** Current board area (polygon of the unclaimed region). */
    private Area board;
    /** Temporary drawing polygon (trail being laid down). */
    private Polygon2 trail;

    /** Sparx running forward along the border. */
    private Trail leftSparx;
    /** Sparx running backward along the border. */
    private Trail rightSparx;
    /** The Fuse, which burns along an idle trail. */
    private Trail trailFuse;
    /** Animation shown before play starts. */
    private Meter meter;
    /** Explosion animation after losing a life. */
    private ExplosionEffect explosion;
    /**
     * Draws the player at the pointer's packed location each frame.
     */
    private Sprite markerSprite;
    /**
     * Walks along whichever polygon it is attached to, the board border or the trail; locate()
     * gives its packed position.
     */
    private PolygonWalker pointer;
    /**
     * True from a successful tryMove until updateScore claims the area or an explosion ends and
     * the trail is erased.
     */
    private boolean drawing;
    private boolean slowDrawing; // 是否慢速移动
    private boolean fastMode; // 加速模式（2x）
    /**
     * Bit 1 set (value 1) selects slow drawing, value 2 fast drawing; keys 3 and 9 give 1, FIRE, 1
     * and 7 give 2, and each claim or hit resets it to 2.
     */
    private int inputMode;
    /** Current game state (one of the STATE_* constants). */
    private int gameState;
    /** All-Clear progress 0–100%. */
    private int clearPercent;
    /** Key direction scheduled to execute in the movement function. */
    private int pendingDirection;
    /**
     * Packed step of the direction key currently held, such as (0, -2) for up; zero when none.
     */
    private int moveDelta; // 按键探测方向
    /**
     * Where the current trail began, or the pointer's spot when hit off-trail; the pointer returns
     * here after an explosion, and a trail ending here claims nothing.
     */
    private int savedPoint;
    /**
     * Frames since "Game on" (it restarts at 1 then), driving the message schedule and speed
     * penalties in updateFrame.
     */
    private int tickCount;
    /**
     * Number of frames skipped between pointer steps; rises at ticks 3400 and 4400 and is reset
     * when the meter finishes.
     */
    private int speedPenalty;
    private int subTick;
    private long score;
    private Font smallFont;
    private Font largeFont;
    private HighScoreStore scoreStore; // 最高分存储对象
    /**
     * Descending list of HighScoreStore.scoreCount scores, loaded in initScreen and updated by
     * recordScore.
     */
    private long[] highScores; // 排行榜数据
    private boolean won; // 是否你的分数是胜利分数

    /**
     * 返回整数坐标点(x, y)的高16位x，无论正数还是负数。
     */
    static int highWord(int packedIndex) {
        // The arithmetic shift keeps the sign: packPoint(-2, 5) is -131067, and shifting right by
        // 16 gives back -2.
        return packedIndex >> 16;
    }

    /**
     * 返回整数坐标点(x, y)的低16位y，无论正数还是负数。
     */
    static int lowWord(int packedIndex) {
        // Bit 15 set means y was negative, so the upper half is filled with ones; a stored 0xfffe
        // comes back as -2.
        if ((packedIndex & 0x8000) != 0) {
            return packedIndex & 0xffff | (0xffffffff << 16);
        }
        return packedIndex & 0xffff;
    }

    /**
     * 用当前路径分割区域，保留 Fuse 所在的部分并填充另一部分。
     */
    void splitBoard() {
        Area boardClone = new Area();
        boardClone.copyFrom(board);
        // 完成trail多边形
        trail.addEncodedPoint(pointer.locate());
        // 用路径把区域分成两部分
        Area holedBoard = board.split(trail);
        // Head cells are packed points, unpacked below for the isValidCell tests.
        int firstCell = firstFuse.getHeadCell();
        int secondCell = secondFuse.getHeadCell();
        boolean firstFuseInInner;
        boolean secondFuseInInner;
        // A dead fuse takes the side of the live one, so only live fuses decide which part is
        // kept. When the first is dead, the second's cell decides both.
        if (firstFuse.isAlive()) {
            firstFuseInInner = holedBoard.isValidCell(highWord(firstCell), lowWord(firstCell));
            if (secondFuse.isAlive()) {
                secondFuseInInner = holedBoard.isValidCell(highWord(secondCell), lowWord(secondCell));
            } else {
                secondFuseInInner = firstFuseInInner;
            }
        } else {
            secondFuseInInner = firstFuseInInner = holedBoard
                    .isValidCell(highWord(secondCell), lowWord(secondCell));
        }
        // 两个 Fuse 被分到不同区域时，获得击杀奖励
        if (firstFuseInInner != secondFuseInInner) {
            // The fuses are separated, so the larger part is kept: when board is smaller it is
            // filled and holedBoard becomes the board, otherwise holedBoard is filled. Any fuse
            // outside the kept part starts bursting.
            if (board.computeArea() < holedBoard.computeArea()) {
                if (!holedBoard.isValidCell(highWord(firstCell), lowWord(firstCell))) {
                    firstFuse.startBurst(frameGraphics);
                }
                if (!holedBoard.isValidCell(highWord(secondCell), lowWord(secondCell))) {
                    secondFuse.startBurst(frameGraphics);
                }
                drawBoard(board);
                board = holedBoard;
            } else {
                if (!board.isValidCell(highWord(firstCell), lowWord(firstCell))) {
                    firstFuse.startBurst(frameGraphics);
                }
                if (!board.isValidCell(highWord(secondCell), lowWord(secondCell))) {
                    secondFuse.startBurst(frameGraphics);
                }
                drawBoard(holedBoard);
            }
            // A 2500-point bonus is added for separating the fuses.
            score += 2500L;
            showMessage("You killed mobiQIX!!!");
        } else {
            // Both fuses are on the same side, so that side is kept and the other side filled.
            if (firstFuseInInner) {
                drawBoard(board);
                board = holedBoard;
            } else {
                drawBoard(holedBoard);
            }
        }
        // Both fuses now roam inside the new board.
        firstFuse.setTerritory(board);
        secondFuse.setTerritory(board);
    }

    /**
     * 重新计算已清除的区域百分比和分数，并重置移动状态
     */
    void updateScore() {
        // Read before splitBoard, which may shrink the board and so raise the percentage.
        int previousClear = clearPercent;
        // Must run before the percentage is recomputed, since it shrinks the board.
        splitBoard();
        // This is the truncated percentage of the starting area no longer in the board:
        // initialArea 10000 and area 7450 give 100 - 74 = 26.
        clearPercent = 100 - (100 * board.computeArea()) / initialArea;
        // Multiplying before dividing keeps small gains: a rise from 26 to 40 gives 200 * 14 =
        // 2800, or 700 when the trail was drawn fast.
        score += 200 * (clearPercent - previousClear) / (fastMode ? 4 : 1); // 整数除法，可能存在一些余数
        // The pointer and both Sparx are moved over to the new board polygon, at the pointer's
        // current spot.
        pointer.attachToIndex(board, pointer.locate());
        leftSparx.append(board);
        rightSparx.append(board);
        trailFuse.setActive(false, frameGraphics);
        drawing = false;
        moveDelta = 0;
        // Ends the claim with movement cleared and fast drawing selected again.
        inputMode = 2;
    }

    /**
     * In play, a mapped game action is preferred over the raw key code. Direction keys set a
     * 2-pixel moveDelta, and when nothing is moving and no trail is being drawn tryMove is tried
     * at once; otherwise updateFrame picks up moveDelta later.
     */
    public void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        switch (gameState) {
            case STATE_PLAYING:
                switch (action != 0 ? action : keyCode) {
                    case Canvas.UP:
                    case KEY_NUM2:
                        moveDelta = packPoint(0, -(CELL_TWO));
                        break;
                    case Canvas.LEFT:
                    case KEY_NUM4:
                        moveDelta = packPoint(-(CELL_TWO), 0);
                        break;
                    case Canvas.DOWN:
                    case KEY_NUM8:
                        moveDelta = packPoint(0, CELL_TWO);
                        break;
                    case Canvas.RIGHT:
                    case KEY_NUM6:
                        moveDelta = packPoint(CELL_TWO, 0);
                        break;
                    default:
                        // 3 和 9 切换到慢速模式
                        // 1、7 和确认键切换到快速模式
                        if (keyCode == KEY_NUM3 || keyCode == KEY_NUM9) {
                            inputMode = 1;
                        } else if (action == Canvas.FIRE || keyCode == KEY_NUM1 || keyCode == KEY_NUM7) {
                            inputMode = 2;
                        }
                }
                if (inputMode > 0 && moveDelta != 0 && pendingDirection == 0 && !drawing) {
                    tryMove();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置下一阶段并更新屏幕。
     */
    void nextStage() {

        // The post-increment checks the old value: the first call, with stage 0, only shows the
        // start prompt, while later calls advance to the next stage.
        if (stage++ > 0) {
            System.gc();
            // Copies the whole current background into the playfield of bufferImage, revealing the
            // finished picture before the next background loads.
            drawImageClipped(bufferGraphics, evenUp(8) + 1, evenUp(hudHeight + CELL_THREE + 5) + 1,
                    evenUp(canvasWidth - 6 - 10), evenUp(canvasHeight - hudHeight - 6 - 12) - 1,
                    backgroundImage, evenUp(8) + 1, evenUp(hudHeight + CELL_THREE + 5) + 1);
            showMessage("Entering Stage " + stage + "...");
            try {
                // 加载新的背景
                backgroundImage = Image.createImage("/bg" + ((stage - 1) % 3) + ".png");
                // 重置阶段开始帧动画
                introFrame = 0;
                introRound = 0;
                gameState = STATE_STAGE_START;
                tickCount = 0;
                // 每十关奖励一条命
                if (stage % 10 == 0) {
                    lives++;
                }
                // 加快 Trail 的移动速度
                if (stage % CELL_FOUR == 0 && sparxPeriod > 1) {
                    sparxPeriod--;
                }
            } catch (Exception e) {
                // A failed image load ends the application.
                System.exit(-1);
            }
        } else {
            anyKeyPressed = false;
            showMessage("Any Key To Play");
            gameState = STATE_WAIT_KEY;
        }
        drawHud();
    }

    /** Draw the heads-up display bar with lives, score and movement mode. */
    void drawHud() {
        // Drawn into bufferImage first, then only the HUD rectangle is copied to frameImage. The
        // mode letter reads S when inputMode's bit 1 is set (slow), otherwise F.
        bufferGraphics.setColor(COLOR_HUD_BACKGROUND);
        bufferGraphics.fillRect(1, 1, canvasWidth - CELL_TWO, hudHeight);
        bufferGraphics.setColor(COLOR_WHITE);
        bufferGraphics.setFont(smallFont);
        bufferGraphics.drawString("L: " + lives, CELL_TWO, CELL_TWO, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawString("S: " + score, 30, CELL_TWO, Graphics.TOP | Graphics.LEFT);
        String messageText = "D: " + ((inputMode & 1) == 1 ? "S" : "F") + " ";
        bufferGraphics.drawString(messageText, canvasWidth - smallFont.stringWidth(messageText), CELL_TWO,
                Graphics.TOP | Graphics.LEFT);
        drawImageClipped(frameGraphics, 1, 1, canvasWidth - CELL_TWO, hudHeight, bufferImage, 0, 0);
    }

    /**
     * 以黑色绘制路径，在两个画面上擦除它。
     */
    void eraseTrail(Polygon2 path) {
        frameGraphics.setColor(COLOR_BLACK);
        bufferGraphics.setColor(COLOR_BLACK);
        // Painting black on both images keeps the next buffer-to-frame copy from bringing the
        // trail back.
        path.paintPolygon(frameGraphics, false, COLOR_BLACK);
        path.paintPolygon(bufferGraphics, false, COLOR_BLACK);
    }

    /**
     * 以给定的y坐标为基线，在屏幕上水平居中显示一些文本。
     */
    private void drawCentered(Graphics g, int screenWidth, int y, String text) {
        g.drawString(text, screenWidth / 2, y, Graphics.BASELINE | Graphics.HCENTER);
    }

    /**
     * 用关卡背景填充一个矩形区域；快速模式下再叠加黑色网格线，然后复制到帧画面。
     */
    public void drawRegion(Rect rect, int color) {

        // The background image is placed at the playfield origin, so each filled rectangle shows
        // the matching part of the picture.
        drawImageClipped(bufferGraphics, rect.x, rect.y, rect.width, rect.height, backgroundImage,
                evenUp(8) + 1, evenUp(hudHeight + CELL_THREE + 5) + 1);
    
        if (fastMode) {
            bufferGraphics.setColor(COLOR_BLACK);
            // Lines fall every 3 pixels strictly inside the rectangle: for x 10 and width 10 they
            // are drawn at 17, 14 and 11.
            for (int x = ((rect.x + rect.width) / 3) * 3 - 1; x > rect.x; x -= 3) {
                bufferGraphics.drawLine(x, rect.y + 1, x, rect.y + rect.height - 1);
            }
            for (int y = ((rect.y + rect.height) / 3) * 3 - 1; y > rect.y; y -= 3) {
                bufferGraphics.drawLine(rect.x + 1, y, rect.x + rect.width - 1, y);
            }
        }
        drawImageClipped(frameGraphics, rect.x, rect.y, rect.width, rect.height, bufferImage, 0, 0);
    }

    /**
     * 用背景填充多边形内部，然后以白色绘制其边界
     */
    void drawBoard(Area polygon) {
        Area walkList = new Area();
        // traverse works on a copy; polygon itself is then outlined in white on both images.
        walkList.copyFrom(polygon);
        walkList.traverse(this, 0);
        frameGraphics.setColor(COLOR_WHITE);
        polygon.paintPolygon(frameGraphics, false, COLOR_WHITE);
        bufferGraphics.setColor(COLOR_WHITE);
        polygon.paintPolygon(bufferGraphics, false, COLOR_WHITE);
    }

    /**
     * 裁剪到一个区域，然后绘制一个图像，并将其作为一个矩形作为一个整体进行更新
     */
    static void drawImageClipped(Graphics g, int x, int y, int clipWidth, int clipHeight, Image image,
            int imageX, int imageY) {
        // Only the clip's width and height are saved, and the clip is restored at origin 0,0, so
        // callers are expected to hold a clip anchored at the top-left.
        int previousClipWidth = g.getClipWidth();
        int previousClipHeight = g.getClipHeight();
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(image, imageX, imageY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, previousClipWidth, previousClipHeight);
    }

    /**
     * 构造并初始化游戏画布。
     */
    public GameCanvas(HighScoreStore store) {
        // Size is read once; every image and layout value is built from these two numbers.
        canvasWidth = this.getWidth();
        canvasHeight = this.getHeight();
        this.scoreStore = store;
        initScreen();
    }

    /**
     * 创建字体与缓冲图像并绘制边框。
     */
    public void initScreen() {
        titleShown = true;
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The HUD and the message bar are each one small-font line plus 2 pixels tall.
        hudHeight = smallFont.getHeight() + 2;
        largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        bufferImage = Image.createImage(canvasWidth, canvasHeight);
        bufferGraphics = bufferImage.getGraphics();
        frameImage = Image.createImage(canvasWidth, canvasHeight);
        frameGraphics = frameImage.getGraphics();
        bufferGraphics.setColor(COLOR_BLACK);
        bufferGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
        // Draws the blue HUD frame, then three nested playfield frames one pixel apart whose light
        // and shade colours give a sunken look, then the blue message-bar frame.
        drawBorder(bufferGraphics, 0, 0, canvasWidth, hudHeight + 1, COLOR_BLUE, COLOR_BLUE);
        drawBorder(bufferGraphics, 0, hudHeight + 2, canvasWidth - 1, canvasHeight - hudHeight - 2 - 1, COLOR_WHITE, COLOR_GREY);
        drawBorder(bufferGraphics, 1, hudHeight + 3, canvasWidth - 1 - 1, canvasHeight - hudHeight - 2 - 1 - 1, COLOR_LIGHT_GREY, COLOR_LIGHT_GREY);
        drawBorder(bufferGraphics, 2, (hudHeight + 4), canvasWidth - 1 - 2, canvasHeight - hudHeight - 2 -1- 2, COLOR_GREY, COLOR_WHITE);
        drawBorder(bufferGraphics, 0, canvasHeight - hudHeight - 2, canvasWidth - 1, canvasHeight - 1, COLOR_BLUE, COLOR_BLUE);

        trail = new Polygon2();
        // Must run after scoreStore is set, which the constructor does before calling this method.
        highScores = scoreStore.loadScores();
    }

    /**
     * 绘制游戏中的各个状态，暂停的游戏中，和游戏结束
     */
    public void paint(Graphics g) {
        // Overlay text is drawn straight onto the screen, not into either image, so it disappears
        // as soon as the state changes.
        g.drawImage(frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // resultShown is set at game over and stays set until a key starts the next game, so the
        // result text remains over the attract screen.
        if (gameState == STATE_GAME_OVER || resultShown) {
            // Result text sits at multiples of the HUD height below the playfield top.
            int baseY = evenUp(hudHeight + CELL_THREE + 6);
            g.setColor(COLOR_TITLE);
            g.setFont(largeFont);
            if (won) {
                drawCentered(g, canvasWidth, baseY + hudHeight * 2, "WELL DONE!");
                g.setFont(smallFont);
                drawCentered(g, canvasWidth, baseY + hudHeight * 4, "You have achieved");
                drawCentered(g, canvasWidth, baseY + hudHeight * 5, "Your highest score!!");
            } else {
                drawCentered(g, canvasWidth, baseY + hudHeight * 2, "BAD LUCK!");
                g.setFont(smallFont);
                drawCentered(g, canvasWidth, baseY + hudHeight * 4, "Not a High Score");
                drawCentered(g, canvasWidth, baseY + hudHeight * 5, "Try Again?");
            }
        } else if (gameState == STATE_WAIT_KEY && titleShown) {
            int baseY = evenUp(hudHeight + CELL_THREE + 6) + hudHeight * 2;
            g.setColor(COLOR_TITLE);
            g.setFont(largeFont);
            drawCentered(g, canvasWidth, baseY, "MOBIQIX");
            g.setFont(smallFont);
            int advanceHeight = evenUp(hudHeight);
            drawCentered(g, canvasWidth, baseY + advanceHeight, "www.mobile-games.example");
        }
    }

    // ----------------------------------------------------------
    // 坐标计算
    // ----------------------------------------------------------

    /**
     * 将x、y对打包到单个32位点索引的高低半字中。
     * x 放在高16位，y 会 & 0xffff 取低16位用于存储
     */
    static int packPoint(int x, int y) {
        // Example: packPoint(3, -2) is 0x0003fffe, which highWord and lowWord read back as 3 and
        // -2; values outside -32768 to 32767 wrap.
        return (x << 16) + (y & 0xffff);
    }

    /**
     * 添加两个打包点索引
     */
    static int addPoints(int i1, int i2) {
        // Adds component by component through unpacking, so a negative y cannot borrow from x:
        // (10, 5) plus (0, -2) gives (10, 3).
        return packPoint(highWord(i1) + highWord(i2), lowWord(i1) + lowWord(i2));
    }

    /**
     * 给打包点加上x、y偏移
     */
    static int addPointOffset(int index, int x, int y) {
        return packPoint(highWord(index) + x, lowWord(index) + y);
    }

    /**
     * 从区域边界出发开始绘制新的路径。
     */
    void tryMove() {
        // A trail starts only when one step in the held direction lands inside the board. The
        // trail gets the start point and that step, the pointer is moved onto the trail, and
        // pendingDirection makes updateFrame walk it.
        if (drawing) {
            return;
        }
        // 检查 pointer 位置加上 moveDelta 方向的点是否在区域内
        if (board.isInsideIndex(addPoints(pointer.locate(), moveDelta))) {
            savedPoint = pointer.locate();
            trail.clear();
            trail.addEncodedPoint(pointer.locate());
            // 探测点
            trail.addEncodedPoint(addPoints(pointer.locate(), moveDelta));
            // 将指针依附 trail
            pointer.attachToIndex(trail, pointer.locate());
            drawing = true;
            pendingDirection = moveDelta;
            idleCounter = 0;
            // fastMode is cleared here and set again by updateFrame on the first fast step of this
            // trail.
            slowDrawing = (inputMode & 1) == 1; // 根据输入模式，决定是否慢速移动
            fastMode = false;
        }
    }

    /**
     * 释放键处理程序
     */
    public void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        // Any key release counts as the key press that the waiting states look for.
        anyKeyPressed = true;
        switch (action != 0 ? action : keyCode) {
            case Canvas.UP:
            case KEY_NUM2:
                // 清除剩余的小于0的 delta
                if (lowWord(moveDelta) < 0) {
                    moveDelta = 0;
                }
                break;
            case Canvas.LEFT:
            case KEY_NUM4:
                // 清除剩余的高位小于0的
                if (highWord(moveDelta) < 0) {
                    moveDelta = 0;
                }
                break;
            case Canvas.RIGHT:
            case KEY_NUM6:
                // 清除剩余的高位大于0的
                if (highWord(moveDelta) > 0) {
                    moveDelta = 0;
                }
                break;
            case Canvas.DOWN:
            case KEY_NUM8:
                if (lowWord(moveDelta) > 0) {
                    moveDelta = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 当前画布不再显示。
     */
    protected void hideNotify() {
        super.hideNotify();
    }

    /*
     * ------------------------------------------------------------ 生命周期与事件监听器
     * -----------------------------------------------------------
     */

    public void onResize() {
    }

    /**
     * 玩家被击中：开始爆炸动画并重置输入状态。
     */
    void resetRound() {
        // The explosion is centred on the player, with the screen size used for its radius limit.
        // A life is only taken when the explosion finishes in updateFrame.
        explosion = new ExplosionEffect(frameGraphics, highWord(pointer.locate()),
                lowWord(pointer.locate()), canvasWidth, canvasHeight);
        if (drawing) {
            trailFuse.setActive(false, frameGraphics);
        } else {
            // When hit on the border, the player comes back to the spot of the hit.
            savedPoint = pointer.locate();
        }
        moveDelta = 0;
        pendingDirection = 0;
        // Both Sparx are switched on again and all held movement is cleared.
        leftSparx.setActive(true, frameGraphics);
        rightSparx.setActive(true, frameGraphics);
        inputMode = 2;
    }

    // ----------------------------------------------------------
    // 静态工具方法
    // ----------------------------------------------------------

    /**
     * 返回整数x的符号：-1表示负数，+1表示正数，0表示零。
     */
    static int sign(int x) {
        if (x < 0) {
            return -1;
        }
        return x > 0 ? 1 : 0;
    }

    /**
     * 绘制一个模拟凹绘线。左边和顶部使用colorLight绘制；右边和底部使用colorShade绘制。
     */
    static void drawBorder(Graphics g, int x1, int y1, int x2, int y2, int colorLight, int colorShade) {
        // Top and left edges use the light colour, bottom and right the shade colour.
        g.setColor(colorLight);
        g.drawLine(x1, y1, x2, y1);
        g.drawLine(x1, y1, x1, y2);
        g.setColor(colorShade);
        g.drawLine(x1, y2, x2, y2);
        g.drawLine(x2, y1, x2, y2);
    }

    /**
     * 清空游戏区域并初始化区域、敌人和玩家位置，开始新的一轮。
     */
    void startGame() {
        drawing = false;
        trailFuse.setActive(false, frameGraphics);
        bufferGraphics.setColor(COLOR_BLACK);
        // Blacks out the playfield of bufferImage, removing the previous stage's claimed
        // background.
        bufferGraphics.fillRect(3, hudHeight + 2 + 3, canvasWidth - 6, canvasHeight - (hudHeight + 2) * 2 - 6);
        bufferGraphics.setColor(COLOR_WHITE);
        board = new Area();
        int startY = evenUp(hudHeight + CELL_THREE + 5);
        int startHeight = evenUp(canvasHeight - hudHeight * 2 - 6 - 12);
        // evenUp keeps the board corners and the pointer's start on even coordinates, matching the
        // 2-pixel steps.
        board.initRect(evenUp(8), startY, evenUp(canvasWidth - 6 - 10), startHeight);
        board.paintPolygon(bufferGraphics, false, COLOR_WHITE);
        // Taken before any claim, so clearPercent starts at 0.
        initialArea = board.computeArea();

        int centerX = evenUp((canvasWidth - 6 - 10) / 2);
        int centerY = startHeight / 2;

        firstFuse.setTerritory(board);
        firstFuse.setPath(null);
        // Both fuses start in a 20 by 20 box around the computed centre.
        firstFuse.resetPoints(centerX - 10, centerY - 10, centerX + 10, centerY + 10);
        secondFuse.setTerritory(board);
        secondFuse.setPath(null);
        secondFuse.resetPoints(centerX - 10, centerY - 10, centerX + 10, centerY + 10);
        firstFuse.setRunning(frameGraphics, true);
        secondFuse.setRunning(frameGraphics, stage > 2);

        // The player starts at the middle of the board's bottom edge.
        pointer.attachTo(board, evenUp(canvasWidth / 2), startY + startHeight);
        pendingDirection = 0;
        moveDelta = 0;
        leftSparx.reset(board);
        rightSparx.reset(board);
        leftSparx.setActive(true, frameGraphics);
        rightSparx.setActive(true, frameGraphics);
        // The meter plays before movement is allowed; updateFrame waits on it.
        meter = new Meter(frameGraphics, pointer.locate(), evenUp(canvasWidth / 2), startY + startHeight);
        explosion = null;
        clearPercent = 0;
        // Copies the freshly drawn buffer to the frame so the old stage is not left on screen.
        drawImageClipped(frameGraphics, 0, 0, canvasWidth, canvasHeight, bufferImage, 0, 0);
        repaint();
    }

    /**
     * 主循环：加载资源并初始化游戏状态，然后每帧更新并重绘。
     */
    public void run() {
        int hudFrames = 0;
        lives = 4;
        resultShown = false;
        stage = 0;
        inputMode = 2;
        score = 0L;
        // The first nextStage below turns STATE_LOADING into STATE_WAIT_KEY with stage 0, which
        // shows the title.
        gameState = STATE_LOADING;
        bufferGraphics.setColor(COLOR_BLACK);
        bufferGraphics.fillRect(3, hudHeight + 2 + 3, canvasWidth - 6, canvasHeight - (hudHeight + 2) * 2 - 6);
        clearPercent = 0;
        drawImageClipped(frameGraphics, 0, 0, canvasWidth, canvasHeight, bufferImage, 0, 0);
        repaint();
        try {
            spriteImages = new Image[7]; // 图片
            spriteImages[0] = Image.createImage("/me.png"); // Player
            spriteImages[1] = Image.createImage("/sparx1.png"); // 哨兵 1
            spriteImages[2] = Image.createImage("/sparx2.png"); // 哨兵 2
            spriteImages[3] = Image.createImage("/fuse.png"); // Fuse
            spriteImages[4] = Image.createImage("/crash.png"); // Explosion
            spriteImages[5] = Image.createImage("/inj1.png");
            spriteImages[6] = Image.createImage("/inj2.png");
            backgroundImage = Image.createImage("/bg0.png");
            Sprite.loadImages(bufferImage, spriteImages);
            firstFuse = new Fuse(COLOR_YELLOW);
            secondFuse = new Fuse(COLOR_BLUE);
            pointer = new PolygonWalker();
            markerSprite = new Sprite(0);
            leftSparx = new Trail(true, 1);
            rightSparx = new Trail(false, 1);
            trailFuse = new Trail(true, 3);
            // Both timers start at 4, so fuses and Sparx first move on every fourth frame.
            sparxPeriod = 4;
            sparxTimer = sparxPeriod;
            fusePeriod = sparxPeriod;
            fuseTimer = fusePeriod;
            nextStage();
        } catch (Exception e) {
            System.exit(-1);
        }
        running = true;
        while (true) {
            try {
                long now = System.currentTimeMillis();
                // The HUD is redrawn on every third pass of the loop.
                if (++hudFrames > 2) {
                    bufferGraphics.setFont(smallFont);
                    drawHud();
                    hudFrames = 0;
                }
                updateFrame();
                repaint();
                // This is the time the frame took. The sleep is a fixed 20 ms rather than the
                // remainder, and a frame of 20 ms or more skips it.
                long sleepTime = System.currentTimeMillis() - now;
                if (sleepTime < 20) {
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                // Nothing to do.
            }
        }
    }

    /**
     * Advances one frame. Every case of the state switch returns except STATE_LOADING with no key,
     * which breaks so the fuses and Sparx keep animating before the loading check below;
     * STATE_PLAYING reaches gameplay directly.
     */
    void updateFrame() {
        switch (gameState) {
            case STATE_GAME_OVER:
                // resultShown keeps the result text painted while waiting for a key.
                resultShown = true;
                anyKeyPressed = false;
                gameState = STATE_LOADING;
                showMessage("Any Key To Play");
                return;
            case STATE_LOADING:
                // A key in STATE_LOADING resets lives, stage and score, then falls into the next
                // case to start the game without the stage-start intro.
                if (anyKeyPressed) {
                    lives = 4;
                    stage = 1;
                    inputMode = 2;
                    score = 0;
                } else {
                    break;
                }
            case STATE_WAIT_KEY:
                if (anyKeyPressed) {
                    anyKeyPressed = false;
                    resultShown = false;
                    titleShown = false;
                    startGame();
                    gameState = STATE_PLAYING;
                }
                return;
            case STATE_STAGE_START:
                // 将缓冲画面复制到帧画面
                drawImageClipped(frameGraphics, 0, 0, canvasWidth, canvasHeight, bufferImage, 0, 0);
                // Each round takes 18 frames from introRound up to 180. introRound rises by 2 per
                // round, and reaching 10 ends the intro after 5 rounds, about 90 frames.
                introFrame += 10;
                if (introFrame >= 180) {
                    introRound += 2;
                    if (introRound >= 10) {
                        gameState = STATE_CONTINUE_MSG;
                        return;
                    }
                    introFrame = introRound;
                }
                return;
            case STATE_CONTINUE_MSG:
                anyKeyPressed = false;
                showMessage("Any Key To Continue");
                gameState = STATE_WAIT_KEY;
                return;
        }
        // Fuses move once every fusePeriod frames. A fuse touching the trail only counts while
        // drawing with no explosion running.
        if (--fuseTimer == 0) {
            firstFuse.moveAndDraw(frameGraphics);
            secondFuse.moveAndDraw(frameGraphics);
            fuseTimer = fusePeriod;
            if (drawing && explosion == null
                    && (firstFuse.hitsPath(trail) || secondFuse.hitsPath(trail))) {
                resetRound();
                return;
            }
        }
        // Sparx move once every sparxPeriod frames, which nextStage lowers.
        if (--sparxTimer == 0) {
            leftSparx.draw(frameGraphics);
            rightSparx.draw(frameGraphics);
            sparxTimer = sparxPeriod;
        }
        // While loading, only the enemies animate.
        if (gameState == STATE_LOADING) {
            return;
        }
        // Cases 1000 to 2500 fall through into one another, so each also runs the later stage
        // tests. For stage 5, reaching 1000 runs only the 2500 test, jumping the counter from 1001
        // to 1991; reaching 2000 jumps it again to 2991, so "Hurry up!" comes next.
        switch (tickCount++) {
            case 0:
                showMessage("Here we go");
                break;
            case 500:
                showMessage("");
                break;
            case 600:
                showMessage("\u00a9 www.mobile-games.example");
                break;
            case 1000:
                if (stage > 18) {
                    tickCount += 990;
                }
            case 1500:
                if (stage > 13) {
                    tickCount += 990;
                }
            case 2000:
                if (stage > 8) {
                    tickCount += 990;
                }
            case 2500:
                if (stage > 3) {
                    tickCount += 990;
                }
                showMessage("");
                break;
            case 3000:
                showMessage("Hurry up!");
                break;
            case 3400:
                // The 3400 case falls into 4400, so both raise speedPenalty.
                showMessage("Speed penalty!!!");
            case 4400:
                speedPenalty++;
                break;
        }
        if (clearPercent >= 80) {
            // Only the part above 80 is divided: 86 percent gives 1000 + 3000 = 4000, or 1000 +
            // 750 = 1750 in fast mode.
            score += 1000 + 500 * (clearPercent - 80) / (fastMode ? 4 : 1);
            // The next stage waits until any explosion has finished.
            if (explosion == null) {
                nextStage();
            }
            return;
        }
        // trailFuse.draw returning true counts as the player being hit.
        if (trailFuse.draw(frameGraphics)) {
            resetRound();
            return;
        }
        // While the meter runs, nothing below it happens; when it ends, the player is drawn and
        // the frame counters and penalty restart.
        if (meter != null) {
            if (!meter.update(frameGraphics, 2)) {
                return;
            }
            meter = null;
            markerSprite.drawPacked(frameGraphics, pointer.locate());
            showMessage("Game on");
            subTick = 0;
            speedPenalty = 0;
            tickCount = 1;
        }
        // While the explosion runs, the rest of play is frozen; when advance returns true, a life
        // is taken.
        if (explosion != null) {
            if (explosion.advance(frameGraphics, 2)) {
                lives--;
                drawHud();
                explosion = null;
                if (drawing) {
                    pointer.attachToIndex(board, savedPoint);
                    // The trail's first point is savedPoint on the border, so after the black
                    // erase that pixel is drawn white again on both images.
                    eraseTrail(trail);
                    bufferGraphics.setColor(COLOR_WHITE);
                    bufferGraphics.drawLine(highWord(savedPoint), lowWord(savedPoint), highWord(savedPoint),
                            lowWord(savedPoint));
                    frameGraphics.setColor(COLOR_WHITE);
                    frameGraphics.drawLine(highWord(savedPoint), lowWord(savedPoint), highWord(savedPoint),
                            lowWord(savedPoint));
                    drawing = false;
                } else {
                    pointer.moveTo(highWord(savedPoint), lowWord(savedPoint));
                }
                // With lives left, play resumes after a new meter, or the next stage starts if 80
                // percent was already cleared.
                if (lives > 0) {
                    if (clearPercent >= 80) {
                        nextStage();
                        return;
                    }
                    meter = new Meter(frameGraphics, pointer.locate(), canvasWidth - 22,
                            canvasHeight - hudHeight - 22);
                    showMessage("Here we go");
                } else {
                    showMessage("!!GAME OVER!!");
                    gameState = STATE_GAME_OVER;
                    // won decides which result text paint shows.
                    won = recordScore(score);
                }
            }
            return;
        }
        // Collision is checked both before and after the step, so a Sparx cannot slip past the
        // player.
        if (pointer.locate() == leftSparx.getHeadIndex() || pointer.locate() == rightSparx.getHeadIndex()) {
            resetRound();
            return;
        }
        // speedPenalty frames are skipped between pointer steps, so 2 means one step every third
        // frame.
        if (subTick++ < speedPenalty) {
            return;
        }
        subTick = 0;
        // pendingDirection holds the distance still to travel. Each step takes 2 pixels in the
        // sign of each axis and subtracts it, so (0, -2) is used up in one step, or in two when
        // slow drawing halves the step to 1.
        int deltaHigh = sign(highWord(pendingDirection)) * CELL_TWO;
        int deltaLow = sign(lowWord(pendingDirection)) * CELL_TWO;
        if (drawing) {
            if (slowDrawing) {
                deltaHigh /= CELL_TWO;
                deltaLow /= CELL_TWO;
            } else {
                // Any fast step marks the whole trail as fast, quartering its claim score.
                fastMode = true;
            }
        }
        if (deltaHigh != 0 || deltaLow != 0) {
            // A refused move stops all movement until a new key press.
            if (pointer.moveTo(highWord(pointer.locate()) + deltaHigh,
                    lowWord(pointer.locate()) + deltaLow)) {
                bufferGraphics.setColor(COLOR_WHITE);
                int headX = highWord(pointer.locate());
                int headY = lowWord(pointer.locate());
                // A one-pixel line marks the visited pixel white in the buffer only.
                bufferGraphics.drawLine(headX, headY, headX, headY);
                pendingDirection = addPointOffset(pendingDirection, -deltaHigh, -deltaLow);
            } else {
                moveDelta = 0;
                pendingDirection = 0;
            }
        }
        markerSprite.drawPacked(frameGraphics, pointer.locate());
        if (pointer.locate() == leftSparx.getHeadIndex() || pointer.locate() == rightSparx.getHeadIndex()) {
            resetRound();
            return;
        }
        // Still partway through a step.
        if (pendingDirection != 0) {
            return;
        }
        if (!drawing) {
            // Off-trail, a held key keeps the player moving along the border.
            pendingDirection = moveDelta;
            return;
        }
        // Read again each step, so switching between slow and fast keys takes effect partway
        // through a trail.
        slowDrawing = (inputMode & 1) == 1;
        // The trail has reached the board border; it claims area unless it came back to where it
        // started.
        if (board.containsEncodedPoint(pointer.locate())) {
            if (pointer.locate() != savedPoint) {
                updateScore();
            }
            return;
        }
        // Extends the trail one step in the held direction, unless that point is already part of
        // the trail.
        if (moveDelta != 0 && !trail.containsEncodedPoint(addPoints(pointer.locate(), moveDelta))) {
            pendingDirection = moveDelta;
            trail.addEncodedPoint(addPoints(pointer.locate(), moveDelta));
        }
        // After more than 10 such checks in a row with no fuse and no pending move, the trail fuse
        // starts burning along the trail.
        if (trailFuse.isActive() || pendingDirection != 0) {
            idleCounter = 0;
        } else if (++idleCounter > 10) {
            trailFuse.setSingle(trail);
            trailFuse.setActive(true, frameGraphics);
        }
    }

    /**
     * Odd values round up to the next even number: 7 gives 8.
     */
    public int evenUp(int n) {
        if (n % 2 == 0) {
            return n;
        }
        return ((n + 1) & ~1);
    }

    /**
     * Clears the bottom message bar in the buffer, centres the text in it, then copies the bar to
     * the frame.
     */
    public void showMessage(String text) {
        bufferGraphics.setColor(COLOR_HUD_BACKGROUND);
        bufferGraphics.fillRect(1, canvasHeight - hudHeight - 1, canvasWidth - 2, hudHeight);
        bufferGraphics.setColor(COLOR_WHITE);
        bufferGraphics.setFont(smallFont);
        bufferGraphics.drawString(text, canvasWidth / 2, canvasHeight - hudHeight, Graphics.TOP
                | Graphics.HCENTER);
        drawImageClipped(frameGraphics, 1, canvasHeight - hudHeight - 2, canvasWidth - 2,
                canvasHeight - hudHeight - 2, bufferImage, 0, 0);
    }

    /**
     * Finds the first stored score strictly below the player's, shifts the lower entries down so
     * the last drops off, and inserts the new one. Ties do not qualify: with [500, 300, 100], a
     * score of 300 lands at index 2, giving [500, 300, 300]. The list is saved only when it
     * changed.
     */
    private boolean recordScore(long playerScore) {
        int insertIndex = 0;
        boolean qualifies = false;
        for (insertIndex = 0; insertIndex < HighScoreStore.scoreCount; insertIndex++) {
            if (playerScore > highScores[insertIndex]) {
                qualifies = true;
                break;
            }
        }
        if (qualifies) {
            for (int i = HighScoreStore.scoreCount - 1; i > insertIndex; i--) {
                highScores[i] = highScores[i - 1];
            }
            highScores[insertIndex] = playerScore;
            scoreStore.saveScores(highScores);
        }
        return qualifies;
    }
}
