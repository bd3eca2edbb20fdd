/*
 * Shows a tiled map in an Android ViewGroup. Tile-service descriptions are fetched from a server
 * as JSON, and the selected service's per-level scales are turned into a ScaleLevels table. Tiles
 * are rendered into an off-screen buffer bitmap larger than the view, and the visible part is
 * copied to the screen. Drags and pinches only shift or stretch that buffer through the
 * provisional envelope tempMbr until the gesture ends or a pinch crosses a level, then
 * setMapCenter recomputes nowMbr and redraws the tiles. The order is: the constructor loads
 * services, onSizeChanged builds bitmaps and the viewport, and the first onDraw starts tile
 * drawing. It also records tapped points for distance and area measurement, and static accessors
 * expose internal state to helper classes.
 */
package com.talralia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralia.data.Tile;
import com.talralia.event.LongTouchEventListener;
import com.talralia.event.MapBoundaryListener;
import com.talralia.event.TouchEventListener;
import com.talralia.overlay.Overlay;
import com.talralia.overlay.geo.Coordinate;
import com.talralia.overlay.geo.Envelope;
import com.talralia.overlay.geo.Polygon;
import com.talralia.overlay.view.InfoWindow;
import com.talralia.overlay.view.Tooltip;
import com.talralia.projection.ScreenCoordUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DragTracker;
import unnamed.EndDistanceListener;
import unnamed.MapDrawThread;
import unnamed.MapLongTouchHandler;
import unnamed.OverlayManager;
import unnamed.ScaleLevels;
import unnamed.TileCache;
import unnamed.TileGrid;
import unnamed.TileSource;
import unnamed.TileWorkerPool;
import unnamed.ZoomTask;

public class MNTMap extends ViewGroup {
    /**
     * 거리 측정 타입
     */
    public static final int DRAWMODE_DISTANCE = 1;

    /**
     * 면적 측정 타입
     */
    public static final int DRAWMODE_AREA = 2;

    /**
     * Map-unit envelope now on screen, rebuilt from a centre and mapLevel.scale by updateViewport
     * and setMapCenter; it stays unchanged during a drag or pinch until the gesture is committed.
     */
    private Envelope nowMbr = null;

    /**
     * Provisional envelope for drag and pinch previews; it is created in updateViewport, so
     * gesture code needs onSizeChanged to have run first.
     */
    private Envelope tempMbr = null;

    /**
     * Bounds of the current service's area, set in initLevels; a drag whose new centre falls
     * outside it is held back.
     */
    private Envelope limitMbr = null;

    private Rect viewRect = new Rect();

    private Rect bufferRect = new Rect();

    /**
     * Converts between screen pixels and map units for nowMbr; it is created together with
     * bufferScreenCoord on the first updateViewport.
     */
    private ScreenCoordUtil screenCoord = null;

    /**
     * Same conversion for tempMbr during gestures; its scale is compared with the next level's
     * scale to decide whether a zoom can still be previewed by stretching the buffer.
     */
    private ScreenCoordUtil bufferScreenCoord = null;
    
    /**
     * Scale table and current level of the loaded service; null means no service was loaded, and
     * drawing, touch and centring then return early.
     */
    private ScaleLevels mapLevel = null;
    
    /**
     * Only read back by getMapViewRatio; nothing in this class changes it.
     */
    private double pixelRatio = 1.0d;
    
    /**
     * Pixel edge of one square tile, used for tileBounds, the background tile and fillBackground's
     * grid.
     */
    private int tileSize = 256;
    
    /**
     * Filled with the same reciprocal scales as mapLevel in initLevels.
     */
    private ScaleLevels inverseLevels = null;
    
    private Rect tileBounds = null;
    
    /**
     * Buffer edge as a multiple of the larger view side; a 480x800 view gives a 1200x1200 buffer.
     */
    private double bufferRatio = 1.5d;
    
    /**
     * Screen-sized bitmap that onDraw composes during gestures before copying it to the view
     * canvas; null until the first onSizeChanged.
     */
    private Bitmap mapBitmap = null;
    
    private Canvas mapCanvas = null;
    
    /**
     * Oversized bitmap holding the rendered tiles, centred on the view through offsetX and
     * offsetY.
     */
    private Bitmap bufferBitmap = null;
    
    private Canvas bufferCanvas = null;
    
    /**
     * One tile-sized image that fillBackground repeats across the buffer.
     */
    private Bitmap backgroundBitmap = null;
    
    /**
     * Static, so the key given to the last constructed view is the one sent with every request
     * from all instances.
     */
    private static String apiKey = "";
    
    /**
     * Base of every server request; a command name and query parameters are appended directly to
     * it. The system property mntmap.server overrides the default.
     */
    private static String serverUrl = System.getProperty("mntmap.server", "http://203.0.113.24/smgis/apps/mapsvr.do?cmd=");

    private Context context = null;

    /**
     * 서버로 부터 얻어온 맵서비스 정보
     */
    private Vector services = new Vector();

    /**
     * Shared pool from TileWorkerPool.getInstance; it stays null if that call throws.
     */
    private TileWorkerPool tileManager = null;

    /**
     * Pixels by which the buffer extends past the view's left edge, (bufferWidth - width) / 2; for
     * a 1200-pixel buffer and a 480-pixel view this is 360.
     */
    private int offsetX = 0;

    private int offsetY = 0;
    
    /**
     * Gesture state: 0 idle, 1 zoom-in preview, 2 zoom-out preview, 3 drag, and 4 makes onDraw
     * skip the map image.
     */
    private int moveState = 0;

    /**
     * Start point and delta of the current single-finger gesture, in screen pixels.
     */
    private DragTracker touchPoint = new DragTracker();
    
    /**
     * Position at which the buffer was last drawn into mapBitmap during a drag.
     */
    private int drawX;

    private int drawY;

    /**
     * onDraw takes this monitor for its first-frame setup and calls notify on it every frame.
     */
    private Object lock = new Object();

    /**
     * Each receives a copy of the new envelope and the level whenever setMapCenter recentres an
     * initialized map.
     */
    private Vector boundaryListeners = new Vector();

    /**
     * Called on each tap that moves less than 10 pixels, with the tap's map coordinate and the
     * overlays under it.
     */
    private Vector touchListeners = new Vector();

    /**
     * Read by helpers through longTouchListenersOf.
     */
    private Vector longTouchListeners = new Vector();

    /**
     * Fill colour for empty tiles and for the buffer; initLevels replaces the white default with
     * grey.
     */
    private int backgroundColor = Color.WHITE;

    /**
     * Selected tile service; loadMapInfo picks the one matching serviceName, otherwise
     * addMapService keeps the first added.
     */
    private TileSource mapService = null;

    /**
     * Tile grid installed by helpers through setDrawerOf; drawTile(Tile, boolean) locates cells
     * through its rows, cols, origin and tiles array.
     */
    private TileGrid drawer = null;

    /**
     * False until the first onDraw after onSizeChanged; until then setMapCenter only records the
     * centre and level.
     */
    private boolean initialized = false;

    /**
     * 지도 모서리에 배치되는 컨트롤 뷰(좌상, 우상, 좌하, 우하)
     */
    private View[] controlViews = new View[4];

    /**
     * 타일 데이터 캐쉬
     */
    private TileCache tileCache = new TileCache(30);

    /**
     * 초기 지도표시시 사용할 지도서비스명
     */
    private String serviceName = "";

    /**
     * 핀치픽처 상태
     */
    private int pinchState = 0;

    /**
     * 두 손가락 이동전 간격
     */
    private float pinchStartDistance;

    /**
     * True from a single-finger down until the gesture ends or a pinch commits; a drag or
     * measurement tap needs it.
     */
    private boolean touchActive = false;

    /**
     * 마지막으로 발생한 MotionEvent
     */
    private MotionEvent lastEvent = null;

    /**
     * Last button-driven zoom; a new one starts only when this one is no longer running.
     */
    private ZoomTask zoomTask;

    /**
     * These three default to the framework constants and are re-read by name in the static
     * initializer.
     */
    private static int MotionEvent_ACTION_POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN;

    private static int MotionEvent_ACTION_POINTER_UP = MotionEvent.ACTION_POINTER_UP;

    private static int MotionEvent_ACTION_MASK = MotionEvent.ACTION_MASK;

    /**
     * getX(int) and getY(int) looked up by reflection for fingerSpacing; they stay null if the
     * lookup fails.
     */
    private static Method MotionEvent_getX;

    private static Method MotionEvent_getY;

    /**
     * 롱터치 타임아웃 시간
     */
    private static final int longPressTimeout;

    /**
     * 탭 타임아웃 시간
     */
    private static final int tapTimeout;

    /**
     * 롱터치 메시지
     */
    private static final int MSG_LONGPRESS = 2;

    /**
     * Maps the requested tile's extent onto tileBounds while drawTile(Tile) composes cached tiles.
     */
    private ScreenCoordUtil tileScreenCoord = new ScreenCoordUtil();
    
    /**
     * Reused by every drawTile(Tile) call, so each call overwrites the bitmap returned by the
     * previous one.
     */
    private Bitmap tileBitmap = null;
    
