/*
 * Custom view that draws a target at the centre of the screen: a translucent, green-outlined
 * circle and a short white tick, both shifted sideways by offsetXcircle, plus a fixed vertical
 * line and a horizontal line through the centre. The constructor measures the display and calls
 * setCenter, which fixes the centre and builds the inner and outer touch rectangles and regions.
 * setoffsetXcircle turns an offset into a pixel shift and redraws; onDraw reads only
 * mImagePosition's centre and offsetXcircle.
 */
package fr.welnora.msvdemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

//Sample View Class.

public final class sampleDistance extends View {
	Rect mRect;
	Paint mPaint;
	int mScreenWidth;
	int mScreenHeight;

	/**
	 * Pixel margin added on each side of the outer touch rectangle.
	 */
	final int offsetdoigt=20;
	
	Rect mImagePosition;
	Rect mImagePositionext;
	Region mImageRegion;
	Region mImageRegionext;

	int prevX, prevY;
	int centrecibleX, centrecibleY;
	double radius;

	double hypomemo;
	
	private int taillepointcentral;
	private int taillepointexterne;
	
	/**
	 * Horizontal pixel shift applied to the circle and short tick in onDraw.
	 */
	public double	offsetXcircle=0;
	
	static final int TOUCH_MODE_TAP = 1;
	static final int TOUCH_MODE_DOWN = 2;

	float scalescreendensity;

	boolean canImageMove;
	boolean canImagesizecircle;

	public sampleDistance(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		scalescreendensity=getResources().getDisplayMetrics().density;


		//Gets the width and height of the phone screen.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		mScreenHeight=display.getHeight();
		// The usable width leaves out 120 dp; e.g. density 2 on a 1080 px display gives 1080 - 240
		// = 840, so the centre X is 420.
		mScreenWidth = display.getWidth()-(int)(120*scalescreendensity);

		
		//the central point has a radius of 1/15 of the height, the external one 1/5
		taillepointcentral=mScreenHeight /15;
		taillepointexterne=mScreenHeight /5;

		//Sets the center;
		setCenter(); //mImagePosition set;

		canImageMove=false;
		canImagesizecircle=false;
				
		invalidate();
	}


	
	
	public void setCenter()
	{
		//centrecibleX is calculated from the width. Therefore, any display will be barycentered.
		centrecibleX = mScreenWidth /2;
		// E.g. height 1920 gives centre Y 960, inner radius 1920/15 = 128 and outer radius 1920/5
		// = 384.
		centrecibleY = mScreenHeight / 2;
		//the external circle is centered on the center point. Its radius is the height / 5
		radius=taillepointexterne;
		//The two rectangles constitute touch areas;
		mImagePosition = new Rect(centrecibleX-taillepointcentral, centrecibleY-taillepointcentral,centrecibleX+taillepointcentral, centrecibleY+taillepointcentral);
		// The inner square spans twice the central radius, so its centre equals centrecibleX and
		// centrecibleY, which onDraw relies on.
		mImageRegion = new Region();
		mImageRegion.set(mImagePosition);
		// With radius 384, the outer square reaches 404 px from the centre in each direction.
		mImagePositionext = new Rect(centrecibleX-(int)radius-offsetdoigt, centrecibleY-(int)radius-offsetdoigt,centrecibleX+(int)radius+offsetdoigt, centrecibleY+(int)radius+offsetdoigt);
		mImageRegionext = new Region();
		mImageRegionext.set(mImagePositionext);

		invalidate();
	}

	
	
	/**
	 * E.g. width 840 and input 45 give a shift of 420 px; negative input shifts left.
	 */
	public void setoffsetXcircle(double _offsetlateral)
	{
		//offset reduced to the screen width / 90°
		offsetXcircle=(mScreenWidth*_offsetlateral/90);
		invalidate();
	}

	/**
	 * Paints are created anew on every draw.
	 */
	public void onDraw(Canvas canvas) 
	{
		Paint paintCircle2 = new Paint();
		paintCircle2.setStyle(Paint.Style.STROKE); 
		paintCircle2.setColor(Color.RED); 
		paintCircle2.setDither(true);
		paintCircle2.setStrokeWidth(2);
		Paint paintCircle1 = new Paint();
		paintCircle1.setStyle(Paint.Style.STROKE); 
		paintCircle1.setColor(Color.GREEN); 
		paintCircle1.setDither(true);
		paintCircle1.setStrokeWidth(1);
		Paint paintline = new Paint();
		paintline.setStyle(Paint.Style.FILL); 
		paintline.setDither(true);
		paintline.setColor(Color.WHITE);
		Paint paintCircleint = new Paint();
		paintCircleint.setStyle(Paint.Style.FILL); 
		paintCircleint.setDither(true);
		// Partly transparent white, so the fill shows what lies beneath.
		paintCircleint.setColor(0x55ffffff);
		
		// The fill is drawn before the outline so that the outline stays visible on top.
		canvas.drawCircle(
				(float)(mImagePosition.centerX()+offsetXcircle), (float)(mImagePosition.centerY()),
				taillepointcentral,
				paintCircleint
				);

		canvas.drawCircle(
				(float)(mImagePosition.centerX()+offsetXcircle), (float)(mImagePosition.centerY()),
				taillepointcentral,
				paintCircle1
		);


		// The tick reaches half the central radius above and below the shifted centre, so it moves
		// with the offset.
		canvas.drawLine(		
				(float)(mImagePosition.centerX()+offsetXcircle), 
				(float)(mImagePosition.centerY()-taillepointcentral/2),
				(float)(mImagePosition.centerX()+offsetXcircle),
				(float)(mImagePosition.centerY()+taillepointcentral/2),
				paintline);


	
		// This line stays at the unshifted centre across the full circle height, so the gap
		// between it and the tick shows the offset.
		canvas.drawLine(		
				(float)(mImagePosition.centerX()), 
				(float)(mImagePosition.centerY()-taillepointcentral),
				(float)(mImagePosition.centerX()),
				(float)(mImagePosition.centerY()+taillepointcentral),
				paintline);


		// Spans the reduced width at the centre height.
		canvas.drawLine(		
				0, 
				(float)(mImagePosition.centerY()),
				(float)(mScreenWidth),
				(float)(mImagePosition.centerY()),
				paintline);

		

	}
}
