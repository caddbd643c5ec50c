// Stand-in for io.techery.properratingbar.ProperRatingBar of the ProperRatingBar library (not served by any registry here).
package io.techery.properratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 五星评分：5 个“★”，前 rating 个为选中色
 */
public class ProperRatingBar extends LinearLayout {

	private static final int TOTAL_TICKS = 5;
	private static final int COLOR_SELECTED = 0xFFFFA200;
	private static final int COLOR_NORMAL = 0xFFCCCCCC;

	public ProperRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < TOTAL_TICKS; i++) {
			TextView tick = new TextView(context);
			tick.setText("★");
			tick.setTextColor(COLOR_NORMAL);
			addView(tick);
		}
	}

	public void setRating(int rating) {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i < rating ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}
}
