/*
 * Robolectric tests that drive MNTMap through its public calls and dispatched MotionEvents, then
 * check its envelope, zoom level, listener calls, child views and drawn pixels. Before each test
 * the map is shown at level 9, centred on CX, CY, in a fresh activity; at that level one screen
 * pixel is 2 map units, which at, assertAt and the expected values rely on. Listener arguments are
 * gathered in heard, and conditions met on other threads are waited for with AppRun.settle and a
 * time limit in milliseconds.
 */
package com.talralia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralia.data.Tile;
import com.talralia.event.LongTouchEventListener;
import com.talralia.event.MapBoundaryListener;
import com.talralia.event.TouchEventListener;
import com.talralia.overlay.geo.Coordinate;
import com.talralia.overlay.geo.Envelope;
import com.talralia.overlay.geo.Polygon;
import com.talralia.overlay.view.InfoWindow;
import com.talralia.overlay.view.Marker;
import com.talralia.overlay.view.OverlayView;
import com.talralia.overlay.view.Tooltip;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import kr.co.garrolia.seetalk.AppRun;

import unnamed.TileCache;
import unnamed.TileDownloader;
import unnamed.TileGrid;
import unnamed.TileWorkerPool;
import unnamed.WorkerPool;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * MNTMap as a library in a plain activity, built as SeoulMapActivity builds it, against the
 * map server stand-in (levels 1 to 12, 2 map units per pixel at level 9).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MNTMapTest {
	/**
	 * The Seoul point that ProjectionTest converts, taken in GRS80 TM Mid metres and rounded to
	 * centimetres.
	 */
	private static final double CX = 198044.35, CY = 551879.15;

	private MNTMap map;

	/**
	 * Each entry holds the arguments of one listener call; a touch entry has two elements and a
	 * long-touch entry has one, which tells them apart.
	 */
	private final List<Object[]> heard = new ArrayList<Object[]>();

	@BeforeClass
	public static void server() throws Exception {
		// Started once for the whole class, before any map is built.
		AppRun.startMapServer();
	}

	@Before
	public void showMap() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The centre and level are set before the view is attached, so the first layout already
		// shows them.
		map = new MNTMap(activity, "key", "chinab_normal");
		map.setMapCenter(CX, CY, 9);
		activity.setContentView(map);
		// The map has no size until layout runs; the tests measure and draw only after this.
		assertTrue(AppRun.settle(2000, () -> map.getWidth() > 0));
		render();
	}

	@Test
	public void zoomsWithinTheServiceLevelsAndTellsTheBoundary() throws Exception {
		map.addMapBoundaryListener(new MapBoundaryListener() {
			public boolean changeBoundary(Envelope envelope, int zoom) {
				heard.add(new Object[] { envelope, zoom });
				return false;
			}
		});
		map.zoomIn();
		// The zoom runs on another thread, so the test waits both for the new level and for no
		// ZoomTask frame in any thread.
		assertTrue(AppRun.settle(5000, () -> map.getNowLevel() == 10 && !zooming()));
		// At level 10 the envelope is as wide in map units as the view is in pixels: 1 unit per
		// pixel, half of level 9.
		assertEquals(map.getWidth() * 1.0, map.getNowMBR().getWidth(), 1);
		assertEquals(CX, map.getNowMBR().centre().getX(), 1);
		// The last boundary call carries the current envelope and the new level.
		assertEquals(map.getNowMBR(), heard.get(heard.size() - 1)[0]);
		assertEquals(10, heard.get(heard.size() - 1)[1]);
		Envelope atTen = (Envelope) heard.get(heard.size() - 1)[0];
		map.zoomOut();
		assertTrue(AppRun.settle(5000, () -> map.getNowLevel() == 9 && !zooming()));
		// Back at level 9 the width is 2 units per pixel again; the tolerance doubles with it.
		assertEquals(map.getWidth() * 2.0, map.getNowMBR().getWidth(), 2);
		// The envelope a listener kept is its own: the next move leaves it as it was.
		assertEquals(map.getWidth() * 1.0, atTen.getWidth(), 1);

		// Zooming past the top (12) or the bottom (1) level leaves the level unchanged; this is
		// checked at once, with no wait.
		map.setMapCenter(CX, CY, 12);
		map.zoomIn();
		assertEquals(12, map.getNowLevel());
		map.setMapCenter(CX, CY, 1);
		map.zoomOut();
		assertEquals(1, map.getNowLevel());
	}

	@Test
	public void dragMovesAndPinchZoomsTheMap() throws Exception {
		drag(300, 500, 100, 60);
		// Dragged 100 px right and 60 px down at 2 units per px: the centre moves west and north.
		assertEquals(CX - 200, map.getNowMBR().centre().getX(), 2);
		// Map y grows upward, so dragging down 60 px moves the centre 120 units north.
		assertEquals(CY + 120, map.getNowMBR().centre().getY(), 2);
		assertEquals(9, map.getNowLevel());

		// The first finger goes down at (300, 500); the pinch then puts fingers at x 300 and 400,
		// 100 px apart, and spreads them to 150 and 550, 400 px apart.
		touch(MotionEvent.ACTION_DOWN, 300, 500);
		pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 400);
		pinch(MotionEvent.ACTION_MOVE, 150, 550);
		pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 550);
		touch(MotionEvent.ACTION_UP, 150, 500);
		// A fourfold spread ends one level in, and the x of the centre stays where the drag left
		// it.
		assertEquals(10, map.getNowLevel());
		assertEquals(CX - 200, map.getNowMBR().centre().getX(), 2);
	}

	@Test
	public void straightDragsPanByTheDraggedDistanceAndAWobbleIsATap() throws Exception {
		map.addTouchEventListener((event, coord, views) -> heard.add(new Object[] { coord }));
		// 300 px left at 2 units per px moves the centre 600 units east.
		drag(400, 500, -300, 0);
		assertEquals(CX + 600, map.getNowMBR().centre().getX(), 2);
		assertEquals(CY, map.getNowMBR().centre().getY(), 2);
		// 350 px down moves it 700 units north, with x unchanged.
		drag(400, 300, 0, 350);
		assertEquals(CX + 600, map.getNowMBR().centre().getX(), 2);
		assertEquals(CY + 700, map.getNowMBR().centre().getY(), 2);
		// Neither drag reached the touch listener.
		assertEquals(0, heard.size());

		// A 6 by -4 px movement pans nothing and is reported as one tap.
		drag(400, 500, 6, -4);
		assertEquals(CX + 600, map.getNowMBR().centre().getX(), 2);
		assertEquals(CY + 700, map.getNowMBR().centre().getY(), 2);
		assertEquals(1, heard.size());
	}

	@Test
	public void aWorkerCancelledAsItIsParkedLoadsTheNextTileItIsGiven() throws Exception {
		// As TileWorkerPool.stopStale may cancel a worker after its finish() cleared the flag,
		// before it was parked.
		WorkerPool pool = new WorkerPool();
		// A new pool has no parked worker, so this makes one.
		TileDownloader worker = (TileDownloader) pool.obtain();
		worker.cancel();
		pool.release(worker);
		// release parks the worker and obtain takes the last parked one, so the same object comes
		// back, still flagged as cancelled.
		assertSame(worker, pool.obtain());
		Tile tile = new Tile();
		tile.setIndex(9);
		// No map is passed; the test checks only that the tile gets an image.
		worker.init(tile, null, MNTMap.mapServiceOf(map), false);
		worker.start();
		assertTrue(AppRun.settle(5000, () -> tile.getImage() != null));
	}

	@Test
	public void aTileWhoseWorkerWasCancelledIsFetchedWhenItsLevelComesBack() throws Exception {
		// A level-8 worker still busy with the centre tile (1024 units a side) when the map went to
		// level 9: stopStale cancels it, and the map comes back to level 8 before it has ended.
		String key = "8_193_538.png";
		TileWorkerPool pool = MNTMap.tileManagerOf(map);
		// The worker is kept out of the parked list for the whole test and released at the end.
		TileDownloader worker = (TileDownloader) pool.obtain();
		Tile tile = new Tile();
		tile.setIndex(8);
		tile.setKey(key);
		tile.setExtent(new Envelope());
		// The extent 193..194 by 538..539 times 1024 holds CX (198044 / 1024 is about 193.4) and
		// CY (551879 / 1024 is about 538.9), which makes this the centre tile of level 8.
		tile.getExtent().init(193 * 1024, 194 * 1024, 538 * 1024, 539 * 1024);
		worker.init(tile, map, MNTMap.mapServiceOf(map), false);
		// The current level-9 envelope and level make this level-8 worker stale.
		pool.stopStale(map.getNowMBR(), 9);
		map.setMapCenter(CX, CY, 8);
		// Downloaded and drawn: the centre turns from the grey background to the tile's pink.
		assertTrue(AppRun.settle(5000, () -> {
			int centre = render().getPixel(map.getWidth() / 2, map.getHeight() / 2);
			// Red exceeding blue by more than 20 tells the tile's colour from the grey background.
			return Color.red(centre) - Color.blue(centre) > 20;
		}));
		pool.release(worker);
	}

	@Test
	public void overlaysSitAtTheirMapPointsAndListenersGetMapCoordinates() throws Exception {
		// All overlay points are placed by screen pixel through at(), using this envelope.
		Envelope mbr = map.getNowMBR();
		Bitmap pin = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		Marker marker = new Marker(at(mbr, 150, 300), "pin", pin);
		// With a 20 by 30 pin and a -15 offset, the view spans 140..160 across and 270..300 down,
		// which the asserts below check.
		marker.setOffset(0, -15);	// as SeoulMapActivity does: the pin's tip on the point
		marker.setTextColor(Color.BLUE);
		Tooltip tooltip = new Tooltip(at(mbr, 400, 300), "tip");
		tooltip.setBackGroundLineColor(Color.RED);
		tooltip.setBackGroundColor(Color.YELLOW);
		TextView content = new TextView(map.getContext());
		content.setText("info");
		InfoWindow info = new InfoWindow(at(mbr, 400, 700), null, content,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		info.setBackGroundLineColor(Color.MAGENTA);
		info.setBackGroundColor(Color.CYAN);
		Polygon square = new Polygon();
		square.addCoordinate(at(mbr, 100, 800));
		square.addCoordinate(at(mbr, 200, 800));
		square.addCoordinate(at(mbr, 200, 900));
		square.addCoordinate(at(mbr, 100, 900));
		Paint red = new Paint();
		red.setColor(Color.RED);
		square.setPaint(red);
		for (com.talralia.overlay.Overlay overlay : new com.talralia.overlay.Overlay[] { marker, tooltip, info, square }) {
			map.addOverlay(overlay);
		}
		Bitmap drawn = render();

		assertEquals(140, marker.getViewArea().left, 0);
		assertEquals(300, marker.getViewArea().bottom, 0);
		// Tooltip and info window are centred on their point horizontally, with their bottom edge
		// on it.
		assertEquals(400, (tooltip.getView().getLeft() + tooltip.getView().getRight()) / 2, 1);
		assertEquals(300, tooltip.getView().getBottom());
		assertEquals(400, (info.getView().getLeft() + info.getView().getRight()) / 2, 1);
		assertEquals(700, info.getView().getBottom());
		// The square covers screen 100..200 by 800..900, so (150, 850) is inside it and (250, 850)
		// is outside.
		assertEquals(Color.RED, drawn.getPixel(150, 850));
		assertTrue(drawn.getPixel(250, 850) != Color.RED);
		assertEquals(Color.BLUE, find(map, "pin").getCurrentTextColor());
		assertWindow(drawn, tooltip.getView(), Color.RED, Color.YELLOW);
		assertWindow(drawn, info.getView(), Color.MAGENTA, Color.CYAN);

		map.addTouchEventListener(new TouchEventListener() {
			public boolean onTouchEvent(MotionEvent event, Coordinate coord, Vector views) {
				// Returns the result of add, which is true, so the event counts as handled.
				return heard.add(new Object[] { coord, views });
			}
		});
		map.addLongTouchEventListener(new LongTouchEventListener() {
			public boolean onLongTouchEvent(MotionEvent event, Coordinate coord) {
				return heard.add(new Object[] { coord });
			}
		});
		// y 290 lies inside the pin's 270..300, so the marker is among the views passed with the
		// tap.
		tap(150, 290);
		assertEquals(1, heard.size());
		assertAt(mbr, 150, 290, (Coordinate) heard.get(0)[0]);
		assertTrue(((Vector) heard.get(0)[1]).contains(marker));
		// A press held with no ACTION_UP is a long touch; its entry has one element.
		touch(MotionEvent.ACTION_DOWN, 500, 1000);
		assertTrue(AppRun.settle(3000, () -> heard.size() == 2));
		assertEquals(1, heard.get(1).length);
		assertAt(mbr, 500, 1000, (Coordinate) heard.get(1)[0]);
		// The UP ends the press that was held.
		touch(MotionEvent.ACTION_UP, 500, 1000);

		for (com.talralia.overlay.Overlay overlay : new com.talralia.overlay.Overlay[] { marker, tooltip, info, square }) {
			map.removeOverlay(overlay);
		}
		// Removing all four overlays leaves the map with no child views.
		assertEquals(0, map.getChildCount());
		assertTrue(render().getPixel(150, 850) != Color.RED);
	}

	@Test
	public void measuresDistanceAndAreaOfTappedPointsUntilTheEndMarker() throws Exception {
		// Tapped points are 300 px apart, so 600 units, shown as 600.0 m beside the start label.
		map.startDistance(MNTMap.DRAWMODE_DISTANCE, null);
		tap(100, 400);
		tap(400, 400);
		render();
		assertTrue(texts(map).contains("시작점"));
		assertTrue(texts(map).contains("600.0 m"));
		// 500 px down adds 1000 units, giving a total of 1600, shown in km.
		tap(400, 900);
		render();
		assertTrue(texts(map).contains("1.6 km"));

		map.startDistance(MNTMap.DRAWMODE_AREA, null);
		// Starting area mode clears the distance drawing.
		assertEquals(0, map.getChildCount());
		// The rectangle is 600 by 625 px, so 1200 by 1250 units, 1500000 m², shown as 1.5 km².
		tap(50, 100);
		tap(650, 100);
		tap(650, 725);
		tap(50, 725);
		tap(300, 400);	// inside the area: not added
		render();
		// 1200 x 1250 map units
		assertTrue(texts(map).toString(), texts(map).contains("1.5 km²"));

		// The end marker is the image beside the value.
		TextView value = find(map, "1.5 km²");
		((ViewGroup) value.getParent()).getChildAt(1).performClick();
		// The end marker removes the drawing, and a later tap adds no point.
		assertEquals(0, map.getChildCount());
		tap(200, 200);
		render();
		assertEquals(0, map.getChildCount());
	}

	@Test
	public void mapsWithNoCentreOrNoServiceAreShownWithoutFailing() throws Exception {
		// A second map in the same activity, built without setMapCenter.
		Activity activity = (Activity) map.getContext();
		MNTMap plain = new MNTMap(activity, "key", "chinab_normal");
		activity.setContentView(plain);
		assertTrue(AppRun.settle(2000, () -> plain.getWidth() > 0));
		// No centre set: the middle of the service's area.
		assertEquals(200000, plain.getNowMBR().centre().getX(), 1);
		assertEquals(550000, plain.getNowMBR().centre().getY(), 1);

		// A server that cannot be reached, and the context-only constructor: no service at all.
		Field server = MNTMap.class.getDeclaredField("serverUrl");
		server.setAccessible(true);
		Object address = server.get(null);
		// Port 1 on the local host, which the map cannot reach.
		server.set(null, "http://127.0.0.1:1/mapsvr.do?cmd=");
		try {
			MNTMap unreachable = new MNTMap(activity, "key", "chinab_normal");
			unreachable.setMapCenter(CX, CY, 9);	// as SeoulMapActivity does
			// For both maps, adding an overlay, drawing, dragging, tapping and zooming must run
			// without an exception, and changing the service must return false.
			for (MNTMap empty : new MNTMap[] { unreachable, new MNTMap(activity) }) {
				map = empty;
				activity.setContentView(map);
				assertTrue(AppRun.settle(2000, () -> empty.getWidth() > 0));
				map.addOverlay(new Marker(new Coordinate(CX, CY), "pin", null));
				render();
				drag(300, 500, 100, 60);
				tap(300, 500);
				map.zoomIn();
				map.zoomOut();
				assertFalse(map.setMapService("kor_normal"));
			}
		} finally {
			server.set(null, address);
		}
	}

	@Test
	public void aMarkerWithNoImageShowsItsTextAndClearedListenersAreNotCalled() throws Exception {
		// A marker with a null image shows its text instead, centred on its point.
		Marker label = new Marker(at(map.getNowMBR(), 300, 300), "label", null);
		Tooltip tooltip = new Tooltip(at(map.getNowMBR(), 400, 600), "tip");
		for (OverlayView overlay : new OverlayView[] { label, tooltip }) {
			overlay.setOverlayClickEventListener(o -> heard.add(new Object[] { o }));
			overlay.setOverlayTouchEventListener((e, o) -> heard.add(new Object[] { e, o }));
			map.addOverlay(overlay);
		}
		render();
		TextView text = find(map, "label");
		assertEquals(300, (text.getLeft() + text.getRight()) / 2, 1);
		for (View view : new View[] { text, tooltip.getView() }) {
			view.performClick();
		}
		// One click each reached the click listeners; the touch listeners added nothing.
		assertEquals(2, heard.size());

		// Cleared listeners are not called on a click or on a touch.
		for (OverlayView overlay : new OverlayView[] { label, tooltip }) {
			overlay.setOverlayClickEventListener(null);
			overlay.setOverlayTouchEventListener(null);
		}
		for (View view : new View[] { text, tooltip.getView() }) {
			view.performClick();
			long now = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		}
		assertEquals(2, heard.size());
	}

	@Test
	public void aFullCacheTakesANewTileWhenAllAreShownAndDropsEvictedThumbnails() throws Exception {
		// A cache of 30 tiles whose grid holds the first 30 tiles, so every cached tile is on
		// screen when the 31st is put.
		TileCache cache = new TileCache(30);
		cache.grid = new TileGrid(30, 1, 256, map);
		List<Tile> tiles = new ArrayList<Tile>();
		for (int i = 0; i < 31; i++) {
			tiles.add(tile(i));
			if (i < 30) cache.grid.tiles[i][0] = tiles.get(i);
			cache.put(tiles.get(i));
		}
		// With all tiles on screen, the cache still takes the new one.
		assertSame(tiles.get(30), cache.get(tiles.get(30).getKey()));

		// Nothing shown now: one tile is evicted.
		cache.grid = new TileGrid(0, 0, 256, map);
		cache.put(tile(31));
		for (Tile tile : tiles) {
			// An evicted tile may lose its thumbnail, but no thumbnail may be recycled.
			assertTrue(tile.getThumbnail() == null || !tile.getThumbnail().isRecycled());
		}
	}

	private static Tile tile(int col) {
		Tile tile = new Tile();
		// Keys take the form level_column_row.png, as in the level-8 test's key.
		tile.setKey("9_" + col + "_0.png");
		tile.setImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		tile.setThumbnail(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		return tile;
	}

	/** Whether a zoom animation (ZoomTask, on its own thread) is still running. */
	private static boolean zooming() {
		// Scans the stacks of all live threads for a frame of that class.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals("unnamed.ZoomTask")) return true;
			}
		}
		return false;
	}

	private Bitmap render() {
		// Draws the whole map into a bitmap of its own size, so pixels can be read by screen
		// position.
		Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The map point shown at screen pixel (x, y), at level 9's 2 units per pixel. */
	private static Coordinate at(Envelope mbr, int x, int y) {
		// Pixel offsets times 2 from the envelope's top-left corner; y is flipped because screen y
		// grows downward.
		return new Coordinate(mbr.getMinX() + 2 * x, mbr.getMaxY() - 2 * y);
	}

	private static void assertAt(Envelope mbr, int x, int y, Coordinate coord) {
		assertEquals(mbr.getMinX() + 2 * x, coord.getX(), 0.01);
		assertEquals(mbr.getMaxY() - 2 * y, coord.getY(), 0.01);
	}

	/** The outline and the fill of a window, in the middle of its top edge. */
	private static void assertWindow(Bitmap drawn, View window, int line, int fill) {
		int x = (window.getLeft() + window.getRight()) / 2;
		// The outline is read 1 px below the top edge and the fill 4 px below it.
		assertEquals(line, drawn.getPixel(x, window.getTop() + 1));
		assertEquals(fill, drawn.getPixel(x, window.getTop() + 4));
	}

	/** A one-finger touch from (x, y) that moves by (dx, dy) in two steps and lifts. */
	private void drag(int x, int y, int dx, int dy) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The midpoint uses integer halves, so -300 gives -150.
		touch(MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
		touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event at the same time for down and event, with meta state 0.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Two fingers at (x0, 500) and (x1, 500). */
	private void pinch(int action, int x0, int x1) {
		// Two pointers with ids 0 and 1; the callers shift pointer index 1 into the POINTER_DOWN
		// and POINTER_UP actions.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = 500;
		}
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Texts of every TextView under the view, as AppRun.views gathers them.
		for (View v : AppRun.views(view, v -> v instanceof TextView)) texts.add(((TextView) v).getText().toString());
		return texts;
	}

	private static TextView find(View view, String text) {
		List<View> found = AppRun.views(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
		// The first TextView whose text is exactly equal to the given text, or null if none
		// matches.
		return found.isEmpty() ? null : (TextView) found.get(0);
	}
}
