/*
 * Lays out its children side by side as pages along X, lets a horizontal drag move between them,
 * and snaps to a page with a Scroller when the finger lifts. onInterceptTouchEvent and handleDrag
 * decide when a drag has passed the slop and switch touchState to scrolling. After that,
 * onTouchEvent moves the content with scrollBy and, on up or cancel, picks the next page from drag
 * distance and fling velocity. computeScroll steps the Scroller each frame and clears pendingPage
 * and the ScrollState when it ends. With infinite paging enabled, dragging past either end starts
 * a ScrollState transition, and an optional row of indicator dots marks the current page.
 */
package com.peldatia.launcher.themeapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.peldatia.launcher.Direction;
import com.peldatia.launcher.ScrollState;

public class SimpleScrollViewGroup extends ViewGroup {

	private static final String TAG = "SimpleScrollViewGroup";
	private int currentPage = 0;
	/**
	 * Set when a snap starts; computeScroll puts it back to INVALID_PAGE once the scroller has
	 * finished.
	 */
	private int pendingPage = INVALID_PAGE;

	private PointF lastTouch = null;
	/**
	 * Becomes TOUCH_STATE_SCROLLING once a drag passes the slop; onTouchEvent only scrolls in that
	 * state and resets it on up or cancel.
	 */
	private int touchState = TOUCH_STATE_NORMAL;
	/**
	 * Scroll position of the last page: first child width times (count - 1), e.g. three 720 px
	 * pages give 1440.
	 */
	private int maxScrollX = 0;

	/**
	 * Mirrors the last x given to scrollTo; lastScrollX is the snapshot that resolveScrollX(false)
	 * takes and resolveScrollX(true) returns.
	 */
	private int currentScrollX = 0;
	private int lastScrollX = 0;

	private int pagingTouchSlop;
	private int touchSlop;
	private int maxFlingVelocity;
	/**
	 * Absolute horizontal travel summed over one gesture, compared with MIN_LENGTH_FOR_FLING.
	 */
	private float totalMotionX;

	private int activePointerId = INVALID_POINTER;
	
	/**
	 * Holds whether wrap-around paging is enabled and whether a transition toward the first or
	 * last page is active.
	 */
	private ScrollState infinitePager;

	private static final int TOUCH_STATE_NORMAL = 1;

	/**
	 * Pixels of total travel a gesture needs before its velocity can count as a fling.
	 */
	private static final int MIN_LENGTH_FOR_FLING = 25;
	private static final int TOUCH_STATE_SCROLLING = 0;
	/**
	 * Fraction of a page width that counts as a deliberate move: 0.3 of a 720 px page is 216 px.
	 */
	private static final float SIGNIFICANT_MOVE_THRESHOLD = 0.3f;
	private static final int INVALID_PAGE = -1;
	private static final int INVALID_POINTER = -1;

	private Drawable selectedIndicator = null;
	private Drawable unselectedIndicator = null;
	public static final String TOP = "top";
	public static final String BOTTOM = "bottom";

	private boolean indicatorEnabled = false;

	private String indicatorPosition = TOP;
	private LinearLayout indicatorContainer;
	private LinearLayout indicatorDots;
	private boolean topIndicator;

	private VelocityTracker velocityTracker = null;

	private Scroller scroller = null;

	public SimpleScrollViewGroup(Context context) {
		super(context);
		init();
	}

	public SimpleScrollViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SimpleScrollViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Shared by all three constructors; the slops and the maximum fling velocity come already
	 * scaled for screen density.
	 */
	private void init() {
		scroller = new Scroller(getContext());
		lastTouch = new PointF();
		infinitePager = new ScrollState();

		ViewConfiguration config = ViewConfiguration.get(getContext());
		touchSlop = config.getScaledTouchSlop();
		pagingTouchSlop = config.getScaledPagingTouchSlop();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();

	}

