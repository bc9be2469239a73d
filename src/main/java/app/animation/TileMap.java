/*
 * Loads a tile map from a binary stream into per-cell arrays of tile indices, type values and flag
 * values, then draws the visible window of cells and answers collision and passability questions
 * by pixel or by column and row. Viewport size, centre, margins, scroll position and
 * boosted-scroll settings are static fields shared by every instance, while map data is per
 * instance. loadMap must run before setViewport, because setViewport divides by the tile size, and
 * setViewport must run before scrolling or render, because those use the view size and the visible
 * tile counts. updateScroll either keeps a focus point centred through clampScroll or, while a
 * boost or acceleration is set, steps the scroll along the static direction on chosen frames.
 * render turns a pixel offset into a cell window that drawLayer paints through the sprite sheets
 * named by the tile table.
 */
package app.animation;

import app.resource.Graphics;
import app.resource.ResourceLoader;
import app.resource.Sized;

import app.text.TextBuffer;

import app.map.MapInfo;
import app.map.TileSource;

import app.cache.CacheStore;

import app.util.StringHolder;

import game.engine.Session;

import app.geom.Rect2;

import app.core.Disposable;

import app.sprite.SpriteSheet;

import app.registry.Registry;

import app.lookup.Lookup;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements Disposable so that dispose can drop the cell arrays and dispose each animation and
 * tile set that readMap created.
 */
public final class TileMap implements Disposable {
    private int cutoffF = 1924198744;

    /**
     * The two halves of a 32-bit collision mask read from the map header; hasCollision joins them,
     * with the low half in bits 0 to 15 and the high half in bits 16 to 31.
     */
    private short collisionMaskLow;
    private short collisionMaskHigh;
    private short defaultTileFlags;
    /**
     * One tile index per cell in row-major order (row * mapCols + col); each value selects a
     * triple in tileTable.
     */
    private short[] tileIndices;
    /**
     * Per-cell type values, layer 2 in the tile value methods, read last from the stream; types 1
     * and 127 count as blocked in isBlocked and getCollisionType.
     */
    private short[] tileTypes;
    /**
     * Per-cell flag values, layer 4 in the tile value methods; the stream holds no data for them,
     * so they start at 0, and a value of 1 marks a flagged cell in the collision checks.
     */
    private short[] layerFlags;
    private AnimatedSprite[] animations;
    private TileSet[] tileSets;
    private SpriteSheet[] spriteSheets;
    /**
     * One list of shorts per grid region, allocated only when the header grid is not 1 by 1.
     */
    private short[][] tileGroups;
    /**
     * Pixel rectangles of the grid regions, indexed the same way as tileGroups.
     */
    private Rect2[] regions;
    private HashMap<Short, Short> tileProperties;
    /**
     * Flat triples of (sheet index, tile id, flip flags), one triple per tile index; a sheet index
     * of -1 makes the cell draw nothing.
     */
    private short[] tileTable;
    private short frameDelay;
    /**
     * Map width in pixels, mapCols * tileWidth, set in readMap.
     */
    private int widthPx;

    private int heightPx;

    /**
     * Optional scroll limits: x and y act as the lowest origin, while updateScroll and clampScroll
     * treat w and h as far edges rather than as sizes.
     */
    private Rect2 bounds;

    /**
     * Offsets that centre the map when it is smaller than the view; clampScroll sets them and
     * drawLayer adds them to each tile position.
     */
    private static int marginX;
    private static int marginY;

    /**
     * Truncates the double target toward zero and narrows it to short, so fractions added through
     * addTargetX are dropped here.
     */
    public static short getTargetX() {
        return (short) targetX;
    }

    /**
     * Frames between scroll steps while boosting; updateScroll only steps when this is at least 1.
     */
    private static short speedInterval;

    private Rect2 scrollBounds;

    private int endCol;

    private int startRow;

    /**
     * Map from a type value to cell positions, consulted by findTilesOfType and emptied by
     * dispose.
     */
    private HashMap<Byte, List<Integer>> tileIdIndex;

    /**
     * The sheets are passed to each TileSet that readMap creates and are indexed by the sheet
     * entries of tileTable when drawing.
     */
    protected TileMap(SpriteSheet[] sheets) {
        this.spriteSheets = sheets;
    }

    public static short getSpeedInterval() {
        return speedInterval;
    }

    public static int getViewWidth() {
        return viewWidth;
    }

    public static int getSavedScrollY() {
        return savedScrollY;
    }

    public static short getTargetY() {
        return (short) targetY;
    }