    private Canvas tileCanvas = null;
    
    /**
     * Holds the added overlays keyed to their 1-based insertion number.
     */
    private OverlayManager overlayManager = new OverlayManager(1);
    
    /**
     * Label at the first measurement point; created once per measurement and cleared by
     * endDistance.
     */
    private Tooltip tooltip = null;    
    /**
     * Window at the last measurement point showing the running result and a marker to end
     * measuring.
     */
    private InfoWindow infoWindow = null;
    private TextView distanceText = null;
    /**
     * 25x25 grey boxed cross, drawn once and reused by later measurements.
     */
    private Bitmap markerBitmap = null;
    
    /**
     * 거리측정중인 상태(1 = 거리측정, 2 = 면적측정 기타 = 기능없음)
     */
    private int measureMode = 0;
    
    /**
     * 거리 측정시 좌표가 저장된 폴리곤 객체
     */
    private Polygon measurePolygon = new Polygon();
    
    /**
     * 거리측정시 화면에 보여지는 라인에 사용하는 Paint 객체
     */
    private Paint measurePaint = null;
    
    /**
     * 롱터치이벤트 전송
     */
    private Handler handler = new MapLongTouchHandler(this);

    private boolean unusedFlag = false;
    
    private TextView areaText = null;

    /**
     * Static accessors for helper classes; each returns or sets the live field, not a copy.
     */
    public static Envelope nowMbrOf(MNTMap map) {
        return map.nowMbr;
    }

    public static Rect viewRectOf(MNTMap map) {
        return map.viewRect;
    }

    public static ScreenCoordUtil screenCoordOf(MNTMap map) {
        return map.screenCoord;
    }

    public static ScaleLevels mapLevelOf(MNTMap map) {
        return map.mapLevel;
    }

    public static int tileSizeOf(MNTMap map) {
        return map.tileSize;
    }

    public static Canvas bufferCanvasOf(MNTMap map) {
        return map.bufferCanvas;
    }

    public static TileWorkerPool tileManagerOf(MNTMap map) {
        return map.tileManager;
    }

    public static int offsetXOf(MNTMap map) {
        return map.offsetX;
    }

    public static int offsetYOf(MNTMap map) {
        return map.offsetY;
    }

    public static void setMoveStateOf(MNTMap map, int state) {
        map.moveState = 2;
    }

    public static DragTracker touchPointOf(MNTMap map) {
        return map.touchPoint;
    }

    public static Vector longTouchListenersOf(MNTMap map) {
        return map.longTouchListeners;
    }

    public static TileSource mapServiceOf(MNTMap map) {
        return map.mapService;
    }

    public static void setDrawerOf(MNTMap map, TileGrid drawer) {
        map.drawer = drawer;
    }

    public static TileGrid drawerOf(MNTMap map) {
        return map.drawer;
    }

    public static TileCache tileCacheOf(MNTMap map) {
        return map.tileCache;
    }

    public static void fillBackgroundOf(MNTMap map) {
        map.fillBackground();
    }
    
	/**
	 * Returns the current level's scale, which this class multiplies by pixel counts to get
	 * map-unit lengths; mapLevel must be set.
	 */
	public double getPixelPerMeter() {
		return mapLevel.scale;
	}

	public double getMapViewRatio() {
		return pixelRatio;
	}

	/**
	 * 맵서비스에 맞게 레벨과 기본 변수들을 초기화한다.
	 */
	private void initLevels() {
		// Must be set before createBackGroundImg, which paints this rectangle.
		tileBounds = new Rect(0, 0, tileSize, tileSize);

		backgroundColor = Color.rgb(200, 200, 200);
		setBackgroundColor(backgroundColor);

		createBackGroundImg(null);

		// 초기 배경이미지
		createBackGroundImg(null);

		// limitMbr 생성
		limitMbr = mapService.area;

		// A fresh table inherits the current level, so switching services keeps the zoom level.
		ScaleLevels scaleLevels = new ScaleLevels();
		if (mapLevel != null) {
			scaleLevels.level = mapLevel.level;
		}

		inverseLevels = new ScaleLevels();

		HashMap scales = mapService.params;
		Double scale;
		Set keys = scales.keySet();

		for (Iterator i = keys.iterator(); i.hasNext();) {
			Integer key = (Integer) i.next();
			scale = (Double) scales.get(key);
			// Both tables store the reciprocal of the server value; a server scale of 4.0 is
			// stored as 0.25.
			scaleLevels.putScale(key.intValue(), 1.0d / (scale.doubleValue()));
			inverseLevels.putScale(key.intValue(), 1.0d / (scale.doubleValue()));
		}

		// The kept level must exist in the new service's table, since its scale is fetched by that
		// key and unboxed.
		mapLevel = scaleLevels;
		mapLevel.setLevel(scaleLevels.level);
		mapLevel.scale = (Double) scaleLevels.scales.get(mapLevel.level);
	}

	/**
	 * 배경 타일이미지를 만든다. backImg가 null이면 배경색으로 채운다.
	 */
	public void createBackGroundImg(Bitmap backImg) {
		int tileSizeX = tileSize;
		int tileSizeY = tileSize;

		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}

		backgroundBitmap = Bitmap.createBitmap(tileSizeX, tileSizeY, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(backgroundBitmap);
		if (backImg != null) {
			canvas.drawBitmap(backImg, 0f, 0f, null);
		} else {
			Paint pn = new Paint();
			pn.setColor(backgroundColor);
			// tileBounds covers the whole tile, so the fill colours it entirely.
			canvas.drawRect(tileBounds, pn);
		}
	}

    public boolean isInitDraw() {
    	return initialized;
    }

    /**
     * Return the map's MBR range.
     */
    public Envelope getLimitMBR() {
    	return limitMbr;
    }

    /**
     * 현재 화면에 보여지는 영역의 MBR을 가져온다.
     */
    public Envelope getNowMBR() {
    	return nowMbr;
    }

    /**
     * 현재 맵 레벨
     */
    public int getNowLevel() {
    	return mapLevel.level;
    }

    /**
     * Starts a ZoomTask on its own thread; the call is ignored with no service, at the top level,
     * or while another ZoomTask runs.
     */
    public void zoomIn() {
        if (mapLevel == null || mapLevel.isAtMaxLevel()) {
        	return;
        } else {
        	if ((zoomTask != null) && zoomTask.isRunning()) {
        		return;
        	} else {
        		zoomTask = new ZoomTask(this, 1); // 1 = zoom in
        		new Thread(zoomTask).start();
        	}
        }
    }

    /**
     * Same as zoomIn but with code 2 and a stop at the lowest level.
     */
    public void zoomOut() {
        if (mapLevel == null || mapLevel.isAtMinLevel()) {
        	return;
        } else {
        	if ((zoomTask != null) && zoomTask.isRunning()) {
        		return;
        	} else {
        		zoomTask = new ZoomTask(this, 2); // 2 = zoom out
        		new Thread(zoomTask).start();
        	}
        }
    }

    public static void zoomInAtStatic(MNTMap map ,int currentX , int currentY) {
    	map.zoomInAt(currentX,currentY);
    }
    
    /**
     * The arguments are map coordinates truncated to int by the callers; the level goes up one
     * step and the map recentres there.
     */
    private void zoomInAt(int currentX, int currentY) {
    	
        if (mapLevel.isAtMaxLevel()) {
        	return;
        }
        mapLevel.zoomIn();
        moveState = MOVESTATE_TOUCH; // stop waiting
        setMapCenter(currentX,currentY,mapLevel.level);
    }

    public static void zoomOutAtStatic(MNTMap map ,int currentX , int currentY) {
    	map.zoomOutAt(currentX,currentY);
    }
    /**
     * Steps one level down and recentres at the given map point, truncated to int by callers.
     */
    private void zoomOutAt(int currentX, int currentY) {
        if (mapLevel.isAtMinLevel()) {
        	return;
        }
        mapLevel.zoomOut();
        moveState = MOVESTATE_TOUCH;
        setMapCenter(currentX, currentY, mapLevel.level);
    }

    public static boolean zoomByStepStatic(MNTMap map,int step){
    	return map.zoomByStep(step);
    }

