package com.cyverex.pianofull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.ysminiapkliusix.qwgq.R;

public class KeyboardContainerOld extends ScrollView {
 
	Context context;
	// keyboard component to record seperate touch events
	PianoView2 keyboard;
  
	// dragging across the keys switches the played note
	boolean tracking;
	// swiping across the keys scrolls the keyboard
  boolean swipeEnabled;
  
  // dual-row mode, with twice the visible keys
  boolean dualRow;
	// full width of the view, including scroll buttons
	private int width;
  // ratio of scroll bar width to keyboard width
  float overviewScale;
	private Bitmap leftBitmap, rightBitmap;
	private Paint borderPaint, thumbPaint;
	
	// internal states for auto scroll and thumb drag

	boolean edgeScrolling;
	private boolean thumbDragging;
	// x position of the last swipe step
	private float touchStartX;
	int viewportWidth;
	int keyWidth;
	int scrollAmount;
	int scrollSpeed;
	int overviewWidth;
	private int scrollBarHeight;
	private int scrollButtonWidth;
	// key scroll step, relative to the key width
	int scrollStep;
	// enables auto scroll after a drag on the keys
	boolean dragEnabled;
  
	boolean scrolling;
	
	/**
	 * Each task is created once per container and reused for every post or thread.
	 */
	final Runnable scrollLeftTask=new ReverseScrollTask(this);
	final Runnable scrollRightTask=new AutoScrollTask(this);
	final Runnable updateTask=new ScrollByTask(this);
	