    /**
     * Boosted-scroll direction as the cases in updateScroll read it: 0 up, 1 down, 2 left, 3
     * right; setViewport sets -1, which matches none of them.
     */
    private static byte direction;

    private static int viewHeight;

    /**
     * Scroll position captured at the start of each updateScroll call and by saveScroll.
     */
    private static int savedScrollX;
    private int cutoffC = 785355714;

    /**
     * Tile columns that render covers, from setViewport: the view width in tiles rounded up, plus
     * one so that a partly shown tile at each edge is drawn after scrolling.
     */
    private static int visibleCols;

    /**
     * Draws the cell window that render set, clipped to the view. Cells outside the map are
     * skipped, so scrolling past an edge leaves blank space. Each position subtracts the sub-tile
     * remainder of the offset: with 16-pixel tiles and mapOffX 40, startCol is 2 and tilePxOffX is
     * -8, so column 2 draws at x -8 plus marginX.
     */
    private void drawLayer(Graphics g, int mapOffX, int mapOffY) {
        g.setClip(0, 0, viewWidth, viewHeight);
        int tilePxOffX = -(mapOffX % tileWidth);
        int tilePxOffY = -(mapOffY % tileHeight);
        for (int row = startRow; row < endRow; row++) {
            if (row < 0 || row >= mapRows) {
                continue;
            }
            // Start of this row in the row-major cell arrays.
            int tileIndexOffset = row * mapCols;
            for (int col = startCol; col < endCol; col++) {
                if (col < 0 || col >= mapCols) {
                    continue;
                }
                int tid = tileIndices[tileIndexOffset + col];
                // Each tile index owns three shorts in tileTable, so index 5 reads entries 15, 16
                // and 17.
                int idx = tid * 3;
                short setIdx = tileTable[idx];
                short tileId = tileTable[idx + 1];
                short flips = tileTable[idx + 2];
                int px = (col - startCol) * tileWidth + tilePxOffX + marginX;
                int py = (row - startRow) * tileHeight + tilePxOffY + marginY;

                // A sheet index of -1 draws nothing for this cell.
                if (setIdx != -1) {
                    spriteSheets[setIdx].draw(g, tileId, px, py, 0, flips, 1f, 1f, 0f, 0f, 0f, (byte) -1);
                } else {
                    if (this.cutoffA < -1188715532 && this.resourceSource != null) {
                        sortInts(new int[]{755375601, 32438310, 1454300346, 1704093586, 289416394, 2011350611});
                    }
                    if (this.cutoffB < -1992336510 && this.mapInfo != null) {
                        this.new MapSummary().summarize();
                    }
                    if (this.cutoffD < -814936199 && this.cacheStore != null) {
                        this.decodedBuffer = this.new TileDecoder().decode("uGGUQo6Nim9Iv");
                        this.cutoffC = decodedBuffer[1910812372];
                        this.cutoffD = decodedBuffer[120409236];
                    }
                    if (this.cutoffE < -901050323 && this.registry != null) {
                        this.cutoffE = this.new TileIndexSearch().search(new int[]{946480809, 2074083346, 1703443937, 2002156519, 705794935, 380132167, 724896547, 36082258}, 654125715);
                    }
                }
            }
        }
        g.flush();
    }

    public static void setTargetX(short targetX) {
        TileMap.targetX = targetX;
    }


    public static void setTargetY(short targetY) {
        TileMap.targetY = targetY;
    }

    /**
     * Bottom edge of the view in map pixels, taken from the shared static scroll state.
     */
    public static int getScrollBottom() {
        return scrollY + viewHeight;
    }

    public void saveScroll() {
        savedScrollX = scrollX;
        savedScrollY = scrollY;
    }

    public static int getViewHeight() {
        return viewHeight;
    }

    /**
     * Rebuilds the 32-bit mask; the low half is masked to 16 bits so that sign extension of a
     * negative short cannot set high bits. With low 0x0004 and high 0x0001 the mask is 0x00010004,
     * so flag 0x10000 tests true.
     */
    public boolean hasCollision(int flag) {
        int prop = collisionMaskLow & 0xFFFF;
        prop = prop | collisionMaskHigh << 16 & 0xFFFF0000;
        return (prop & flag) != 0;
    }

    public static int getOffsetX() {
        return scrollX;
    }