    /**
     * <pre>
     * 단계별 확대/축소
     * Param: step integer  (양수-축소,음수-확대)
     *  1  ... Zoom out
     * -1  ... Zoom in
     * </pre>
     */
    private boolean zoomByStep(int step) {
    	boolean retVal = true;

        try {
			Thread.sleep(5);
        } catch (InterruptedException e) {
        	e.printStackTrace();
        }

        if (step < 0) { // zoom in
        	moveState = 1;

            // Trace: scale 2, step -10, view 480x800 gives heightHalf 20 and widthHalf 2*10*0.6 =
            // 12, so tempMbr narrows by 12 per x side and 20 per y side.
            float stepSize = (float)Math.abs(step);
            double curLevelScale = mapLevel.scale;
            double nextLevelScale = mapLevel.getScale(mapLevel.level+1);
            double bufferWidthHalf = 0d;
            double bufferHeightHalf = 0d;

            // Zoom-in goes to level + 1 and continues while the buffer scale is still above that
            // level's scale, so this expects scales to fall as levels rise.
            if(bufferScreenCoord.getScale() > nextLevelScale){
            	// 버퍼사이즈와 현재맵 사이즈의 축비가 유지 되는 상태에서
            	// 버퍼 scale 이 확대해야할 다음 scale보다 큰경우
            	// 즉 확대후의 스케일값이 아직 버퍼사이즈를 벗어나지 않은 경우
            	bufferWidthHalf = curLevelScale*stepSize*((double)viewRect.width()/(double)viewRect.height());
            	bufferHeightHalf = curLevelScale*stepSize;

            	tempMbr.init(nowMbr.getMinX() + bufferWidthHalf,
            			nowMbr.getMaxX() - bufferWidthHalf,
            			nowMbr.getMinY() + bufferHeightHalf,
            			nowMbr.getMaxY() - bufferHeightHalf);

            	bufferScreenCoord.setData(viewRect, tempMbr);
            	postInvalidate();
            }else{
            	retVal = false;
            }
        } else { // zoom out
        	moveState = 2;

            float stepSize = (float)step;
            double curLevelScale = mapLevel.scale;
            double nextLevelScale = mapLevel.getScale(mapLevel.level-1);
            double bufferWidthHalf = 0d;
            double bufferHeightHalf = 0d;

            // Mirror of the zoom-in test: the preview grows until its scale reaches the level
            // below.
            if(bufferScreenCoord.getScale() < nextLevelScale){
            	// 버퍼사이즈와 현재맵 사이즈의 축비가 유지 되는 상태에서
            	// 버퍼 scale 이 축소해야할 다음 scale보다 작은경우
            	// 즉 축소후의 스케일값이 아직 버퍼사이즈를 벗어나지 않은 경우
            	bufferWidthHalf = mapLevel.scale*stepSize*((double)viewRect.width()/(double)viewRect.height());
            	bufferHeightHalf = mapLevel.scale*stepSize;

            	tempMbr.init(nowMbr.getMinX() - bufferWidthHalf,
            			nowMbr.getMaxX() + bufferWidthHalf,
            			nowMbr.getMinY() - bufferHeightHalf,
            			nowMbr.getMaxY() + bufferHeightHalf);

            	bufferScreenCoord.setData(viewRect, tempMbr);
            	postInvalidate();
            }else{
            	retVal = false;
            }
        } // end if

        return retVal;
    } // end

    /**
     * 두 손가락 사이의 거리를 구한다.
     *
     * @param event
     *            the event
     * @return the spacing
     */
    private static float fingerSpacing(MotionEvent event) {
        try {
            // invoke returns a boxed Float, turned back into a float through its string form.
            float x0 = Float.valueOf(MotionEvent_getX.invoke(event, Integer.valueOf(0)).toString());
            float x1 = Float.valueOf(MotionEvent_getX.invoke(event, Integer.valueOf(1)).toString());
            float y0 = Float.valueOf(MotionEvent_getY.invoke(event, Integer.valueOf(0)).toString());
            float y1 = Float.valueOf(MotionEvent_getY.invoke(event, Integer.valueOf(1)).toString());
            float x = x0 - x1;
            float y = y0 - y1;

            return FloatMath.sqrt(x * x + y * y);
        } catch (Exception e) {
        	e.printStackTrace();
        	return 1.0f;
        }
    }

    public static MotionEvent lastEventOf(MNTMap map){
    	return map.lastEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mapLevel == null) {
        	return super.onTouchEvent(event);
        }

        // check pinch picture.
        int action = event.getAction() & MotionEvent_ACTION_MASK;
        // A second finger starts a pinch, with the spacing recorded as the baseline.
        if (action == MotionEvent_ACTION_POINTER_DOWN) {
            pinchStartDistance = fingerSpacing(event);
            pinchState = 1;
        } else if (action == MotionEvent_ACTION_POINTER_UP) {
            // Lifting a finger during a zoom or drag preview commits it; if idle, it only ends the
            // pinch.
            if (moveState != MOVESTATE_TOUCH) {
                float pinchIntervalAfter = fingerSpacing(event);
                // Integer half of the view width; with 480 pixels this is 240, so a spacing change
                // above 80 pixels changes level and a smaller one only pans.
                float intervalSection = viewRect.width() / 2;

                if ((Math.abs(pinchStartDistance - pinchIntervalAfter) * 3) > intervalSection) {
                	// New centre: the view centre moved back by the drag delta, converted with the
                	// pre-gesture screenCoord.
                	double x1 = screenCoord.getScrXToMapX((viewRect.right / 2) - touchPoint.deltaX());
                	double y1 = screenCoord.getScrYToMapY((viewRect.bottom / 2) - touchPoint.deltaY());

                	// Calculate the current map view center and convert to the map coordinate.
                	if(moveState == 2){
                		zoomOutAt((int)x1, (int)y1);
                	} else { //moveState ==1
                		zoomInAt((int)x1, (int)y1);
                	}
                	moveState = MOVESTATE_TOUCH;
                }else{
                	// Small pinch: the level stays and the map recentres where the fingers dragged
                	// it.
                	int ddx = (viewRect.right/2) - touchPoint.deltaX();
                	int ddy = (viewRect.bottom/2) - touchPoint.deltaY();

                	double dppx = screenCoord.getScrXToMapX(ddx);
                	double dppy = screenCoord.getScrYToMapY(ddy);

                	setMapCenter(dppx, dppy, mapLevel.level);

                	moveState = MOVESTATE_TOUCH;
                }
                touchActive = false;
            }

            pinchState = 0;
        } else if (pinchState != 0) {
            if (pinchState == 1) {
                if (action == MotionEvent.ACTION_MOVE) {
                    float pinchInterval = fingerSpacing(event);

                    // Fingers closer than at the start mean zoom out.
                    if (pinchStartDistance > pinchInterval) {
                    // 축소(zoom out)
                    	if(mapLevel.isAtMinLevel() == true){
                    		moveState = MOVESTATE_TOUCH;
                    		return true;
                    	}

                        moveState = 2;

                        // Pixel change in spacing turned into map units at the current scale:
                        // scale 2, change 30 and view 480x800 widen tempMbr by 36 per x side and
                        // 60 per y side.
                        float intervalD = Math.abs(pinchStartDistance - pinchInterval);
                        double curLevelScale = mapLevel.scale;
                        double nextLevelScale = mapLevel.getScale(mapLevel.level-1);
                        double bufferWidthHalf = 0d;
                        double bufferHeightHalf = 0d;

                        if(bufferScreenCoord.getScale() < nextLevelScale){
                        	// 버퍼사이즈와 현재맵 사이즈의 축비가 유지 되는 상태에서
                        	// 버퍼 scale 이 한단계 축소 한 scale보다 작은경우
                        	// 즉 축소된 스케일값이 아직 버퍼사이즈를 벗어나지 않은 경우

                        	bufferWidthHalf = (mapLevel.scale*(double)intervalD)*((double)viewRect.width()/(double)viewRect.height());
                        	bufferHeightHalf = mapLevel.scale*(double)intervalD;

                        	tempMbr.init(nowMbr);
                        	// The drag delta is subtracted in x and added in y because screen y
                        	// grows downward while the envelope's y grows upward.
                        	tempMbr.init(
                        			nowMbr.getMinX() - bufferWidthHalf -(curLevelScale * touchPoint.deltaX()),
                        			nowMbr.getMaxX() + bufferWidthHalf -(curLevelScale * touchPoint.deltaX()),
                        			nowMbr.getMinY() - bufferHeightHalf  + (curLevelScale * touchPoint.deltaY()),
                        			nowMbr.getMaxY() + bufferHeightHalf + (curLevelScale * touchPoint.deltaY()));

                        	bufferScreenCoord.setData(viewRect, tempMbr);
                        	postInvalidate();
                        }else{
                        	// 버퍼 사이즈 범위를 넘어설 경우 레벨을 변경한다.
                        	System.out.println("zoomout inteval="+intervalD);
                        	// The preview reached the level below, so the level changes at the
                        	// dragged centre and pinchState 0 ignores further moves until another
                        	// second finger comes down.
                        	zoomOutAt((int)screenCoord.getScrXToMapX(((viewRect.right/2) - touchPoint.deltaX())),(int)screenCoord.getScrYToMapY(((viewRect.bottom/2) - touchPoint.deltaY())));
                            pinchState = 0;
                            moveState = MOVESTATE_TOUCH;
                            touchActive = false;
                        }

                    } else if (pinchStartDistance < pinchInterval) {
                    // 확대(zoom in)

                    	if(mapLevel.isAtMaxLevel() == true){
                    		moveState = MOVESTATE_TOUCH;
                    		return true;
                    	} else {
                    		moveState = 1;
                    	}

                        moveState = 1; // zoom in

                        float intervalD = Math.abs(pinchStartDistance - pinchInterval);
                        double curLevelScale = mapLevel.scale;
                        double nextLevelScale = mapLevel.getScale(mapLevel.level+1);
                        double bufferWidthHalf = 0d;
                        double bufferHeightHalf = 0d;

                        if(bufferScreenCoord.getScale() > nextLevelScale){
                        	// 버퍼사이즈와 현재맵 사이즈의 축비가 유지 되는 상태에서
                        	// 버퍼 scale 이 한단계 확대 한 scale보다 큰경우
                        	// 즉 확대된 스케일값이 아직 버퍼사이즈를 벗어나지 않은 경우

                        	bufferWidthHalf =  (mapLevel.scale*(double)intervalD)*((double)viewRect.width()/(double)viewRect.height());
                        	bufferHeightHalf = mapLevel.scale*(double)intervalD;

                        	tempMbr.init(nowMbr.getMinX() + bufferWidthHalf - (curLevelScale * touchPoint.deltaX()),
                        			nowMbr.getMaxX() - bufferWidthHalf - (curLevelScale * touchPoint.deltaX()),
                        			nowMbr.getMinY() + bufferHeightHalf + (curLevelScale * touchPoint.deltaY()),
                        			nowMbr.getMaxY() - bufferHeightHalf + (curLevelScale * touchPoint.deltaY()));

                        	bufferScreenCoord.setData(viewRect, tempMbr);
                        	postInvalidate();
                        }else{
                        	// 버퍼 사이즈 범위를 넘어설 경우 레벨을 변경한다.
                        	zoomInAt((int)screenCoord.getScrXToMapX(((viewRect.right/2) - touchPoint.deltaX())),(int)screenCoord.getScrYToMapY(((viewRect.bottom/2) - touchPoint.deltaY())));
                            pinchState = 0;
                            moveState = MOVESTATE_TOUCH;
                            touchActive = false;
                         }
                    }
                }
           }
        }

