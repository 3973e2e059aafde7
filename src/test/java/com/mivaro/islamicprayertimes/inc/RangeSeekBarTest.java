package com.mivaro.islamicprayertimes.inc;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/** Dragging the two thumbs, seen through the change listener. */
@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {

    private static final int[] STEPS = {0, 5, 10, 15, 30, 60};
    private final List<int[]> seen = new ArrayList<>();
    private RangeSeekBar bar;
    private float thumb;

    @Before
    public void barOverSteps() {
        bar = new RangeSeekBar(RuntimeEnvironment.getApplication());
        bar.setAdapter(new RangeSeekBar.RangeAdapter() {
            public int getMinRangeValue() { return 0; }
            public int getMaxRangeValue() { return 60; }
            public boolean hasRangeSteps() { return true; }
            public int getRangeStepsCount() { return STEPS.length; }
            public int getRangeStep(int i) { return STEPS[i]; }
        });
        thumb = 10 * bar.getResources().getDisplayMetrics().density;
        bar.layout(0, 0, (int) (600 + 2 * thumb), 40); // 10 px per unit
        bar.setNotifyWhileDragging(true);
        bar.setOnRangeSeekBarChangeListener((parent, min, max) -> seen.add(new int[]{min, max}));
    }

    @Test
    public void aThumbDraggedOverTheOtherStopsAtIt() {
        drag(60, 30);
        assertLast(0, 30);
        drag(0, 70);       // min over max, past the end
        assertLast(30, 30);
        drag(30, 10);      // thumbs on one value, touch not right of them: the min thumb
        assertLast(10, 30);
        drag(30, -10);     // max over min
        assertLast(10, 10);
        drag(10.5f, 30);   // thumbs on one value, touch right of them: the max thumb
        assertLast(10, 30);
        for (int[] v : seen) {
            assertTrue(Arrays.toString(v), v[0] <= v[1]);
        }
    }

    @Test
    public void valuesStayOnTheAdapterSteps() {
        drag(0, 22);       // 15 is nearer than 30
        assertLast(15, 60);
        drag(60, 46);      // 60 is nearer than 30
        assertLast(15, 60);
        drag(60, 44);
        assertLast(15, 30);
        for (int[] v : seen) {
            assertTrue(Arrays.toString(v), Arrays.binarySearch(STEPS, v[0]) >= 0 && Arrays.binarySearch(STEPS, v[1]) >= 0);
        }
    }

    /** A finger from one value's place to another's, moving a unit at a time. */
    private void drag(float from, float to) {
        touch(MotionEvent.ACTION_DOWN, from);
        for (float v = from; Math.abs(to - v) >= 1; v += Math.signum(to - from)) {
            touch(MotionEvent.ACTION_MOVE, v);
        }
        touch(MotionEvent.ACTION_UP, to);
    }

    private void touch(int action, float value) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, thumb + 10 * value, 20, 0));
    }

    private void assertLast(int min, int max) {
        assertArrayEquals(new int[]{min, max}, seen.get(seen.size() - 1));
    }
}
