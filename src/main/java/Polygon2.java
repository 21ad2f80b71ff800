/*
 * Holds a polygon whose edges run horizontally or vertically, with the geometry the game needs:
 * adding points while merging straight runs, finding the edge a point lies on, testing a segment
 * against every edge, and painting. Edge i runs from point i to point (i+1) mod count. The
 * wrap-around edge from the last point to the first is used only when closed is true, which
 * simplify sets. Points live in the inherited xs, ys and count; the encoded-point methods unpack
 * an int with GameCanvas.highWord and lowWord.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

class Polygon2 extends Polygon {
  protected static final int DIR_RIGHT = 0;
  protected static final int DIR_LEFT = 1;
  protected static final int DIR_UP = 2;
  protected static final int DIR_DOWN = 3;
  protected boolean closed = false;    //true when first point is same as last

  /**
   * Point 0 allocates fresh arrays, a second point equal to the first is dropped, and a point
   * continuing a straight run replaces the last point; e.g. after (0,0),(0,5), adding (0,9) makes
   * the last point (0,9) and count stays 2.
   */
  void addPoint2(int x, int y) {
    switch (count) {
      case 0:
        xs = new int[4];
        ys = new int[4];
        break;    //init if first point
      case 1:
        if (xs[0] == x && ys[0] == y)
          return;
        break;
      default:
        //simplify points by eliminating duplicate or parallel neighbours
        if (x == xs[count - 1] && x == xs[count - 2]) {
          ys[count - 1] = y;
          return;
        }
        if (y == ys[count - 1] && y == ys[count - 2]) {
          xs[count - 1] = x;
          return;
        }
        break;
    }
    addPoint(x, y);
  }

  void addEncodedPoint(int pt) {
    addPoint2(GameCanvas.highWord(pt), GameCanvas.lowWord(pt));
  }

  private boolean between(int val, int y1, int y2) {
    return (val >= Math.min(y1, y2) && val <= Math.max(y1, y2));
  }

  void paintPolygon(final Graphics g, final boolean fill, final int col) {
    DirectGraphics dg = DirectUtils.getDirectGraphics(g);

    // The 0xFF000000 alpha byte makes the colour opaque for DirectGraphics.
    final int fullAlphaColor = col | 0xFF000000;
    if (fill && closed) {
      dg.fillPolygon(xs, 0, ys, 0, count, fullAlphaColor);
      return;
    }
    dg.drawPolygon(xs, 0, ys, 0, count, fullAlphaColor);

    // This closing line uses the Graphics object's current colour, not col.
    if (closed)
      g.drawLine(xs[0], ys[0], xs[count - 1], ys[count - 1]);
  }

  void copyFrom(Polygon2 pol) {
    setPoints(pol.xs, pol.ys, pol.count, 0);
    closed = pol.closed;
  }

  void clear() {
    // The arrays are kept, but the next addPoint2 sees count 0 and allocates new ones.
    count = 0;
    closed = false;
  }

  /**
   * Swaps point i with point count-1-i; with an odd count the middle point stays put, and closed
   * is unchanged.
   */
  void reverse() {
    int i = count / 2, tmp;
    while (i > 0) {
      --i;
      tmp = xs[i];
      xs[i] = xs[count - i - 1];
      xs[count - i - 1] = tmp;
      tmp = ys[i];
      ys[i] = ys[count - i - 1];
      ys[count - i - 1] = tmp;
    }
  }

  /**
   * Returns whether segment (X1,Y1)-(X2,Y2) meets the horizontal edge at y spanning minX..maxX,
   * ends included.
   */
  boolean crossesHorizontal(int minX, int maxX, int y, int X1, int Y1, int X2, int Y2) {
    if (Y1 > y && Y2 > y || Y1 < y && Y2 < y)
      return false;    //exclude
    if (X1 > maxX && X2 > maxX || X1 < minX && X2 < minX)
      return false;
    if (Math.min(X1, X2) >= minX && Math.max(X1, X2) <= maxX)
      return true;    //include
    if (Y1 == Y2)
      return true;
    // Here the segment crosses y and is not horizontal, so its x at y is interpolated with
    // truncating integer division; e.g. (0,0)-(10,10) at y=5 gives 0+10*5/10=5.
    int xx = X1 + (X2 - X1) * (y - Y1) / (Y2 - Y1);
    return (xx >= minX && xx <= maxX);
  }

  /**
   * Same test as crossesHorizontal with the axes swapped, for a vertical edge at x.
   */
  boolean crossesVertical(int minY, int maxY, int x, int X1, int Y1, int X2, int Y2) {
    if (X1 > x && X2 > x || X1 < x && X2 < x)
      return false;    //exclude
    if (Y1 > maxY && Y2 > maxY || Y1 < minY && Y2 < minY)
      return false;
    if (Math.min(Y1, Y2) >= minY && Math.max(Y1, Y2) <= maxY)
      return true;    //include
    if (X1 == X2)
      return true;
    int yy = Y1 + (Y2 - Y1) * (x - X1) / (X2 - X1);
    return (yy >= minY && yy <= maxY);
  }

  void addPointsFrom(int[] xs, int[] ys, int cnt, int offset) {
    for (int i = 0; i < cnt; i++)
      addPoint2(xs[offset + i], ys[offset + i]);
  }

  void addPoints(int[] xs, int[] ys, int cnt) {
    addPointsFrom(xs, ys, cnt, 0);
  }

  void appendPolygon(Polygon2 pol) {
    addPointsFrom(pol.xs, pol.ys, pol.count, 0);
  }

  /**
   * Copies cnt points from offset into new arrays of exactly cnt, so the source arrays are not
   * shared, and drops bounds.
   */
  void setPoints(int[] xs, int[] ys, int cnt, int offset) {
    this.xs = new int[cnt];
    this.ys = new int[cnt];
    for (int i = 0; i < cnt; i++) {
      this.xs[i] = xs[offset + i];
      this.ys[i] = ys[offset + i];
    }
    count = cnt;
    bounds = null;
  }

  /**
   * Returns the first matching edge, so a vertex shared by two edges reports the lower index; -1
   * if the point is on no edge.
   */
  int findEdge(int X, int Y) {
    int i = 0;
    int cnt = count - (closed ? 0 : 1);
    while (i < cnt) {
      if (touchesEdge(i, X, Y))
        return i;
      ++i;
    }
    return -1;
  }

  boolean containsPoint2(int X, int Y) {
    return (findEdge(X, Y) >= 0);
  }

  boolean containsEncodedPoint(int pt) {
    return (findEdge(GameCanvas.highWord(pt), GameCanvas.lowWord(pt)) >= 0);
  }

  void simplify() {    //removes duplicate points & sets 'closed'
    for (;;) {
      // Needs at least three points. While the last point shares point 0's vertical line and point
      // 0 is in line with point 1 or point count-2, the last point is dropped, point 0 taking its
      // y when lying between; e.g. (0,0),(0,5),(5,5),(5,0),(0,0) loses its final point and stops
      // at four.
      if (xs[0] == xs[count - 1]) {
        if (xs[0] == xs[1]) {
          if (between(ys[0], ys[1], ys[count - 1]))
            ys[0] = ys[count - 1];
          --count;
          continue;
        }
        if (xs[0] == xs[count - 2]) {
          if (between(ys[0], ys[count - 2], ys[count - 1]))
            ys[0] = ys[count - 1];
          --count;
          continue;
        }
      }
      // Same pruning along point 0's horizontal line.
      if (ys[0] == ys[count - 1]) {
        if (ys[0] == ys[1]) {
          if (between(xs[0], xs[1], xs[count - 1]))
            xs[0] = xs[count - 1];
          --count;
          continue;
        }
        if (ys[0] == ys[count - 2]) {
          if (between(xs[0], xs[count - 2], xs[count - 1]))
            xs[0] = xs[count - 1];
          --count;
          continue;
        }
      }
      break;
    }
    closed = true;    //ie assume first point is same as last
  }

  int getDirection(int index) { //no index checking
    // A zero-length edge counts as horizontal and gives DIR_LEFT; equal coordinates always give
    // DIR_LEFT or DIR_UP.
    if (isHorizontal(index))
      return ((xs[index] >= xs[(index + 1) % count]) ? DIR_LEFT : DIR_RIGHT);
    else
      return ((ys[index] >= ys[(index + 1) % count]) ? DIR_UP : DIR_DOWN);
  }

  /**
   * Both end points count as on the edge; an edge that is not horizontal is tested as if vertical.
   */
  boolean touchesEdge(int index, int x, int y) {
    int next = (index + 1) % count;
    if (isHorizontal(index)) {
      return (ys[index] == y && Math.min(xs[index], xs[next]) <= x && Math.max(xs[index], xs[next]) >= x);
    }
    else {
      return (xs[index] == x && Math.min(ys[index], ys[next]) <= y && Math.max(ys[index], ys[next]) >= y);
    }
  }

  boolean isHorizontal(int index) {
    return (ys[index] == ys[(index + 1) % count]);
  }

  boolean isVertical(int index) {
    return (xs[index] == xs[(index + 1) % count]);
  }

  boolean intersects(int x1, int y1, int x2, int y2) {
    int next;
    // This local count shadows the field and holds the last edge index to test: count-1 when
    // closed, count-2 when open, so an open polygon skips its wrap edge; the first hit returns
    // true.
    int count = this.count - (this.closed ? 1 : 2);
    for (int i = count; i >= 0; --i) {
      next = (i + 1) % this.count;
      if (isHorizontal(i)) {
        if (crossesHorizontal(Math.min(this.xs[i], this.xs[next]), Math.max(this.xs[i], this.xs[next]), this.ys[i], x1, y1, x2, y2))
          return true;
      }
      else {
        if (crossesVertical(Math.min(this.ys[i], this.ys[next]), Math.max(this.ys[i], this.ys[next]), this.xs[i], x1, y1, x2, y2))
          return true;
      }
    }
    return false;
  }


}
