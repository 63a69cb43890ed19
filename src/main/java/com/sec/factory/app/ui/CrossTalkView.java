/*
 * Paints a fixed 3-column by 5-row checkerboard of black cells, sized to the whole display rather
 * than to the view, into an offscreen ARGB_8888 bitmap. All constructors call init, so the pattern
 * is built once at creation and onDraw only copies the bitmap to the canvas at the origin.
 */
package com.sec.factory.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a 3 x 5 checkerboard of black cells into an offscreen bitmap.
 */
public class CrossTalkView extends View{

    private int TOTAL = 15;

    /**
     * Top-left corner of each of the 15 cells, filled row by row, so index = y * 3 + x.
     */
    private float[][] locations; // 15 * 2
    private final static int X = 3, Y = 5;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mPaint;

    public CrossTalkView(Context context) {
        super(context);
        init(context);
    }

    public CrossTalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CrossTalkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        locations = new float[TOTAL][2];
        // The outer loop body runs once, because the nested loops already advance i through all 15
        // cells. Cell size is divided as an int before scaling: a 1080x1920 display gives 360x384
        // cells, and cell 4 (x 1, y 1) starts at 360, 384.
        for(int i=0; i<TOTAL; ) {
            for(int y=0; y<Y; y++) {
                for(int x=0; x<X; x++) {
                    locations[i][0] = (getResources().getDisplayMetrics().widthPixels/X) * x;
                    locations[i][1] = (getResources().getDisplayMetrics().heightPixels/Y) * y;
                    i++;
                }
            }
        }
        mBitmap = Bitmap.createBitmap(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels,
                Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        // Filling only even indices gives a checkerboard because each row holds an odd count: row
        // 0 fills cells 0 and 2, row 1 fills 4, and row 2 fills 6 and 8.
        for(int i=0; i<TOTAL; i++) {
            if (i % 2 == 0) {
                mCanvas.drawRect(locations[i][0], locations[i][1], locations[i][0]+(getResources().getDisplayMetrics().widthPixels/X), locations[i][1]+(getResources().getDisplayMetrics().heightPixels/Y), paint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
    }
}