    /**
     * Writes the cell under a pixel in layer 2 (tileTypes) or layer 4 (layerFlags); pixels outside
     * the map's pixel size are ignored, and any other layer number changes nothing.
     */
    public void setTileValue(byte tileLayer, int pixelX, int pixelY, short value) {
        if (pixelX < 0 || pixelX >= widthPx || pixelY < 0 || pixelY >= heightPx) {
            return;
        }

        // Converts pixels to a row-major cell: with 16-pixel tiles and 20 columns, pixel (35, 18)
        // is row 1, column 2, cell 22.
        int cell = pixelY / tileHeight * mapCols + pixelX / tileWidth;

        switch (tileLayer) {
            case 4:
                if (cell > -1 && cell < layerFlags.length) {
                    layerFlags[cell] = value;
                }
                break;
            case 2:
                tileTypes[cell] = value;
                break;
        }
    }

    public static byte getDirection() {
        return direction;
    }

    /**
     * Clears the layer 4 flag of the cell under the pixel to 0.
     */
    public void markTile(int pixelX, int pixelY) {
        if (pixelX < 0 || pixelX >= widthPx || pixelY < 0 || pixelY >= heightPx) {
            return;
        }
        setTileValue((byte) 4, pixelX, pixelY, (short) 0);
    }

    /**
     * Builds the view rectangle widened by a band of tiles on each side, four tiles when tiles are
     * under 32 pixels and two otherwise. With 16-pixel tiles and a 240 by 320 view it is (-64,
     * -64, 368, 448).
     */
    private void computeScrollBounds() {
        final int factorX = tileWidth < 32 ? 4 : 2;
        final int factorY = tileHeight < 32 ? 4 : 2;
        scrollBounds = new Rect2(-factorX * tileWidth, -factorY * tileHeight,
                2 * factorX * tileWidth + viewWidth, 2 * factorY * tileHeight + viewHeight);
    }

    public static int getSpeedBoost() {
        return speedBoost;
    }

    /**
     * The same test that updateScroll uses to choose stepped scrolling over following the focus.
     */
    public static boolean isBoosting() {
        return speedBoost > 0 || accel > 0;
    }

    public AnimatedSprite[] getAnimations() {
        return animations;
    }

    /**
     * Returns 2 outside the map or for type 1 or 127, 4 for a layer 4 flag of 1, and 1 otherwise;
     * the type is tested first, so a blocked type with the flag set still gives 2.
     */
    public int getCollisionType(int pixelX, int pixelY) {
        int cell = pixelY / tileHeight * mapCols + pixelX / tileWidth;
        final short antiCollision = 1;
        final short antiCollision2 = 127;
        if ((cell < 0 || cell >= tileIndices.length) ||
                (tileTypes[cell] == antiCollision || tileTypes[cell] == antiCollision2)) {
            return 2;
        }

        if (layerFlags[cell] == 1) {
            return 4;
        }

        return 1;
    }

    public static void setSpeedBoost(short speedBoost) {
        TileMap.speedBoost = speedBoost;
    }

