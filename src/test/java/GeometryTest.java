/*
 * Checks Area splitting and PolygonWalker moves on a 100 by 50 rectangle made fresh for each test,
 * without the emulator. split takes a path between two points on the outline; the board keeps one
 * part and the other part is returned. A path with an end off the outline returns null and leaves
 * the board whole.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The board rules that claiming a region and walking the border rest on. */
public class GeometryTest {

    private static Area board() {
        Area board = new Area();
        board.initRect(0, 0, 100, 50);
        return board;
    }

    private static Polygon2 path(int... xy) {
        Polygon2 path = new Polygon2();
        for (int i = 0; i < xy.length; i += 2) {
            path.addPoint2(xy[i], xy[i + 1]);
        }
        return path;
    }

    @Test
    public void aCutFromOneEdgeToAnotherSplitsTheBoardInTwo() {
        Area board = board();
        assertEquals(5000, board.computeArea());
        // A cut along x = 40 leaves 40 by 50, or 2000, in the board and returns 60 by 50, or 3000.
        Area other = board.split(path(40, 50, 40, 0));
        assertEquals(2000, board.computeArea());
        assertEquals(3000, other.computeArea());
        assertTrue(board.isValidCell(20, 20));
        assertTrue(other.isValidCell(60, 20));
        assertFalse(board.isValidCell(60, 20));
    }

    @Test
    public void aCutFromAnEdgeBackToTheSameEdgeSplitsOffThePocketEitherWayRound() {
        // Both directions cut the same 40 by 20 pocket: 800 is returned and 4200 is left.
        int[][] paths = {{20, 0, 20, 20, 60, 20, 60, 0}, {60, 0, 60, 20, 20, 20, 20, 0}};
        for (int[] cut : paths) {
            Area board = board();
            Area pocket = board.split(path(cut));
            assertEquals(4200, board.computeArea());
            assertEquals(800, pocket.computeArea());
            assertTrue(pocket.isValidCell(40, 10));
            assertFalse(board.isValidCell(40, 10));
            assertTrue(board.isValidCell(40, 30));
        }
    }

    @Test
    public void aCutWithAnEndOffTheOutlineChangesNothing() {
        Area board = board();
        // (40,10) lies inside the rectangle, not on its outline.
        assertEquals(null, board.split(path(40, 10, 40, 50)));
        assertEquals(5000, board.computeArea());
    }

    @Test
    public void clearingAnAreaBlanksAllFourCorners() {
        Area board = board();
        board.clear();
        assertEquals(4, board.count);
        for (int i = 0; i < 4; i++) {
            assertEquals(-1, board.xs[i]);
            assertEquals(-1, board.ys[i]);
        }
    }

    @Test
    public void theWalkerTurnsCornersOntoTheNextEdgeAndRefusesToLeaveThePolygon() {
        PolygonWalker walker = new PolygonWalker();
        // Attached at (100,2) on the right edge, the walker reaches corner (100,0), moves onto the
        // top edge and back, then goes down to (100,4). The diagonal step to (98,6) would leave
        // the polygon, so the walker stays at (100,4).
        walker.attachTo(board(), 100, 2);
        assertTrue(walker.moveTo(100, 0));
        assertTrue(walker.moveTo(98, 0));
        assertTrue(walker.moveTo(100, 0));
        assertTrue(walker.moveTo(100, 4));
        assertFalse(walker.moveTo(98, 6));
        assertEquals(GameCanvas.packPoint(100, 4), walker.locate());
    }
}
