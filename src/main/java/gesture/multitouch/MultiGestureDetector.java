package gesture.multitouch;

import app.util.ActionHub;
import app.util.Logger;
import app.geometry.Point2;
import app.geometry.Triangle;
import app.messages.MessageQueue;

/**
 * Detects taps, holds, drags and scales made with up to three pointers and reports them to a
 * {@link GestureCallbacks}.
 * <p/>
 * States: 0 none, 1 drag, 2 hold, 3 scale.
 * Messages: 4 hold timeout, 5 double tap window, 6 pointer tap timeout.
 */
public class MultiGestureDetector implements TouchEventHandler {
	
	private static final String					TAG				= "MultiGestureDetector";

	// tap and drag flags
	private int									maxTapCount		= 2;
	private int									state			= 0;
	/**
	 * Pointer count when the current gesture began, 0 when none; onPointerDown refuses pointers
	 * beyond it.
	 */
	private int									startPointerCount		= 0;
	/**
	 * Taps made before the current one; tap callbacks report tapCount + 1.
	 */
	private int									tapCount;
	/**
	 * Highest pointer count reached in this touch sequence; only onGestureStart resets it.
	 */
	private int									focusPointerCount		= 0;
	private Point2<Float>						focus;
	/**
	 * Compact: entries 0 to pointerCount - 1 are set, the rest are null.
	 */
	private Pointer[]							pointers		= new Pointer[3];
	private int									pointerCount			= 0;
	
	// dependencies
	private GestureConfig						config;
	private GestureCallbacks					callbacks;
	private MessageQueue						handler;			// handles delayed msg sending
	private TouchEventHandler					eventDispatcher;
	

	/**
	 * @param hub
	 *          supplies the configuration, the message queue and the event listener registration
	 * @param callbacks
	 *          interface to send events to
	 * @throws RuntimeException
	 *           if the callbacks are null
	 */
	public MultiGestureDetector(ActionHub hub, GestureCallbacks callbacks) {
		this.callbacks = callbacks;
		
		// Checked before the hub is used, so a bad detector registers nothing.
		if(this.callbacks == null)
			throw new RuntimeException("You must provide GestureCallbacks!");
		
		this.config	= hub.getConfig();	
		this.handler = hub.createMessageQueue(new MessageHandler(), true);
		this.eventDispatcher = hub.createDispatcher(new InternalListener());
	}

	
	// ///////////////////////////////////////////////////////////////////////////// 
	// Properties 
	// ///////////////////////////////////////////////////////////////////////////// 

	private Point2<Float> getPreviousPosition(int index) {

		return index >= 0 && index < this.pointerCount ? this.pointers[index].getPreviousPosition()
			: null;
	}

	private Point2<Float> getStartPosition(int index) {
		return index >= 0 && index < this.pointerCount ? this.pointers[index].getStartPosition()
			: null;
	}

	
	/**
	 * Shifts every pointer after the match down one slot; returns false and changes nothing if the
	 * id is absent.
	 */
	private boolean removePointer(int key) {
		boolean foundTarget = false;
		int index;
		// find the pointer with matching key and shift the following ones down
		for (index = 0; index < this.pointerCount; index++) {
			if (foundTarget)
				this.pointers[index - 1] = this.pointers[index];
			
			if (!foundTarget && this.pointers[index].getPointerId() != key) {
				foundTarget = false;
			} else {
				foundTarget = true;
			}
		}
		
		// delete the pointer instance
		if (foundTarget) {
			// The loop leaves index equal to pointerCount, so this clears the now duplicated last
			// slot.
			this.pointers[index - 1] = null;
		}
		
		// if we found a pointer to deleted reduce pointer count
		if (foundTarget) {
			this.pointerCount -= 1;
		}
		
		return foundTarget;
	}

	/**
	 * Ends the old gesture's callbacks before the new one begins; from state 0 nothing is ended.
	 */
	private void setState(int state) {
		switch (this.state) {
			case 1: { // drag
				callbacks.onDragEnd(tapCount, startPointerCount);
				break;
			}
			case 3: // scale
				callbacks.onScaleEnd();
				break;
		}

		// Any state change drops the pending hold and tap timeouts, so no onShowPress follows
		// for pointers already down.
		this.handler.removeMessages(4);
		this.handler.removeMessages(6);
		
		this.state = state;
		if (this.state == 0) {
			// no gesture is being performed
			this.startPointerCount = 0;
		} else {
			// a gesture is being performed
			this.startPointerCount = this.pointerCount;
			
			// a gesture ends the double tap window
			this.handler.removeMessages(5);
			
			switch (this.state) {
				case 1: { // drag
					callbacks.onDragBegin(this.tapCount, this.startPointerCount);
					break;
				}
				case 3: { // scale
					callbacks.onScaleBegin();
					break;
				}
				case 2: { // hold
					// A hold is only scheduled with exactly one pointer down, so pointers[0] is
					// that pointer.
					callbacks.onLongPress(this.pointers[0]);
					break;
				}
				default:
					break;
			}
		}
	}