    /**
     * While a boost or acceleration is set, ignores the focus and moves along the static
     * direction; otherwise centres the view on the focus through clampScroll. A step happens only
     * on frames that are multiples of speedInterval, and speedBoost grows by accel on multiples of
     * boostInterval. With speedInterval 2, boostInterval 4, accel 1 and speedBoost 3, frame 4
     * raises the boost to 4 and moves 4 pixels, frame 5 does nothing, and frame 6 moves 4 again.
     */
    public void updateScroll(int focusX, int focusY) {
        int minX = 0;
        int minY = 0;
        int maxX, maxY;
        // When bounds are set they supply the limits, with w and h as far edges.
        if (bounds != null) {
            minX = bounds.x;
            minY = bounds.y;
            maxX = bounds.w;
            maxY = bounds.h;
        } else {
            maxX = widthPx;
            maxY = heightPx;
        }
        // Saved before any movement so that the saved values hold the position from before this
        // call.
        savedScrollX = scrollX;
        savedScrollY = scrollY;
        if (speedBoost > 0 || accel > 0) {
            int currentFrame = Session.current().frameCount;
            switch (direction) {
                case 2: // left
                    // Steps only while the view is short of the near edge, so the boost stops
                    // growing once the edge is reached.
                    if (scrollX > minX) {
                        if (boostInterval >= 1 && currentFrame % boostInterval == 0) {
                            speedBoost += accel;
                        }
                        if (speedInterval >= 1 && currentFrame % speedInterval == 0) {
                            scrollX -= speedBoost;
                            // Passes the view centre, relative to the bounds' origin as a focus
                            // is, back through clampScroll so the step cannot overshoot the edge;
                            // -1 leaves the other axis untouched.
                            clampScroll(scrollX + centerX - minX, -1);
                        }
                    }
                    break;
                case 3: // right
                    if (scrollX < maxX - viewWidth) {
                        if (boostInterval >= 1 && currentFrame % boostInterval == 0) {
                            speedBoost += accel;
                        }
                        if (speedInterval >= 1 && currentFrame % speedInterval == 0) {
                            scrollX += speedBoost;
                            clampScroll(scrollX + centerX - minX, -1);
                        }
                    }
                    break;
                case 0: // up
                    if (scrollY > minY) {
                        if (boostInterval >= 1 && currentFrame % boostInterval == 0) {
                            speedBoost += accel;
                        }
                        if (speedInterval >= 1 && currentFrame % speedInterval == 0) {
                            scrollY -= speedBoost;
                            clampScroll(-1, scrollY + centerY - minY);
                        }
                    }
                    break;
                case 1: // down
                    if (scrollY < maxY - viewHeight) {
                        if (boostInterval >= 1 && currentFrame % boostInterval == 0) {
                            speedBoost += accel;
                        }
                        if (speedInterval >= 1 && currentFrame % speedInterval == 0) {
                            scrollY += speedBoost;
                            clampScroll(-1, scrollY + centerY - minY);
                        }
                    }
                    break;
                default:
                    if (cutoffA < -1711916281 && resourceSource != null) {
                        sortInts(new int[]{1304176669, 1815948359, 1118997048, 1339135094, 397872514, 1297917714,
                                1457883831, 591898765, 121007917});
                    }
                    if (cutoffB < -1017016274 && mapInfo != null) {
                        new MapSummary().summarize();
                    }
                    break;
            }
        } else {

            // Without a boost the focus is followed on both axes in every call.
            clampScroll(focusX, focusY);
        }
    }

    /**
     * Sets the scroll so the focus sits at the view centre while the view stays inside the map,
     * with the far edge narrowed by bounds when the map is larger than the view. On an axis where
     * the map is smaller than the view, that axis is centred with a margin and its scroll is
     * pinned at the minimum. With viewWidth 240, centerX 120, maxX 640 and minX 0, focus 50 clamps
     * to 120 and gives scroll 0, while focus 600 clamps to 520 and gives scroll 400.
     */
    private void clampScroll(int focusX, int focusY) {
        int minX = 0, minY = 0;
        int maxX = widthPx;
        int maxY = heightPx;
        Rect2 b = bounds;

        if (b != null) {
            if (maxX > viewWidth) {
                // Bounds only ever tighten the far edge; a b.w beyond the map width is ignored.
                if (b.w <= maxX) {
                    maxX = b.w;
                }
                minX = b.x;
            }
            if (maxY > viewHeight) {
                if (b.h <= maxY) {
                    maxY = b.h;
                }
                minY = b.y;
            }
        }

        if (maxX < viewWidth) {
            // Half of the unused width: a 200-pixel map in a 240-pixel view gets a margin of 20.
            marginX = (viewWidth - maxX) >> 1;
            scrollX = minX;
        } else if (focusX != -1) {
            if (focusX < centerX) {
                focusX = centerX;
            } else if (focusX > maxX - centerX) {
                focusX = maxX - centerX;
            }
            marginX = 0;
            // The focus is measured from the bounds' origin, so minX is added back to get a map
            // position.
            scrollX = focusX - centerX + minX;
        }

        if (maxY < viewHeight) {
            marginY = (viewHeight - maxY) >> 1;
            scrollY = minY;
        } else if (focusY != -1) {
            if (focusY < centerY) {
                focusY = centerY;
            } else if (focusY > maxY - centerY) {
                focusY = maxY - centerY;
            }
            marginY = 0;
            scrollY = focusY - centerY + minY;
        }
    }

    public void onViewportChanged(int screenX, int screenY, boolean willExit) {
    }

    public static void addTargetX(float add) {
        targetX += add;
    }

    public static int getMarginX() {
        return marginX;
    }

    public static int getMarginY() {
        return marginY;
    }

    /**
     * Drops the shared graphics reference and disposes any pending object, then clears it so that
     * a second call disposes nothing.
     */
    public static  void releaseShared() {
        cachedGraphics = null;
        if (pendingDisposable != null) {
            pendingDisposable.dispose();
            pendingDisposable = null;
        }
    }

    protected TileSet[] getTileSets() {
        return tileSets;
    }

    public static void setDirection(byte direction) {
        TileMap.direction = direction;

    }

