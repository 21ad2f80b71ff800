/*
 * Plays one shared game inside the emulator. Setup goes from the splash and the menu into
 * GameCanvas and waits for its title. Each test then runs inside held, which locks the display's
 * event dispatcher so the game's own thread blocks at its repaint, while the test calls
 * updateFrame itself through frames. State is read and written by reflection on the canvas's
 * private fields, so tests set stage, gameState or fuseTimer directly and check lives, score and
 * the board after counted frames. Lives and score carry over between tests, which run in name
 * order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 7 to 13. The game is started from the menu and runs on its own thread; each test holds that
 * thread at its next repaint and steps the frames itself. The fuses are kept where the test puts
 * them, so no assertion depends on where they would wander.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    private static mobiQixMidlet midlet;
    private static GameCanvas game;
    /**
     * Key codes the canvas maps from the UP, LEFT and DOWN game actions; they are read once in
     * setup and pressed by hold.
     */
    private static int up, left, down;
    /** The colour of /bg0.png, the background of stage 1. */
    private static final int BG0 = 0x204080;

    @BeforeClass
    public static void startANewGameFromTheMenu() {
        midlet = Emulator.start();
        Emulator.shown(SplashCanvas.class).keyPressed(Canvas.KEY_NUM5);
        Emulator.choose(Emulator.shown(MenuScreen.class), "New Game");
        game = Emulator.shown(GameCanvas.class);
        up = game.getKeyCode(Canvas.UP);
        left = game.getKeyCode(Canvas.LEFT);
        down = game.getKeyCode(Canvas.DOWN);
        // Setup waits up to 20 seconds for the title's wait-for-key state, which the first test's
        // key release then leaves.
        long end = System.currentTimeMillis() + 20000;
        // The field comes back boxed, so the constant is boxed too and the two are compared by
        // value.
        while (!Integer.valueOf(GameCanvas.STATE_WAIT_KEY).equals(get("gameState"))) {
            assertTrue("the title did not show", System.currentTimeMillis() < end);
            Emulator.pause();
        }
    }

    @Test
    public void a_aKeyOnTheTitleStartsStageOneWithTheMarkerOnTheBorder() {
        held(() -> {
            // Stage 1 holds here because this test sorts first, before any newRound or reflection
            // has changed the stage.
            assertEquals(1, get("stage"));
            game.keyReleased(Canvas.KEY_NUM5);
            frames(1);
            assertEquals(GameCanvas.STATE_PLAYING, get("gameState"));
            assertEquals(4, get("lives"));
            Area board = (Area) get("board");
            // A fresh board is the four-cornered outline, and the marker starts on it.
            assertEquals(4, board.count);
            assertTrue(board.containsEncodedPoint(marker()));
            assertNotNull(get("meter"));
        });
    }

    @Test
    public void b_numberKeysWalkTheBorderAndDrawIntoTheBoard() {
        held(() -> {
            newRound(1);
            int start = marker();
            // After five held frames and one more, the marker stands 10 left of the start at the
            // same y and is still not drawing.
            hold(Canvas.KEY_NUM4, 5);
            frames(1);
            assertEquals(GameCanvas.packPoint(GameCanvas.highWord(start) - 10, GameCanvas.lowWord(start)), marker());
            assertFalse((Boolean) get("drawing"));
            // Key 2 leaves the border, so drawing starts and the trail's last point follows the
            // marker.
            hold(Canvas.KEY_NUM2, 5);
            frames(1);
            assertTrue((Boolean) get("drawing"));
            Polygon2 trail = (Polygon2) get("trail");
            assertEquals(marker(), GameCanvas.packPoint(trail.xs[trail.count - 1], trail.ys[trail.count - 1]));
            assertEquals(GameCanvas.lowWord(start) - 12, GameCanvas.lowWord(marker()));
            frames(1);
            // One more frame leaves the marker 12 above the start, the same as after the first
            // frame past the release.
            assertEquals("the released key still steers", GameCanvas.lowWord(start) - 12, GameCanvas.lowWord(marker()));
        });
    }

    @Test
    public void c_closingATrailInFastModeClaimsAGriddedRegionAtAQuarterOfTheRate() {
        held(() -> {
            newRound(1);
            long score = (Long) get("score");
            // This cut takes one frame per step and is 40 by 62, which leaves 25360 of the board.
            claimBottomLeftOfTheMarker(1);
            assertEquals(25360, ((Area) get("board")).computeArea());
            assertEquals(9, get("clearPercent"));
            // Nine percent at 50 points a percent: this is the same fast rate that gives 4600 for
            // 92 percent in the stage test. The slow test scores 1800, four times as much, for the
            // same cut.
            assertEquals(score + 450, get("score"));
            assertEquals(BG0, pixel(52, 160));
            // Column 52 shows the background while column 53 stays black; in the slow test column
            // 53 shows the background too, so the black column is the grid.
            assertEquals(0x000000, pixel(53, 160));
        });
    }

    @Test
    public void ca_aSparxWithTwentyQueuedBordersMovesOnToTheNextOneItReaches() {
        held(() -> {
            newRound(1);
            Trail sparx = (Trail) get("leftSparx");
            Graphics g = (Graphics) get("frameGraphics");
            sparx.reset((Area) get("board"));
            // One draw of a freshly reset sparx shows where its head goes next; the sparx is then
            // reset, so its next draw takes the same step.
            int start = sparx.getHeadIndex();
            sparx.draw(g);
            int next = sparx.getHeadIndex();
            sparx.reset((Area) get("board"));
            // A border through the next step, running on away from the start.
            Polygon2 border = new Polygon2();
            border.addEncodedPoint(next);
            // The second point lies two more steps on in the same direction: start (10,20) and
            // next (12,20) give (16,20).
            border.addPoint2(3 * GameCanvas.highWord(next) - 2 * GameCanvas.highWord(start),
                    3 * GameCanvas.lowWord(next) - 2 * GameCanvas.lowWord(start));
            // The loop runs from 1 to 19, so nineteen copies of the border are appended after the
            // reset.
            for (int i = 1; i < 20; i++) {
                sparx.append(border);
            }
            sparx.draw(g);
            // The head still reaches next, and afterwards count reads 19.
            assertEquals(next, sparx.getHeadIndex());
            assertEquals(19, Emulator.get(sparx, "count"));
            // Reset again so that later tests find the sparx on the board, not on this two-point
            // border.
            sparx.reset((Area) get("board"));
        });
    }

    @Test
    public void d_slowModeScoresTheFullRateWithoutTheGrid() {
        held(() -> {
            newRound(1);
            long score = (Long) get("score");
            // Key 3 selects slow mode before the cut is drawn.
            game.keyPressed(Canvas.KEY_NUM3);
            // Two frames per step give the same 40 by 62 cut, as the unchanged area shows, so slow
            // mode takes twice the frames for it.
            claimBottomLeftOfTheMarker(2);
            assertEquals(25360, ((Area) get("board")).computeArea());
            assertEquals(score + 1800, get("score"));
            // Column 53, which is black under the fast-mode grid, shows the background here.
            assertEquals(BG0, pixel(53, 160));
        });
    }

    @Test
    public void e_aCutBetweenTheTwoFusesKillsTheOneOnTheSmallerSide() {
        held(() -> {
            // Stage 3 has a live second fuse, unlike stage 2 in the test that checks every fourth
            // stage.
            newRound(3);
            Fuse first = (Fuse) get("firstFuse");
            Fuse second = (Fuse) get("secondFuse");
            // The second fuse is moved inside the 40 by 62 pocket that the cut will enclose; the
            // first fuse is left where it is and survives.
            second.resetPoints(60, 170, 64, 174);
            long score = (Long) get("score");
            claimBottomLeftOfTheMarker(1);
            // 2500 for the killed fuse comes on top of the 450 for a 9 percent fast cut, and the
            // claimed area is the same as without the fuse.
            assertEquals(score + 2500 + 450, get("score"));
            assertTrue(first.isAlive());
            assertFalse(second.isAlive());
            assertEquals(25360, ((Area) get("board")).computeArea());
        });
    }

    @Test
    public void f_aFuseTouchingTheTrailCostsALifeAndPutsTheMarkerBack() {
        held(() -> {
            newRound(1);
            int lives = (Integer) get("lives");
            // start is where the marker left the border; the death puts the marker back there and
            // ends drawing.
            int start = fuseTouchesTheTrail();
            assertEquals(lives - 1, get("lives"));
            assertEquals(start, marker());
            assertFalse((Boolean) get("drawing"));
            assertNotNull("the meter intro runs again", get("meter"));
        });
    }

    @Test
    public void g_aSparxOnTheMarkerOrTheFuseCatchingAnIdleTrailCostALife() {
        held(() -> {
            newRound(1);
            int lives = (Integer) get("lives");
            // No key is pressed, so the marker sits idle on the border until a Sparx comes to it.
            framesUntil("a Sparx reaches the marker", () -> get("explosion") != null);
            framesUntil("the explosion ends", () -> get("explosion") == null);
            assertEquals(lives - 1, get("lives"));

            // newRound does not restore lives, so the second death leaves the count two below
            // where it began.
            newRound(1);
            // Five frames up lay a trail; after that no key is held, so the trail stays idle until
            // its fuse is lit and reaches the marker.
            hold(up, 5);
            Trail fuse = (Trail) get("trailFuse");
            framesUntil("the Fuse is lit on the idle trail", () -> fuse.isActive());
            framesUntil("the Fuse catches the marker", () -> get("explosion") != null);
            framesUntil("the explosion ends", () -> get("explosion") == null);
            assertEquals(lives - 2, get("lives"));
        });
    }

    @Test
    public void h_claimingEightyPercentEntersTheNextStageWithItsBackground() {
        held(() -> {
            newRound(1);
            ((Fuse) get("firstFuse")).resetPoints(12, 186, 14, 188);
            long score = (Long) get("score");
            // Thirteen frames up, then left until the trail meets the border, closes a region that
            // brings the board to 92 percent cleared.
            hold(up, 13);
            game.keyPressed(left);
            framesUntil("the trail comes back to the border", () -> !(Boolean) get("drawing"));
            game.keyReleased(left);
            assertEquals(92, get("clearPercent"));
            // The stage changes on the frame after the claim: clearPercent reads 92 before that
            // frame and the stage reads 2 after it.
            frames(1);
            // 92 percent in fast mode: 4600 for the region, 1000 + 1500 for the stage.
            assertEquals(score + 7100, get("score"));
            assertEquals(2, get("stage"));
            // Stage 2 loads its own background, whose top-left pixel is compared here.
            assertEquals(0x206030, backgroundColour());
            framesUntil("Any Key To Continue", () -> get("gameState").equals(GameCanvas.STATE_WAIT_KEY));
            game.keyReleased(Canvas.KEY_NUM5);
            frames(1);
            assertEquals(GameCanvas.STATE_PLAYING, get("gameState"));
            assertEquals(0, get("clearPercent"));
            // Starting stage 2 resets the board to the area stored as initialArea.
            assertEquals(get("initialArea"), ((Area) get("board")).computeArea());
        });
    }

    @Test
    public void i_everyTenthStageGivesALifeAndEveryFourthFasterSparx() {
        held(() -> {
            // Stage 9 before nextStage makes the new stage 10: one more life, the same sparx
            // period and the stage 1 background again.
            Emulator.set(game, "stage", 9);
            int lives = (Integer) get("lives");
            int period = (Integer) get("sparxPeriod");
            game.nextStage();
            assertEquals(lives + 1, get("lives"));
            assertEquals(period, get("sparxPeriod"));
            assertEquals(BG0, backgroundColour());
            // From stage 3 to 4 the period drops by one, and lives stay at the count already
            // raised for stage 10.
            Emulator.set(game, "stage", 3);
            game.nextStage();
            assertEquals(lives + 1, get("lives"));
            assertEquals(period - 1, get("sparxPeriod"));
            // The round started at stage 2 begins with its second fuse dead.
            newRound(2);
            assertFalse(((Fuse) get("secondFuse")).isAlive());

            // A stopped fuse blacks out its whole trail, the head line too.
            Fuse first = (Fuse) get("firstFuse");
            Graphics g = (Graphics) get("frameGraphics");
            // A fuse collapsed onto one point is drawn once, which makes the pixel at its tenth
            // stored start point yellow; stopping the fuse turns that pixel black.
            first.resetPoints(100, 100, 100, 100);
            first.moveAndDraw(g);
            int x = ((int[]) Emulator.get(first, "x1s"))[9];
            int y = ((int[]) Emulator.get(first, "y1s"))[9];
            assertEquals(GameCanvas.COLOR_YELLOW, pixel(x, y));
            first.setRunning(g, false);
            assertEquals(0x000000, pixel(x, y));
        });
    }

    @Test
    public void j_theLastLifeEndsTheGameAndAScoreThatBeatsAnEntryIsKept() {
        held(() -> {
            newRound(1);
            long[] before = midlet.getScores();
            // With one life left and a score one above the best stored, the next death ends the
            // game with a score that enters the table.
            Emulator.set(game, "lives", 1);
            Emulator.set(game, "score", before[0] + 1);
            fuseTouchesTheTrail();
            assertEquals(GameCanvas.STATE_GAME_OVER, get("gameState"));
            assertTrue((Boolean) get("won"));
            // A fresh store loads the new score first and the old best second, and a newly built
            // HighScoreCanvas also shows the new score first.
            long[] after = new HighScoreStore().loadScores();
            assertEquals(before[0] + 1, after[0]);
            assertEquals(before[0], after[1]);
            assertEquals(before[0] + 1, ((long[]) Emulator.get(new HighScoreCanvas(midlet, null), "scores"))[0]);

            // One frame passes in game over, then releasing key 5 starts a fresh game with 4 lives
            // and a score of 0.
            frames(1);
            game.keyReleased(Canvas.KEY_NUM5);
            frames(1);
            assertEquals(GameCanvas.STATE_PLAYING, get("gameState"));
            assertEquals(4, get("lives"));
            assertEquals(0L, get("score"));

            // newRound is not used here, so its fuseTimer setting and its wait for the meter intro
            // are done by hand.
            Emulator.set(game, "fuseTimer", Integer.MAX_VALUE);
            framesUntil("the meter intro ends", () -> get("meter") == null);
            Emulator.set(game, "lives", 1);
            fuseTouchesTheTrail();
            assertEquals(GameCanvas.STATE_GAME_OVER, get("gameState"));
            assertFalse((Boolean) get("won"));
            // The second game ends with a score of 0, which leaves won false and the stored scores
            // as the first game left them.
            assertArrayEquals(after, midlet.getScores());
        });
    }

    /** GameScreen is no part of the game that runs; it is driven here by itself. */
    @Test
    public void k_theSpareGameScreenStartsWalksOnSidewaysAndHandsOverToItsTrail() {
        // An off-screen 176 by 220 image gives update something to draw on, and the board reaches
        // far past it on every side.
        Graphics g = Image.createImage(176, 220).getGraphics();
        Area board = new Area();
        board.initRect(-400, -400, 800, 800);
        GameScreen screen = new GameScreen(true);
        screen.setBoard(board);
        // getPosition reads -1 until the screen has started; up to 1000 updates are allowed for
        // that.
        for (int i = 0; screen.getPosition() == -1; i++) {
            assertTrue("the screen never started", i < 1000);
            screen.update(g, null);
        }
        int column = GameCanvas.highWord((Integer) Emulator.get(screen, "position"));
        // Updates continue until the high word of position, its x, changes, with up to 2000
        // updates allowed.
        for (int i = 0; GameCanvas.highWord((Integer) Emulator.get(screen, "position")) == column; i++) {
            assertTrue("the player never moved sideways", i < 2000);
            screen.update(g, null);
        }
        // In fast mode, a step into the defended region hands the player over to the trail.
        int ahead = GameCanvas.addPoints((Integer) Emulator.get(screen, "position"),
                2 * (Integer) Emulator.get(screen, "direction"));
        Polygon2 defended = new Polygon2();
        defended.addEncodedPoint(ahead);
        defended.addEncodedPoint(GameCanvas.addPointOffset(ahead, 0, 2));
        screen.update(g, defended);
        screen.update(g, defended);
        assertTrue(screen.isRunning());
        // getPosition is compared with the low 16 bits of the packed point ahead.
        assertEquals(ahead & 0xFFFF, screen.getPosition());
    }

    /** Draws up and left from the marker, then down to the border again: a 40 by 62 cut. */
    private static void claimBottomLeftOfTheMarker(int framesPerStep) {
        hold(up, 30 * framesPerStep);
        hold(left, 20 * framesPerStep);
        // Down is held with no frame count until the trail meets the border and drawing stops; it
        // is released afterwards so that no key stays pressed for the next test.
        game.keyPressed(down);
        framesUntil("the trail comes back to the border", () -> !(Boolean) get("drawing"));
        game.keyReleased(down);
    }

    /** Draws a short stix up from the border and lays the first fuse across it. */
    private static int fuseTouchesTheTrail() {
        hold(up, 5);
        // savedPoint is read after the stix has started, so it is where the marker left the
        // border.
        int start = (Integer) get("savedPoint");
        // A 12-wide horizontal fuse 4 above that point crosses the stix: from (50,200) it runs
        // from (44,196) to (56,196).
        int x = GameCanvas.highWord(start);
        int y = GameCanvas.lowWord(start) - 4;
        ((Fuse) get("firstFuse")).resetPoints(x - 6, y, x + 6, y);
        // The fuse timer is 1 for a single frame and then goes back to Integer.MAX_VALUE, as
        // newRound leaves it.
        Emulator.set(game, "fuseTimer", 1);
        frames(1);
        Emulator.set(game, "fuseTimer", Integer.MAX_VALUE);
        assertNotNull(get("explosion"));
        framesUntil("the explosion ends", () -> get("explosion") == null);
        return start;
    }

    private static int pixel(int x, int y) {
        // Reads the canvas's off-screen frame image rather than the display, and drops the alpha
        // byte.
        int[] rgb = new int[1];
        ((Image) get("frameImage")).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    private static int backgroundColour() {
        int[] rgb = new int[1];
        // The top-left pixel of the current stage's background image.
        GameCanvas.backgroundImage.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xffffff;
    }

    private static int marker() {
        return ((PolygonWalker) get("pointer")).locate();
    }

    /** A key on "Any Key To Play" starts a board of the given stage; the meter intro is waited out. */
    private static void newRound(int stage) {
        // Forcing the wait state lets the key 5 release start a board at the given stage;
        // fuseTimer is set only after the frame that starts the board.
        Emulator.set(game, "stage", stage);
        Emulator.set(game, "gameState", GameCanvas.STATE_WAIT_KEY);
        game.keyReleased(Canvas.KEY_NUM5);
        frames(1);
        Emulator.set(game, "fuseTimer", Integer.MAX_VALUE);
        framesUntil("the meter intro ends", () -> get("meter") == null);
    }

    /** Holds a key for the given number of frames. */
    private static void hold(int key, int frames) {
        // No frame follows the release.
        game.keyPressed(key);
        frames(frames);
        game.keyReleased(key);
    }

    private static Object get(String name) {
        return Emulator.get(game, name);
    }

    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Runs on the test thread; inside held the game's own thread is blocked, so only the
            // test steps the game.
            game.updateFrame();
        }
    }

    private static void framesUntil(String what, java.util.function.BooleanSupplier done) {
        // The condition is checked before each frame, so no frame runs if it already holds; the
        // limit is 3000 frames.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("never: " + what, i < 3000);
            frames(1);
        }
    }

    /** Runs body while the game's thread waits to post its next repaint. */
    private static void held(Runnable body) {
        // Locks the display's event dispatcher, so the game's thread blocks when it reaches its
        // repaint and stays blocked until body ends.
        Object dispatcher = Emulator.get(Display.getDisplay(midlet), "eventDispatcher");
        synchronized (dispatcher) {
            long end = System.currentTimeMillis() + 20000;
            // body starts only once the game's thread is blocked at the dispatcher, so the test's
            // frames never overlap a frame of the game's own.
            while (!gameThreadWaits()) {
                assertTrue("the game's thread did not come to its repaint", System.currentTimeMillis() < end);
                Emulator.pause();
            }
            body.run();
        }
    }

    private static boolean gameThreadWaits() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = e.getValue();
            // A thread counts as the game's if GameCanvas.run appears anywhere on its stack; the
            // first such thread found decides the result.
            boolean inRun = false;
            for (StackTraceElement frame : stack) {
                inRun |= frame.getClassName().equals("GameCanvas") && frame.getMethodName().equals("run");
            }
            if (inRun) {
                // BLOCKED with an EventDispatcher frame on top means that thread is waiting for
                // the lock that held has taken.
                return e.getKey().getState() == Thread.State.BLOCKED
                        && stack[0].getClassName().endsWith("EventDispatcher");
            }
        }
        return false;
    }
}
