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

/**
 * ScrollView holding the piano keyboard. Handles multitouch playing
 * and draws the scroll bar with its scroll buttons.
 */
public class KeyboardContainer extends ScrollView {
 
  Context context;
	// keyboard component to record seperate touch events
	PianoView keyboard;
  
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
	
  // dragging across the keys switches the played note
  boolean tracking;
 
	// key drag state
	private float lastX;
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
	
	public KeyboardContainer(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		context=ctx;
		
		// add view for playing the keyboard
		keyboard=new PianoView(ctx, this);
		
		// A ScrollView takes a single direct child, so the keyboard is that child.
		addView(keyboard);
		
		scrollAmount=15;
		scrollBarHeight=(int) ctx.getResources().getDimension(R.dimen.scroll_bar_height);
		scrollButtonWidth=(int) ctx.getResources().getDimension(R.dimen.scroll_button_width);
		
		leftBitmap=BitmapFactory.decodeResource(ctx.getResources(), R.drawable.btn_scroll_left);
		rightBitmap=BitmapFactory.decodeResource(ctx.getResources(), R.drawable.btn_scroll_right);
		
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
		// Shift by the scroll offset so the bar, buttons and thumb stay fixed on screen while the
		// content scrolls.
		canvas.translate(getScrollX(), 0);
		
		// draw a horizontal border at the top and bottom of the scroll bar
		canvas.drawLine(0, 1, width, 1, borderPaint);
		canvas.drawLine(0, scrollBarHeight-1, width, scrollBarHeight-1, borderPaint);
		
		// draw arrows for scroll buttons
		canvas.drawBitmap(leftBitmap, 0, 0, null);
		canvas.drawBitmap(rightBitmap, width-scrollButtonWidth, 0, null);
		
		// Move past the left button so the shadow and thumb are drawn in bar coordinates.
		canvas.translate(scrollButtonWidth, 0);
		
		keyboard.drawShadow(canvas);
		
	  // draw thumb indicating current scroll position
		canvas.drawRect(getScrollX()*overviewScale, 2, getScrollX()*overviewScale+1+viewportWidth, scrollBarHeight, thumbPaint);
		
		canvas.restore();
	}

	
	@Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width=w;
		// The bar lies between the two buttons, e.g. w=800 and buttons of 40 give overviewWidth 720.
		overviewWidth=width-scrollButtonWidth*2;
		keyboard.layoutKeys(width, h, scrollBarHeight, overviewWidth);
		keyWidth=(int) keyboard.whiteKeyWidth;
		
		// key scroll step grows with the key width
		scrollStep=(int) (keyboard.whiteKeyWidth/4)+1;
		scrollSpeed=scrollStep/2;
		
		// overviewScale converts keyboard pixels to bar pixels. The thumb is the visible share plus 2,
		// e.g. 720*720/3600+2 = 146.
		overviewScale=(float) overviewWidth/keyboard.contentWidth;
		viewportWidth=(int) (overviewWidth*keyboard.viewWidth/keyboard.contentWidth+2);
		