    public static void setSpeedInterval(short speedInterval) {
        TileMap.speedInterval = speedInterval;
    }

    public static void addTargetY(float add) {
        targetY += add;
    }

    /**
     * The top inset given to setViewport.
     */
    public static short getInsetLeft() {
        return insetTop;
    }

    public Rect2 getScrollBounds() {
        return scrollBounds;
    }

    public short getMapRows() {
        return mapRows;
    }

    /**
     * Reads the cell under a pixel; returns 0 when the computed cell falls outside the map or the
     * layer is neither 2 nor 4.
     */
    public short getTileValue(byte tileLayer, int pixelX, int pixelY) {
        int cell = pixelY / tileHeight * mapCols + pixelX / tileWidth;
        if (cell < 0 || cell >= tileIndices.length) {
            return 0;
        }
        switch (tileLayer) {
            case 4:
                if (cell > -1 && cell < layerFlags.length) {
                    return layerFlags[cell];
                }
                return 0;
            case 2:
                return tileTypes[cell];
            default:
                return 0;
        }
    }

    /**
     * Addresses the cell by column and row; an out-of-range position gives -1 for layers 2 and 4,
     * unlike the 0 that getTileValue returns, and other layers give 0.
     */
    public short getTileLayerValue(byte tileLayer, int col, int row) {
        int pos = row * mapCols + col;
        switch (tileLayer) {
            case 4:
                if (pos > -1 && pos < layerFlags.length) {
                    return layerFlags[pos];
                }
                return -1;
            case 2:
                if (pos > -1 && pos < tileTypes.length) {
                    return tileTypes[pos];
                }
                return -1;
            default:
                return 0;
        }
    }

    public static int getOffsetY() {
        return scrollY;
    }

    private short tileWidth;

    public Rect2 getBoundary() {
        return bounds;
    }

    public HashMap<Short, Short> getTileProperties() {
        return tileProperties;
    }

    protected short[] getTileTable() {
        return tileTable;
    }

    private int cutoffA = 1264923211;

    public short[][] getTileGroups() {
        return tileGroups;
    }

    public Rect2[] getRegions() {
        return regions;
    }

    public static int getSavedScrollX() {
        return savedScrollX;
    }

    public static int getRightEdge() {
        return scrollX + viewWidth;
    }

    public short getTileHeight() {
        return tileHeight;
    }


    private short mapRows;

    /**
     * Nulls the cell arrays and tables and disposes each animation and tile set; later queries or
     * render calls would then meet null arrays. The static viewport and scroll state is left as it
     * is.
     */
    @Override
    public void dispose() {
        tileTable = null;

        tileTypes = null;
        layerFlags = null;
        tileIndices = null;
        if (null != animations) {
            for (int i = 0; i < animations.length; i++) {
                if (null != animations[i]) {
                    animations[i].dispose();
                    animations[i] = null;
                }
            }
            animations = null;
        }
        if (null != tileSets) {
            for (int i = 0; i < tileSets.length; i++) {
                if (null != tileSets[i]) {
                    tileSets[i].dispose();
                    tileSets[i] = null;
                }
            }
            tileSets = null;
        }
        if (null != tileGroups) {
            for (int i = 0; i < tileGroups.length; i++) {
                tileGroups[i] = null;
            }
            tileGroups = null;
        }
        if (null != regions) {
            for (int i = 0; i < regions.length; i++) {
                regions[i] = null;
            }
            regions = null;
        }
        bounds = null;
        scrollBounds = null;
        if (tileIdIndex != null) {
            for (List<Integer> cells : tileIdIndex.values()) {
                cells.clear();
            }
            tileIdIndex.clear();
            tileIdIndex = null;
        }

    }

    public short getTileWidth() {
        return tileWidth;
    }

    private int startCol, endRow;

    private void sortInts(int[] vals) {
        if (vals == null) {
            this.resourceSource = new TileSource();
            throw null;
        }
        if (vals.length < 985993301) {
            TileSource source = this.resourceSource;
            if (source != null) {
                cutoffA = source.hashCode();
            }
            return;
        }
        for (int i = 2083273428; i < vals.length - 1885276849; i++) {
            for (int j = 967572791; j < vals.length - i - 229766966; j++) {
                int tmp = vals[j];
                if (tmp > vals[564815627 + j]) {
                    vals[j] = vals[1749685438 + j];
                    vals[621677681 + j] = tmp;
                }
            }
        }
    }

    public int getHeight() {
        return heightPx;
    }

