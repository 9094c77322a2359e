/*
 * Implements a note annotation: a text box with an arrow whose head can be dragged, edited through
 * an external EditText attached by setInput. mModel holds the committed state and mTempModel is
 * the working copy that drags, drawer callbacks and typing change; it is copied back into mModel
 * on touch down, touch up and each text edit. Changes go to the state change listener as Insert on
 * placement and as ShapeChange for moves and text. Whether a touch-up opens the keyboard depends
 * on a tap flag and on accumulated movement, both reset on focus changes and after every touch-up.
 * calcMinNoteSize must run before notes are placed, and setInput before placement, touch-up or
 * focus loss, since those paths use mInput directly.
 */
package com.talsatra.baseclient.views.annotations;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.enums.UndoRedoActions;
import com.talsatra.baseclient.views.TouchImageView;
import com.talsatra.baseclient.views.annotations.models.AnnotationModel;
import com.talsatra.baseclient.views.annotations.models.NoteModel;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.SoftKeyboardUtil;
import com.talsatra.common.views.annotations.NoteAnnotationCanvasDrawer;

public class NoteView extends AnnotationView<NoteModel, NoteAnnotationCanvasDrawer>
        implements TouchImageView.onZoomChangedListener
{
    private static final String TAG = "NoteView";

    /**
     * Tolerance in pixels, used both for the per-edge match in isInPoint and as the
     * accumulated-movement threshold that turns a tap into a drag.
     */
    private static final float DRAG_LIMIT         = 15;
    /**
     * Maximum note length, enforced by the LengthFilter installed in setInput.
     */
    private static final int   NOTE_LIMIT_CHAR     = 160;
    /**
     * Base sizes in pixels, read from dimension resources once when the class is initialized;
     * calcMinNoteSize scales them.
     */
    private static
    final int BASE_CIRCLE_RADIUS = mResources.getDimensionPixelSize(R.dimen.anchor_inner_radius);
    private static final int NOTE_WIDTH  = mResources.getDimensionPixelSize(R.dimen.note_default_width);
    private static final int NOTE_HEIGHT = mResources.getDimensionPixelSize(R.dimen.note_default_height);
    /**
     * Scaled sizes shared by every note; they stay zero until calcMinNoteSize runs, which would
     * give zero-sized start rectangles.
     */
    private static int   msNoteWidth;
    private static int   msNoteHeight;
    private static int   msNoteTextPadding;

    /**
     * Cleared once a drag passes DRAG_LIMIT, so the touch-up that ends a drag does not open the
     * keyboard.
     */
    private boolean mShouldShowKeyboard = true;
    private PointF mSumMovement = new PointF();
    private boolean mIsFirstUp = true;
    /**
     * Scales the base sizes and truncates to int, e.g. a factor of 1.5 and a base width of 201
     * give 301. Because the fields are static, the last call applies to all notes.
     */
    public static void calcMinNoteSize(float scaleFactor)
    {
        msNoteWidth = (int) (scaleFactor * NOTE_WIDTH);
        msNoteHeight = (int) (scaleFactor * NOTE_HEIGHT);
        msNotePaddingFactor = NoteAnnotationCanvasDrawer.NOTE_PADDING_FACTOR;
        msNoteTextPadding = (int) (scaleFactor * NoteAnnotationCanvasDrawer.NOTE_TEXT_PADDING);
        NoteAnnotationCanvasDrawer.initScaledParams(scaleFactor);
    }

    public interface OnEditPressedListener
    {
        void onEditPressed(NoteView view);
    }

    private OnEditPressedListener mOnEditPressedListener;

    private EditText mInput;

    /**
     * Static counter, so each NoteView gets a distinct mIndex in init.
     */
    private static int indexGen = 1;
    private static float msNotePaddingFactor;
    private int   mIndex;

    /**
     * Passed to the drawer on every update; markAsFinal sets it and nothing here clears it.
     */
    private boolean mIsFinal;

    public NoteView(Context context)
    {
        super(context);
    }

    public NoteView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NoteView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected NoteAnnotationCanvasDrawer createCanvasDrawer()
    {
        return new NoteAnnotationCanvasDrawer();
    }

    @Override
    protected void init()
    {
        mIndex = indexGen++;
        mModel = new NoteModel();
        mTempModel = new NoteModel();
    }

    @Override
    protected void initScaledParams()
    {
        super.initScaledParams();
        getAnnotationCanvasDrawer().setBaseCircleRadius(BASE_CIRCLE_RADIUS * mScaleFactor);
    }

    /**
     * Hides the keyboard only when focus was lost, but always resets the tap and drag state.
     */
    @Override
    protected void afterFocusChanged()
    {
        super.afterFocusChanged();
        if (!mModel.isFocused())
        {
            hideKeyboard();
        }

        resetKeyboardPopupIdentifiers();
    }

    @Override
    public void setModel(AnnotationModel model)
    {
        // Cloning keeps the caller's model from being shared with this view; mTempModel then
        // starts out equal to it.
        mModel = (NoteModel) model.cloneModel();
        mTempModel.cloneFrom(mModel);

        invalidate();
    }

	/**
	 * Order matters: the text change is reported while mTempModel and mModel still differ, then
	 * committed. Clearing mInput fires the watcher, but callers reach this only when the model is
	 * unfocused, so the watcher ignores the empty text.
	 */
	private void hideKeyboard() {
		updateTextChange();
		SoftKeyboardUtil.hideKeyboard(mInput);
		mModel.text = mTempModel.text;
		mInput.setText("");
		resetKeyboardPopupIdentifiers();
	}

	/**
	 * Reports only; it does not commit, so the caller must copy mTempModel into mModel afterwards
	 * or the same change is reported again.
	 */
	private void updateTextChange() {
		if (!mTempModel.text.equals(mModel.text)) {
			if (mOnStateChangeListener != null) {
				mOnStateChangeListener.onChange(UndoRedoActions.ShapeChange);
			}
		}
	}

    @Override
    public PointF getStartPoint()
    {
        // Centre of the shared image boundaries, not of this note.
        RectF rec = AnnotationModel.getBoundaries();
        return new PointF(rec.centerX(), rec.centerY());
    }

    @Override
    public void placeAnnotation(PointF p)
    {
        // A zero width means the note has no rectangle yet, so it gets a default-sized one at p;
        // otherwise the existing note keeps its size and is moved.
        if (mModel.getWidth() == 0)
        {
            mModel.setRect(getStartPosition(p));
        }
        else
        {
            mModel.moveTo(p);
        }
        mTempModel.cloneFrom(mModel);
        mInput.setText(mModel.text);
        openKeyboard();
        if (mOnStateChangeListener != null)
        {
            mOnStateChangeListener.onChange(UndoRedoActions.Insert);
        }
    }

    /**
     * Centres the default-sized box horizontally on p with its top edge at p.y, e.g. p=(500,300)
     * with a 300x200 note gives (350,300,650,500).
     */
    private RectF getStartPosition(PointF p)
    {
        float left = p.x - msNoteWidth / 2f;
        float top = p.y;
        return new RectF(left, top, left + msNoteWidth, top + msNoteHeight);
    }

    /**
     * Both rectangles have the default size, so comparing their edges amounts to checking that p
     * lies within DRAG_LIMIT of (rect.left + half the default width, rect.top) on each axis. With
     * rect.left 350 and width 300, p.x 510 matches and 520 does not.
     */
    @Override
    public boolean isInPoint(PointF p)
    {
        RectF rect = getStartPosition(p);
        PointF centerPoint = new PointF(mModel.rect.left + msNoteWidth / 2f, mModel.rect.top);
        RectF startPosition = getStartPosition(centerPoint);
        
        return arePointsCloseEnoughToBeConsideredSamePoint(startPosition.left, rect.left)
        		&& arePointsCloseEnoughToBeConsideredSamePoint(startPosition.right, rect.right)
        		&& arePointsCloseEnoughToBeConsideredSamePoint(startPosition.top, rect.top)
        		&& arePointsCloseEnoughToBeConsideredSamePoint(startPosition.bottom, rect.bottom);
    }

    private boolean arePointsCloseEnoughToBeConsideredSamePoint(float floatX,
			float floatY) {
    	float distance = Math.abs(floatX - floatY);
    	if (distance > DRAG_LIMIT)
    	{
    		return false;
    	}
    	return true;
	}

	@Override
    protected float getDefaultWidth()
    {
        return msNoteWidth;
    }

    @Override
    protected float getDefaultHeight()
    {
        // Integer division halves the height first, e.g. 201 gives 100 + 201 = 301 added to the
        // base default.
        return super.getDefaultHeight() + msNoteHeight / 2 + msNoteHeight;
    }
    
    @Override
    protected float correctStartY(float startY, float enforcedHeight, RectF boundaries)
    {
        // A note that would reach or pass the bottom boundary is moved up to the top boundary
        // instead of being clamped.
        float bottom = startY + enforcedHeight;
        if (bottom >= boundaries.bottom)
        {
            startY = boundaries.top;
        }
        return startY;
    }

    @Override
    protected void updateCanvasDrawerModel(NoteAnnotationCanvasDrawer noteDrawer)
    {
        super.updateCanvasDrawerModel(noteDrawer);

        // The drawer always renders the working copy, so drags show before they are committed.
        String text = mTempModel.text;
        RectF rect = mTempModel.rect;
        PointF arrowHead = mTempModel.arrowModel.head;
        PointF arrowTail = mTempModel.arrowModel.tail;
        PointF headAnchor = mTempModel.arrowModel.headAnchor.center;
        noteDrawer.updateProperties(text, rect, arrowHead, arrowTail, headAnchor, mIsFinal, AnnotationModel
                        .getImageOriginalBoundaries(),
                new NoteAnnotationCanvasDrawer.INoteModelListener()
                {
                    @Override
                    public void onNoteModelUpdated(RectF newRect)
                    {
                        // Lets the drawer replace the working rectangle, which the next commit
                        // then copies into mModel.
                        mTempModel.setRect(newRect);
                    }
                });
    }

	@Override
	public void onDoubleTapNoteView() {
		Log.d(TAG, "onDoubleTapNoteView");
		// Tests the down point against the rectangle as the drawer last laid it out.
		RectF rect = getAnnotationCanvasDrawer().getRect();
		if (isTouchInSquare(rect))
		{
			if (mOnEditPressedListener != null)
			{
				mOnEditPressedListener.onEditPressed(this);
			}
		}
	}

    @Override
    protected boolean onTouchDown()
    {
    	// Commits pending text and the working copy first, so moves in this gesture are offsets
    	// from the latest state.
    	updateTextChange();
    	mModel.cloneFrom(mTempModel);
    	
        RectF rect = getAnnotationCanvasDrawer().getRect();
        boolean isTouchInSquare = isTouchInSquare(rect);
        
        // A touch counts if it hits the arrow head anchor, the note body or the arrow line;
        // otherwise the note loses focus and the gesture is declined.
        if (isTouchInAnchor(mTempModel.arrowModel.headAnchor) || isTouchInSquare
        		|| isLineTouched())
        {
			Log.d(TAG, "onTouchDown inside isTouchInAnchor");
        	
            // A tap that focuses the note leaves mIsFirstUp true, so its touch-up opens no
            // keyboard; a tap inside an already focused note sets it false, so that touch-up opens
            // the keyboard unless it became a drag.
            if (mModel.isFocused()) 
        	{
				Log.d(TAG, "mModel.isFocused()");
            	if (isTouchInSquare) {
    				Log.d(TAG, "touchInSquare");
                	
                	// every second tap inside the note lets the touch-up open the keyboard
                	if (mIsFirstUp) {
                		mIsFirstUp = false;
                	}
                	else {
                		mIsFirstUp = true;
                	}
                	
            	}
        	}
        	else
        	{
				Log.d(TAG, "NOT mModel.isFocused()");
				onGainedFocus();
        	}
            
            return true;
        }
        else
        {
            onLostFocus();
            return false;
        }
    }
	@Override
    protected void onTouchMove(PointF p)
    {
		// Adds the distance from the down point on every move event rather than the step since the
		// last one, so two events 10 px from the down point already sum to 20 and pass DRAG_LIMIT.
		mSumMovement.x += Math.abs(p.x - mDownX);
		mSumMovement.y += Math.abs(p.y-mDownY);
		
		if (mSumMovement.x > DRAG_LIMIT || mSumMovement.y > DRAG_LIMIT) {
			mShouldShowKeyboard = false;
		}
		
		// Offsets are applied to mModel, which stays fixed during the drag, so each move sets an
		// absolute position instead of accumulating.
		if (mTempModel.arrowModel.headAnchor.isActive) {
			float x = mModel.arrowModel.head.x+p.x-mDownX;
			float y = mModel.arrowModel.head.y+p.y-mDownY;
			// The head is not moved to points isAnchorVisible rejects; it stays at its last
			// accepted position.
			if (mModel.isAnchorVisible(x, y)) {
				mTempModel.arrowModel.setHead(x, y);
			}
		}
		else {
	        float dX = p.x - mDownX;
	        float dY = p.y - mDownY;
			mTempModel.setRect(mModel.rect.left + dX, mModel.rect.top + dY, mModel.rect.right
					+ dX, mModel.rect.bottom + dY);
		}
    }
    
    @Override
    protected void onTouchUp()
    {
    	if (mShouldShowKeyboard && !mIsFirstUp) {
	            openKeyboard();
    		// Setting the text fires the watcher, which commits it while the note is focused; the
    		// cursor is then placed at the end.
    		mInput.setText(mTempModel.text);
			mInput.setSelection(mTempModel.text.length());
    	}
    	
        resetKeyboardPopupIdentifiers();
        
        // Only changes over 1 px on any edge or on the head count as a ShapeChange, so tiny jitter
        // between down and up is not recorded.
        if (Math.abs(mTempModel.rect.left - mModel.rect.left) > 1
        		|| Math.abs(mTempModel.rect.top - mModel.rect.top) > 1
        		|| Math.abs(mTempModel.rect.right - mModel.rect.right) > 1
        		|| Math.abs(mTempModel.rect.bottom - mModel.rect.bottom) > 1
        		|| Math.abs(mTempModel.arrowModel.head.x - mModel.arrowModel.head.x) > 1
        		|| Math.abs(mTempModel.arrowModel.head.y - mModel.arrowModel.head.y) > 1) {
            if (mOnStateChangeListener != null)
            {
                mOnStateChangeListener.onChange(UndoRedoActions.ShapeChange);
            }
        	
        }
        mModel.cloneFrom(mTempModel);
    }

	protected void openKeyboard() {
		mInput.requestFocus();
		SoftKeyboardUtil.showKeyboard(getContext(), mInput);
	}

	/**
	 * Returns tap and drag tracking to its state before a gesture.
	 */
	protected void resetKeyboardPopupIdentifiers() {
		mIsFirstUp = true;
		mShouldShowKeyboard = true;
		mSumMovement.x = 0;
		mSumMovement.y = 0;
	}

	protected boolean isLineTouched() {
		// Hit-tests the arrow from tail to head against the down point.
		return isTouchNearLine(mTempModel.arrowModel.tail, mTempModel.arrowModel.head, new PointF(mDownX, mDownY));
	}

    protected void onLostFocus()
    {
        // Returns early so an already unfocused note does not repeat hideKeyboard or report text
        // again.
        if (!mModel.isFocused())
        {
            return;
        }
        
        // Focus is cleared before hideKeyboard so the watcher ignores the mInput reset.
        mModel.setFocused(false);
        hideKeyboard();

        invalidate();
    }

    private boolean isTouchInSquare(RectF rect)
    {
        // Strict comparisons leave points exactly on an edge outside.
        if (mDownX < rect.right && mDownX > rect.left &&
                mDownY > rect.top && mDownY < rect.bottom)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Counts newlines plus one, so "" and "a" give 1 and "a\nb\n" gives 3, counting the empty line
     * after a trailing newline.
     */
    private int countLines(String text)
    {

        if (text.isEmpty())
        {

            return 1;
        }
        int counter = 0;
        int pos = 0;
        counter++;

        while (true)
        {
            pos = text.indexOf("\n", pos) + 1;
            if (pos == 0)
            {
                break;
            }
            else
            {
                counter++;
            }
        }
        return counter;
    }

    public void setInput(EditText input)
    {
        mInput = input;
        // Replaces any filters already set on the EditText with the single length limit.
        InputFilter[] filters = new InputFilter[] {new InputFilter.LengthFilter(NOTE_LIMIT_CHAR)};
        mInput.setFilters(filters);
        
        // Each call adds another watcher; edits while the note is unfocused are ignored.
        mInput.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after){
            }

            @Override
            public void afterTextChanged(Editable s){
                if (mModel.isFocused())
                {
					String text = s.toString();
					mTempModel.text = text;
					// Reported before the commit, while the texts still differ. Committed at once,
					// so typed text survives without a touch-up.
					updateTextChange();
					mModel.cloneFrom(mTempModel);
					invalidate();
                }
            }
        });
    }

    public void setOnEditPressedListener(OnEditPressedListener listener)
    {
        mOnEditPressedListener = listener;
    }

    public String getText()
    {
        return mModel.text;
    }

    public void markAsFinal()
    {
        mIsFinal = true;
    }

    @Override
    public AnnotationView cloneAnnotation()
    {
        // The copy gets this view's model and shares its edit listener.
        NoteView note = new NoteView(getContext());
        cloneModelToView(note);
        note.setOnEditPressedListener(mOnEditPressedListener);
        return note;
    }

    @Override
    public void onZoomChanged(float scale) {
    	// Both copies are updated so the next commit in either direction keeps the new scale.
    	mModel.setZoomScale(scale);
    	mTempModel.setZoomScale(scale);
    }
}
