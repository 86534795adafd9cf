/*
 * Runs a draggable floating ball, together with a trash target shown while dragging. The ball
 * lives in the activity's cover_container when an activity is given, and in a WindowManager
 * overlay of the given window type otherwise. onTouch drags the ball within the screen. A short,
 * still touch counts as a click. A drag or a long press snaps the ball to its nearest edge through
 * ten handler-driven slideStep calls, using the distances stored by snapToEdge. Two seconds after
 * the ball settles on an edge, an edge message may half-slide it out of view. Dropping the ball on
 * the trash hides it. release removes the views and pending messages.
 */
package com.obmevio.android.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;

import java.lang.reflect.Method;

public class FloatBallView implements View.OnTouchListener {
	
	// messages that move the ball one step towards an edge
	private static final int MSG_SLIDE_TOP = 0;
	private static final int MSG_SLIDE_BOTTOM = 1;
	private static final int MSG_SLIDE_LEFT = 2;
	private static final int MSG_SLIDE_RIGHT = 3;
	
	// delayed messages that half-hide the ball once it rests on an edge
	private static final int MSG_EDGE_TOP = 10;
	private static final int MSG_EDGE_BOTTOM = 11;
	private static final int MSG_EDGE_LEFT = 12;
	private static final int MSG_EDGE_RIGHT = 13;
	
	private View floatView, trashView;
	private ImageView ballImage, trashImage;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams, trashWindowParams;
	
	/**
	 * A non-null activity selects the cover_container mode. In that mode coverContainer and the
	 * FrameLayout params are set; otherwise the window params are used.
	 */
	private Activity activity;
	private FrameLayout coverContainer;
	private FrameLayout.LayoutParams activityParams, trashActivityParams;
	
	private Handler handler;
	
	private TranslateAnimation slideAnimation;
	
	private int screenWidth, screenHeight;
	private int ballSize;
	/**
	 * Raw touch-down coordinates and the ball's position at that moment. ACTION_MOVE adds the
	 * finger's offset to this position.
	 */
	private float touchDownX, touchDownY;
	private long touchDownTime;
	private float viewStartX, viewStartY;
	private boolean moved;
	
	/**
	 * Screen distances from the ball's edges to each screen edge, set in snapToEdge. slideStep
	 * moves a tenth of one of them per step.
	 */
	private int topDistance, bottomDistance, leftDistance, rightDistance;
	/**
	 * Steps taken in the current slide, from 0 to 10; the tenth step lands the ball exactly on the
	 * edge.
	 */
	private int slideCount;
	
	/**
	 * "none" turns the trash off: onTouch then never shows it or checks it.
	 */
	private String dockPosition = "bottom";
	private boolean autoHide;
	private Rect trashRect = new Rect();
	
	
	
	public FloatBallView(View view, int windowType){
		this(view, windowType, null);
	}
	
	public FloatBallView(View view, int windowType, Activity activity){
		this.activity = activity;
		
		floatView = view;
		
		Context context = view.getContext();
		
		/////////////////////////////////////////////////////////////////
		// init float ball
		ballImage = floatView.findViewById(R.id.imageview_ball);
		ballImage.setOnTouchListener(this);
		
		// Both modes anchor the ball at top-left, so x and y are its top-left corner in screen
		// pixels. FLAG_NOT_FOCUSABLE lets key input pass to the window behind the overlay.
		if(activity != null){
			activityParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
			);
			activityParams.gravity = Gravity.START | Gravity.TOP;
		} else {
			windowParams = new WindowManager.LayoutParams();
			windowParams.type = windowType;
			windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.format = PixelFormat.TRANSPARENT;
			windowParams.gravity = Gravity.START | Gravity.TOP;
		}
		
		
		
		
		/////////////////////////////////////////////////////////////////
		// init trash
		trashView = LayoutInflater.from(context).inflate(R.layout.layout_trash, null);
		// The trash stays invisible until a drag passes the move threshold, and is hidden again on
		// ACTION_UP.
		trashView.setVisibility(View.INVISIBLE);
		
