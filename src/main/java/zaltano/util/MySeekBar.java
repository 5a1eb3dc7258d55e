/*
 * Seek bar drawn with the platform seek bar style that takes no touch input.
 */
package zaltano.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {
	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
    }

	public MySeekBar(Context context, AttributeSet attrs) {  
        this(context, attrs, android.R.attr.seekBarStyle);  
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false handles no touch, so only code that sets the progress can move the
		// thumb.
		return false;
	}
}