        // Single-finger handling; raw getAction equals the plain action code when one pointer is
        // down.
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	{
		            	float curX = event.getX();
		            	float curY = event.getY();
		            	// Guards against a cleared tracker before starting the gesture.
		            	if (touchPoint == null) {
			            	touchPoint = new DragTracker();
		            	}

	            		touchPoint.begin((int)curX, (int)curY);
	            		touchActive = true;

						// Only one long-press message is pending at a time. It fires at down time
						// plus tap and long-press timeouts, for example 600 ms after the down time
						// with timeouts of 100 and 500 ms.
						handler.removeMessages(MSG_LONGPRESS);
			            handler.sendEmptyMessageAtTime(MSG_LONGPRESS,
			                    event.getDownTime() + tapTimeout + longPressTimeout);

			            // Stored so lastEventOf can hand the down event to helpers.
			            lastEvent = event;
	            	}
	        		break;
	            case MotionEvent.ACTION_MOVE:
	            	{
		            	// Tracker position before this move, restored if the new centre leaves
		            	// limitMbr.
		            	float startX = touchPoint.x;
		            	float startY = touchPoint.y;

		            	float curX = event.getX();
		            	float curY = event.getY();


		            	touchPoint.update((int)curX, (int)curY);

		                // 일정 거리 이상 이동하면 드래그 상태로 전환한다.
		            	if (touchPoint.moved && (Math.abs(touchPoint.deltaX()) >= 10 || Math.abs(touchPoint.deltaY()) >= 10)) {
		            		if (moveState != MOVESTATE_DRAG && touchActive) {
		            			moveState = MOVESTATE_DRAG;
		            		}
		            	}

		            		if (moveState == MOVESTATE_DRAG) {
		            			int deltaX = touchPoint.deltaX();
		            			int deltaY = touchPoint.deltaY();

		            			// Dragged centre in map units; screenCoord still reflects nowMbr,
		            			// which is unchanged until the finger lifts.
		            			double nowx = screenCoord.getScrXToMapX((viewRect.right/2) - deltaX);
		            			double nowy = screenCoord.getScrYToMapY((viewRect.bottom/2) - deltaY);

			            		// Reverting the tracker stops the map at the service boundary
			            		// instead of letting the centre leave it.
			            		if (limitMbr != null && !limitMbr.intersects(nowx, nowy)){
			                    	touchPoint.update((int)startX,(int)startY);
			                    }else{
			                    	tempMbr.init(nowMbr);
			                    	// Same size as nowMbr around the new centre, so overlays using
			                    	// getScreenCoordUtil follow the drag.
			                    	tempMbr.init(nowx - nowMbr.getWidth()/2, nowx + nowMbr.getWidth()/2,
			                    			nowy - nowMbr.getHeight()/2, nowy + nowMbr.getHeight()/2);
			                    	bufferScreenCoord.setData(viewRect, tempMbr);

			                    }
		            			postInvalidate();
		            		}
		            		// Any move, however small, cancels the pending long press.
		            		handler.removeMessages(MSG_LONGPRESS);
	            	}
	            	break;
	            case MotionEvent.ACTION_UP:
	                handler.removeMessages(MSG_LONGPRESS);

                    int deltaX = touchPoint.deltaX();
                    int deltaY = touchPoint.deltaY();

	            	// Travel under 10 pixels on both axes counts as a tap.
	            	if ((Math.abs(deltaX) < 10) && (Math.abs(deltaY) < 10)) {
                        if (measureMode != 0 && touchActive) {
	                    	double nowx = screenCoord.getScrXToMapX((int)event.getX());
	                    	double nowy = screenCoord.getScrYToMapY((int)event.getY());

	                    	// 면적 측정 시 이미 폴리곤 안에 있는 점은 추가하지 않는다.
	                    	if (measureMode != DRAWMODE_AREA || !measurePolygon.Contains(new Coordinate(nowx, nowy))){
		                    	measurePolygon.addCoordinate(new Coordinate(nowx, nowy));

		                    	this.postInvalidate();
	                    	}
                    	}
	                    for (int i = 0; i < touchListeners.size(); i++) {
	                        TouchEventListener listener = (TouchEventListener)touchListeners.get(i);
	                        // Despite the variable name, this is the tap converted to map units.
	                        double x = screenCoord.getScrXToMapX((int)event.getX());
                    		double y = screenCoord.getScrYToMapY((int)event.getY());

	                        Coordinate screenXY = new Coordinate(x, y);

	                        listener.onTouchEvent(event, screenXY, overlayManager.getViewsAt(event.getX(),event.getY()));
	                    }
	                    moveState = MOVESTATE_TOUCH;
	            	}

	                // Ending a drag recentres on the dragged centre with coordinates truncated to
	                // int, then returns to idle.
	                if (moveState == MOVESTATE_DRAG) {
	                	double dppx = screenCoord.getScrXToMapX(((viewRect.right/2) - deltaX));
	                	double dppy = screenCoord.getScrYToMapY(((viewRect.bottom/2) - deltaY));

	                	// 드래그한 위치를 중심으로 지도를 다시 설정한다.
	                    setMapCenter((int)dppx, (int)dppy, mapLevel.level);

	                    moveState = MOVESTATE_TOUCH;
	               }
	                touchActive = false;

