package com.td.taxi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class DrawView extends View {
    static final String TAG = "DrawView";
    
    // ========================================================
    // CONSTANTS
    // ========================================================
    private static final float TOUCH_TOLERANCE = 4;    
    
    // ========================================================
    // MEMBERS
    // ========================================================
    private int viewWidth = 0;
    private int viewHeight = 0;

    // Variables used to handle touch events.
    private float lastX;
    private float lastY;
    private int gestureState = 1;
    
    // Variables describing the rectangle to invalidate.
    private int dirtyLeft   = 9999;
    private int dirtyTop    = 9999;
    private int dirtyRight  = 0;
    private int dirtyBottom = 0;
    
    private Path path;
    private Paint paint;
    
    // ========================================================
    // CONSTRUCTOR
    // ========================================================
    public DrawView(Context context) 
    {
        super(context);
        
        path  = new Path();
        paint = new Paint();
        
        paint.setAntiAlias(true);
        paint.setDither(false);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeWidth(2);
    }
    
    // ========================================================
    // PRIVATE
    // ========================================================
    // Handle the start of a touch gesture.
    private void touchStart(float x, float y) {
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
        expandDirty(x, y);

    }

    // Handle the continuation of a touch gesture.
    private boolean touchMove(float x, float y) {
        boolean invalidate = false;
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // QuadCurve is a smooth looking curve
            // The control point is the last point
            // The endpoint is the midpoint between last and this new point
            path.quadTo(lastX, lastY, (lastX + x)/2, (lastY + y)/2);
            lastX = x;
            lastY = y;
            invalidate = true;
            expandDirty(x, y);
        }
        return invalidate;
    }

    // Handle the end of a touch gesture, drawing is complete.
    private void touchUp(float x, float y) {
        path.lineTo(x, y);
        expandDirty(x, y);
    }

    // Expand the dirty rectangle to include the given coordinates.
    private void expandDirty(float x, float y)
    {
        int left, top, right, bottom;
        
        // Need to consider the width of the pen in calculating.
        left   = (int)(x - TOUCH_TOLERANCE);
        top    = (int)(y - TOUCH_TOLERANCE);
        right  = (int)(x + TOUCH_TOLERANCE);
        bottom = (int)(y + TOUCH_TOLERANCE);
        
        if (left < getDirtyLeft())
            setDirtyLeft(left);
        if (right > getDirtyRight())
            setDirtyRight(right);
        if (top < getDirtyTop())
            setDirtyTop(top);
        if (bottom > getDirtyBottom())
            setDirtyBottom(bottom);
    }

    // Invalidate the dirty rectangle.
    private void invalidateDirty() {
        invalidate(new Rect(getDirtyLeft(), getDirtyTop(),
                            getDirtyRight(), getDirtyBottom()));    	
    }
    
    
    // ========================================================
    // PUBLIC
    // ========================================================
    
	public void clear2() 
	{
		Log.d(TAG, "clear()");
		setDirtyLeft(viewWidth-1);
		setDirtyTop(viewHeight-1);
		setDirtyRight(0);
		setDirtyBottom(0);
	
		path.reset();
		
		invalidate();
		System.gc();
	} 
    
	
    // Trap changes to the field boundaries and adjust to lay within the drawing
    // well.
    public void setDirtyLeft(int left)
    {
        if (left < 0)
            dirtyLeft = 0;
        else
            dirtyLeft = left;
    }
    public int getDirtyLeft()
    {
        return dirtyLeft;
    }

    public void setDirtyTop(int top)
    {
        if (top < 0)
            dirtyTop = 0;
        else
            dirtyTop = top;
    }
    public int getDirtyTop()
    {
        return dirtyTop;
    }
    public void setDirtyRight(int right)
    {
        if (right >= viewWidth)
            dirtyRight = viewWidth - 1;
        else
            dirtyRight = right;
    }
    public int getDirtyRight()
    {
        return dirtyRight;
    }
    public void setDirtyBottom(int bottom)
    {
        if (bottom >= viewHeight)
            dirtyBottom = viewHeight - 1;
        else
            dirtyBottom = bottom;
    }
    public int getDirtyBottom()
    {
        return dirtyBottom;
    }
    

    /**
     * When the view is laid out, signaled by onSizeChanged(), we collect
     * the available dimensions.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d(TAG, "onSizeChanged() w=" + w + " h=" + h);
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    /**
     * onDraw() gets called every time a view is invalidated.  We simply collect
     * our known state and render the scratchpad and drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        
        if (canvas == null) return;
        
        // clear canvas to white color
        canvas.drawColor(0xFFFFFFFF);
        canvas.drawPath(path, paint);        
    }
    
    /**
     * Handles DOWN, MOVE and UP events to draw the stroke and invalidates
     * the dirty rectangle.  A MOVE after an UP starts a new stroke like a DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int act = event.getAction();
        switch (act) {
            case MotionEvent.ACTION_DOWN:
                touchStart(event.getX(), event.getY());
                invalidateDirty();
                gestureState = 0;
                break;
            case MotionEvent.ACTION_UP:
                touchUp(event.getX(), event.getY());
                invalidateDirty();
                gestureState = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (gestureState == 1) 
                {
                    // This is our first movement into our drawing area,
                    // so a new stroke is started here.
                    touchStart(event.getX(), event.getY());
                    invalidateDirty();
                    gestureState = 0;
                } 
                else if (touchMove(event.getX(), event.getY())) 
                {
                    // Our point has moved sufficiently enough to warrant
                    // drawing a new line segment to it.
                    invalidateDirty();
                    gestureState = 2;
                }
                break;
            default:
                break;
        }
        
        // Tell the world that we made it fine.
        return true;
    }
}