	private void updateGesture() {
		
		if (this.state == 0) {
			// Scale can only start on a first tap with two pointers; other cases, like a second
			// tap with two pointers, can only drag.
			if ((this.pointerCount == 2) && (this.tapCount == 0)) {
				float originalDst = this.pointers[0].getStartPosition().squaredDistanceTo(
					this.pointers[1].getStartPosition());
				float currentDst = this.pointers[0].getCurrentPosition().squaredDistanceTo(
					this.pointers[1].getCurrentPosition());
				// Squared distances: starts 10 apart, now 12 apart gives 144 - 100 = 44 against
				// the slop.
				if (Math.abs(currentDst - originalDst) > this.config.getScaleSlop())
					setState(3);
			} else {
				// Focus of the current pointers' start positions.
				Point2<Float> startPos = getOldestFocus();
				Point2<Float> currPos = getCurrentFocus();
				float squaredDistance = startPos.squaredDistanceTo(currPos);
				if (squaredDistance > this.config.getMoveSlop())
					setState(1);
			}
		}
		
		// After a pointer lifts, steps pause until a new pointer brings the count back.
		if (this.pointerCount == this.startPointerCount) {
			switch (this.state) {
				case 1: { // drag
					Point2<Float> currPos = getCurrentFocus();
					Point2<Float> currPrev = getPreviousFocus();
					
					callbacks.onDragStep(this.tapCount,
										 this.pointerCount,
										 currPos,
									     currPos.getX()-currPrev.getX(),
										 currPos.getY()-currPrev.getY());
					break;
				}
				case 3: { // scale
					Point2<Float> currFoc = getCurrentFocus();
					
					// Factor is current over previous distance, e.g. 120 / 100 = 1.2.
					float currDst = (float) Math.sqrt(this.pointers[0].getCurrentPosition()
						.squaredDistanceTo(this.pointers[1].getCurrentPosition()));
					
					float prevDst = (float) Math.sqrt(this.pointers[0].getPreviousPosition()
						.squaredDistanceTo(this.pointers[1].getPreviousPosition()));
					
					// Coinciding previous positions would divide by zero.
					if (prevDst != 0)
						callbacks.onScale(currFoc, currDst / prevDst);
					break;
				}
			}
		}
	}

	/**
	 * Generates and sends GestureCallbacks#onTapCompleted
	 */
	private void notifyTapCompleted() {
		callbacks.onTapCompleted(this.tapCount + 1, this.focusPointerCount, this.focus);
	}

	/**
	 * Runs after addPointer, so pointerCount includes this pointer; 1 means it is the first down.
	 */
	private void handlePointerDown(Pointer pointer) {
		if (this.state == 0) {
			if (this.pointerCount == 1) {
				// true if this down comes within the double tap window of the last one
				boolean hasDoubleTapStop = this.handler.hasMessages(5);
				
				this.handler.removeMessages(5);
				
				// if we are within the double tap window we count another tap
				if (hasDoubleTapStop) {
					// A down inside the open double tap window continues the sequence.
					this.tapCount++;
				} else {
					this.tapCount = 0;
				}
				// restart the double tap window
				this.handler.sendMessageAt(5,
										   null,
										   this.config.getDoubleTapWindow());
				
				// schedule a hold in case the user keeps the pointer down
				this.handler.removeMessages(4);
				// Hold fires after tap timeout plus tap delay unless cancelled.
				this.handler.sendMessageAt(4,
										   null,
										   this.config.getTapTimeout() + this.config.getTapDelay());
			} else {
				// more than one pointer can't be a hold
				this.handler.removeMessages(4);
			}
		}
		
		// report the pointer as removed after the tap timeout unless it goes up first
		this.handler.sendMessageAt(6,
								   pointer,
								   this.config.getTapTimeout());
		this.callbacks.onPointerAdded(pointer);
	}

	/**
	 * Generates and sends GestureCallbacks#onTapConfirmed
	 */
	private void notifyTapConfirmed() {
		callbacks.onTapConfirmed(this.tapCount + 1, this.focusPointerCount, this.focus);
	}