	                break;
            }
        }
        // The superclass result is ignored; returning true keeps this view receiving the gesture.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * 화면 뷰포트를 갱신한다.
     */
    private void updateViewport(Rect newViewport) {
        // With no centre set yet, the map shows the middle of the service's area.
        if (nowMbr == null) {
        	nowMbr = new Envelope(limitMbr);
        }
        double centerX = this.nowMbr.centre().getX();
        double centerY = this.nowMbr.centre().getY();
        viewRect.set(newViewport);

        if (tempMbr == null) {
        	tempMbr = new Envelope();
        }

        // Half sizes use integer division, so an odd width or height drops half a pixel.
        this.nowMbr.init(centerX - (viewRect.width() / 2) * mapLevel.scale,
           		centerX + (viewRect.width() / 2) * mapLevel.scale,
           		centerY - (viewRect.height() / 2) * mapLevel.scale,
           		centerY + (viewRect.height() / 2) * mapLevel.scale);
        // Both converters are created on the first call; afterwards only screenCoord follows
        // nowMbr, and bufferScreenCoord is set by gestures.
        if (screenCoord == null) {
        	screenCoord = new ScreenCoordUtil(viewRect, nowMbr);
        	bufferScreenCoord = new ScreenCoordUtil(viewRect, nowMbr);
        } else {
            screenCoord.setData(viewRect, nowMbr);
        }
        System.out.println("this.scu ratio = " + screenCoord.getScale());
    }

    /**
     * MapView에 나타낼 MBR을 설정한다.
     */
    public void setMapCenter(Coordinate coord, int level) {
    	setMapCenter(coord.getX(),coord.getY(),level);
    }

    /**
     * Sets the current level to the given level, builds a view-sized nowMbr around the centre,
     * informs boundary listeners and redraws tiles. Before the first size change it only records
     * the centre and level.
     */
    public void setMapCenter(double centerX, double centerY, int level) {
        // No service was loaded (server unreachable or its answer unreadable): nothing to show.
        if (mapLevel == null) {
        	return;
        }

        if (!initialized && mapBitmap == null) {
            // 여기서는 update viewport를 하지 않기 때문에 표시되지 않는다.
        	// resize 발생시 내부적으로 viewport가 생성되기 때문에 mbr을 따로 만들어준다.

        	this.nowMbr = new Envelope();
        	// A zero-size envelope at the centre; updateViewport later grows it around the same
        	// centre.
        	this.nowMbr.init(
        		centerX,
        		centerX,
        		centerY,
        		centerY);
        	mapLevel.setLevel(level);
        	mapLevel.scale = mapLevel.getScale(mapLevel.level);

        } else {
        	// 현재 맵레벨을 입력된 레벨값까지 갱신한다.
        	if(mapLevel.level != level){
        		if(mapLevel.level<level){
        			do{
        				mapLevel.zoomIn();
        			}while(mapLevel.level != level);
        		}else{
        			do{
        				mapLevel.zoomOut();
        			}while(mapLevel.level != level);
        		}
        	}

        	// Runs before nowMbr is replaced, so the pool receives the envelope being left
        	// together with the new level.
        	tileManager.stopStale(nowMbr, mapLevel.level);


        	// Half extents in map units; a 480x800 view at scale 0.5 gives w 120 and h 200.
        	double w = (double)viewRect.width() / 2f * mapLevel.scale;
        	double h = (double)viewRect.height() / 2f * mapLevel.scale;

        	this.nowMbr.init(
        		centerX - w,
        		centerX + w,
        		centerY - h,
        		centerY + h);

        	if(boundaryListeners != null &&
        			boundaryListeners.size() > 0) {
                Envelope tileLimitMbr = null;
                for (int i = 0; i < boundaryListeners.size(); i++) {
                    MapBoundaryListener listener = (MapBoundaryListener)boundaryListeners.elementAt(i);
                    // Each listener gets its own copy, so changes it makes reach neither nowMbr
                    // nor other listeners.
                    tileLimitMbr = new Envelope();
                    tileLimitMbr.init(this.nowMbr.getMinX(), this.nowMbr.getMaxX(), this.nowMbr.getMinY(), this.nowMbr.getMaxY());

                    listener.changeBoundary(tileLimitMbr, mapLevel.level);
                }
            }

        	this.redrawTiles();
        }
    }

    /**
     * Clears the grid's drawing flag so drawTile(Tile, boolean) stops painting into the old grid,
     * then runs MapDrawThread on the calling thread. It is synchronized like drawTile(Tile,
     * boolean), so the two never interleave.
     */
    private synchronized void redrawTiles() {
        if (drawer != null) {
        	drawer.drawing = false;
        }

        MapDrawThread mapDrawThread = new MapDrawThread(this, this);
        mapDrawThread.run();
    }

    /**
     * Builds a tile-sized image for a tile's extent from cached tiles of other levels, letting a
     * missing tile show coarser or finer imagery; it needs initLevels to have set tileBounds.
     */
    public Bitmap drawTile(Tile tile) {
    	if (tileBitmap == null) {
        	tileBitmap = Bitmap.createBitmap(tileBounds.right, tileBounds.bottom, Bitmap.Config.RGB_565);
        	tileCanvas = new Canvas(tileBitmap);
        }
    	Paint paint = new Paint();
    	paint.setStyle(Paint.Style.FILL);
    	paint.setColor(backgroundColor);
        tileCanvas.drawRect(tileBounds, paint);

        // Levels alternate outward from the current one; level 5 within levels 0 to 8 gives 4, 6,
        // 3, 7, 2, 8, 1, 0.
        Vector tries = new Vector();
        int currentIndexZ = mapLevel.level;
        int nextIndexZ = mapLevel.level;

        // draw tiles in order.
        for (int i = mapLevel.minLevel; i < mapLevel.maxLevel; i++) {
        	nextIndexZ--;
        	currentIndexZ++;

        	// Decide draw order.
        	if (nextIndexZ >= mapLevel.minLevel) {
        		tries.add(Integer.valueOf(nextIndexZ));
        	}
        	if (currentIndexZ <= mapLevel.maxLevel) {
        		tries.add(Integer.valueOf(currentIndexZ));
        	}
        }

        Vector tileList = null;
    	Tile tileDraw = null;
        Vector drawnMbrList = new Vector();
        for (int l = 0; l < tries.size(); l++) {
        	tileList = tileCache.getTiles(((Integer)tries.get(l)).intValue(), tile.getExtent());
        	for (int t = 0; t < tileList.size(); t++) {
        		tileDraw = (Tile)tileList.get(t);
        		if (tileDraw != null) {


	        		// Earlier, nearer levels win. A cached tile is skipped if its extent, shrunk
	        		// by 10 map units per side, meets one already drawn, so touching edges alone
	        		// do not count; expandBy(10) restores it.
	        		Boolean draw = true;
	        		for (int d = 0; d < drawnMbrList.size(); d++) {
					Envelope drawnMbr = (Envelope)drawnMbrList.get(d);
	        			tileDraw.getExtent().expandBy(-10);
	        			if (tileDraw.getExtent().intersects(drawnMbr)) {
	        				draw = false;
	        			}
	        			tileDraw.getExtent().expandBy(10);
	        		}

	        		if (draw) {
		        		// Projects the requested extent onto the 256-pixel box, so each cached
		        		// tile lands where its extent falls inside it.
		        		tileScreenCoord.setData(tileBounds, tile.getExtent());

		        		Rect viewRect = new Rect();
		        		viewRect.left =  (int)tileScreenCoord.getMapXToScrX(tileDraw.getExtent().getMinX());
		        	    viewRect.right =  (int)tileScreenCoord.getMapXToScrX(tileDraw.getExtent().getMaxX());
		        	    // Top comes from maxY because screen y grows downward.
		        	    viewRect.top =  (int)tileScreenCoord.getMapYToScrY(tileDraw.getExtent().getMaxY());
		            	viewRect.bottom =  (int)tileScreenCoord.getMapYToScrY(tileDraw.getExtent().getMinY());

		            	// Recycled or absent images are skipped, yet their extent is still
		            	// recorded as drawn.
		            	if (tileDraw.getImage() != null && !tileDraw.getImage().isRecycled()) {
		            		int tmpWidth = tileDraw.getImage().getWidth();
			        		int tmpHeight = tileDraw.getImage().getHeight();
			        		tileCanvas.drawBitmap(tileDraw.getImage(),
			        				new Rect(0, 0, tmpWidth, tmpHeight),
			        				viewRect, null);
			            }

	            		drawnMbrList.add(tileDraw.getExtent());
	        		}
        		}
        	}
        }
        return tileBitmap;
    }
    
    /**
     * Caches the tile and, once drawing has started, paints it into the buffer cell whose tile has
     * the same key; only the first match is painted.
     */
    public synchronized void drawTile(Tile tile, boolean secondary) {

        boolean invalidated = false;
        // Cached even before the first draw, so drawTile(Tile) can reuse it later.
        tileCache.put(tile);

        if (initialized) {
        	TileGrid drawer = this.drawer;
            Canvas bufferCanvas = this.bufferCanvas;
            float originX = drawer.originX;
            float originY = drawer.originY;

            int offsetX = this.offsetX;
            int offsetY = this.offsetY;

            boolean found = false;
            Tile oldTile = null;

            for (int y = 0; y < drawer.rows; y++) {
                for (int x = 0; x < drawer.cols; x++) {
                    // Checked per cell so clearing the flag in redrawTiles stops painting
                    // mid-loop.
                    if (drawer.drawing) {
                        // Rows count upward from originY: with tileSize 256 and originY 1000, row
                        // 0's top is at 744 and row 1's at 488.
                        float pixelX = originX + (drawer.tileSize * x);
                        float pixelY = originY - (drawer.tileSize * (y + 1));

                        oldTile = drawer.tiles[x][y];

                        if (oldTile != null && oldTile.getKey().equals(tile.getKey())) {
                            found = true;
                            drawer.tiles[x][y] = tile;
                            // The thumbnail is drawn over the image using the image's source
                            // rectangle.
                            if (tile.getImage() != null && tile.getThumbnail() != null) {
                            	drawer.srcRect.left = 0;
                            	drawer.srcRect.top = 0;
                            	drawer.srcRect.right = tile.getImage().getWidth();
                            	drawer.srcRect.bottom = tile.getImage().getHeight();

                            	// Destination is in buffer pixels, the grid origin shifted by the
                            	// buffer offset.
                            	drawer.dstRect.left = offsetX + pixelX;
                            	drawer.dstRect.top = offsetY + pixelY;
                            	drawer.dstRect.right = offsetX + pixelX + drawer.tileSize;
                            	drawer.dstRect.bottom = offsetY + pixelY + drawer.tileSize;
                            	bufferCanvas.drawBitmap(tile.getImage(),drawer.srcRect,drawer.dstRect, null);

                            	bufferCanvas.drawBitmap(tile.getThumbnail(), drawer.srcRect,drawer.dstRect, null);
                            } else if (tile.getImage() != null && tile.getThumbnail() == null) {
                            	drawer.srcRect.left = 0;
                            	drawer.srcRect.top = 0;
                            	drawer.srcRect.right = tile.getImage().getWidth();
                            	drawer.srcRect.bottom = tile.getImage().getHeight();

                            	drawer.dstRect.left = offsetX + pixelX;
                            	drawer.dstRect.top = offsetY + pixelY;
                            	drawer.dstRect.right = offsetX + pixelX + drawer.tileSize;
                            	drawer.dstRect.bottom = offsetY + pixelY + drawer.tileSize;
                            	bufferCanvas.drawBitmap(tile.getImage(),
                            			drawer.srcRect,drawer.dstRect, null);
                            }
                            invalidated = true;
                            break;
                        }
                    }
                }
                if (found) {
                	break;
                }
            }
        }
            // postInvalidate can be called off the UI thread.
            if (invalidated) {
                postInvalidate();
            }
        }

    /**
     * Overlay추가
     * @param overlay 오버레이
     * @return 저장된 Overlay수, 이미 추가된 오버레이면 -1
     */
    public int addOverlay(Overlay overlay) {
        if(overlayManager.overlays.containsKey(overlay) == false) {
        	overlayManager.overlays.put(overlay, overlayManager.overlays.size() + 1);
        } else {
			return -1;
        }
        return overlayManager.overlays.size();
    }
    
    /**
     * Overlay제거 
     * @param overlay 오버레이
     */
    public boolean removeOverlay(Overlay overlay) {
        overlay.finallize();
        overlayManager.overlays.remove(overlay);
        return false;
    }
    
    /**
     * 추가된 오버레이를 모두 지운다.
     */
    public boolean removeOverlayAll() {
    	Iterator<Overlay> iterator = overlayManager.overlays.keySet().iterator();
    	while (iterator.hasNext()){
    		iterator.next().finallize();
    	}

    	overlayManager.overlays.clear();
        return false;
    }

    /**
     * 맵 서비스 설정
     */
    public synchronized boolean setMapService(String serviceName) {
        boolean retValue = false;
        TileSource tms = null;
        for (int i = 0; i < services.size(); i++) {
        	tms = (TileSource)services.get(i);
            if (tms.title.equals(serviceName)) {
            	tileManager.stopAll();
            	tileCache.clear();

            	mapService = tms;
            	initLevels();

            	retValue = true;

                this.setMapCenter(getNowMBR().centre().getX(), getNowMBR().centre().getY(), getNowLevel());
            	break;
            }
        }
        return retValue;
    }

    /**
     * 맵 서비스 이름 목록
     */
    public String[] getMapServiceNames() {
        // Titles in the order services were loaded.
        String[] names = new String[services.size()];
        for (int i = 0; i < services.size(); i++) {
            names[i] = ((TileSource)services.get(i)).title;
        }
        return names;
    }
    
    /**
     * serviceList에 add한다. 
     * @param service 맵서비스객체
     */
    private boolean addMapService(TileSource service) {
        for (int i = 0; i < services.size(); i++) {
            if(((TileSource)services.get(i)).title.equals(service.title)) {
            	return false;
            }
        }

        services.add(service);

        if (mapService == null) {
        	mapService = service;
        }
        return true;
    }
    
    /**
     * Paints the whole buffer with the background colour, or tiles backgroundBitmap over it. A
     * 1200-pixel buffer with 256-pixel tiles gives 1200/256+1 = 5, and the inclusive loops draw
     * 6x6 tiles covering 1536 pixels, clipped at the edge.
     */
    private void fillBackground() {
    	if (backgroundBitmap == null) {
	    	Paint pn = new Paint();
	    	pn.setStyle(Paint.Style.FILL);
	    	pn.setColor(backgroundColor);
	    	Rect boundRect = new Rect();
	    	boundRect.left = 0;
	    	boundRect.right = this.bufferCanvas.getWidth();
	    	boundRect.top = 0;
	    	boundRect.bottom = this.bufferCanvas.getHeight();
	
	    	bufferCanvas.drawRect(boundRect, pn);
    	} else {
    		int tileSizeX = this.tileSize;
    		int tileSizeY = this.tileSize;

    		int drawTileWidth = bufferCanvas.getWidth() / tileSizeX +1;

    		Rect boundRect = null;

    		int drawTileHeight = bufferCanvas.getHeight() / tileSizeY +1;

    		for(int i=0;i<=drawTileWidth;i++){
    			for(int j=0;j<=drawTileHeight;j++){

	        		boundRect = new Rect();
	        		boundRect.left = tileSizeX*i;
	            	boundRect.top = tileSizeY*j;
	            	boundRect.right = tileSizeX*i+tileSizeX;
	            	boundRect.bottom = tileSizeY*j+tileSizeY;

	            	bufferCanvas.drawBitmap(backgroundBitmap,boundRect.left, boundRect.top,null);
    			}
    		}
    	}
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (mapLevel == null) {
        	return;
        }

    	if (mapBitmap != null) {
        	mapCanvas.setBitmap(mapBitmap);
        }
        Canvas mapCanvas = this.mapCanvas;

        Paint pn = new Paint();
    	pn.setStyle(Paint.Style.FILL);
    	pn.setColor(backgroundColor);
    	Rect boundRect = new Rect();
    	boundRect.left = 0;
    	boundRect.right = this.mapCanvas.getWidth();
    	boundRect.top = 0;
    	boundRect.bottom = this.mapCanvas.getHeight();

    	// mapBitmap is cleared each frame so previews smaller than the view leave no old pixels.
    	this.mapCanvas.drawRect(boundRect, pn);

        // The first frame after a size change starts tile drawing.
        synchronized (lock) {
            if (initialized == false) {
                initialized = true;

                this.redrawTiles();

            }

            lock.notify();
        }

        // Buffer drawn shifted by its offset plus the drag: offsetX 360 with a 50-pixel drag gives
        // drawX -310.
        if (moveState == MOVESTATE_DRAG) {
            float touchDeltaX = touchPoint.deltaX();
            float touchDeltaY = touchPoint.deltaY();

            drawX = (int)(-this.offsetX + touchDeltaX);
            drawY = (int)(-this.offsetY + touchDeltaY);

            mapCanvas.drawBitmap(bufferBitmap, drawX, drawY, null);

            canvas.drawBitmap(mapBitmap, 0, 0, null);
        } else if (moveState == 1 || moveState == 2) {

        	int deltaX = 0;
        	int deltaY = 0;
        	if (moveState == 1) {
        		deltaX = touchPoint.deltaX();
                deltaY = touchPoint.deltaY();

        		Rect srcRect = new Rect();
        		//source rect change buffer image rect fit current scu rect
                double levelRatio = (nowMbr.getHeight()/tempMbr.getHeight());

                int tmpWidth = (int)((double)viewRect.width() / levelRatio);
                int tmpHeight = (int)((double)viewRect.height() / levelRatio);

                // Centring on the buffer middle works because offsetX and offsetY put the buffer
                // centre on the view centre.
                srcRect.left = bufferBitmap.getWidth()/2 - tmpWidth/2 - deltaX;
                srcRect.right = bufferBitmap.getWidth()/2 + tmpWidth/2 - deltaX;
                srcRect.top = bufferBitmap.getHeight()/2 - tmpHeight/2 - deltaY;
                srcRect.bottom = bufferBitmap.getHeight()/2 + tmpHeight/2 - deltaY;

        		mapCanvas.drawBitmap(bufferBitmap, srcRect, viewRect, null);
        	} else {
	            deltaX = touchPoint.deltaX();
	            deltaY = touchPoint.deltaY();
	            
	            Rect srcRect = new Rect();
        		//source rect change buffer image rect fit current scu rect
                double levelRatio = (nowMbr.getHeight()/tempMbr.getHeight());

                int tmpWidth = (int)((double)viewRect.width() / levelRatio);
                int tmpHeight = (int)((double)viewRect.height() / levelRatio);

                srcRect.left = bufferBitmap.getWidth()/2 - tmpWidth/2 - deltaX;
                srcRect.right = bufferBitmap.getWidth()/2 + tmpWidth/2 - deltaX;
                srcRect.top = bufferBitmap.getHeight()/2 - tmpHeight/2 - deltaY;
                srcRect.bottom = bufferBitmap.getHeight()/2 + tmpHeight/2 - deltaY;

        		mapCanvas.drawBitmap(bufferBitmap, srcRect, viewRect, null);
        	}

            canvas.drawBitmap(mapBitmap, 0, 0, null);
        } else if (moveState == 4) {
        } else {
            bufferBitmap.getWidth();
            bufferBitmap.getHeight();

            // Idle: the buffer is drawn back by its offset so its centre lands on the view centre.
            canvas.drawBitmap(bufferBitmap, - offsetX, - offsetY, null);
        }

        if (overlayManager != null) {
        	this.overlayManager.drawOverlays(this,canvas);
        }
        
        /* 측정 도형그리기 */
        if (measureMode != 0 && measurePolygon != null) {
        	if (measurePolygon.getCoordinateCnt() > 0) {
    			Coordinate coord = measurePolygon.getCoordinate(0);
	        	if (tooltip == null) {
	        		tooltip = new Tooltip(coord, "시작점");
			    	tooltip.setTextSize(20);
	        	}
		    	tooltip.draw(this,canvas);
        	}
        	if (measurePolygon.getCoordinateCnt() > 1) {
        		Coordinate coord = measurePolygon.getCoordinate(measurePolygon.getCoordinateCnt()-1);
        		// Built once per measurement; the marker image carries an EndDistanceListener as
        		// its click listener.
        		if (infoWindow == null) {
		 	        LinearLayout ll = new LinearLayout(context);
		 	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		 	        
		 	        ll.setOrientation(LinearLayout.HORIZONTAL);
		 	        if (markerBitmap == null) {
		 	        	markerBitmap = Bitmap.createBitmap(25, 25, Bitmap.Config.RGB_565);
			 	        Canvas markerCanvas = new Canvas(markerBitmap);
			 	        Paint tmpPaint = new Paint();
			 	        tmpPaint.setStyle(Paint.Style.STROKE);
			 	        tmpPaint.setStrokeWidth(2f);
			 	        tmpPaint.setColor(Color.GRAY);
			 	        
			 	        Paint bgPaint = new Paint();
			 	        bgPaint.setStyle(Paint.Style.FILL);
			 	        bgPaint.setColor(Color.WHITE);
			 	    
			 	        markerCanvas.drawRect(0, 0, 25, 25, bgPaint);
			 	        markerCanvas.drawRect(0, 0, 25, 25, tmpPaint);
			 	        markerCanvas.drawLine(0, 0, 25, 25, tmpPaint);
			 	        markerCanvas.drawLine(25, 0, 0, 25, tmpPaint);
		 	        }
		 	        
		 	        ImageView marker = new ImageView(this.context);
		 	        marker.setImageBitmap(markerBitmap);
		 	        marker.setOnClickListener(new EndDistanceListener(this));
		 	        
		 	        if (distanceText == null) {
			 	        distanceText = new TextView(this.context);
			 	        distanceText.setText(" km");
			 	        distanceText.setTextSize(20);
			 	        distanceText.setTextColor(Color.BLACK);
		 	        }

		 	        ll.addView(distanceText);
		 	        ll.addView(marker);
		 	        
		 	        infoWindow = new InfoWindow(coord, null, ll, params);
        		}
        		
        		// Values are truncated to two decimals: 1234.567 m becomes 1.234567 km, whole 1,
        		// d2 123, giving 1 + 0.23 = 1.23 km.
        		if (measureMode == MNTMap.DRAWMODE_DISTANCE) {
        			String unit = " m";
        			double val = measurePolygon.distance();
        			if ((int)val > 999) {
        				val = val / 1000;
        				unit = " km";
        			}
        			int whole = (int)val;
        			int d2 = (int)(val*100);
        			
        			val = whole + (d2%100)/100d;

				
					distanceText.setText(val + unit);
        		} else if (measureMode == MNTMap.DRAWMODE_AREA) {
        			// Square metres become square kilometres above 999999: 2500000 gives 2.5, then
        			// whole 2 and d2 250 give 2.5 km².
        			String unit = " ㎡";
					double val = measurePolygon.getArea();
        			if ((int)val > 999999) {
        				val = val / 1000000;
        				unit = " km²";
        			}
        			int whole = (int)val;
        			int d2 = (int)(val*100);
        			
        			val = whole + (d2%100)/100d;

					distanceText.setText(val + unit);
        		}
        		
        		infoWindow.setCoord(coord);
                infoWindow.draw(this,canvas);
        	}
	    	
	    	// In area mode with three or more points, the first point is appended just for drawing
	    	// so the shape closes, then removed so taps keep adding to the open list.
	    	if (measurePolygon.getCoordinateCnt() > 2 && measureMode == DRAWMODE_AREA) {
	    		measurePolygon.addCoordinate(measurePolygon.getCoordinate(0));
	    	}
        
	    	measurePolygon.draw(this, canvas);
        
	    	if (measurePolygon.getCoordinateCnt() > 2 && measureMode == DRAWMODE_AREA) {
	    		measurePolygon.removeCoordinate(measurePolygon.getCoordinateCnt() - 1);
	    	}
        }
        
        // The level number is drawn in red 20 pixels from the top right corner.
        Paint tempPaint = new Paint();
        tempPaint.setColor(Color.RED);
        if (mapLevel != null && viewRect != null) {
	        canvas.drawText(mapLevel.level + "", (viewRect.width() - 20) , 20, tempPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	if (w > 0 && h > 0 && mapLevel != null) {
            if (mapBitmap == null) {
        		initialized = false;

        		// map view size.
                if(w > h){
                	bufferWidth = (int)(w*bufferRatio);
                	bufferHeight = (int)(w*bufferRatio);
                }else{
                	bufferWidth = (int)(h*bufferRatio);
                	bufferHeight = (int)(h*bufferRatio);
                }

	        	viewRect.right = w;
	        	viewRect.bottom = h;
	        	updateViewport(viewRect);

	        	// (1200 - 480) / 2 = 360 and (1200 - 800) / 2 = 200 centre the buffer on the view.
	        	offsetX = (bufferWidth - getWidth()) / 2;
	        	offsetY = (bufferHeight - getHeight()) / 2;

    	        // 현재 버퍼 사이즈 설정을 해서 width 가 아니라 bufferWidth로 잡아야 한다.
    	        if (viewRect.width() != 0 && viewRect.height() != 0 && bufferBitmap == null) {
        	        System.out.println("createBackImage, width=" + bufferWidth + ", height=" + bufferHeight);
        	        bufferBitmap = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.RGB_565);

        			bufferCanvas = new Canvas(bufferBitmap);
        			fillBackground();
        		}
                
                if (mapBitmap != null) {
                	mapBitmap.recycle();
                }
                mapBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                mapCanvas = new Canvas(mapBitmap);
            } else {
            	// Only a width change rebuilds the viewport and screen bitmap; a height-only
            	// change keeps both.
            	if (mapBitmap.getWidth() != w) {
    	            offsetX = (bufferWidth - getWidth()) / 2;
    	            offsetY = (bufferHeight- getHeight()) / 2;

                	viewRect.right = w;
                	viewRect.bottom = h;
                	updateViewport(viewRect);

                	if (mapBitmap != null) {
                		mapBitmap.recycle();
                	}
                	mapBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                	mapCanvas = new Canvas(mapBitmap);
            	}
            }
            // mapBitmap exists by now, so this takes setMapCenter's full path and redraws tiles;
            // tileManager must be non-null.
            setMapCenter(nowMbr.centre(),mapLevel.level);

    	    if (viewRect.width() != 0 && viewRect.height() != 0) {
    	    	// Each visible corner control is measured with an unspecified spec of size 0 and
    	    	// pinned to its corner at its own size.
    	    	View controlView = null;
    	    	if (controlViews[0] != null && controlViews[0].getVisibility() == View.VISIBLE) { // top-left
    	    		controlView = controlViews[0];

    	    		controlView.measure(0, 0);

    	    		int width1 = controlView.getMeasuredWidth();
    	    		int height1 = controlView.getMeasuredHeight();

    	    		controlView.layout(0, 0, width1, height1);
    	        }

    	    	if (controlViews[1] != null && controlViews[1].getVisibility() == View.VISIBLE) {// top-right
    	    		controlView = controlViews[1];

    	    		controlView.measure(0, 0);

    	    		int width1 = controlView.getMeasuredWidth();
    	    		int height1 = controlView.getMeasuredHeight();

    	    		controlView.layout(viewRect.width()-width1, 0, viewRect.width(), height1);
    	       }

    	    	if (controlViews[2] != null && controlViews[2].getVisibility() == View.VISIBLE) {// bottom-left
    	    		controlView = controlViews[2];

    	    		controlView.measure(0, 0);

    	    		int width1 = controlView.getMeasuredWidth();
    	    		int height1 = controlView.getMeasuredHeight();

    	    		controlView.layout(0, viewRect.height()-height1, width1, viewRect.height());
    	        }

    	    	if (controlViews[3] != null && controlViews[3].getVisibility() == View.VISIBLE) {// bottom-right
    	    		controlView = controlViews[3];

    	    		controlView.measure(0, 0);

    	    		int width1 = controlView.getMeasuredWidth();
    	    		int height1 = controlView.getMeasuredHeight();

    	    		controlView.layout(viewRect.width()-width1, viewRect.height()-height1,
    	    				viewRect.width(),viewRect.height());
    	        }
    	    }
        	super.onSizeChanged(w, h, oldw, oldh);
        	System.out.println("onSizeChanged= w=" + w + ",h=" + h + ",oldw=" + oldw + ",oldh=" + oldh);
    	}
    }

    /**
     * Vector.indexOf uses equals, so a listener equal to one already registered is not added
     * twice.
     */
    public void addMapBoundaryListener(MapBoundaryListener listener) {
        if (boundaryListeners.indexOf(listener) < 0) {
        	boundaryListeners.addElement(listener);
        }
    }

    public void removeMapBoundaryListener(MapBoundaryListener listener) {
        boundaryListeners.removeElement(listener);
    }

    public void addTouchEventListener(TouchEventListener listener) {
        if (touchListeners.indexOf(listener) < 0) {
        	touchListeners.addElement(listener);
        }
    }

    public void removeTouchEventListener(TouchEventListener listener) {
        touchListeners.removeElement(listener);
    }

    /**
     * 롱터치 이벤트 리스너를 추가한다.
     *
     * @param listener
     *            the listener
     */
    public void addLongTouchEventListener(LongTouchEventListener listener) {
        if (longTouchListeners.indexOf(listener) < 0) {
        	longTouchListeners.addElement(listener);
        }
    }

    /**
     * 롱터치 이벤트 리스너를 제거한다.
     *
     * @param listener
     *            the listener
     */
    public void removeLongTouchEventListener(LongTouchEventListener listener) {
    	longTouchListeners.removeElement(listener);
    }

    @Override
    public void finalize() {
        try{
        	super.finalize();
        }catch(Throwable t){
			t.printStackTrace();
        }
        if (bufferBitmap != null) {
        	bufferBitmap.recycle();
        	bufferBitmap = null;
        }
        if (backgroundBitmap != null) {
        	backgroundBitmap.recycle();
        	backgroundBitmap = null;
        }

        if (bufferCanvas != null) {
        	bufferCanvas = null;
        }
    }

    /**
     * Gets the shared worker pool; no services are loaded, so mapService stays null and initLevels
     * does not run.
     */
    public MNTMap(Context context) {
        super(context);
        this.context = context;
        try {
            tileManager = TileWorkerPool.getInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // No service is loaded here; with none, the view shows nothing, as after a failed load.
        if (mapService != null) {
        	initLevels();
        }

        // Logs heap sizes in whole megabytes; 67108864 bytes prints as 64 MB.
        System.out.println("Heap maxMemory Size = "
                + Runtime.getRuntime().maxMemory() / (1024 * 1024) + " MB,total Memory="
                + Runtime.getRuntime().totalMemory() / (1024 * 1024) + " MB");
    }


    /**
     * MapView 생성자
     *
     * @param context
     *            Context
     * @param apiKey
     *            the api key
     * @param serviceName
     *            초기 지도표시시 사용할 지도서비스명
     */
    public MNTMap(Context context, String apiKey, String serviceName) {
        super(context);
        this.context = context;

        try {
            tileManager = TileWorkerPool.getInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Static, so every instance's later requests use this key.
        MNTMap.apiKey = apiKey;
        this.serviceName = serviceName;

        // Blocks the calling thread until the request completes or fails.
        loadMapInfo();

        // With no services, mapLevel stays null; the view then draws nothing and ignores its own
        // touch handling.
        if(services == null || services.size() == 0) {
        } else {
            initLevels();

            System.out.println("Heap maxMemory Size = "
                    + Runtime.getRuntime().maxMemory() / (1024 * 1024) + " MB,total Memory="
                    + Runtime.getRuntime().totalMemory() / (1024 * 1024) + " MB");
        }
    }

    /**
     * 서버에서 맵 서비스 정보를 읽어온다.
     */
    private void loadMapInfo() {
        try {
            URL url = new URL(serverUrl + "getMapInfo" + "&key=" + apiKey);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer buffer = new StringBuffer();
            String line = null;

            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
            bufferedReader.close();

            try {
                JSONObject jsonObject = new JSONObject(buffer.toString());
                JSONObject objMap = jsonObject.getJSONObject("tileMapInfos");
                JSONArray arrMap = objMap.getJSONArray("tileMapInfo");
                JSONObject objService = null;

                JSONObject objMbr = null;
                Envelope tempEnvelope = null;
                JSONArray arrLevel = null;
                HashMap params = null;
                JSONObject objParam = null;

                String baseUrl;

                TileSource tileMapService = null;

                for (int i = 0; i < arrMap.length(); i++) {
                    objService = arrMap.getJSONObject(i);

                    objMbr = objService.getJSONObject("mbr");

                    tempEnvelope = new Envelope(
                    		objMbr.getDouble("minx"),
                    		objMbr.getDouble("maxx"),
                    		objMbr.getDouble("miny"),
                    		objMbr.getDouble("maxy"));
                    // Tile requests go through this server's getTileMap command with the service's
                    // own url appended as the URL parameter.
                    baseUrl = serverUrl + "getTileMap&key=" + apiKey + "&URL=" + objService.getString("url");

                    arrLevel = objService.getJSONArray("levelInfos");

                    params = new HashMap();
                    objParam = null;

                    for (int j = 0; j < arrLevel.length(); j++) {
                        objParam = arrLevel.getJSONObject(j);

                        // levelId maps to the raw server scale; initLevels stores its reciprocal.
                        params.put(Integer.valueOf(objParam.getInt("levelId")),
                            Double.valueOf(objParam.getDouble("scale")));
                    }

                    tileMapService = new TileSource(objService.getString("name"), tempEnvelope, baseUrl,
                        objService.getDouble("originX"), objService.getDouble("originY"), params);

                    // The service named in the constructor becomes current as it is parsed;
                    // otherwise addMapService keeps the first.
                    if(objService.getString("name").equals(this.serviceName)) {
                    	mapService = tileMapService;
                    }

                    this.addMapService(tileMapService);
                }
            } catch (JSONException e) {
            	e.printStackTrace();
            }
        } catch (MalformedURLException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Idle state; drag is 3, and the zoom previews use 1 and 2 directly.
     */
    private static final int MOVESTATE_TOUCH = 0;

    private static final int MOVESTATE_DRAG = 3;

    /**
     * Default buffer size, replaced on the first onSizeChanged; static, so shared by every
     * instance.
     */
    private static int bufferWidth = 480;
    private static int bufferHeight = 800;

    /**
     * During a zoom preview or a drag, coordinates follow the provisional envelope; otherwise they
     * follow nowMbr.
     */
    public ScreenCoordUtil getScreenCoordUtil() {
        if (moveState == 1 || moveState == MOVESTATE_DRAG || moveState == 2) {
        	return bufferScreenCoord;
        } else {

        	return screenCoord;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    /**
     * Add distance Polygon Overlay
     * @param measureType 거리 측정(MNTMap.DRAWMODE_DISTANCE), 면적 측정(MNTMap.DRAWMODE_AREA)
     * @param p null일 경우 기본 색상으로 표현함.
     * */
    public void startDistance(int measureType, Paint p) {
		endDistance();
		
		if (p != null) {
			this.measurePaint = p;
		} else {
			if (this.measurePaint == null) {
				measurePaint = new Paint();
				if (measureType == DRAWMODE_DISTANCE) {
					measurePaint.setStyle(Paint.Style.STROKE);
					measurePaint.setStrokeWidth(4f);
					measurePaint.setColor(0x76FF0000);
					measurePaint.setAntiAlias(true);
				} else {
					measurePaint.setStyle(Paint.Style.FILL_AND_STROKE);
					measurePaint.setStrokeWidth(4f);
					measurePaint.setColor(0x76FF0000);
					measurePaint.setAntiAlias(true);
				}
			} else {
				if (measureType == DRAWMODE_DISTANCE) {
					measurePaint.setStyle(Paint.Style.STROKE);
					measurePaint.setStrokeWidth(4f);
					measurePaint.setColor(0x76FF0000);
					measurePaint.setAntiAlias(true);
				} else {
					measurePaint.setStyle(Paint.Style.FILL_AND_STROKE);
					measurePaint.setStrokeWidth(4f);
					measurePaint.setColor(0x76FF0000);
					measurePaint.setAntiAlias(true);
				}
			}
		}
		measurePolygon = new com.talralia.overlay.geo.Polygon();
		measurePolygon.setPaint(measurePaint);
		// Setting the mode last enables tap recording in onTouchEvent.
		measureMode = measureType;
    }
    /**
     * endDistance
     */
    public void endDistance() {
    	measureMode = 0;
    	measurePolygon = null;
    	
    	if (tooltip != null && tooltip.getView() != null) {
    		this.removeView(tooltip.getView());
    	}
    	if (infoWindow != null && infoWindow.getView() != null) {
    		this.removeView(infoWindow.getView());
    	}
    	
    	tooltip = null;
    	infoWindow = null;
    	distanceText = null;
    	
		this.postInvalidate();
    }

    // 버전에 관계없이 멀티터치와 LongPress를 사용하기 위한 초기화
    static{
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        tapTimeout = ViewConfiguration.getTapTimeout();

        MotionEvent me = MotionEvent.obtain(0, 0, 0, 0, 0, 0);

        Class cls_MotionEvent = MotionEvent.class;
        try {
        	MotionEvent_ACTION_MASK = cls_MotionEvent.getField("ACTION_MASK").getInt(me);
        } catch (Exception ex) {
        }
        try {
        	MotionEvent_ACTION_POINTER_DOWN = cls_MotionEvent.getField("ACTION_POINTER_DOWN").getInt(me);
        } catch (Exception ex) {
        }
        try {
        	MotionEvent_ACTION_POINTER_UP = cls_MotionEvent.getField("ACTION_POINTER_UP").getInt(me);
        } catch (Exception ex) {
        }
        try {
        	MotionEvent_getX = cls_MotionEvent.getMethod("getX", int.class);
        } catch (Exception ex) {
        }
        try {
        	MotionEvent_getY = cls_MotionEvent.getMethod("getY", int.class);
        } catch (Exception ex) {
        }
    }
}