		if(dualRow){
		  viewportWidth+=(int) (overviewWidth*keyboard.wrapOffset/keyboard.contentWidth-1);
		}
	}

	private int dragOffset;
	private int lastPointer;
	// keys held before the current move
	private int[] heldKeys=new int[5];

  boolean scrolling;
	
	@Override
  public boolean onTouchEvent(MotionEvent event) {
	  
	  // Any exception from pointer access is dropped, and the event still counts as handled.
	  try{
  		int action=event.getAction();
  		
  		switch(action & MotionEvent.ACTION_MASK){
  			// key press or scroll bar touch
      	case MotionEvent.ACTION_DOWN:
      	  // For ACTION_DOWN this index is always 0.
      	  int pointerIndex=(action & MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT;
  				
      	  if(event.getY()>=scrollBarHeight){
              keyboard.playNote((int) event.getX(pointerIndex)+getScrollX(), (int) event.getY(pointerIndex));
              
              if(swipeEnabled){
                lastX=event.getX(pointerIndex);
                lastPointer=pointerIndex;
              }
            }else{                
              // check if a scroll button has been touched
              if(event.getX()<=scrollButtonWidth){
                // run left scroll button task
                post(scrollLeftTask);
                // Returning here skips the invalidate at the end.
                return(true);
              }else if(event.getX()>=width-scrollButtonWidth){
                post(scrollRightTask);
                return(true);
              }else{
                // check if the scroll thumb has been touched, or if a
                // position on the scroll bar has been touched
                float pos=(event.getX()-scrollButtonWidth-(viewportWidth/2))/overviewWidth;
                int scrollPos=(int) (keyboard.getWidth()*pos);
                  
                if(scrollPos<0){
                  scrollTo(0, 0);
                }else{
                  // Clamp so the last visible key lines up with the right edge; dual-row mode shows
                  // twice the white keys.
                  if(!dualRow && (keyboard.wrapOffset+scrollPos)>keyboard.getWidth()) {
                  // check for maximum scroll position
                  scrollTo((int) (keyboard.getWidth()-PianoView.whiteKeyCount*keyboard.whiteKeyWidth), 0);
                  }else if((dualRow && (scrollPos+keyboard.wrapOffset*2)>keyboard.getWidth())){
                    scrollTo((int) (keyboard.getWidth()-PianoView.whiteKeyCount*2*keyboard.whiteKeyWidth), 0);
                  } else {
                    scrollTo((int) (keyboard.getWidth()*pos), 0);
                  }
                }
              }
            }
            break;
            
        case MotionEvent.ACTION_UP:
          if(keyboard.fixNote){
            keyboard.clearActiveKeys();
          }else{
            keyboard.stopAllNotes();
          }
          
          if(dragEnabled && !dualRow && event.getY()>=scrollBarHeight){
            // dragOffset is the scroll position that would centre the lifted finger. Auto scroll
            // starts only if it is more than scrollAmount (15) pixels away.
            dragOffset=(int) (event.getX()+getScrollX()-width/2);
            if(Math.abs(dragOffset-getScrollX())>scrollAmount){
              scrolling=true;
              if(event.getRawX()>=width/2){
                scrollSpeed=Math.abs(scrollSpeed);
              }else{
                scrollSpeed=-Math.abs(scrollSpeed);
              }
              
              // For example, 300 pixels away gives 20 per step; the sign sets the direction.
              scrollSpeed=(dragOffset-getScrollX())/scrollAmount;
              new Thread(new RepeatPostRunnable(this)).start();
            }
          }
      	  break;
      	// After masking, this constant equals ACTION_POINTER_UP, so it matches any non-primary
      	// pointer going up. POINTER_1_DOWN matches pointer down the same way.
      	case MotionEvent.ACTION_POINTER_1_UP:
          pointerIndex=(action & MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT;
          
          if(keyboard.fixNote){
            keyboard.clearNote((int) event.getX(pointerIndex)+getScrollX(), (int) event.getY(pointerIndex));
          }else{
            keyboard.releaseNote((int) event.getX(pointerIndex)+getScrollX(), (int) event.getY(pointerIndex));
          }
          
          // Only two pointers are tracked. The remaining one becomes the swipe reference, and
          // lastX is reset so the next move does not jump.
          lastPointer=(pointerIndex==0?1:0);
          lastX=event.getX(lastPointer);
      	  break;
      	 // allow multi-touch playing
      case MotionEvent.ACTION_POINTER_1_DOWN:
        pointerIndex=(action & MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT;
        
        if(event.getY(pointerIndex)>=scrollBarHeight){
          keyboard.playNote((int) event.getX(pointerIndex)+getScrollX(), (int) event.getY(pointerIndex));
        }
      
        break;
      case MotionEvent.ACTION_MOVE:
        if(swipeEnabled && event.getPointerCount()<=2){
          // A positive dx means the finger moved left, which scrolls right.
          int dx=(int) (lastX-event.getX(lastPointer));
          boolean doScroll=dx>0 || dx<0;
          
          // don't do huge scrolls
          if(doScroll){
           // A move of more than 80 pixels is taken as a pointer switch, so only the reference is
           // reset.
           if(dx<=80 && dx>=-80){
              if(dualRow && (getScrollX()+dx+keyboard.wrapOffset*2)>keyboard.getWidth()) {
                // check for maximum scroll position
                scrollTo((int) (keyboard.getWidth()-PianoView.whiteKeyCount*2*keyboard.whiteKeyWidth), 0);
              } else {
                scrollBy(dx, 0);
                // This keeps the fraction that the int cast dropped. For example, lastX 100.7 and
                // x 90.2 give dx 10 and a new lastX of 90.7.
                lastX=lastX-dx;
              }
            }else{
              lastX = event.getX(lastPointer);
            }
          }
        }
        
        // Copy the values before the active keys are cleared and refilled below.
        if(tracking){
          for(int k=0;k<heldKeys.length;k++){
            heldKeys[k]=keyboard.getActiveKeys()[k];
          }
        }
        
        for(int k=0;k<event.getPointerCount();k++){
          // update slider position
          if(event.getY(k)<scrollBarHeight){
            if(event.getX(k)<=scrollButtonWidth){
              // run left scroll button task
              post(scrollLeftTask);
            }else if(event.getX(k)>=width-scrollButtonWidth){
              post(scrollRightTask);
            }else{
                // update scrollbar position
                float pos=(event.getX(k)-scrollButtonWidth-(viewportWidth/2))/overviewWidth;
                int scrollPos=(int) (keyboard.getWidth()*pos);
                  
                if(scrollPos<0){
                  scrollTo(0, 0);
                }else{
                  if(!dualRow && (keyboard.wrapOffset+scrollPos)>keyboard.getWidth()) {
                    // check for maximum scroll position
                    scrollTo((int) (keyboard.getWidth()-PianoView.whiteKeyCount*keyboard.whiteKeyWidth), 0);
                  }else if((dualRow && (scrollPos+keyboard.wrapOffset*2)>keyboard.getWidth())){
                    scrollTo((int) (keyboard.getWidth()-PianoView.whiteKeyCount*2*keyboard.whiteKeyWidth), 0);
                  }else{
                    scrollTo((int) (keyboard.getWidth()*pos), 0);
                  }
                }
            }
          }
        }
  			
  			// Order matters: start notes, rebuild the active set, then stop held keys missing from
  			// it.
  			if(tracking){
          for(int k=0;k<event.getPointerCount();k++){
            if(event.getY(k)>=scrollBarHeight){
              keyboard.startNote((int) event.getX(k)+getScrollX(), (int) event.getY(k));
            }
          }
        
          keyboard.clearActiveKeys();
  				
  				for(int k=0;k<event.getPointerCount();k++){
  					if(event.getY(k)>scrollBarHeight){
  						keyboard.activateNote((int) event.getX(k)+getScrollX(), (int) event.getY(k));
  					}
  				}
  				
  				// stop held keys that are no longer active
  				for(int k=0;k<heldKeys.length;k++){
  					// Negative entries are skipped as empty slots.
  					if(heldKeys[k]>=0){
  						boolean stopped=true;
  						for(int j=0;j<5;j++){
  							if(heldKeys[k]==keyboard.getActiveKeys()[j]){
  								stopped=false;
  								break;
  							}
  						}
  						
  						if(stopped){
  							keyboard.stopNote(heldKeys[k]);
  						}
  					}
  				}
  			}
  			break;
      }
  		
  		invalidate();
    } catch(Exception e) {
      /* discard multi-touch exceptions */
    }
    
		return(true);
  }

	// process scroll buttons
	
	private Runnable scrollLeftTask=new ScrollLeftRunnable(this);
	
	private Runnable scrollRightTask=new ScrollRightRunnable(this);
	
  final Runnable updateTask=new ScrollRunnable(this);
}