	/**
	 * Runs before removePointer, so pointerCount - 1 == 0 means the last pointer is going up.
	 */
	private void handlePointerUp(Pointer pointer) {
		// we have no pointers after removing this
		if (this.pointerCount - 1 == 0) {
			// don't go ahead and hold the pointer, we got up
			this.handler.removeMessages(4);
			
			// if a gesture was not in action set state back
			setState(0);
			
			// The window is still open only if no gesture began and it has not expired.
			if (this.handler.hasMessages(5)) {
				// report the tap that just completed
				notifyTapCompleted();
				
				// check if this was the last tap
				if (this.tapCount + 1 == this.maxTapCount) {
					// the last tap ends the double tap window right away
					this.handler.removeMessages(5);
					notifyTapConfirmed();
				}
			}
		}
		// the pointer went up before its tap timeout
		this.handler.removeMessages(6, pointer);
	}
	
	@Override
	public boolean onTouchEvent(Object event) {
		
		return this.eventDispatcher.onTouchEvent(event);
	}	

	
	// ///////////////////////////////////////////////////////////////////////////// 
	// API 
	// ///////////////////////////////////////////////////////////////////////////// 
	
	
	
	/**
	 * Resets the gesture detector and any of its pointers or state
	 */
	public void reset() {
		setState(0);
		// setState(0) leaves the double tap window open; clearing it stops a late onTapConfirmed.
		this.handler.removeMessages(5);
		
		clearPointers();
		this.focus = null;
	}
	
	private Point2<Float> getOldestFocus() {
		Point2<Float> pos0 = this.getStartPosition(0);
		Point2<Float> pos1 = this.getStartPosition(1);
		Point2<Float> pos2 = this.getStartPosition(2);
		
		return this.computeFocus(pos0, pos1, pos2);
	}
	
	private  Point2<Float> getCurrentFocus() {
		Point2<Float> pos0 = this.getCurrentPosition(0);
		Point2<Float> pos1 = this.getCurrentPosition(1);
		Point2<Float> pos2 = this.getCurrentPosition(2);
		
		return this.computeFocus(pos0, pos1, pos2);
	}

	private Point2<Float> getCurrentPosition(int index) {
		return index >= 0 && index < this.pointerCount ? this.pointers[index].getCurrentPosition()
			: null;
	}

	
	private boolean addPointer(Pointer pointer) {
		
		if (this.pointerCount < this.pointers.length) {
			int match = indexOfPointer(pointer.getPointerId());
			/* Don't allow the same pointer to be added again */
			if (match == -1) {
				this.pointers[this.pointerCount++] = pointer;
			} else {
				Logger.info(TAG,"MultiGestureDetector: ERROR: Pointer already added!");
				return false;
			}
		} else {
			Logger.info(TAG,"MultiGestureDetector: ERROR: There is some kind of bug leading us to attempt to add too many pointers!");
			return false;
		}
		return true;
	}

	private Pointer findPointer(int key) {
		int index = indexOfPointer(key);
		
		return index == -1 ? null : this.pointers[index];
	}

	private int indexOfPointer(int key) {
	
		for (int i = 0; i < this.pointerCount; i++) {
			if ((this.pointers[i].getPointerId() == key)) {
				return i;
			}
		}
		
		return -1;
	}

	private void clearPointers() {
		for (int i = 0; i < this.pointerCount; i++) {
			this.pointers[i] = null;
		}
		
		this.pointerCount = 0;
	}

	private Point2<Float> getPreviousFocus() {
		Point2<Float> pos0 = getPreviousPosition(0);
		Point2<Float> pos1 = getPreviousPosition(1);
		Point2<Float> pos2 = getPreviousPosition(2);
		
	
		return computeFocus(pos0, pos1, pos2);
	}


	/**
	 * pointerCount picks how many positions are used; throws with none tracked. Example: (0,0) and
	 * (10,4) give (5,2).
	 */
	private Point2<Float>  computeFocus(Point2<Float> pos0,Point2<Float> pos1,Point2<Float> pos2) {
		
		switch (this.pointerCount) {
			case 1:
				return pos0.copy();
			case 2:
				return pos0.midpoint(pos1);
			case 3:
				Triangle<Float>tria = new Triangle<Float>(pos0,pos1,pos2);
				return tria.centroid();
		
			default:
				throw new RuntimeException(
					"MultiGestureDetector ERROR: Unsupported number of StatePointers in focus calculation!");
		}
	}
	
	
	// ///////////////////////////////////////////////////////////////////////////// 
	// Message handler 
	// ///////////////////////////////////////////////////////////////////////////// 

	private class MessageHandler implements app.messages.MessageHandler {

