/*
 * Shows store notices in rows inflated from the main_notice_list_adapter layout. Each row holds
 * the notice subject in bold, its register date and the company name. The two font assets are
 * loaded once in the constructor and applied on every getView call. Rows handed back for reuse are
 * refilled rather than inflated again.
 */
package kr.co.bradevan.waitnumberstorem.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.domain.EventNotice;

public class StoreNoticeListAdapter extends BaseAdapter{

	String TAG = "StoreNoticeListAdapter";

    private Context context = null;
    private Typeface typefaceNanumGothic = null;
    private Typeface typefaceNanumGothicBold = null;

	Boolean blued = false;

    /**
     * The caller's list, kept by reference. getCount and getView both index it, so positions stay
     * below its size.
     */
    private final List<EventNotice> entries;
	
    public StoreNoticeListAdapter(Context currentContext, List<EventNotice> entriesFn){
        this.context = currentContext;
        this.entries = entriesFn;

        typefaceNanumGothic = Typeface.createFromAsset(context.getAssets(), "NanumGothic.otf");
        typefaceNanumGothicBold = Typeface.createFromAsset(context.getAssets(), "NanumGothicBold.otf");
    }
    /**
     * Every text and typeface is set on each call, which keeps a recycled row from showing an
     * earlier notice.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View listView;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {

            listView = new View(context);

            listView = inflater.inflate(R.layout.main_notice_list_adapter, null);

        } else {
            listView = convertView;
        }

        TextView textViewSubject = (TextView)listView.findViewById(R.id.store_notice_list_subject);
        TextView textViewRegisterDate = (TextView)listView.findViewById(R.id.store_notice_list_register_date);

        textViewSubject.setText(entries.get(position).getSubject());
        textViewRegisterDate.setText(entries.get(position).getRegisterDate());

        TextView storeNameView = (TextView)listView.findViewById(R.id.store_name_view);
        storeNameView.setText(entries.get(position).getCompanyName());

        textViewSubject.setTypeface(typefaceNanumGothicBold);
        storeNameView.setTypeface(typefaceNanumGothic);
        textViewRegisterDate.setTypeface(typefaceNanumGothic);

        return listView;
    }


	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null. The notice for a row is read from the list the adapter was built with.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0.
		return 0;
	}

}
