/*
 * Draws a flat progress bar. It fills the whole view light grey, then paints a blue bar from the
 * left edge in proportion to `progress`. When `setShowTitle(true)` is set, it also draws the title
 * text in white, centred on the view. `updateProgress` and `setShowTitle` store their values and
 * invalidate the view, so the next `onDraw` uses them.
 */
package com.alrilio.downloader.videodownloader.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DensityUtils;

public class SimpleProgress extends View {

    private Paint paint;

    public SimpleProgress(Context context) {
        this(context, null);
    }

    public SimpleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs, defStyleAttr);
    }

    private void initPaint(Context context, AttributeSet attrs, int defStyleAttr) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#eeeeee"));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are stored as the drawing bounds, rather than the measured dimensions.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One paint is shared by the background, the bar and the text, so its colour is reset
        // before each use.
        paint.setColor(Color.parseColor("#eeeeee"));
        RectF background = new RectF();
        background.left = 0;
        background.top = 0;
        background.right = viewWidth;
        background.bottom = viewHeight;
        canvas.drawRect(background, paint);
        paint.setColor(Color.parseColor("#065FD4"));
        RectF bar = new RectF();
        bar.left = 0;
        bar.top = 0;
        // `progress` is a percentage, so 40 on a 300 px view gives a bar 120 px wide.
        bar.right = (progress/100)*viewWidth;
        bar.bottom = viewHeight;
        canvas.drawRect(bar, paint);
        if(!showTitle){
            return;
        }
        paint.setColor(Color.WHITE);
        // With centre alignment, the x passed to `drawText` is the middle of the text.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtils.sp2px(12));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float top = fm.top;//基线到字体上边框的距离
        float bottom = fm.bottom;//基线到字体下边框的距离
        // `top` is negative and `bottom` is positive, so this centres the glyph box on the view.
        // For example, with top = -40, bottom = 10 and centreY = 50, the baseline is 50 + 20 - 5 =
        // 65.
        int baseLineY = (int) (background.centerY()-top/2-bottom/2);//基线中间点的y轴计算公式
        canvas.drawText(title,background.centerX(), baseLineY,paint);
    }

    private float viewWidth;
    private float viewHeight;
    private float progress;
    private String title;
    private boolean showTitle;

    public float getProgress() {
        return progress;
    }

    /**
     * Expects a value from 0 to 100. It stores the title for the label and redraws.
     */
    public void updateProgress(float progress, String title) {
        this.progress = progress;
        this.title = title;
        invalidate();
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        invalidate();
    }
}
