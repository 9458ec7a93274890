/*
 * Draws an ImageView's bitmap clipped to a circle. onMeasure records the size and radius, and
 * onDraw builds a clamped BitmapShader scaled to cover the view, then paints a circle with it. A
 * missing drawable, or one that is not a BitmapDrawable, falls back to normal ImageView drawing.
 */
package com.mitanor.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView
{
	private Paint paint;
	private Matrix matrix;
	private float height;
	private float width;
	private float radius;

	public CircleImageView(Context context)
	{
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		matrix = new Matrix();
	}

	public CircleImageView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		matrix = new Matrix();
	}

	public CircleImageView(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		paint = new Paint();
		paint.setAntiAlias(true);
		matrix = new Matrix();
	}

	private BitmapShader initBitmapShader(BitmapDrawable drawable)
	{
		Bitmap bitmap = drawable.getBitmap();

		BitmapShader bitmapShader = new BitmapShader(bitmap,
				Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		// The larger ratio makes the bitmap cover both dimensions, aligned at the top-left with no
		// translation. A 200×100 view with a 100×100 bitmap gives max(2, 1) = 2, so the image is
		// drawn at 200×200.
		float scale = Math.max(width / bitmap.getWidth(),
				height / bitmap.getHeight());

		matrix.setScale(scale, scale);

		bitmapShader.setLocalMatrix(matrix);

		return bitmapShader;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Drawable drawable = getDrawable();
		if (drawable == null)
		{
			super.onDraw(canvas);
			return;
		}
		if (drawable instanceof BitmapDrawable)
		{
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			// The shader is rebuilt on every draw, so a changed drawable or size takes effect at
			// once.
			BitmapShader shader = initBitmapShader(bitmapDrawable);
			paint.setShader(shader);
			canvas.drawCircle(width / 2, height / 2, radius, paint);
		} else
		{
			super.onDraw(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		// Half the smaller side keeps the circle inside the view; a 200×100 view gives a radius of
		// 50.
		radius = Math.min(width, height) / 2;
	}

}