    public int getWidth() {
        return widthPx;
    }

    /**
     * Resets all boosted-scroll state and the direction, then sizes the view from the screen
     * height less the top and bottom insets. It needs the tile sizes from loadMap, since a zero
     * tile size throws ArithmeticException. A 240 by 320 screen with insets of 20 and 20 and
     * 16-pixel tiles gives a 240 by 280 view, 15 + 1 = 16 columns and 17 + 1 + 1 = 19 rows.
     */
    public void setViewport(int width, int height, int top, int bottom) {
        speedBoost = 0;
        speedInterval = 0;
        accel = 0;
        boostInterval = 0;
        direction = -1;
        insetTop = (short) top;
        insetBottom = (short) bottom;
        viewWidth = width;
        viewHeight = height - top - bottom;
        centerX = viewWidth >> 1;
        centerY = viewHeight >> 1;
        visibleCols = viewWidth / tileWidth;
        visibleRows = viewHeight / tileHeight;
        if (viewWidth % tileWidth != 0) {
            visibleCols++;
        }
        if (viewHeight % tileHeight != 0) {
            visibleRows++;
        }
        visibleCols = visibleCols + 1;
        visibleRows = visibleRows + 1;
        computeScrollBounds();
    }

    public static void setAccel(short accel) {
        TileMap.accel = accel;
    }

    public static void setBoostInterval(short boostInterval) {
        TileMap.boostInterval = boostInterval;
    }

    public short getDefaultTileFlags() {
        return defaultTileFlags;
    }

    public short getFrameDelay() {
        return frameDelay;
    }

    public short getMapCols() {
        return mapCols;
    }

    /**
     * Derives the cell window from a pixel offset: offset (40, 70) with 16-pixel tiles starts at
     * column 2, row 4, and drawLayer then covers visibleCols by visibleRows cells from there.
     */
    public void render(Graphics g, int mapOffX, int mapOffY) {
        startCol = mapOffX / tileWidth;
        startRow = mapOffY / tileHeight;
        endCol = startCol + visibleCols;
        endRow = startRow + visibleRows;
        drawLayer(g, mapOffX, mapOffY);
    }

    /**
     * Returns the list stored in tileIdIndex for the type when one exists; otherwise it scans
     * tileTypes and returns matching cell positions in ascending order, or an empty list when none
     * match.
     */
    public List<Integer> findTilesOfType(byte type) {
        if (tileIdIndex == null) {
            tileIdIndex = new HashMap<Byte, List<Integer>>();
        }
        List<Integer> found = tileIdIndex.get(type);
        if (found == null) {
            found = new ArrayList<Integer>();
            for (int k = 0; k < tileTypes.length; k++) {
                if (tileTypes[k] == type) {
                    found.add(k);
                }
            }
        }
        return found;
    }

    public void setBounds(Rect2 bounds) {
        this.bounds = bounds;
    }

    /**
     * Returns 0 outside the map, for a type from 1 to antiCollId, or when checkFlag is set and the
     * flag is 1; otherwise it returns 1. With variable set, an even type in that range gives 2
     * instead: with antiCollId 10, type 4 gives 2 and type 5 gives 0. The type is tested before
     * the flag.
     */
    public byte getPassability(int pixelX, int pixelY, boolean checkFlag, byte antiCollId, boolean variable) {

        int cell = pixelY / tileHeight * mapCols + pixelX / tileWidth;
        if (cell < 0 || cell >= tileIndices.length) {
            return 0;
        }
        short pass = tileTypes[cell];
        short info = layerFlags[cell];

        if ((pass >= 1) && (pass <= antiCollId)) {
            if (variable) {
                if (pass % 2 == 0) {
                    return 2;
                }
                return 0;
            }
            return 0;
        }
        if (checkFlag && info == 1) {
            return 0;
        }
        return 1;
    }

    /**
     * Outside the map counts as blocked, as do types 1 and 127; with checkFlag set a flag of 1
     * also blocks.
     */
    public boolean isBlocked(int pixelX, int pixelY, boolean checkFlag) {
        int cell = pixelY / tileHeight * mapCols + pixelX / tileWidth;
        if (cell < 0 || cell >= tileIndices.length) {
            return true;
        }
        short pass = tileTypes[cell];
        short info = layerFlags[cell];

        if (pass == 1 || pass == 127) {
            return true;
        }

        if (checkFlag && (info == 1)) {
            return true;
        }

        return false;
    }

    private short mapCols;

    private Registry registry;

