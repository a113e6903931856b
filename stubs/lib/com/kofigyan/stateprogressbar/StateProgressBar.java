/*
 * Draws one circle per state across the width, filled up to the current state. Attributes are
 * ignored, so it starts at four states until the setters run.
 */
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for StateProgressBar (com.kofigyan, not served by any registry here): a row of step
 * circles, those up to the current state filled.
 */
public class StateProgressBar extends View {

    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxStateNumber = 4;
    private int currentStateNumber = 1;

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxStateNumber(StateNumber number) {
        maxStateNumber = number.getValue();
        invalidate();
    }

    public void setCurrentStateNumber(StateNumber number) {
        currentStateNumber = number.getValue();
        invalidate();
    }

    public int getCurrentStateNumber() {
        return currentStateNumber;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) maxStateNumber;
        float radius = Math.min(step, getHeight()) / 3f;
        for (int i = 1; i <= maxStateNumber; i++) {
            paint.setColor(i <= currentStateNumber ? Color.rgb(0, 121, 107) : Color.LTGRAY);
            canvas.drawCircle(step * (i - 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}