	/**
	 * Each child gets the group's own specs, so pages are as wide as the group; maxScrollX assumes
	 * every child is as wide as the first.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		if (childCount > 0) {
			maxScrollX = getChildAt(0).getMeasuredWidth() * (childCount - 1);
		} else {
			maxScrollX = 0;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			// Child i starts at i times its width, so with equal widths page i sits exactly at the
			// scroll x that shows it.
			int width = i * getChildAt(i).getMeasuredWidth();
			getChildAt(i).layout(width, 0, width + getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight());
		}
	}

	/**
	 * During an infinite transition only child 0 and the last child are drawn. When scrollX is
	 * below the full span, the canvas is translated first. With three 720 px pages and scrollX
	 * 720, child 0 is shifted by 720 + 360 = 1080. The last child is then shifted by a net -1080
	 * (-360 - 1800 applied after +1080).
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {

		final long drawingTime = getDrawingTime();
		if (isInfiniteEnabled() && infinitePager.isActive()) {

			View first = getChildAt(getChildCount() - 1);
			View last = getChildAt(0);
			int measuredMaxScroll =  (getWidth() - getPaddingLeft()) * (getChildCount() -1);
			
			if(getScrollX() < measuredMaxScroll) {
				int recmp = getScrollX() / (getChildCount()-1);
				canvas.translate(0.0f + getScrollX() + recmp, 0);
			}
			drawChild(canvas, last, drawingTime);

			if(getScrollX() < measuredMaxScroll) {
				int recmp = -getScrollX() / (getChildCount()-1);
				int recmp2 = -(measuredMaxScroll) - (measuredMaxScroll - getScrollX()) / (getChildCount()-1);
				
				canvas.translate(0.0f + recmp + recmp2, 0);
			}
			drawChild(canvas, first, drawingTime);

		} else {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i).getVisibility() == View.VISIBLE) {
					drawChild(canvas, getChildAt(i), drawingTime);
				}
			}
		}
	}

	/**
	 * In infinite mode the move is applied directly only while the new x stays in 0..maxScrollX
	 * and neither direction flag is set. Otherwise the move goes from the lastScrollX snapshot by
	 * -(count - 1) times x, e.g. x 10 with three pages moves -20.
	 */
	@Override
	public void scrollBy(int x, int y) {
		int childCount = getChildCount();
		if (isInfiniteEnabled() && infinitePager.isActive()) {
			if (((resolveScrollX(false) + x) >= 0 && !infinitePager.isToLast())
				&& ((resolveScrollX(false) + x) <= maxScrollX && !infinitePager.isToFirst())){
				scrollTo(resolveScrollX(false) + x, getScrollY() + y);
			} else {
				scrollTo(resolveScrollX(true) - (childCount - 1) * x, getScrollY() + y);
			}
		} else {
			scrollTo(resolveScrollX(false) + x, getScrollY() + y);
		}
	}

	/**
	 * Records x in currentScrollX so that resolveScrollX also sees positions set by the scroller,
	 * not only those from drags.
	 */
	@Override
	public void scrollTo(int x, int y) {
		currentScrollX = x;
		super.scrollTo(x, y);
	}