		@Override
		public void handleMessage(int messageType, Object msg) {
			switch (messageType) {
				
				case 4: // hold timeout
					// Holds only count on a first tap; a later tap kept down stays in state 0
					// until it moves.
					if (MultiGestureDetector.this.tapCount == 0) {
						MultiGestureDetector.this.setState(2);
					}
					break;
				
				case 5: // double tap window expired
					// the taps are over once no pointer is down
					if (MultiGestureDetector.this.pointerCount == 0) {
						// If a pointer is still down now, its later up finds no window and this
						// sequence gets no onTapConfirmed.
						notifyTapConfirmed();
					}
					break;
				case 6: // pointer tap timeout
					MultiGestureDetector.this.callbacks.onShowPress((Pointer) msg);
				break;
				
				default:
					throw new RuntimeException("Unknown message " + messageType);
			}
		}
	}

	
	// ///////////////////////////////////////////////////////////////////////////// 
	// Message listener 
	// ///////////////////////////////////////////////////////////////////////////// 
	
	
	

	private class InternalListener implements DetectorListener {

		private boolean	hasMoved;

		@Override
		public boolean onGestureStart(int pointerIndex, int pointerId, Point2<Float> mPos) {
			// Drops pointers and tap focus but keeps state, tapCount and pending messages, so taps
			// can span sequences.
			clearPointers();
			MultiGestureDetector.this.focusPointerCount = 0;
			MultiGestureDetector.this.focus = null;
			return onPointerDown(pointerIndex, pointerId, mPos);
		}

		@Override
		public boolean onUpdateBegin() {
			this.hasMoved = false;
			return true;
		}


		@Override
		public boolean onPointerDown(int pointerIndex, int pointerId, Point2<Float> mPos) {
			
			// ignore the input if we have too many pointers
			if ((MultiGestureDetector.this.pointerCount >= 3)
				|| (MultiGestureDetector.this.startPointerCount != 0 && (MultiGestureDetector.this.pointerCount >= MultiGestureDetector.this.startPointerCount))) {
				return false;
			}
			
			// track the new pointer at its start position
			Pointer pointer = new Pointer(pointerId, mPos);
			
			// add the pointer so we can access it
			addPointer(pointer);
			
			// handle a new pointer
			handlePointerDown(pointer);
			
			// focus over maximum number of pointers and update
			if (MultiGestureDetector.this.focusPointerCount <= MultiGestureDetector.this.pointerCount) {
				// Using <= lets a pointer replacing a lifted one refresh the focus.
				MultiGestureDetector.this.focusPointerCount = MultiGestureDetector.this.pointerCount;
				// extend double tap window
				if (MultiGestureDetector.this.focusPointerCount > 1) {
					// A further pointer restarts the open window so the tap is not cut short.
					if (MultiGestureDetector.this.handler.hasMessages(5)) {
						MultiGestureDetector.this.handler.removeMessages(5);
						MultiGestureDetector.this.handler.sendMessageAt(5,
																		null,
																		MultiGestureDetector.this.config.getDoubleTapWindow());
					}
				}
				
				// the tap focus is taken at the highest pointer count reached
				MultiGestureDetector.this.focus = getCurrentFocus();
			}
			
			return true;
		}

		
		@Override
		public boolean onPointerMove(int pointerIndex, int pointerId, Point2<Float> mPos) {
			
			// Moves for untracked ids are ignored.
			Pointer curr = findPointer(pointerId);
			// hasMoved stays true once any pointer in the batch changed position.
			if(curr != null)
				this.hasMoved = curr.updatePosition(mPos.getX(),mPos.getY()) | this.hasMoved;
	
			return true;
		}

		@Override
		public boolean onUpdateEnd() {
			// nothing to process if we didn't actually move
			if (this.hasMoved) {
				updateGesture();
			}
			return true;
		}

		
		@Override
		public boolean onPointerUp(int pointerIndex, int pointerId, Point2<Float> mPos) {
			// touch up or mouse move outside of bounds
			Pointer currPoint = findPointer(pointerId);
			
			// Ups for untracked ids are ignored.
			if (currPoint != null) {
				handlePointerUp(currPoint);
				// remove the pointer down
				removePointer(pointerId);
			}
			return true;
		}

		@Override
		public boolean onPointerCancel(int pointerIndex, int pointerId, Point2<Float> mPos) {
			// A cancel counts as an up, so a cancelled last pointer can still complete a tap.
			return onPointerUp(pointerIndex,pointerId,mPos);
		}

	
		@Override
		public void onReset() {
			MultiGestureDetector.this.reset();
		}


	}
}
