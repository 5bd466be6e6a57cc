/*
 * Draws the view's image inside the padding, either clipped to a circle or with rounded corners.
 * onDraw turns the current drawable into a bitmap; when there is no drawable it uses the bitmap
 * decoded from android:src in the constructor. isCircle then picks one of two paths: scaleToFill
 * then cropToCircle, or scaleBitmap then roundCorners. Both mask helpers paint a shape into a new
 * bitmap of the target size, then draw the image over it with SRC_IN, so only pixels inside the
 * shape survive. Nothing is cached, and every draw rebuilds these bitmaps.
 */
package com.alrilio.downloader.videodownloader.video.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

import unnamed.R

/**
 * 圆角图片、圆形图片
 * 默认是圆角
 */
class RoundImageView : ImageView {

    /**
     * 图片资源
     */
    private var srcBitmap: Bitmap? = null

    /**
     * 是否是圆形
     */
    private var isCircle = false

    /**
     * 圆角半径
     */
    private var cornerRadius = 0F

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (attrs != null) {
            // Reads the raw android:src resource id directly; toBitmap falls back to the decoded
            // bitmap only when the ImageView has no drawable.
            var intId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0)
            if (intId != 0) {
                srcBitmap = BitmapFactory.decodeResource(resources, intId)
            }

            // Each custom attribute is applied only when present, so without them the view takes
            // the rounded path with cornerRadius 0, which gives square corners.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, 0, 0)
            try {
                if (typedArray.hasValue(R.styleable.RoundImageView_isCircle)) {
                    isCircle = typedArray.getBoolean(R.styleable.RoundImageView_isCircle, false);
                }

                if (typedArray.hasValue(R.styleable.RoundImageView_cornerRadius)) {
                    cornerRadius = typedArray.getDimension(R.styleable.RoundImageView_cornerRadius, 8F)
                }

            } finally {
                // recycle runs in finally, so the TypedArray is released even if a read throws.
                typedArray.recycle()
            }
        }
    }

    /**
     * defStyleAttr is not passed on, so styling comes only from attrs.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : this(context, attrs)


    override fun onDraw(canvas: Canvas) {
        // The target area is the canvas size minus padding, and the result is drawn at the
        // top-left padding offset: a 120x120 canvas with 10 px padding on every side yields a
        // 100x100 image drawn at (10, 10).
        val viewWidth = canvas.width - paddingLeft - paddingRight
        val viewHeight = canvas.height - paddingTop - paddingBottom

        // Nothing is drawn when there is neither a drawable nor a decoded src bitmap.
        val bitmap = toBitmap(drawable) ?: return

        ///按照比例填充
        if (isCircle) {
            val circleBitmap = cropToCircle(scaleToFill(bitmap, viewWidth, viewHeight), viewWidth, viewHeight)
            canvas.drawBitmap(circleBitmap, paddingLeft.toFloat(), paddingTop.toFloat(), null)
        } else {
            // This path stretches the bitmap to exactly the target size without keeping its aspect
            // ratio: 200x100 into 100x100 scales by 0.5 horizontally and 1.0 vertically.
            val roundBitmap = roundCorners(scaleBitmap(bitmap, viewWidth, viewHeight), viewWidth, viewHeight)
            canvas.drawBitmap(roundBitmap, paddingLeft.toFloat(), paddingTop.toFloat(), null)
        }
    }


    private fun roundCorners(bitmap: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap {
        val paint = Paint().apply {
            isAntiAlias = true
        }

        val roundedBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(roundedBitmap)
        // The rounded rectangle is the mask, since SRC_IN later keeps the image only where it is
        // opaque, so it must be drawn before the xfermode is set and the bitmap drawn.
        canvas.drawRoundRect(RectF(0f, 0f, targetWidth.toFloat(), targetHeight.toFloat()), cornerRadius, cornerRadius, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, 0F, 0F, paint)
        return roundedBitmap
    }


    private fun cropToCircle(bitmap: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap {
        val paint = Paint().apply {
            isAntiAlias = true
        }
        val roundedBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(roundedBitmap)
        // The radius is half the shorter side and the circle is centred, so a 100x60 target gets a
        // radius-30 circle at (50, 30).
        canvas.drawCircle((targetWidth / 2).toFloat(), (targetHeight / 2).toFloat(), (minOf(targetWidth, targetHeight) / 2).toFloat(), paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        // The image is centred on the target. A 400x200 source that scaleToFill reduced to 100x50
        // for a 100x100 target lands at (0, 25), and pixels outside the circle are dropped.
        canvas.drawBitmap(bitmap, ((targetWidth - bitmap.width) / 2).toFloat(), ((targetHeight - bitmap.height) / 2).toFloat(), paint)
        return roundedBitmap
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The spec sizes are used whatever the mode, so wrap_content takes the full size the
        // parent offers rather than the image size.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    private fun toBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) return srcBitmap
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }

        // Non-bitmap drawables are drawn at their intrinsic size; one without it (-1, e.g. a colour)
        // is drawn at the view's size, since createBitmap needs a positive size.
        val bitmap = Bitmap.createBitmap(if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else width,
                if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }


    private fun scaleBitmap(bitmap: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap {
        val srcWidth = bitmap.width
        val srcHeight = bitmap.height

        val matrix = Matrix()
        matrix.postScale(targetWidth.toFloat() / srcWidth, targetHeight.toFloat() / srcHeight)
        val scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true)
        return scaledBitmap
    }


    private fun scaleToFill(bitmap: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap {
        val srcWidth = bitmap.width
        val srcHeight = bitmap.height

        // Because of integer division, startX and startY are both positive only when the target is
        // at least 2 px larger than the source on each axis; the image is then copied unscaled,
        // never enlarged.
        val startX = (targetWidth - srcWidth) / 2
        val startY = (targetHeight - srcHeight) / 2

        if (startX > 0 && startY > 0) {
            return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, null, true)
        }

        // Otherwise one uniform factor fits the longer source side to the matching target side:
        // 400x200 into 100x100 gives 100/400 = 0.25 and a 100x50 result, while a tall 200x400 uses
        // targetHeight / 400.
        val scale = if (srcWidth > srcHeight) {
            targetWidth.toFloat() / srcWidth
        } else {
            targetHeight.toFloat() / srcHeight
        }

        val matrix = Matrix()
        matrix.postScale(scale, scale)

        val scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true)

        return scaledBitmap
    }


}
