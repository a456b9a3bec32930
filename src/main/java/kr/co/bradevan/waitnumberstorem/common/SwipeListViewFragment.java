/*
 * Abstract fragment that turns raw touches on a subclass-supplied ListView into tap, long-press
 * and horizontal-swipe callbacks. Subclasses return the list from getListView and implement the
 * three handlers. onResume, not onCreateView, fetches the list, computes the swipe thresholds and
 * attaches the touch listener, so callbacks start only once the fragment has resumed. Every touch
 * goes to a GestureDetector backed by MyGestureDetector, which maps coordinates to rows with
 * pointToPosition. onDown stores the touched row, and a fling counts as a swipe only when it ends
 * on that same row.
 */
package kr.co.bradevan.waitnumberstorem.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import kr.co.bradevan.waitnumberstorem.activity.R;

public abstract class SwipeListViewFragment extends Fragment {
	
	private int REL_SWIPE_MIN_DISTANCE;
	private int REL_SWIPE_MAX_OFF_PATH;
	private int REL_SWIPE_THRESHOLD_VELOCITY;
	private ListView list;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main, null);
	};
	
	@Override
	public void onResume() {
		super.onResume();
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts dp to pixels with rounding. At 320 dpi the scale is 2, giving a 240 px minimum
		// distance, a 500 px vertical tolerance and a 400 px/s velocity.
		REL_SWIPE_MIN_DISTANCE = (int)(120.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dm.densityDpi / 160.0f + 0.5);

		list = getListView();
		if(list == null){
			new Throwable("Listview not set exception");
		}
		
		final GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		
		list.setOnTouchListener(gestureListener);
	}
	
	/**
	 * pointToPosition returns -1 for points outside any row, so those taps are dropped.
	 */
	private void myOnItemClick(int position) {
		if(position >= 0){
			onItemClickListener(list.getAdapter(), position);
		}
	}
	
	private void myOnItemLongClick(int position) {
		if(position >= 0){
			onItemLongClickListener(list.getAdapter(), position);
		}
	}
	
	public abstract void onItemClickListener(ListAdapter adapter, int position);
	public abstract void onItemLongClickListener(ListAdapter adapter, int position);
	public abstract void getSwipeItem(boolean isRightSwipe, int position);
	
	
	public abstract ListView getListView();
	
	
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Row under the latest onDown, -1 until the first touch. onFling compares the fling's row
		 * against it.
		 */
		private int temp_position = -1;
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int pos = list.pointToPosition((int)e.getX(), (int)e.getY());
			myOnItemClick(pos);
			return true;
		}
		
		public void onLongPress(MotionEvent e) {
			int pos = list.pointToPosition((int)e.getX(), (int)e.getY());
			myOnItemLongClick(pos);
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			temp_position = list.pointToPosition((int)e.getX(), (int)e.getY());
			return super.onDown(e);
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH)
				return false;
			// right to left swipe
			if(e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
				// The row is looked up at the start X but the end Y.
				int pos = list.pointToPosition((int)e1.getX(), (int)e2.getY());
				if(pos >= 0){
					if (temp_position == pos) {
						getSwipeItem(false, pos);
					}
				}
			}  else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
				int pos = list.pointToPosition((int)e1.getX(), (int)e2.getY());
				if(pos >= 0) {
					if (temp_position == pos) {
						getSwipeItem(true, pos);
					}
				}
			}
			// Returning false leaves the fling unconsumed in either case.
			return false;
		}
	}
	

}