	/**
	 * Always returns true so the group keeps receiving the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);	

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch during a snap stops the animation where it is.
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				lastTouch.set(ev.getX(), ev.getY());
				downX = ev.getX();
				totalMotionX = 0f;
				break;

			case MotionEvent.ACTION_MOVE:
				if (touchState == TOUCH_STATE_SCROLLING) {
					
					final float x =ev.getX();
					// Positive when the finger moves left, which scrolls toward higher page
					// indexes.
					final int deltaX = (int) (lastTouch.x-x);

					totalMotionX += Math.abs(deltaX);

					// Dragging left of 0 on page 0 starts TO_LAST; dragging past maxScrollX on the
					// last page starts TO_FIRST.
					if (isInfiniteEnabled()) {
						if(currentPage == 0 && (resolveScrollX(false) + deltaX) < 0) {
							infinitePager.startTransition(Direction.TO_LAST);
						} else if (currentPage == getChildCount() - 1
								&& (resolveScrollX(false) + deltaX) > maxScrollX) {
							infinitePager.startTransition(Direction.TO_FIRST);
						}
					}

					scrollBy(deltaX, 0);
					invalidate();
					lastTouch.set(ev.getX(), ev.getY());
				} else {
					// Until the slop is passed, moves only feed handleDrag, which may switch the
					// state to scrolling.
					handleDrag(ev);
				}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (touchState == TOUCH_STATE_SCROLLING) {
					float x = 0.0f;
					try {
						x = ev.getX();
					} catch (Exception e) {
						break;
					}
					// Measured from the down point, so here positive means the finger moved right,
					// toward the previous page, the opposite sign of the move delta.
					final int deltaX =(int) (x-downX);
					int velocityX = 0;
					final int deltaXAbs = Math.abs(deltaX);
					

					// Velocity in pixels per second, capped at maxFlingVelocity.
					velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
					velocityX = (int) velocityTracker.getXVelocity();

					final int pageWidth = (getChildAt(currentPage).getMeasuredWidth());
					totalMotionX += Math.abs(lastTouch.x- x);

					// E.g. a 250 px drag on a 720 px page is significant, since 250 > 216.
					boolean isSignificantMove = deltaXAbs > pageWidth * SIGNIFICANT_MOVE_THRESHOLD;
					
					int snapVelocity = 300;
					
					// A fling needs more than 25 px of travel and more than 300 px/s; when it is a
					// fling, its velocity sign decides the direction over the drag sign.
					final boolean isFling = totalMotionX > MIN_LENGTH_FOR_FLING && Math.abs(velocityX) > snapVelocity;

					int nextPageIndex = currentPage;
					
					final int pageCount = getChildCount();

					if (isSignificantMove || isFling) {
						// Goes to the previous page; from page 0 it wraps to the last page only in
						// infinite mode, otherwise it stays.
						if ((isSignificantMove && deltaX > 0 && !isFling)
								|| (isFling && velocityX > 0)) {
							if(currentPage == 0) {
								if(isInfiniteEnabled()){
									infinitePager.startTransition(Direction.TO_LAST);
									nextPageIndex = pageCount -1;
								} else {
									infinitePager.reset();
								}
							} else {
								infinitePager.reset();
								nextPageIndex = currentPage -1;
							}
						} else if ((isSignificantMove && deltaX < 0 && !isFling) || (isFling && velocityX < 0)) {
							if(currentPage == pageCount -1) {								
								if (isInfiniteEnabled()) {
									infinitePager.startTransition(Direction.TO_FIRST);
									nextPageIndex = 0;
								} else {
									infinitePager.reset();
								}
							} else {
								infinitePager.reset();
								nextPageIndex = currentPage+1;
							}
						}
					}
					
					int finalDelta = 0;
					// When the page changes, the distance is measured from the snapshot to target
					// times first-child width, e.g. 2 * 720 - 900 = 540. When it stays, the
					// distance goes back to currentPage * getWidth().
					if(currentPage != nextPageIndex) {
						final int firstPageWidth = getChildAt(0).getMeasuredWidth();
						finalDelta = firstPageWidth * nextPageIndex - resolveScrollX(false);
					} else {
						finalDelta = getWidth() * currentPage - getScrollX();
					}			
					
					/** scroll the screen */
					int basicPositionInView = resolveScrollX(false);
					int basicWidthInView = getChildAt(0).getMeasuredWidth();
					int distanceToNext = finalDelta;
					
					// Duration in ms is the distance reduced modulo one page width: 540 px gives
					// 540 ms, while -1440 with 720 px pages gives 0, an instant jump.
					while(Math.abs(distanceToNext) >= basicWidthInView && basicWidthInView >= 0) {
						distanceToNext = distanceToNext % basicWidthInView;
					}
					
					// Starts from the snapshot, not getScrollX, matching the base used for
					// finalDelta.
					scroller.startScroll(basicPositionInView, 0, finalDelta, 0, Math.abs(distanceToNext));
					this.pendingPage = nextPageIndex;
					invalidate();

					final int oldPageIndex = currentPage;					
					// updateIndicator only selects dots and never clears them, so the old dot is
					// unselected here before the page index changes.
					if(indicatorDots != null) {
						ImageView oldIndicator = (ImageView)indicatorDots.getChildAt(oldPageIndex);
						if(oldIndicator != null)
							oldIndicator.setImageDrawable(unselectedIndicator);
					}					
					setCurrentPage(nextPageIndex);

