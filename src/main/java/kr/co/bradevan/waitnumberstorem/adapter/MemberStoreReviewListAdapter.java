/*
 * Binds a list of review entries to rows inflated from the member_store_review_list_adapter
 * layout, one row per list element. The constructor loads two font assets once. getView reuses a
 * recycled row when one is supplied, then fills it from the entry at that position: the reviewer
 * label, register date, rating bar, numeric score and review text. The row count is the list size.
 */
package kr.co.bradevan.waitnumberstorem.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.domain.WaitingRecommendation;

public class MemberStoreReviewListAdapter extends BaseAdapter{

    private Context context = null;
    private Typeface typefaceNanumGothic = null;
    private Typeface typefaceNanumGothicBold = null;

    /**
     * The caller's list itself, not a copy, so later changes the caller makes are what getView and
     * getCount read.
     */
    private final List<WaitingRecommendation> entries;

    public MemberStoreReviewListAdapter(Context currentContext, List<WaitingRecommendation> entriesFn){
        this.context = currentContext;
        this.entries = entriesFn;
        typefaceNanumGothic = Typeface.createFromAsset(context.getAssets(), "NanumGothic.otf");
        typefaceNanumGothicBold = Typeface.createFromAsset(context.getAssets(), "NanumGothicBold.otf");
    }
    /**
     * Inflates a row only when convertView is null. Otherwise every field of the recycled row is
     * overwritten, so no value from its earlier position stays visible.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View gridView;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {

            gridView = new View(context);

            gridView = inflater.inflate(R.layout.member_store_review_list_adapter, null);

        } else {
            gridView = convertView;
        }

        TextView customerNameView = (TextView)gridView.findViewById(R.id.customer_name);
        TextView registerDateView = (TextView)gridView.findViewById(R.id.register_date);
        RatingBar mRating = (RatingBar)gridView.findViewById(R.id.rating_bar);
        TextView reviewEvalValueView = (TextView)gridView.findViewById(R.id.review_eval_value);
        TextView reviewContentView = (TextView)gridView.findViewById(R.id.review_content);

        // only the last four characters of the member id are shown
        String tmpStr = entries.get(position).getMemberId();
        if (tmpStr != null && tmpStr.length() > 4) {
            // For example "member1234" becomes "1234". An id of four characters or fewer is passed
            // through unchanged, and so is null.
            tmpStr = tmpStr.substring(tmpStr.length() - 4);
        }
        customerNameView.setText(tmpStr);
        registerDateView.setText(entries.get(position).getRegisterDate());
        tmpStr = entries.get(position).getEvaluation();
        // A null or empty evaluation is shown and rated as "0.0". Any other text must parse as a
        // float, or Float.parseFloat throws NumberFormatException.
        if (tmpStr == null || tmpStr.length() < 1) tmpStr = "0.0";
        // evaluation is rated out of 10, the rating bar shows half of it
        mRating.setRating(Float.parseFloat(tmpStr)/2.0f);
        reviewEvalValueView.setText(tmpStr);
        reviewContentView.setText(entries.get(position).getContent());

        customerNameView.setTypeface(typefaceNanumGothic);
        reviewEvalValueView.setTypeface(typefaceNanumGothic);
        reviewContentView.setTypeface(typefaceNanumGothic);
        registerDateView.setTypeface(typefaceNanumGothic);

        return gridView;
    }


    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position instead of the entry, so callers must read entries from
        // the list they passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

}