	public KeyboardContainerOld(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		
		// add view for playing the keyboard
		keyboard=new PianoView2(context, this);
		
		addView(keyboard);
		
		scrollAmount=15;
		scrollBarHeight=(int) context.getResources().getDimension(R.dimen.scroll_bar_height);
		scrollButtonWidth=(int) context.getResources().getDimension(R.dimen.scroll_button_width);
		
		leftBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_scroll_left);
		rightBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_scroll_right);
		
		if(leftBitmap.getWidth()!=overviewWidth || leftBitmap.getHeight()!=scrollBarHeight){
			leftBitmap=Bitmap.createScaledBitmap(leftBitmap, scrollButtonWidth, scrollBarHeight, true);
			rightBitmap=Bitmap.createScaledBitmap(rightBitmap, scrollButtonWidth, scrollBarHeight, true);
		}
		
		borderPaint=new Paint();
		borderPaint.setARGB(255, 0, 0, 0);
		borderPaint.setStrokeWidth(2);
		thumbPaint=new Paint();
		thumbPaint.setARGB(128, 0, 128, 255);
		
		// make sure the keyboard gets the focus, in touch mode too, and keeps it when a key leaves
		// touch mode (a ScrollView would hand it on to the first button)
		setFocusableInTouchMode(true);
		setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
		requestFocus();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(getScrollX(), 0);
		
		
		// draw a horizontal border at the top and bottom of the scroll bar
		canvas.drawLine(0, 1, width, 1, borderPaint);
		canvas.drawLine(0, scrollBarHeight-1, width, scrollBarHeight-1, borderPaint);
		
		
		// draw arrows for scroll buttons
		canvas.drawBitmap(leftBitmap, 0, 0, null);
		canvas.drawBitmap(rightBitmap, width-scrollButtonWidth, 0, null);
		
		canvas.translate(scrollButtonWidth, 0);
		
		keyboard.drawSharps(canvas);
		
		// draw thumb indicating current scroll position
		canvas.drawRect(getScrollX()*overviewScale, 2, getScrollX()*overviewScale+1+
		      viewportWidth, scrollBarHeight, thumbPaint);
		
		canvas.restore();
	}
	
	@Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width=w;
		overviewWidth=width-scrollButtonWidth*2;
		keyboard.layoutKeys(width, h, scrollBarHeight, overviewWidth);
		keyWidth=(int) keyboard.whiteKeyWidth;
		
		// key scroll step grows with the key width
		scrollStep=(int) (keyboard.whiteKeyWidth/6)+1;
		scrollSpeed=scrollStep/2;
		
		overviewScale=(float) overviewWidth/keyboard.measuredWidth;
		// The thumb is the visible white keys' share of measuredWidth plus 2, e.g. 720*720/3600+2
		// = 146.
		viewportWidth=(int) (overviewWidth*PianoView2.whiteKeyCount*keyboard.whiteKeyWidth/keyboard.measuredWidth)+2;
		if(dualRow){
		  viewportWidth+=(int) (overviewWidth*keyboard.scrollOffset/keyboard.measuredWidth-1);
		}
	}
		
	private int dragOffset;

	
	@Override
  public boolean onTouchEvent(MotionEvent event) {
		boolean result=false;
		// Reset on every event; only a qualifying ACTION_UP sets it again.
		scrolling=false;
		
		// Raw getAction values are compared without masking, so secondary-pointer events match no
		// branch and return false.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
      if(event.getY()<=scrollBarHeight){
        // check if a scroll button has been touched
        if(event.getX()<=scrollButtonWidth+viewportWidth/4){
        	
          // run left scroll button task
        	edgeScrolling=true;
        	
        	// edgeScrolling is set before the thread starts; ACTION_UP, CANCEL or OUTSIDE clears
        	// it.
        	new Thread(new RepeatPoster(this)).start();
        	
        	
          result=true;
        }else if(event.getX()>=width-scrollButtonWidth-viewportWidth/4){
        	edgeScrolling=true;
        	
        	new Thread(new KeyboardPoller(this)).start();
          result=true;
        }else{
        	// check if the scroll thumb has been touched, or if a
        	// position on the scroll bar has been touched
        	float pos=(event.getX()-scrollButtonWidth-(viewportWidth/2))/overviewWidth;
        	int scrollPos=(int) (keyboard.getWidth()*pos);
        	
        	if(scrollPos<0){
        		scrollTo(0, 0);
        	}else{
        	  if(!dualRow && (keyboard.scrollOffset+scrollPos)>keyboard.getWidth()) {
        	    scrollTo((int) (keyboard.getWidth()-PianoView2.whiteKeyCount*keyboard.whiteKeyWidth), 0);
        	  }else if(dualRow && (scrollPos+keyboard.scrollOffset*2)>keyboard.getWidth()){
        	    scrollTo((int) (keyboard.getWidth()-PianoView2.whiteKeyCount*2*keyboard.whiteKeyWidth), 0);
        	  } else {
        	    scrollTo((int) (keyboard.getWidth()*pos), 0);
        	  }
        	}
         
        	 // following moves drag the thumb
  				thumbDragging=true;
          result=true;
        }
      }else{
        // key pressed, do appropriate key handling
    	  keyboard.pressNote((int) event.getX()+getScrollX(), (int) event.getY());
    	  
    	  // initialize swipe values, if enabled
    	  if(swipeEnabled){
    		  touchStartX=event.getX();
    	  }
    	  
    	  invalidate();
    	  
    	  result=true;
      }
		}else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL
				|| event.getAction()==MotionEvent.ACTION_OUTSIDE){
			
			// Auto scroll after a key drag runs only when no button press or thumb drag was
			// active.
			if(edgeScrolling){
			 // end of a scroll button press
			 edgeScrolling=false;
			}else if(thumbDragging){
			 // stop listening to drag events once thumb lifted
			 thumbDragging=false;
			}else if(dragEnabled && !dualRow && event.getY()>=scrollBarHeight){
				// dragOffset is the scroll position that would centre the lifted finger, e.g. a
				// distance of 300 gives speed 20.
				dragOffset=(int) (event.getX()+getScrollX()-width/2);
				if(Math.abs(dragOffset-getScrollX())>scrollAmount){
					scrolling=true;
					if(event.getRawX()>=width/2){
						scrollSpeed=Math.abs(scrollSpeed);
					}else{
						scrollSpeed=-Math.abs(scrollSpeed);
					}
					
					scrollSpeed=(dragOffset-getScrollX())/scrollAmount;
					new Thread(new KeyRepeatTask(this)).start();
				}
			}
			
			keyboard.stopNote();
			
			// -1 marks that no note is active after the stop.
			keyboard.activeNote=-1;
			invalidate();
      
      result=true;
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			if(thumbDragging){
				float pos=(event.getX()-scrollButtonWidth-(viewportWidth/2))/overviewWidth;
	    	int scrollPos=(int) (keyboard.getWidth()*pos);
	    	
	    	if(scrollPos<0){
	    		scrollTo(0, 0);
	    	}else{
	    	  if(!dualRow && (keyboard.scrollOffset+scrollPos)>keyboard.getWidth()) {
            scrollTo((int) (keyboard.getWidth()-PianoView2.whiteKeyCount*keyboard.whiteKeyWidth), 0);
          }else if(dualRow && (scrollPos+keyboard.scrollOffset*2)>keyboard.getWidth()){
            scrollTo((int) (keyboard.getWidth()-PianoView2.whiteKeyCount*2*keyboard.whiteKeyWidth), 0);
          } else {
            scrollTo((int) (keyboard.getWidth()*pos), 0);
          }
	    	}
			}else if(event.getY()>=scrollBarHeight){
				// if enabled, swiping scrolls the keyboard
				if(swipeEnabled){
					// A positive dx means the finger moved left, which scrolls right. Moves over
					// 80 pixels only reset the reference.
					int dx=(int) (touchStartX-event.getX());
					boolean doScroll=dx>0 || dx<0;
					
					// don't do huge scrolls
					if(doScroll){
					  if(dx<=80 && dx>=-80){
              if(dualRow && (getScrollX()+dx+keyboard.scrollOffset*2)>keyboard.getWidth()) {
                // check for maximum scroll position
                scrollTo((int) (keyboard.getWidth()-PianoView2.whiteKeyCount*2*keyboard.whiteKeyWidth), 0);
              } else {
                scrollBy(dx, 0);
                // This keeps the fraction that the int cast dropped.
                touchStartX=touchStartX-dx;
              }
            }else{
              touchStartX = event.getX();
            }
					}
				}
				
				// in tracking mode, the finger position picks the next note
				if(tracking){
					keyboard.switchNote((int) event.getX()+getScrollX(), (int) event.getY());
					invalidate();
				}
			}
      
      result=true;
		}
		
		// False only for actions none of the branches handle.
		return(result);
	 }
	
}
