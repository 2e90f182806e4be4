/*
 * Turns session events from the subscription hub into frame-buffer updates, region lists,
 * pointer-image changes and sharing-state changes, and reports them through the public notifiers.
 * Almost every handler ignores events whose stream id is not currentScreen. Decoders are kept per
 * stream, but only the current screen's decoder draws into frameBuffer, through a subscription
 * owned by signalHub. Gesture callbacks become pointer, key and wheel messages sent back through
 * sessionHub unless controlMode is CONTROL_VIEW_ONLY. requestSharing moves the state from NO to
 * ASKING_USER, a sharingStarted event moves it to LOADING, and the first updateDone while
 * awaitingUpdate moves it to YES.
 */
package app.screenshare.session;

import app.thin.message.EnvKey;
import app.thin.message.EnvironmentManager;
import app.thin.message.KeySym;
import app.thin.message.PointerButton;
import app.thin.message.ScreenFormat;
import app.thin.frames.ReplyFrame;
import app.client.rpc.SubscriptionRequests;
import app.util.ActionHub;
import app.util.ByteArray;
import app.util.Dimens;
import app.util.EmptyConstants;
import app.util.Logger;
import app.util.PrefUtils;
import app.callbacks.Runnable2;
import app.geometry.Dimensions;
import app.geometry.Point2;
import app.geometry.Bounds;
import app.geometry.base.BasePoint;
import app.messages.MessageHandler;
import app.util.events.ValueNotifier;
import app.util.events.ChangeNotifier;
import app.util.events.Lifecycle;
import app.util.events.Listener3;
import app.util.events.Listener4;
import app.util.events.Listener7;
import app.util.events.Listener9;
import app.util.events.Schedulers;
import app.util.events.PairCallback;
import app.util.events.ValueCallback;
import app.codec.tuple.Pair;
import app.codec.tuple.Triple;
import app.codec.tuple.impl.ImmutableTriple;
import app.zoom.GestureHandler;
import app.zoom.NotifyingZoomController;
import app.zoom.ZoomListener;
import com.lantarex.android.common.android.screensharing.decoding.CompressedDecoder;
import com.lantarex.android.common.android.screensharing.decoding.VideoDecoder;
import com.lantarex.android.common.android.screensharing.decoding.Vp9Decoder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ScreenShareController implements ZoomListener, Runnable2 {
	public static enum ModifierKey { KEY_CONTROL, KEY_ALT, KEY_COMMAND }
	public static enum ControlMode { CONTROL_FULL, CONTROL_VIEW_ONLY }
	public static enum SharingState { SHARING_NO, SHARING_ASKING_USER, SHARING_LOADING, SHARING_YES };

	/**
	 * Both are rebuilt by updateRegions. isRegionChanged compares them by identity, not by bounds.
	 */
	private SharedRegion activeRegion, primaryRegion;
	/**
	 * Each incoming stream id is compared with this by equals in isCurrentScreen.
	 */
	private ByteArray currentScreen = EmptyConstants.EMPTY_WRAPPED;
	private FrameBuffer frameBuffer = new FrameBuffer();
	private Point2<Integer> cursorPosition = new Point2<Integer>(0, 0);
	/**
	 * Pointer images cached per blob id, filled by pointerImageCache events. pointerImage refers
	 * to one of these entries.
	 */
	private LinkedHashMap<ByteArray, FrameEntry> pointerImages = new LinkedHashMap<ByteArray, FrameEntry>();
	private ControlMode controlMode = ControlMode.CONTROL_FULL;
	private SharingState sharingState = SharingState.SHARING_NO;
	/**
	 * Sent with every pointer move, so a drag carries the held buttons until onDragEnd removes
	 * them.
	 */
	private EnumSet<PointerButton> pressedButtons = EnumSet.noneOf(PointerButton.class);
	private ArrayList<SharedRegion> regions = new ArrayList<>();
	private boolean awaitingUpdate = true, paused = false;
	/**
	 * Callers fill these through the getters. releaseKeys sends a release for each key and then
	 * empties the set.
	 */
	private EnumSet<ModifierKey> pendingKeyDowns = EnumSet.noneOf(ModifierKey.class), pendingKeyUps = EnumSet.noneOf(ModifierKey.class);
	/**
	 * Owns only the frame subscription of the attached decoder; attachFrames clears it before
	 * subscribing again.
	 */
	private Lifecycle signalHub = new Lifecycle();
	private HashMap<ByteArray, VideoDecoder> decoders = new HashMap<ByteArray, VideoDecoder>();

	public ChangeNotifier frameSignal = new ChangeNotifier(),
					refreshSignal = new ChangeNotifier(),
					cursorSignal = new ChangeNotifier(),
					sizeSignal = new ChangeNotifier();
	public ValueNotifier<SharingState> sharingChanged = new ValueNotifier<SharingState>();
	public ChangeNotifier modifierSignal = new ChangeNotifier(),
						  regionSignal = new ChangeNotifier(),
						  releaseSignal = new ChangeNotifier();

	private ActionHub scheduler;
	private FrameEntry pointerImage;
	private SharedRegion requestedRegion;
	private SubscriptionRequests sessionHub;
	private EnvironmentManager environment;
	/**
	 * Twenty density-independent pixels converted to pixels once, at construction.
	 */
	private final int scrollStep;
	private NotifyingZoomController regionTracker;
	private GestureHandler inputRouter;
	
	public ScreenShareController(Lifecycle life, SubscriptionRequests sessionHub, EnvironmentManager environment, ActionHub ui) {
	    this.scheduler = ui;
	    this.sessionHub = sessionHub;
	    this.environment = environment;
	    this.scrollStep = Dimens.dpToPx(20);

	    this.regionTracker = new NotifyingZoomController();
	    this.regionTracker.setListener(this);

	    this.inputRouter = new GestureHandler(ui, this);
	    this.inputRouter.setZoomController(regionTracker);

	    // Later preference changes go through handleSetting, which ignores keys it does not know.
	    PrefUtils.keyChanges.subscribe(life, new ValueCallback<String>() {
			@Override
			public void onValue(String key) {
				handleSetting(key);
			}
	    });

	    // Applies the stored values at startup, because the subscription only reports later
	    // changes.
	    handleSetting("B_ss_scale_pointer");
        handleSetting("B_ss_wheel_doubletap");

	    // Not filtered by stream, and no signal fires here; listeners see the new position when
	    // updateDone calls execute.
	    this.sessionHub.cursorPosition.subscribe(life, new Listener3<ByteArray, Integer, Integer>() {
			@Override
			public void onEvent(ByteArray hash, Integer x, Integer y) {
				cursorPosition.setX(x);
				cursorPosition.setY(y);
			}
	    });

	    this.sessionHub.pointerImageChanged.subscribe(life, new PairCallback<ByteArray, ByteArray>() {
			@Override
			public void onPair(ByteArray stream, ByteArray blob) {
				if (isCurrentScreen(stream)) {
					// A blob not yet in the cache gives null, which leaves no pointer image.
					pointerImage = pointerImages.get(blob);
					frameSignal.fire();
				}
			}
	    });

	    this.sessionHub.pointerImageChanged.pointerImageCache.subscribe(life, new Listener4<ByteArray, ByteArray, Pair<Integer, Integer>, ReplyFrame>() {
			@Override
			public void onEvent(ByteArray sessionID, ByteArray blob, Pair<Integer, Integer> origin, ReplyFrame reply) {
				if (isCurrentScreen(sessionID)) {
					// put returns the entry it replaced, which the identity check below needs.
					FrameEntry previous = pointerImages.put(blob, new FrameEntry(reply, new Point2<Integer>(origin.getFirst(), origin.getSecond())));

					// pointerImage is re-pointed only when the replaced entry was the one on
					// display; the lookup then returns the entry just stored.
					if (previous != null && previous == pointerImage) {
						pointerImage = pointerImages.get(blob);
						frameSignal.fire();
					}
				}
			}
	    });

		this.sessionHub.setMonitors.subscribe(life, new PairCallback<ByteArray, List<Triple<ByteArray, Pair<Integer, Integer>, Pair<Integer, Integer>>>>() {
			@Override
			public void onPair(ByteArray stream, List<Triple<ByteArray, Pair<Integer, Integer>, Pair<Integer, Integer>>> regionList) {
				if (isCurrentScreen(stream)) {
					updateRegions(regionList);
				}
			}
		});

		this.sessionHub.setSize.subscribe(life, new Listener3<Integer, Integer, ByteArray>() {
			@Override
			public void onEvent(Integer width, Integer height, ByteArray stream) {
				if (isCurrentScreen(stream)) {
					// The decoder is resized only if one already exists for this stream; one
					// created later by an update event keeps its own size.
					VideoDecoder target = decoders.get(stream);

					if (target != null) {
						target.resize(width, height);
					}

					// The decoder, frame buffer and zoom tracker are all resized to the same
					// dimensions before awaitingUpdate is set.
					frameBuffer.resize(width, height);
					regionTracker.setContentRect(new Dimensions<Integer>(width, height));
					regionTracker.updateFromContent();
					regionTracker.applyScale();

					// awaitingUpdate lets the next presence event move the state to SHARING_YES.
					setAwaitingUpdate(true);
					sizeSignal.fire();
				}
			}
		});

	    this.sessionHub.sharingStarted.subscribe(life, new PairCallback<ByteArray, Boolean>() {
			@Override
			public void onPair(ByteArray stream, Boolean spawned) {
				if (isCurrentScreen(stream)) {
					// A false flag tears everything down through resetSharing, not through
					// stopSharing, so no stop request is sent back.
					if (spawned) {
						setSharingState(SharingState.SHARING_LOADING);
					}
					else {
						resetSharing();
					}
				}
			}
		});

	    this.sessionHub.update.subscribe(life, new Listener9<ByteArray, Integer, Integer, Integer, Integer, ScreenFormat, ByteArray, Boolean, Boolean>() {
			@Override
			public void onEvent(ByteArray hash, Integer destX, Integer destY, Integer srcX, Integer srcY, ScreenFormat format, ByteArray blob, Boolean stream, Boolean modified) {
				// Not filtered by current screen, so every stream gets a decoder. A new one is
				// made when none exists or the old one rejects the format: thinScreenFormat64
				// selects Vp9, anything else RLE. registerDecoder attaches it only if the stream
				// is current.
				VideoDecoder target = decoders.get(hash);

				if (target == null || !target.supportsFormat(format)) {
					switch (format) {
						case thinScreenFormat64:
							Logger.info(this, "Stream encoding: Vp9");
							target = new Vp9Decoder();
							break;

						default:
							Logger.info(this, "Stream encoding: RLE");
							target = new CompressedDecoder();
					}

					registerDecoder(hash, target);
				}

				target.decode(destX, destY, srcX, srcY, format, blob, modified);
			}
	    }, Schedulers.defaultScheduler());

	    this.sessionHub.updateCopyRect.subscribe(life, new Listener7<ByteArray, Integer, Integer, Integer, Integer, Integer, Integer>() {
			@Override
			public void onEvent(ByteArray stream, Integer srcX, Integer srcY, Integer width, Integer height, Integer destX, Integer destY) {
				if (isCurrentScreen(stream)) {
					// The source is clipped to the bitmap and the destination moves by the same
					// amount. With srcX -10, width 50 and destX 5, this gives srcX 0, width 40 and
					// destX 15. On a 100-wide bitmap, srcX 80 with width 50 is then cut to width
					// 20.
					int bitmapWidth = frameBuffer.getBitmap().getWidth();
					int bitmapHeight = frameBuffer.getBitmap().getHeight();

					if (srcX < 0) {
						width += srcX;
						destX -= srcX;
						srcX = 0;
					}

					if (srcY < 0) {
						height += srcY;
						destY -= srcY;
						srcY = 0;
					}

					if (srcX >= bitmapWidth || srcY >= bitmapHeight) {
						return;
					}

					if (width > bitmapWidth - srcX) {
						width = bitmapWidth - srcX;
					}

					if (height > bitmapHeight - srcY) {
						height = bitmapHeight - srcY;
					}

					if (width <= 0 || height <= 0) {
						return;
					}

					// captureArea copies the pixels into a new array before draw, so overlapping
					// source and destination rectangles are read before they are written.
					ReplyFrame area = frameBuffer.captureArea(srcX, srcY, width, height);
					frameBuffer.draw(area, destX, destY);
				}
			}
	    });

		this.sessionHub.updateDone.subscribe(life, new ValueCallback<ByteArray>() {
			@Override
			public void onValue(ByteArray stream) {
				if (isCurrentScreen(stream)) {
					// Updates that arrive after sharing stopped cause neither a state change nor
					// signals.
					if (sharingState != SharingState.SHARING_NO) {
						// awaitingUpdate works as a one-shot flag. Only the first presence event after a
						// resize or reset switches to SHARING_YES, while every event still
						// triggers a cursor and refresh notification.
						if (isAwaitingUpdate()) {
							setAwaitingUpdate(false);
							setSharingState(SharingState.SHARING_YES);
						}

						execute();
						refreshSignal.fire();
					}
				}
			}
		});
	}

	public EnumSet<ModifierKey> getPendingKeyDowns() {
		return pendingKeyDowns;
	}

	public EnumSet<ModifierKey> getPendingKeyUps() {
		return pendingKeyUps;
	}

	public GestureHandler getInputRouter() {
		return inputRouter;
	}

	public SharedRegion getPrimaryRegion() {
		return primaryRegion;
	}

	public Point2<Integer> getCursorPosition() {
		return cursorPosition;
	}

	public SharingState getSharingState() {
		return sharingState;
	}

	public NotifyingZoomController getRegionTracker() {
		return regionTracker;
	}

	public boolean isRegionChanged() {
		return activeRegion != primaryRegion;
	}

	public boolean isSharing() {
		return sharingState != SharingState.SHARING_NO;
	}

	public boolean isAwaitingUpdate() {
		return this.awaitingUpdate;
	}

	public void flushAllKeys() {
		// The non-short-circuit | makes both sets get released even when the first one was
		// non-empty.
		boolean notify = releaseKeys(pendingKeyDowns) |
			releaseKeys(pendingKeyUps);

		if (notify) {
			modifierSignal.fire();
		}
	}

	public void flushKeyDowns() {
		if (releaseKeys(pendingKeyDowns)) {
			modifierSignal.fire();
		}
	}

	/**
	 * Only possible from SHARING_NO. The primary region is remembered as the requested one.
	 */
	public void requestSharing() {
		if (sharingState == SharingState.SHARING_NO) {
			this.sessionHub.setSharing(this.currentScreen, true);
			this.requestedRegion = primaryRegion;
			setSharingState(SharingState.SHARING_ASKING_USER);
		}
	}

	/**
	 * From SHARING_NO nothing happens. Otherwise the stop is sent and the buffer shrinks to 1×1,
	 * but pointerImage and the zoom content rect are kept, unlike resetSharing.
	 */
	public void stopSharing() {
		switch (sharingState) {
			case SHARING_ASKING_USER:
			case SHARING_YES:
			case SHARING_LOADING:
				this.sessionHub.setSharing(this.currentScreen, false);
				setSharingState(SharingState.SHARING_NO);
				frameBuffer.resize(1, 1);
				break;
		}
	}

	public void setAwaitingUpdate(boolean awaitingUpdate) {
		this.awaitingUpdate = awaitingUpdate;
	}

	public void releaseKey(int keycode) {
		if (this.controlMode != ControlMode.CONTROL_VIEW_ONLY) {
			this.sessionHub.sendKey(keycode, false, this.currentScreen);
		}
	}

	public SharedRegion getActiveRegion() {
		return activeRegion;
	}

	public FrameBuffer getFrameBuffer() {
		return frameBuffer;
	}

	public ControlMode getControlMode() {
		return controlMode;
	}

	public SharedRegion getRequestedRegion() {
		return requestedRegion;
	}

	public FrameEntry getPointerImage() {
		return pointerImage;
	}

	public int getRegionCount() {
		return regions.size();
	}

	public ArrayList<SharedRegion> getRegions() {
		return regions;
	}

	/**
	 * Stops and resets the old screen before switching. The new screen's decoder may be null,
	 * which only clears the old frame subscription.
	 */
	public void switchScreen(ByteArray screenHash) {
		if (!isCurrentScreen(screenHash)) {
			if (isSharing()) {
				stopSharing();
			}

			resetSharing();
			this.currentScreen = screenHash;
			attachFrames(decoders.get(screenHash));
		}
	}

	/**
	 * Empties the content rect, and entering SHARING_NO sets awaitingUpdate again. execute then
	 * tells cursor listeners.
	 */
	private void resetSharing() {
		this.frameBuffer.reset();
		pointerImage = null;
		regionTracker.setContentRect(new Dimensions<Integer>(0, 0));
		setSharingState(SharingState.SHARING_NO);
		execute();
	}
	
	@Override
	public void onDragStart(BasePoint<Integer> pt, GestureHandler.Side side) {
		// The button is added before the move, so the sent pointer event already shows it pressed.
		// onDragEnd does the reverse.
		pressedButtons.add(toThinButton(side));
		sendPointerMove(pt);
	}
	
	@Override
	public void onDragEnd(BasePoint<Integer> pt, GestureHandler.Side side) {
		pressedButtons.remove(toThinButton(side));
		sendPointerMove(pt);
	}
	
	public static KeySym toKeycode(ModifierKey key) {
		switch (key) {
			case KEY_ALT:
				return KeySym.XK_Alt_L;
				
			case KEY_CONTROL:
				return KeySym.XK_Control_L;
				
			case KEY_COMMAND:
				return KeySym.XK_Super_L;
		}

		// Reached only if a constant is added to ModifierKey without a case here.
		throw new RuntimeException("Somehow an invalid ModifierKey was passed to toKeycode!");
	}

	@Override
	public int getScrollStep() {
		return scrollStep;
	}
	
	/**
	 * After the press and release, flushKeyDowns releases any pending modifiers and fires
	 * modifierSignal if there were any.
	 */
	public void tapKey(int keycode) {
		pressKey(keycode);
		releaseKey(keycode);
		flushKeyDowns();
	}
	
	/**
	 * Only resuming releases the pending modifiers. Pausing just stores the flag.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
		
		if (!this.paused) {
			flushAllKeys();
		}
	}

	private void sendPointerMove(BasePoint<Integer> point) {
		if (controlMode != ControlMode.CONTROL_VIEW_ONLY) {
			sessionHub.sendPointer(point.getX(), point.getY(), pressedButtons, currentScreen);
		}
	}
	
	/**
	 * Returns true only if at least one key was released, so callers fire modifierSignal only on a
	 * real change.
	 */
	protected boolean releaseKeys(EnumSet<ModifierKey> modifiers) {
		if (modifiers.isEmpty()) {
			return false;
		}
		
		for (ModifierKey key : modifiers) {
			releaseKey(toKeycode(key).getValue());
		}
		
		modifiers.clear();
		return true;
	}

	/**
	 * Sends two full press-release pairs at the same point.
	 */
	@Override
	public void onDoubleTap(BasePoint<Integer> pt, GestureHandler.Side side) {
		onTap(pt, side);
		onTap(pt, side);
	}
	
	@Override
	public void execute() {
	    cursorSignal.fire();
	}

	/**
	 * The width is passed to setValue with false and the height to sendValue, both for the current
	 * screen.
	 */
	public void setViewportSize(int width, int height) {
		if (currentScreen != null) {
			environment.setValue(EnvKey.ENV_NSTV_VIEWPORT_WIDTH, String.valueOf(width), currentScreen, false);
			environment.sendValue(EnvKey.ENV_NSTV_VIEWPORT_HEIGHT, String.valueOf(height), currentScreen);
		}
	}
	
	/**
	 * Rebuilds the regions from scratch. Each entry is origin plus extent: origin (10, 20) with
	 * extent (300, 200) becomes Bounds(10, 20, 310, 220). The first entry is always primary. If no
	 * region qualifies below, activeRegion stays null.
	 */
	private void updateRegions(List<Triple<ByteArray, Pair<Integer, Integer>, Pair<Integer, Integer>>> regionList) {
		regions.clear();
		activeRegion = null;
		primaryRegion = null;

		for (int q = 0; q < regionList.size(); q++) {
			// Every list element must be an ImmutableTriple, or this cast throws
			// ClassCastException.
			ImmutableTriple<ByteArray, Pair<Integer, Integer>, Pair<Integer, Integer>> entry = (ImmutableTriple) regionList.get(q);
			int x = entry.getSecond().getFirst();
			int y = entry.getSecond().getSecond();
			SharedRegion region = new SharedRegion(entry.getFirst(), new Bounds<Integer>(x, y,
				x + entry.getThird().getFirst(), y + entry.getThird().getSecond())
			);

			if (primaryRegion == null) {
				primaryRegion = region;
			}

			regions.add(region);
		}

		// A lone region is active as well as primary. With several regions, active is chosen by
		// the containment search.
		if (regions.size() == 1) {
			activeRegion = primaryRegion;
		}

		// the first non-primary region that contains every other region becomes the active one and leaves the list
		for (int q = 0; q < regions.size(); q++) {
			SharedRegion region = regions.get(q);

			if (region != primaryRegion) {
				boolean containsAll = true;

				// Stops at the first region that is not contained.
				for (int n = 0; containsAll && n < regions.size(); n++) {
					SharedRegion other = regions.get(n);
					containsAll = (region == other) || region.getRegion().containsRect(other.getRegion());
				}

				if (containsAll) {
					activeRegion = region;
					// Removing during the loop is only safe because the method returns at once.
					regions.remove(q);
					regionSignal.fire();
					return;
				}
			}
		}
		
		regionSignal.fire();
	}
	
	/**
	 * The monitor choice is sent now. A one-shot message from a new queue requests updates later,
	 * reading currentScreen when it is handled. requestedRegion changes immediately.
	 */
	public void selectRegion(SharedRegion region) {
		this.sessionHub.selectMonitor(this.currentScreen, region.getScreen());
		this.scheduler.createMessageQueue(new MessageHandler() {
			@Override
			public void handleMessage(int what, Object obj) {
				sessionHub.requestUpdates(false, currentScreen);
			}
		}, true).sendMessageAt(0, null, 500L);
		this.requestedRegion = region;
	}
	
	private void setSharingState(SharingState state) {
		// Listeners are notified only on a real change, but entering SHARING_NO always resets
		// awaitingUpdate, even when the state is already SHARING_NO.
		boolean notify = state != this.sharingState;
		this.sharingState = state;
		
		switch (this.sharingState) {
			case SHARING_NO:
				setAwaitingUpdate(true);
				break;
		}
		
		if (notify) {
			sharingChanged.fire(this.sharingState);
		}
	}
	
	/**
	 * Clearing first keeps only one decoder drawing into frameBuffer. A null target leaves none.
	 */
	public void attachFrames(VideoDecoder target) {
		this.signalHub.clear();
		if (target != null) {
			target.frames.subscribe(this.signalHub, new Listener3<Integer, Integer, ReplyFrame>() {
				@Override
				public void onEvent(Integer frameX, Integer frameY, ReplyFrame frame) {
					frameBuffer.draw(frame, frameX, frameY);
				}
			});
		}
	}
	
	/**
	 * Replaces any decoder already stored for this id, but re-attaches only for the current
	 * screen.
	 */
	public void registerDecoder(ByteArray sessionID, VideoDecoder decoder) {
		decoders.put(sessionID, decoder);

		if (isCurrentScreen(sessionID)) {
			attachFrames(decoder);
		}
	}

	/**
	 * A null id never matches.
	 */
	public boolean isCurrentScreen(ByteArray sessionID) {
		return sessionID != null && sessionID.equals(this.currentScreen);
	}

	public void pressKey(int keycode) {
		if (controlMode != ControlMode.CONTROL_VIEW_ONLY) {
			this.sessionHub.sendKey(keycode, true, this.currentScreen);
		}
	}

	private PointerButton toThinButton(GestureHandler.Side side) {
		// Any side other than LEFT maps to the right button.
		return side.equals(GestureHandler.Side.LEFT) ? PointerButton.thinButtonLeft : PointerButton.thinButtonRight;
	}

	private void handleSetting(String preference) {
	    if (preference.equals("B_ss_scale_pointer")) {
	        this.regionTracker.setClampEnabled(PrefUtils.getBoolean(preference));
	    }
	    else if (preference.equals("B_ss_wheel_doubletap")) {
	    	this.inputRouter.setFlipped(PrefUtils.getBoolean(preference));
	    }
	}

	/**
	 * Sends the new position with whatever buttons are currently held.
	 */
	@Override
	public void onContentChanged(BasePoint<Integer> pt) {
		sendPointerMove(pt);
	}

	@Override
	public void onReset() {
		releaseSignal.fire();
	}

	@Override
	public void onTap(BasePoint<Integer> pt, GestureHandler.Side side) {
		onDragStart(pt, side);
		onDragEnd(pt, side);
	}

	/**
	 * The Y axis is inverted before sending. Y with 3 clicks becomes -3, which sends direction
	 * false with amount 360. The amount is always the click count times 120, without sign.
	 */
	@Override
	public void onScrollClicks(GestureHandler.Axis axis, int scrollClicks) {
		if (controlMode != ControlMode.CONTROL_VIEW_ONLY) {
			boolean isY = axis.equals(GestureHandler.Axis.Y);

			if (isY) {
				scrollClicks = -scrollClicks;
			}

			sessionHub.sendMouseWheel(isY, scrollClicks > 0, Math.abs(scrollClicks * 120), currentScreen);
		}
	}
}
