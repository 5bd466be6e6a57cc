/*
 * Shakes a view vertically as a sine wave. The offset is sin(50·t)·12 px, which gives about eight
 * swings of up to 12 px over the animation.
 */
package com.alrilio.downloader.videodownloader.video.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class BounceBallAnimator extends Animation {

    private int amplitude = 50;

    private int frequency = 12;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Here `amplitude` scales the angle and `frequency` scales the pixels. At t = 0.5 this
        // gives sin(25)·12 ≈ -1.6 px.
        t.getMatrix().setTranslate(
                0,
                (float) Math.sin(amplitude * interpolatedTime)
                        * frequency);

        super.applyTransformation(interpolatedTime, t);
    }

}
