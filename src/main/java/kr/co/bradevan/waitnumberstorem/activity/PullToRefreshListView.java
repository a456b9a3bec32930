/*
 * Extends ListView with a header row that follows a pull gesture through three states. A down
 * touch records its Y only while position 0, the header, is the first visible row. Each later move
 * compares the distance travelled with the header's height to choose the pull or the release
 * label. Lifting in the release state switches to refreshing and calls the listener, and moves are
 * then ignored until onRefreshComplete sets the pull state again. setState updates the header's
 * progress bar, image and label together for each state.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a header row (position 0) that asks for a refresh when the list is pulled down
 * from its top and released, and shows the refreshing label until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * State codes held in refreshState; after construction every change goes through setState.
	 */
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private OnRefreshListener onRefreshListener;
	private LinearLayout refreshView;
	private TextView refreshViewText;
	private ImageView refreshViewImage;
	private ProgressBar refreshViewProgress;
	private int refreshState = PULL_TO_REFRESH;
	/**
	 * Y of the down touch that started the gesture, or -1 when the header row was not first
	 * visible; moves are ignored while it is negative.
	 */
	private float downY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Inflated with this list as parent only for layout params and not attached (false),
		// because addHeaderView then adds it as row 0.
		refreshView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		refreshViewText = (TextView) refreshView.findViewById(R.id.pull_to_refresh_text);
		refreshViewImage = (ImageView) refreshView.findViewById(R.id.pull_to_refresh_image);
		refreshViewProgress = (ProgressBar) refreshView.findViewById(R.id.pull_to_refresh_progress);
		addHeaderView(refreshView);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * Never consumes the event itself: every case falls through to ListView's handling, so normal
	 * scrolling still works. Example with an 80 px header and a down touch at y=10: a move to
	 * y=100 travels 90 > 80 and shows the release label; moving back to y=50 travels 40 and
	 * restores the pull label; only a lift while the release label shows starts a refresh.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (refreshState != REFRESHING && downY >= 0) {
				setState(event.getY() - downY > refreshView.getHeight() ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Cleared on every lift, so a new gesture must begin with its own down touch at the
			// top.
			downY = -1;
			if (refreshState == RELEASE_TO_REFRESH) {
				// Set before the listener runs, so moves made during the refresh no longer change
				// the header.
				setState(REFRESHING);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Resets the header once the list has been refreshed.
	 */
	public void onRefreshComplete() {
		setState(PULL_TO_REFRESH);
	}

	/**
	 * The progress bar shows only while refreshing and the image otherwise; the label picks one of
	 * three strings by state.
	 */
	private void setState(int state) {
		refreshState = state;
		refreshViewProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		refreshViewImage.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		refreshViewText.setText(state == REFRESHING ? R.string.pull_to_refresh_refreshing_label
				: state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
	}
}
