package kr.co.garrolia.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Builds the screens on a 640 x 1136 design grid. Positions and sizes are design units, scaled by
 * screen width / 640; views are placed in RelativeLayouts by left and top margins.
 */
public class ControlUtil {

	public static Typeface typeface = null;
	/**
	 * Set by setScreenInfo; until it runs, sWidth and sHeight are 0 and every converted size is 0.
	 */
	public static int sWidth = 0;
	public static int sHeight = 0;
	public static float scale = 1.0f;

	public static void setScreenInfo(DisplayMetrics metrics, int statusBarHeight) {
		sWidth = metrics.widthPixels;
		// sHeight is the usable height under the status bar, so convertHeight and the extra in
		// getFixedLayoutParams leave the bar out.
		sHeight = metrics.heightPixels - statusBarHeight;
		scale = sWidth / 640f;
	}

	public static int convertWidth(int width) {
		// Same ratio as convertScale, rounded the same way.
		return Math.round(width * sWidth / 640f);
	}

	// Heights against the grid's 1136, so convertHeight(1136) is the screen height.
	public static int convertHeight(int height) {
		return Math.round(height * sHeight / 1136f);
	}

	public static int convertScale(int value) {
		return Math.round(value * scale);
	}

	/**
	 * The width is 640 on every screen, so only the vertical gravity counts. A view kept to the
	 * BOTTOM moves down by what the screen is taller than the grid (up if shorter), keeping its
	 * distance to the bottom edge. Any other view stays at y, and if its bottom edge lies on the
	 * grid's bottom edge, that edge goes to the screen's bottom (a 0..1136 layer fills the screen).
	 */
	public static RelativeLayout.LayoutParams getFixedLayoutParams(int gravity, int x, int y, int w, int h) {
		boolean bottom = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
		// Example: a 1080 x 1920 screen with a 63 px status bar gives sHeight 1857, scale 1.6875,
		// 1136 scaled to 1917, so extra is -60. A BOTTOM view at y 1036 gets top 1748 - 60 = 1688.
		int extra = sHeight - convertScale(1136);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(convertScale(w), convertScale(h));
		params.leftMargin = convertScale(x);
		params.topMargin = convertScale(y);
		if(bottom) params.topMargin += extra;
		else if(y + h == 1136) params.height += extra;
		return params;
	}

	private static <T extends View> T addControl(T view, String tag, ViewGroup parent, int x, int y, int w, int h, int gravity) {
		view.setTag(tag);
		parent.addView(view, getFixedLayoutParams(gravity, x, y, w, h));
		return view;
	}

	public static RelativeLayout createRootLayer(Context context, RelativeLayout contents) {
		// Top gravity and a 0..1136 span, so getFixedLayoutParams stretches the root to the screen
		// height.
		return createLayer("root", context, contents, 0, 0, 640, 1136, Gravity.TOP | Gravity.LEFT);
	}

	public static RelativeLayout createLayer(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int gravity) {
		return addControl(new RelativeLayout(context), tag, parent, x, y, w, h, gravity);
	}

	public static RelativeLayout createLayer(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int gravity, String innerColor, String outerColor, int borderWidth) {
		RelativeLayout layer = createLayer(tag, context, parent, x, y, w, h, gravity);
		
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor(innerColor));
		// The border is in design units too; a width of 0 draws none.
		background.setStroke(convertScale(borderWidth), Color.parseColor(outerColor));
		layer.setBackgroundDrawable(background);
		return layer;
	}

	public static TextView createTextView(String tag, Context context, ViewGroup parent, String text, int textGravity, int textSize, int textColor, int x, int y, int w, int h, int gravity) {
		return createTextView(tag, context, parent, text, textGravity, textSize, textColor, x, y, w, h, gravity, typeface);
	}

	public static TextView createTextView(String tag, Context context, ViewGroup parent, String text, int textGravity, int textSize, int textColor, int x, int y, int w, int h, int gravity, Typeface face) {
		TextView textView = addControl(new TextView(context), tag, parent, x, y, w, h, gravity);
		textView.setText(text);
		textView.setGravity(textGravity);
		// Sizes are design units turned into pixels, not sp, so text follows the screen width and
		// not the user's font size setting.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scale);
		textView.setTextColor(textColor);
		setTypeface(textView, face);
		return textView;
	}

	/**
	 * A single-line field with no box of its own (the screens lay an input box image under it),
	 * holding at most maxLength characters of the given colour.
	 */
	public static EditText createEditField(String tag, Context context, ViewGroup parent, String text, int textGravity, int textSize, String color, int maxLength, int x, int y, int w, int h, int gravity) {
		EditText editText = addControl(new EditText(context), tag, parent, x, y, w, h, gravity);
		editText.setSingleLine(true);
		// Replaces any filters the field had. Set before the text, so an initial text longer than
		// maxLength is cut as well.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		editText.setText(text);
		editText.setGravity(textGravity);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scale);
		editText.setTextColor(Color.parseColor(color));
		editText.setBackgroundColor(Color.TRANSPARENT);
		// No padding, so the text lines up with the box image laid under it.
		editText.setPadding(0, 0, 0, 0);
		setTypeface(editText, typeface);
		return editText;
	}

	// resId -1 leaves the view empty for the caller to fill.
	public static ImageView createImageView(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int resId, int gravity) {
		ImageView imageView = addControl(new ImageView(context), tag, parent, x, y, w, h, gravity);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		if(resId != -1) imageView.setImageResource(resId);
		return imageView;
	}

	public static Button createButton(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int resNormal, int resPressed, int gravity) {
		Button button = addControl(new Button(context), tag, parent, x, y, w, h, gravity);
		button.setBackgroundDrawable(getButtonStateDrawable(context, resNormal, resPressed));
		return button;
	}

	public static ToggleButton createToggleButton(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int resUnchecked, int resChecked, int gravity) {
		ToggleButton button = addControl(new ToggleButton(context), tag, parent, x, y, w, h, gravity);
		StateListDrawable states = new StateListDrawable();
		// A StateListDrawable shows the first entry that matches, so the checked entry must come
		// before the empty catch-all set; the pressed entry below is ordered the same way.
		states.addState(new int[] { android.R.attr.state_checked }, context.getResources().getDrawable(resChecked));
		states.addState(new int[] {}, context.getResources().getDrawable(resUnchecked));
		button.setBackgroundDrawable(states);
		// The pictures carry the words; empty on/off texts keep "ON"/"OFF" off the button.
		button.setTextOn("");
		button.setTextOff("");
		button.setChecked(false);
		return button;
	}

	public static StateListDrawable getButtonStateDrawable(Context context, int resNormal, int resPressed) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(resPressed));
		states.addState(new int[] {}, context.getResources().getDrawable(resNormal));
		return states;
	}

	// Position in pixels within the parent: the margins getFixedLayoutParams set (and makePin sets).
	public static int getControlX(View view) {
		// The cast holds for views added by addControl, whose RelativeLayout params carry margins.
		return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin;
	}

	public static int getControlY(View view) {
		return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;
	}

	public static void setTypeface(TextView view, Typeface face) {
		// null keeps the view's own font.
		if(face != null) view.setTypeface(face);
	}
}
