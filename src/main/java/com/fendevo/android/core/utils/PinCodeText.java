/*
 * Edit text fixed to a masked numeric keyboard with a length filter. Input type and filter are set
 * in the constructor, and shakeIt runs a horizontal cycle animation on demand.
 */
package com.fendevo.android.core.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Masked numeric field for a PIN of five digits; longer input is cut off. {@link #shakeIt()} tells
 * the user a PIN was wrong.
 */
public class PinCodeText extends AppCompatEditText {

	/**
	 * Cap used by the length filter. Typing a sixth digit is dropped, and pasting "1234567" keeps
	 * "12345".
	 */
	private static final int PIN_LENGTH = 5;
	private static final int SHAKE_DISTANCE_DP = 10;
	private static final int SHAKE_DURATION_MS = 400;
	private static final int SHAKE_CYCLES = 4;

	public PinCodeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set in code, so every layout gets the same field whatever it declares.
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// setFilters replaces any filters the layout set, including one from android:maxLength, so
		// the limit is always five.
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
	}

	/**
	 * Shakes the field horizontally a few times.
	 */
	public void shakeIt() {
		// The 10 dp are converted to pixels for this display, for example 20 px at density 2.0.
		float distance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SHAKE_DISTANCE_DP, getResources().getDisplayMetrics());
		// Moves only along x, from the resting position out to the computed distance.
		Animation shake = new TranslateAnimation(0, distance, 0, 0);
		// With four cycles over 400 ms, each back-and-forth swing takes 100 ms.
		shake.setDuration(SHAKE_DURATION_MS);
		// The cycle interpolator swings to both sides and ends where it started.
		shake.setInterpolator(new CycleInterpolator(SHAKE_CYCLES));
		startAnimation(shake);
	}
}