					updateIndicator(currentPage);
				
				}
				// Reached on every up or cancel that gets this far; the tracker is recycled and
				// nulled so the next gesture obtains a fresh one.
				this.touchState = TOUCH_STATE_NORMAL;
				velocityTracker.recycle();
				velocityTracker = null;
				break;
		}
		return true;
	}

	/**
	 * Called while drawing; while the scroller runs it applies its position and invalidates to get
	 * another frame. After it ends, clears the pending page and the infinite transition once.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (getScrollX() != scroller.getCurrX() || getScrollY() != scroller.getCurrY()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
			}
			invalidate();
		} else if (pendingPage != INVALID_PAGE) {
			pendingPage = INVALID_PAGE;
			infinitePager.reset();
		}
	}

	private float downX = 0.0f;

	/**
	 * Tracks velocity only for single-pointer events and falls back to the default with no
	 * children. Returning true while scrolling takes the gesture from the children; the empty
	 * branch keeps intercept true.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = true;

		if (ev.getPointerCount() <= 1) {
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(ev);
		}

		if (getChildCount() <= 0) {
			intercept = super.onInterceptTouchEvent(ev);
		} else {
			final int action = ev.getAction();

			// Already scrolling: keep intercepting moves.
			if (action == MotionEvent.ACTION_MOVE && touchState == TOUCH_STATE_SCROLLING) {

			} else {
				final int x = (int) ev.getX();
				final int y = (int) ev.getY();

				switch (action & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:

						totalMotionX = 0f;
						downX = x;

						lastTouch.set(x, y);
						activePointerId = ev.getPointerId(0);

						// A down during a snap that still has at least touchSlop to travel
						// continues as a scroll; otherwise the animation is aborted and the touch
						// may go to children.
						final int xDist = Math.abs(scroller.getFinalX() - scroller.getCurrX());
						final boolean isSignificantMove = !scroller.isFinished() && xDist >= touchSlop;
						touchState = isSignificantMove ? TOUCH_STATE_SCROLLING : TOUCH_STATE_NORMAL;

						if (touchState == TOUCH_STATE_NORMAL) {
							scroller.abortAnimation();
						}
						break;

					case MotionEvent.ACTION_MOVE:
						if (activePointerId != INVALID_POINTER) {
							handleDrag(ev);
						}
						break;
				}
				intercept = (touchState == TOUCH_STATE_SCROLLING);
			}
		}

		return intercept;
	}

	/**
	 * Switches to scrolling once the horizontal distance from lastTouch passes the paging slop or
	 * the touch slop (times 1, so unchanged). lastTouch only moves then, so distance is measured
	 * from the down point. Multi-pointer events and events without the active pointer are ignored.
	 */
	private void handleDrag(MotionEvent ev) {
		final int EXTENDED_MOVE_SLOP=1;
		if (ev.getPointerCount() <= 1) {
			final int pointerIndex = ev.findPointerIndex(activePointerId);
			if (pointerIndex != INVALID_POINTER ) {
				final float x = ev.getX(pointerIndex);
				final int xDiff = (int) Math.abs(x-lastTouch.x);


				final int touchSlop = Math.round(EXTENDED_MOVE_SLOP*this.touchSlop);
				final boolean xMoved =xDiff > pagingTouchSlop;

				if (xMoved|| xDiff > touchSlop) {
					touchState = TOUCH_STATE_SCROLLING;
					totalMotionX += Math.abs(lastTouch.x- x);
					lastTouch.x = x;
				}
			}
		}
	}


	/**
	 * Only changes the index and selects its dot; it neither scrolls nor clears the previously
	 * selected dot.
	 */
	public void setCurrentPage(int position) {
		this.currentPage = position;

		updateIndicator(currentPage);

	}

	@Override
	public void addView(View child) {
		super.addView(child);
		refreshIndicator();
	}

	@Override
	public void removeView(View view) {
		super.removeView(view);
		refreshIndicator();
	}

	@Override
	public void removeViewAt(int index) {
		super.removeViewAt(index);
		refreshIndicator();
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();		
		refreshIndicator();
	}

	/**
	 * Does nothing until setupIndicator has enabled indicators; nulling the container is needed
	 * because setupIndicator only rebuilds when it is null.
	 */
	private void refreshIndicator() {		
		if(!indicatorEnabled)
			return;
		
		if (null != indicatorContainer) {			
			indicatorContainer.removeAllViews();
			indicatorContainer = null;
		}
		setupIndicator(indicatorPosition);
	}

	/**
	 * Needs a parent; finds the container in it by id name, loads default dot drawables if neither
	 * was set, and adds one dot per child with the first selected. If the container is already
	 * set, nothing is rebuilt and only the position is recorded. The returned container is null
	 * when the id is not found.
	 */
	public final LinearLayout setupIndicator(String position) {		
		ViewGroup parent = ((ViewGroup)getParent());
		
		topIndicator = position.equals(TOP);			
		if(indicatorContainer == null) {
			if(topIndicator) {
				Context context = getContext();
				int indicatorInt = context.getResources().getIdentifier("paged_view_indicator_container_top", "id", context.getPackageName());					
				indicatorContainer = (LinearLayout)parent.findViewById(indicatorInt);
			}
			else {

				Context context = getContext();
				int indicatorInt = context.getResources().getIdentifier("paged_view_indicator_container", "id", context.getPackageName());					
				indicatorContainer = (LinearLayout)parent.findViewById(indicatorInt);
			}
	
			if(selectedIndicator == null && unselectedIndicator == null) {			

				Context context = getContext();
				int selectedInt = context.getResources().getIdentifier("themeapp_indicator_selected", "drawable", context.getPackageName());

				int unSelectedInt = context.getResources().getIdentifier("themeapp_indicator_unselected", "drawable", context.getPackageName());
				
				selectedIndicator = getResources().getDrawable(selectedInt);
				unselectedIndicator = getResources().getDrawable(unSelectedInt);

			}


			if (indicatorContainer != null) {
				indicatorContainer.setVisibility(LinearLayout.VISIBLE);
			}

			indicatorDots = new LinearLayout(getContext());
			LinearLayout.LayoutParams indicatorDotsLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

				indicatorDotsLP.gravity = Gravity.CENTER_HORIZONTAL;
				indicatorDots.setLayoutParams(indicatorDotsLP);
				indicatorDots.setPadding(0, 0, 0, 0);


				for (int i = 0; i < getChildCount(); i++) {
					ImageView dot = new ImageView(getContext());
					if (i != 0) {
						dot.setImageDrawable(unselectedIndicator);
					}
					else {
						dot.setImageDrawable(selectedIndicator);
					}

					// Dots are 16 dp square with a 5 px left margin, e.g. 32 px at density 2;
					// without a selected drawable they keep default params.
					if (selectedIndicator != null) {

						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(selectedIndicator.getMinimumWidth(),
								selectedIndicator.getMinimumHeight(), 1.0f);
					
						lp.setMargins(5,0,0,0);
						int iconWidth = (int)(16 * getResources().getDisplayMetrics().density);
						int iconHeight = (int)(16 * getResources().getDisplayMetrics().density);
						
						lp.height = iconHeight;
						lp.width = iconWidth;
					
						dot.setLayoutParams(lp);
						dot.setPadding(0, 0, 0, 0);

					}

					indicatorDots.addView(dot);
				}

				if (indicatorContainer != null) {
					indicatorContainer.addView(indicatorDots);
				}

			}

			indicatorEnabled = true;
			indicatorPosition = position;

			return indicatorContainer;
	}
	/**
	 * A page with no matching dot yields a null child and is ignored.
	 */
	private void updateIndicator(int page) {
			
		if(indicatorDots != null) {
			ImageView newIndicator = (ImageView)indicatorDots.getChildAt(page);
			if (newIndicator != null) {
				newIndicator.setImageDrawable(selectedIndicator);
			}
		}
	}

	/**
	 * Affects only dots built or updated afterward.
	 */
	public void setUnSelectedThemeIndicator(Drawable d) {
		unselectedIndicator = d;
	}

	public void setSelectedThemeIndicator(Drawable d) {
		selectedIndicator = d;
	}

	/**
	 * setupIndicator recomputes topIndicator from its position argument, replacing this value.
	 */
	public void setTopPagedIndicator(boolean top_indicator) {		
		this.topIndicator = top_indicator;
	}


	/**
	 * false copies currentScrollX into lastScrollX and returns it; true returns the previous
	 * snapshot without refreshing.
	 */
	private int resolveScrollX(boolean reversed) {
		return reversed ? lastScrollX : (lastScrollX = currentScrollX);
	}

	/**
	 * False when the ScrollState is missing or disabled.
	 */
	private boolean isInfiniteEnabled() {
		return infinitePager != null && infinitePager.isEnabled();
	}
	
	public void setInfinitePaging(boolean enabled) {
		infinitePager.setEnabled(enabled);
	}
}