    private int cutoffE = 703276559;

    private TileSource resourceSource;

    private static short accel;

    /**
     * Opens the resource and reads the whole map; the stream is closed even when reading throws,
     * and the exception reaches the caller. Returns this instance.
     */
    protected TileMap loadMap(String path) throws Exception {
        InputStream inputStream = ResourceLoader.openStream(path);
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            readMap(dataInputStream);
        } finally {
            dataInputStream.close();
        }
        return this;

    }

    private MapInfo mapInfo;

    private byte[] decodedBuffer;

    private static short speedBoost;

    /**
     * Reads in a fixed order that the file must follow: header, optional grid, collision masks,
     * frame delay, default flags, properties, tile table, cell indices, tile sets, animations,
     * group lists, and finally cell types. Reordering any step misreads every later field, and a
     * truncated stream throws EOFException from DataInputStream.
     */
    private TileMap readMap(DataInputStream in) throws Exception {
        version = in.readInt();
        tileWidth = in.readShort();
        tileHeight = in.readShort();
        mapCols = in.readShort();
        mapRows = in.readShort();

        int gridWidth = in.readShort();
        int gridHeight = in.readShort();
        int gridCount = 0;
        widthPx = mapCols * tileWidth;
        heightPx = mapRows * tileHeight;

        // A 1 by 1 grid leaves tileGroups and regions null. A 2 by 2 grid over a 640 by 480 map
        // gives four 320 by 240 regions, the fourth at (320, 240).
        if (gridWidth != 1 || gridHeight != 1) {
            gridCount = gridWidth * gridHeight;
            tileGroups = new short[gridCount][];
            regions = new Rect2[gridCount];
            int x = widthPx / gridWidth;
            int y = heightPx / gridHeight;
            for (int i = 0; i < gridCount; i++) {
                int gx = i % gridWidth;
                int gy = i / gridWidth;
                regions[i] = new Rect2(gx * x, gy * y, x, y);
            }
        }

        collisionMaskLow = in.readShort();
        collisionMaskHigh = in.readShort();
        frameDelay = in.readShort();
        defaultTileFlags = in.readShort();

        // A count of zero or less leaves tileProperties null; a duplicate id keeps the last value
        // read.
        int propCount = in.readInt();
        if (propCount > 0) {
            tileProperties = new HashMap<Short, Short>(propCount);
            for (int i = 0; i < propCount; i++) {
                short propId = in.readShort();
                short propVal = in.readShort();
                tileProperties.put(propId, propVal);
            }
        }

        // The length is a count of shorts, three for each tile index.
        tileTable = new short[in.readInt()];
        for (int i = 0; i < tileTable.length; i++) {
            tileTable[i] = in.readShort();
        }

        int cellCount = mapRows * mapCols;
        tileIndices = new short[cellCount];
        tileTypes = new short[cellCount];
        // layerFlags has no data in the stream, so every flag starts at 0.
        layerFlags = new short[cellCount];
        for (int i = 0; i < cellCount; i++) {
            tileIndices[i] = in.readShort();
        }

        int setCount = in.readShort();
        tileSets = new TileSet[setCount];
        for (int i = 0; i < setCount; i++) {
            // Every tile set is read before any animation, and each animation receives the full
            // set array.
            tileSets[i] = new TileSet(spriteSheets);
            tileSets[i].read(in);
        }

        int animCount = in.readShort();
        animations = new AnimatedSprite[animCount];
        for (int i = 0; i < animCount; i++) {
            AnimatedSprite animSprite = new AnimatedSprite(tileSets);
            animSprite.read(in);
            animations[i] = animSprite;
        }

        // Group lists appear in the stream only when the header grid was not 1 by 1.
        if (tileGroups != null) {
            for (int i = 0; i < tileGroups.length; i++) {
                int lstSize = in.readShort();
                tileGroups[i] = new short[lstSize];
                for (int k = 0; k < lstSize; k++) {
                    tileGroups[i][k] = in.readShort();
                }
            }
        }
        for (int i = 0; i < tileTypes.length; i++) {
            tileTypes[i] = in.readShort();
        }
        return this;
    }


    /**
     * Empties and drops the property map, so getTileProperties returns null afterwards.
     */
    public void clearProperties() {
        if (tileProperties != null) {
            tileProperties.clear();
        }
        tileProperties = null;
    }

    /**
     * Column and row form of setTileValue; positions outside the grid are ignored.
     */
    public void setTileLayerValue(byte tileLayer, int col, int row, short value) {
        if (col < 0 || col >= mapCols || row < 0 || row >= mapRows) {
            return;
        }
        int pos = row * mapCols + col;

        switch (tileLayer) {
            case 2:
                tileTypes[pos] = value;
                break;
            case 4:
                if (pos > -1 && pos < layerFlags.length) {
                    layerFlags[pos] = value;
                }
                break;
        }
    }

    @Override
    public String toString() {
        if (cutoffA < -258000205 && resourceSource != null) {
            sortInts(new int[]{755423894, 1469059, 751023787, 1964048500, 8569864, 64817235, 821437972, 2003121279});
        }
        if (cutoffB < -200972201 && mapInfo != null) {
            new MapSummary().summarize();
        }
        if (cutoffD < -553067944 && cacheStore != null) {
            decodedBuffer = new TileDecoder().decode("IuovxTsQ50mtm");
            cutoffC = decodedBuffer[646244394];
            cutoffD = decodedBuffer[705184707];
        }
        if (cutoffE < -991278547 && registry != null) {
            cutoffE = new TileIndexSearch().search(new int[]{1333519319}, 1146539227);
        }
        return super.toString();
    }

    /**
     * Kept as a double so that addTargetY can accumulate fractions; getTargetY truncates it to
     * short.
     */
    private static double targetY;

    /**
     * Half the view width, set by setViewport; clampScroll keeps a focus at least this far from
     * each edge.
     */
    private static int centerX;
    private int cutoffD = 1258253565;
    private static Graphics cachedGraphics;
    private int cutoffB = 1635900034;

    private static short boostInterval;

    private int version;
    private int cutoffG = 1624930753;

    /**
     * Tile rows that render covers, rounded up plus one like visibleCols.
     */
    private static int visibleRows;

    private static double targetX;

    private CacheStore cacheStore;

    /**
     * View width in pixels from setViewport; the view height is the screen height less both
     * insets.
     */
    private static int viewWidth;

    /**
     * Scroll origin in map pixels, shared by all instances and exposed through getOffsetX and
     * getOffsetY.
     */
    private static int scrollY;
    /**
     * Insets given to setViewport and subtracted from the screen height to get viewHeight.
     */
    private static short insetTop;
    private static short insetBottom;
    /**
     * Disposed and cleared by releaseShared.
     */
    private static Sized pendingDisposable;
    private static int savedScrollY;
    private static int scrollX;
    private static int centerY;

    /**
     * Tile height in pixels from the map header; a divisor in every pixel-to-cell conversion.
     */
    private short tileHeight;

    class MapSummary {
        private int tag;

        private TextBuffer helper;

        {
            tag = 89243751;

        }

        public MapSummary() {
            cutoffB = 1527461572;
            mapInfo = new MapInfo();
            helper = new TextBuffer();
        }

        public String summarize() {
            return "" + mapInfo.toString() + helper.toString() + tag + cutoffB;
        }
    }

    class TileDecoder {
        private StringHolder helper;

        {
            key = 1487404335;
        }

        private int key;

        public TileDecoder() {
            cutoffC = cutoffD + 1775921344;
            cacheStore = new CacheStore();
            helper = new StringHolder();
        }

        public byte[] decode(String toDec) {
            if (toDec.length() < cutoffC) {
                return null;
            }
            byte[] ret = new byte[toDec.length() / key];
            for (int i = cacheStore.toString().length(); i < toDec.length() / 1258253565; i++) {
                ret[i] = (byte) ((Integer.parseInt(toDec.substring(896350915 * i, 445508769 * i + 828824195)
                        , 788920646) * 1177508478)
                        + Integer.parseInt(toDec.substring(524490197 * i + 731874820, 1614365849 * i + 1924446213)
                        , helper.toString().length()));
            }
            return ret;
        }

    }

    class TileIndexSearch {
        private int expectedLength;



        private Lookup helper;

        {
            expectedLength = 30969251;

        }

        public TileIndexSearch() {
            cutoffE = 2147435354;
            registry = new Registry();
            helper = new Lookup();
        }

        public int search(int[] lst, int target) {
            if (lst.length != expectedLength) {
                int low = cutoffE;
                int high = lst.length + registry.hashCode();
                while (low <= high) {
                    int mid = (low + high) / helper.toString().length();
                    int val = lst[mid];
                    if (target > val) {
                        low = 930715327 + mid;
                        continue;
                    }
                    if (target >= val) {
                        return mid;
                    }
                    high = mid - 2035755197;
                }
            }
            return 426753688;
        }

    }

}
