/**
 * Moves a position along the edges of a Polygon2, keeping the current edge index and the exact x
 * and y on it. It must be attached with reset, attachTo or attachToIndex before advance, retreat
 * or moveTo, which read polygon and index. advance and retreat step along the current edge's
 * direction, change edge at a vertex and report a wrap past either end; locate packs the position
 * with GameCanvas.packPoint.
 */
class PolygonWalker {
  private Polygon2 polygon;
  private int currentX, currentY;
  private int index;

  /**
   * Each call either steps dist along the edge or, when the position already equals the next
   * vertex's coordinate, moves to the next edge without stepping. Edges change only on an exact
   * match, so with dist 1 every integer point is visited.
   */
  boolean advance(int dist) {
    int next = (index + 1) % polygon.count;

    switch (polygon.getDirection(index)) {
      case Polygon2.DIR_RIGHT:
        if (currentX == polygon.xs[next])
          index++;
        else
          currentX += dist;
        break;
      case Polygon2.DIR_LEFT:
        if (currentX == polygon.xs[next])
          index++;
        else
          currentX -= dist;
        break;
      case Polygon2.DIR_UP:
        if (currentY == polygon.ys[next])
          index++;
        else
          currentY -= dist;
        break;
      case Polygon2.DIR_DOWN:
        if (currentY == polygon.ys[next])
          index++;
        else
          currentY += dist;
        break;
    }
    final int count =
        polygon.count
        - (polygon.closed ? 1 : 2);    //'polygon.closed' means we don't have to duplicate point0 at end
    // Returns true only on the call that wraps past the last edge back to edge 0.
    if (index > count) {    //wrap around to beginning
      index = 0;
      return true;
    }
    return false;
  }

  /**
   * Mirror of advance: at the edge's start vertex the index drops to the previous edge, which ends
   * at that vertex; going below 0 wraps to the last edge and returns true.
   */
  boolean retreat(int dist) {
    switch (polygon.getDirection(index)) {
      case Polygon2.DIR_RIGHT:
        if (currentX == polygon.xs[index])
          index--;
        else
          currentX -= dist;
        break;
      case Polygon2.DIR_LEFT:
        if (currentX == polygon.xs[index])
          index--;
        else
          currentX += dist;
        break;
      case Polygon2.DIR_UP:
        if (currentY == polygon.ys[index])
          index--;
        else
          currentY += dist;
        break;
      case Polygon2.DIR_DOWN:
        if (currentY == polygon.ys[index])
          index--;
        else
          currentY -= dist;
        break;
    }

    if (index < 0) {    //wrap around to end
      index = polygon.count  - (polygon.closed ? 1 : 2);    //'polygon.closed' means we don't have to duplicate point0 at end
      return true;
    }
    return false;
  }

  PolygonWalker() {
    polygon = null;
    // -1 marks a position not yet set; index stays 0.
    currentX = currentY = -1;
  }

  PolygonWalker(Polygon2 pol) {
    polygon = pol;
    currentX = currentY = -1;
  }

  int locate() {
    return GameCanvas.packPoint(currentX, currentY);
  }

  /**
   * On failure the previous position and edge are kept.
   */
  boolean setPosition(int x, int y) {    //returns false if not on 'polygon'
    int edge = polygon.findEdge(x, y);
    if (edge >= 0) {
      index = edge;
      currentX = x;
      currentY = y;
      return true;
    }
    return false;
  }

  void reset(Polygon2 pol) {    //moves to the first point
    polygon = pol;
    setPosition(polygon.xs[0], polygon.ys[0]);
  }

  void attachTo(Polygon2 pol, int x, int y) {
    polygon = pol;
    setPosition(x, y);
  }

  void attachToIndex(Polygon2 pol,int packedPos) {
    polygon = pol;
    setPosition(GameCanvas.highWord(packedPos), GameCanvas.lowWord(packedPos));
  }

  /**
   * Tries the current edge, then the previous one (wrapping to count-1), then the next, taking the
   * first that contains the point.
   */
  boolean moveTo(int x, int y) {    //moves onto the current edge or one of its neighbours
    if (polygon.touchesEdge(index, x, y)) {
      currentX = x;
      currentY = y;
      return true;
    }
    int prev = index - 1;
    if (prev < 0) {
      prev = polygon.count - 1;
    }
    if (polygon.touchesEdge(prev, x, y)) {
      currentX = x;
      currentY = y;
      index = prev;
      return true;
    }
    int next = (index + 1) % polygon.count;
    if (polygon.touchesEdge(next, x, y)) {
      currentX = x;
      currentY = y;
      index = next;
      return true;
    }
    return false;
  }

}
