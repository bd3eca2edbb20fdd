/*
 * Delivers long-touch messages to the map's long-touch listeners: a message whose what is 2 gives
 * each listener the map's last touch event along with that event's screen position converted to
 * map coordinates, and any other code throws.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.talralia.event.LongTouchEventListener;
import com.talralia.overlay.geo.Coordinate;
import com.talralia.projection.ScreenCoordUtil;
import com.talralia.view.MNTMap;

/**
 * this class simply handles long touch event message.
 * 
 */
public final class MapLongTouchHandler extends Handler {

	private MNTMap map;

	/**
	 * constructor of {@link MapLongTouchHandler}.
	 * 
	 * @param map MNTMap the map that will receive long touch event.
	 */
	public MapLongTouchHandler(final MNTMap map) {
		super();
		this.map = map;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
			// long touch event
			case 2:
				// The null test must come first, since size() is called on the same list.
				if ((MNTMap.longTouchListenersOf(this.map) != null)
						&& (MNTMap.longTouchListenersOf(this.map).size() > 0))
				{

					for (int i = 0; i < MNTMap.longTouchListenersOf(this.map).size(); i++)
					{
						LongTouchEventListener l = (LongTouchEventListener)
								MNTMap.longTouchListenersOf(this.map).elementAt(i);
						// The position is taken from the map's last event when the message is
						// handled, not from the message itself.
						float scr_x = MNTMap.lastEventOf(this.map).getX();
						float scr_y = MNTMap.lastEventOf(this.map).getY();
						ScreenCoordUtil screenUtil = this.map
								.getScreenCoordUtil();
						// The casts to int truncate toward zero, so a screen x of 12.7 is
						// converted as 12.
						l.onLongTouchEvent(MNTMap.lastEventOf(this.map),
								new Coordinate(screenUtil.getScrXToMapX((int) scr_x),
										screenUtil.getScrYToMapY((int) scr_y)));
					}
				}
				break;
			default:
				throw new RuntimeException("Unknown message "
						+ msg);
		}
	}

}