		if(activity != null){
			trashActivityParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
			);
			trashActivityParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
			trashActivityParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			trashActivityParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
		} else {
			trashWindowParams = new WindowManager.LayoutParams();
			trashWindowParams.type = windowType;
			trashWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			trashWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			trashWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			trashWindowParams.format = PixelFormat.TRANSPARENT;
			trashWindowParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
		}
		
		
		/////////////////////////////////////////////////////////////////
		// add views
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

		if(activity != null){
			// The activity's decor view must contain a view with id cover_container. The trash is
			// added first, so the ball, added later, draws above it.
			coverContainer = activity.getWindow().getDecorView().findViewById(R.id.cover_container);
			
			coverContainer.addView(trashView, trashActivityParams);
			
			coverContainer.addView(view, activityParams);
		} else {
			windowManager.addView(trashView, trashWindowParams);
			
			windowManager.addView(view, windowParams);
		}
		
		
		/////////////////////////////////////////////////////////////////
		trashImage = trashView.findViewById(R.id.imageview_trash);
		
		
		// Must come after trashImage is found, because resizeBall also sizes the trash image. With
		// divisor 12 on a 1080x1920 screen the ball becomes 1920 / 12 = 160 px square.
		resizeBall(12);
		
		// The handler is created last; show, onTouch and release all depend on it.
		handler = new FloatBallHandler(this);
	}
	
	
	/**
	 * Computes the top-left corner for one of eight named spots. An unknown name keeps (0,0),
	 * which is the top-left corner. For example, center_top on a 1080 px wide screen with a 160 px
	 * ball gives x = (1080 - 160) / 2 = 460.
	 */
	public void moveToPosition(String position){
		updateScreenSize();
		
		Point point = new Point(0, 0);
		
		switch(position){
			case "left_top":
				point.x = 0;
				point.y = 0;
				break;
			case "center_top":
				point.x = (screenWidth - ballSize) / 2;
				point.y = 0;
				break;
			case "right_top":
				point.x = screenWidth - ballSize;
				point.y = 0;
				break;
			case "right_center":
				point.x = screenWidth - ballSize;
				point.y = (screenHeight - ballSize) / 2;
				break;
			case "right_bottom":
				point.x = screenWidth - ballSize;
				point.y = screenHeight - ballSize;
				break;
			case "center_bottom":
				point.x = (screenWidth - ballSize) / 2;
				point.y = screenHeight - ballSize;
				break;
			case "left_bottom":
				point.x = 0;
				point.y = screenHeight - ballSize;
				break;
			case "left_center":
				point.x = 0;
				point.y = (screenHeight - ballSize) / 2;
				break;
		}
		
		if(coverContainer != null){
			floatView.setX(point.x);
			floatView.setY(point.y);
			
			coverContainer.updateViewLayout(floatView, activityParams);
		} else {
			windowParams.x = point.x;
			windowParams.y = point.y;
			
			windowManager.updateViewLayout(floatView, windowParams);
		}
	}
	
	/**
	 * percent works as a divisor of the longer screen side, not as a percentage, so 0 throws
	 * ArithmeticException. Only the layout params of both images are changed here.
	 */
	public void resizeBall(int percent){
		updateScreenSize();
		ballSize = Math.max(screenWidth, screenHeight) / percent;
		ballImage.getLayoutParams().width = ballSize;
		ballImage.getLayoutParams().height = ballSize;
		
		trashImage.getLayoutParams().width = ballSize;
		trashImage.getLayoutParams().height = ballSize;
	}
	
	/**
	 * On API 17 and later this reads the real display size, system bars included. Older versions
	 * try getRawWidth and getRawHeight by reflection, and fall back to getMetrics if the lookup or
	 * the call fails.
	 */
	private void updateScreenSize(){
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
        	display.getRealMetrics(metrics);
        	screenWidth = metrics.widthPixels;
        	screenHeight = metrics.heightPixels;
        } else {
            try {
            	Method mGetRawWidth = Display.class.getMethod("getRawWidth");
                Method mGetRawHeight = Display.class.getMethod("getRawHeight");
                
                screenWidth = (Integer)mGetRawWidth.invoke(display);
                screenHeight = (Integer)mGetRawHeight.invoke(display);
            } catch (Exception e) {
            	display.getMetrics(metrics);
            	screenWidth = metrics.widthPixels;
            	screenHeight = metrics.heightPixels;
            }
        }
	}
	
	/**
	 * Stores the trash bounds in screen coordinates, the same space as the ball's
	 * getLocationOnScreen, so the two can be intersected.
	 */
	private void updateTrashRect(){
		int[] xy = new int[2];
		trashView.getLocationOnScreen(xy);
		
		trashRect.set(xy[0], xy[1], xy[0] + trashView.getWidth(), xy[1] + trashView.getHeight());
	}
	
	/**
	 * Makes the ball visible again and, if it rests exactly on an edge, schedules the half-hide in
	 * 2 s. Left and right are checked before top and bottom, so a ball in a corner uses a
	 * horizontal edge. The check uses screen size from the last updateScreenSize call.
	 */
	public void show(){
		cancelEdgeMessages();
		
		Point point = new Point(0, 0);
		
		if(coverContainer != null){
			point.x = (int)floatView.getX();
			point.y = (int)floatView.getY();
		} else {
			point.x = windowParams.x;
			point.y = windowParams.y;
		}
		
		if(point.x == 0)
			handler.sendEmptyMessageDelayed(MSG_EDGE_LEFT, 2000);
		else if(point.x == screenWidth - ballSize)
			handler.sendEmptyMessageDelayed(MSG_EDGE_RIGHT, 2000);
		else if(point.y == 0)
			handler.sendEmptyMessageDelayed(MSG_EDGE_TOP, 2000);
		else if(point.y == screenHeight - ballSize)
			handler.sendEmptyMessageDelayed(MSG_EDGE_BOTTOM, 2000);
		
		// Drops any half-hide animation kept by setFillAfter, so the whole ball shows.
		ballImage.clearAnimation();
		
		floatView.setVisibility(View.VISIBLE);
	}
	
	private void cancelEdgeMessages(){
		handler.removeMessages(MSG_EDGE_LEFT);
		handler.removeMessages(MSG_EDGE_RIGHT);
		handler.removeMessages(MSG_EDGE_TOP);
		handler.removeMessages(MSG_EDGE_BOTTOM);
	}
	
	public void hide(){
		if(floatView != null)
			floatView.setVisibility(View.GONE);
	}
	
	public void setAutoHide(boolean autoHide) {
		this.autoHide = autoHide;
	}
	
	/**
	 * Sets where the trash sits. "none" and any unknown name leave plain Gravity.BOTTOM. Only
	 * "none" stops onTouch from using the trash.
	 */
	public void setDockPosition(String position){
		int gravity = Gravity.BOTTOM;
		dockPosition = position;
		
		switch (dockPosition){
			case "bottom":
				gravity = Gravity.CENTER | Gravity.BOTTOM;
				break;
			case "center":
				gravity = Gravity.CENTER;
				break;
			case "top":
				gravity = Gravity.CENTER | Gravity.TOP;
				break;
			case "none":
				break;
		}
		
		if(coverContainer != null){
			trashActivityParams.gravity = gravity;
			coverContainer.updateViewLayout(trashView, trashActivityParams);
		} else {
			trashWindowParams.gravity = gravity;
			windowManager.updateViewLayout(trashView, trashWindowParams);
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent e){
		updateScreenSize();
		
		PointF point = new PointF(0, 0);
		
		switch(e.getAction()){
			case MotionEvent.ACTION_DOWN:
				touchDownX = e.getRawX();
				touchDownY = e.getRawY();
				
				// Overlay mode takes the position from the window params; activity mode takes it
				// from the view's x and y.
				if(activity == null){
					viewStartX = windowParams.x;
					viewStartY = windowParams.y;
				} else {
					viewStartX = floatView.getX();
					viewStartY = floatView.getY();
				}
				
				touchDownTime = System.currentTimeMillis();
				
				// Clears a half-hide offset so the drag starts from where the ball really is.
				ballImage.clearAnimation();
				ballImage.setTranslationX(0);
				ballImage.setTranslationY(0);
				ballImage.invalidate();
				
				Log.e(WGSDK.TAG, "reset floatBall");
				
				break;
			case MotionEvent.ACTION_UP:
				// A click needs both: no move past the threshold, and less than 500 ms between
				// down and up. Anything else snaps the ball to an edge.
				if(moved || System.currentTimeMillis() - touchDownTime >= 500)
					snapToEdge(e);
				else
					ballImage.performClick();
				
				moved = false;
				
				// A ball released over the trash is hidden. The hover flag is cleared so the next
				// drag starts clean.
				if(!"none".equals(dockPosition)){
					if(trashImage.isHovered())
						hide();
					trashImage.setHovered(false);
					
					trashView.setVisibility(View.INVISIBLE);
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				// New position = start position + finger offset. For example, a start of (100,300)
				// and a drag of (+40,-15) gives (140,285).
				float offsetX = e.getRawX() - touchDownX;
				float offsetY = e.getRawY() - touchDownY;
				point.x = (int)(viewStartX + offsetX);
				point.y = (int)(viewStartY + offsetY);
				
				// Offsets of 10 px or less still move the ball but do not count as a drag. Such a
				// small wobble can still end in a click.
				if(Math.abs(offsetX) > 10 || Math.abs(offsetY) > 10){
					moved = true;
					
					if(!"none".equals(dockPosition)){
						trashView.setVisibility(View.VISIBLE);
						
						updateTrashRect();
						
						int[] ballXy = new int[2];
						ballImage.getLocationOnScreen(ballXy);
						// Rect.intersect shrinks trashRect when the rects overlap. That is
						// harmless here, because updateTrashRect resets the rect on every move.
						boolean trashHover = trashRect.intersect(ballXy[0], ballXy[1], ballXy[0] + ballImage.getWidth(), ballXy[1] + ballImage.getHeight());
						
						trashImage.setHovered(trashHover);
					}
				}
				
				clampToScreen(point);
				
				if(activity == null){
					windowParams.x = (int)point.x;
					windowParams.y = (int)point.y;
					
					windowManager.updateViewLayout(floatView, windowParams);
				} else {
					floatView.setX(point.x);
					floatView.setY(point.y);
				}
				break;
		}
		
		return true;
	}
	
	/**
	 * Keeps the top-left corner within [0, screen size - ballSize] on each axis, so the whole ball
	 * stays on screen.
	 */
	private void clampToScreen(PointF point){
		if(point.x < 0)
			point.x = 0;
		if(point.x > screenWidth - ballSize)
			point.x = screenWidth - ballSize;
		if(point.y < 0)
			point.y = 0;
		if(point.y > screenHeight - ballSize)
			point.y = screenHeight - ballSize;
	}
	
	/**
	 * Raw minus local coordinates gives the ball's own top-left on screen. The nearer axis is
	 * chosen first, then the nearer side. Ties go to the vertical axis, then to bottom or right.
	 * Example: screen 1080x1920, ball 160, left 200 gives right 720, and top 900 gives bottom 860.
	 * Since 200 < 860, the ball slides left.
	 */
	private void snapToEdge(MotionEvent e){
		leftDistance = (int)(e.getRawX() - e.getX());
		rightDistance = screenWidth - leftDistance - ballSize;
		topDistance = (int)(e.getRawY() - e.getY());
		bottomDistance = screenHeight - topDistance - ballSize;
		
		
		// Resetting the count lets a new slide run its full ten steps.
		slideCount = 0;
		
		if(Math.min(leftDistance, rightDistance) < Math.min(topDistance, bottomDistance)){
			if(leftDistance < rightDistance)
				handler.sendEmptyMessage(MSG_SLIDE_LEFT);
			else
				handler.sendEmptyMessage(MSG_SLIDE_RIGHT);
		} else {
			if(topDistance < bottomDistance)
				handler.sendEmptyMessage(MSG_SLIDE_TOP);
			else
				handler.sendEmptyMessage(MSG_SLIDE_BOTTOM);
		}
	}
	
	public void setOnBallClickListener(View.OnClickListener listener){
		ballImage.setOnClickListener(listener);
	}
	
	public void release(){
		cancelEdgeMessages();
		// Removes all pending slide and edge messages so no step runs on removed views.
		handler.removeCallbacksAndMessages(null);
		
		if(coverContainer == null){
			windowManager.removeViewImmediate(floatView);
			windowManager.removeViewImmediate(trashView);
		} else {
			// In activity mode, views are removed only while the activity is neither finishing nor
			// destroyed.
			if(activity != null && !activity.isFinishing() && !activity.isDestroyed()){
				coverContainer.removeView(floatView);
				coverContainer.removeView(trashView);
			}
		}
	}
	
	/**
	 * Reapplies the stored params for both views, for example after resizeBall or other param
	 * changes.
	 */
	public void refreshLayout(){
		if(coverContainer != null){
			coverContainer.updateViewLayout(floatView, activityParams);
			coverContainer.updateViewLayout(trashView, trashActivityParams);
		} else {
			windowManager.updateViewLayout(floatView, windowParams);
			windowManager.updateViewLayout(trashView, trashWindowParams);
		}
	}
	
	/**
	 * Each step rereads the current position and moves a tenth of the stored distance, using
	 * integer division. It then re-sends the same message. The eleventh delivery hits the guard,
	 * which ends the chain.
	 */
	private void slideStep(int what){
		if(slideCount >= 10)
			return;
		
		slideCount++;
		
		PointF point = new PointF(0, 0);
		
		if(activity == null){
			point.x = windowParams.x;
			point.y = windowParams.y;
		} else {
			point.x = floatView.getX();
			point.y = floatView.getY();
		}
		
		switch(what){
			case MSG_SLIDE_TOP:
				point.y -= topDistance / 10;
				// The last step snaps to the edge to absorb rounding. For example, a left distance
				// of 205 gives steps of 20, so 25 px would remain after nine steps. Only then is
				// the half-hide scheduled.
				if(slideCount == 10){
					point.y = 0;
					
					cancelEdgeMessages();
					handler.sendEmptyMessageDelayed(MSG_EDGE_TOP, 2000);
				}
				break;
			case MSG_SLIDE_BOTTOM:
				point.y += bottomDistance / 10;
				if(slideCount == 10){
					point.y = screenHeight - ballSize;
					
					cancelEdgeMessages();
					handler.sendEmptyMessageDelayed(MSG_EDGE_BOTTOM, 2000);
				}
				break;
			case MSG_SLIDE_LEFT:
				point.x -= leftDistance / 10;
				if(slideCount == 10){
					point.x = 0;
					
					cancelEdgeMessages();
					handler.sendEmptyMessageDelayed(MSG_EDGE_LEFT, 2000);
				}
				break;
			case MSG_SLIDE_RIGHT:
				point.x += rightDistance / 10;
				if(slideCount == 10){
					point.x = screenWidth - ballSize;
					
					cancelEdgeMessages();
					handler.sendEmptyMessageDelayed(MSG_EDGE_RIGHT, 2000);
				}
				break;
		}
		
		if(coverContainer != null){
			floatView.setY(point.y);
			floatView.setX(point.x);
		} else {
			windowParams.x = (int)point.x;
			windowParams.y = (int)point.y;
			
			windowManager.updateViewLayout(floatView, windowParams);
		}
		
		handler.sendEmptyMessage(what);
	}
	
	/**
	 * Shifts the image half a ball outward over 300 ms and keeps it there. This runs only when
	 * autoHide is set, in activity mode or in a TYPE_APPLICATION overlay, and when no drag is
	 * under way. Slide codes reach the default case and return.
	 */
	private void playSlideAnimation(int what){
		if(!autoHide)
			return;
		
		if(activity == null && windowParams.type != WindowManager.LayoutParams.TYPE_APPLICATION)
			return;
		
		if(moved)
			return;
		
		float shiftX = 0, shiftY = 0;
		
		switch (what){
			case MSG_EDGE_TOP:
				shiftX = 0;
				shiftY = -ballSize / 2;
				break;
			case MSG_EDGE_BOTTOM:
				shiftX = 0;
				shiftY = ballSize / 2;
				break;
			case MSG_EDGE_LEFT:
				shiftX = -ballSize / 2;
				shiftY = 0;
				break;
			case MSG_EDGE_RIGHT:
				shiftX = ballSize / 2;
				shiftY = 0;
				break;
			default:
				return;
		}
		
		slideAnimation = new TranslateAnimation(0, shiftX, 0, shiftY);
		slideAnimation.setDuration(300);
		slideAnimation.setFillAfter(true);
		
		ballImage.startAnimation(slideAnimation);
	}
	
	private static class FloatBallHandler extends Handler{
		
		/**
		 * A static nested class holding an explicit owner instead of an implicit outer reference.
		 */
		private FloatBallView owner;
		
		FloatBallHandler(FloatBallView owner){
			this.owner = owner;
		}
		
		@Override
		public void handleMessage(Message message){
			// Every slide code is below MSG_EDGE_TOP. Only those codes go to slideStep; every
			// message then reaches playSlideAnimation.
			if(message.what < MSG_EDGE_TOP)
				owner.slideStep(message.what);
			owner.playSlideAnimation(message.what);
		}
	}
}
