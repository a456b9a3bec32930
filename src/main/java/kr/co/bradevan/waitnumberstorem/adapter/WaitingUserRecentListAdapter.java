/*
 * Shows waiting entries in the same waiting_user_list_adapter rows as WaitingUserListAdapter, but
 * muted: every row has a white background and gray text, and no first row is highlighted. Entries
 * that ask for it still get a cancel button. A press writes the row position into the owning
 * WaitUserListFragment's cancelPosition, then calls confirmAndCancelUser. Fonts are loaded once in
 * the constructor and applied to each row in getView.
 */
package kr.co.bradevan.waitnumberstorem.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.domain.WaitingUser;
import kr.co.bradevan.waitnumberstorem.fragment.WaitUserListFragment;

public class WaitingUserRecentListAdapter extends BaseAdapter{

    String TAG = "WaitingUserRecentListAdapter";

    private Context context = null;
    private Typeface typefaceNanumGothic = null;
    private Typeface typefaceNanumGothicBold = null;

    Boolean blued = false;

    private final List<WaitingUser> entries;

    /**
     * Receives cancel presses. The click handler dereferences it, so it must be non-null whenever
     * a row shows its cancel button.
     */
    private WaitUserListFragment receiveWaitUserListFragment = null;

    public WaitingUserRecentListAdapter(Context currentContext, WaitUserListFragment waitUserListFragment, List<WaitingUser> entriesFn){
        this.context = currentContext;
        this.entries = entriesFn;
        this.receiveWaitUserListFragment = waitUserListFragment;

        typefaceNanumGothic = Typeface.createFromAsset(context.getAssets(), "NanumGothic.otf");
        typefaceNanumGothicBold = Typeface.createFromAsset(context.getAssets(), "NanumGothicBold.otf");
    }
    /**
     * Reuses convertView when given. Every text, color, visibility, tag and listener is set again
     * on each call, so a recycled row carries nothing from its earlier position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View listView;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {

            listView = new View(context);

            listView = inflater.inflate(R.layout.waiting_user_list_adapter, null);
        } else {

            listView = convertView;
        }
        TextView waitNumber = (TextView)listView.findViewById(R.id.waiting_number);
        TextView customerId = (TextView)listView.findViewById(R.id.customer_id);
        TextView customerPersonCnt = (TextView)listView.findViewById(R.id.customer_companion);
        TextView companionAfterText = (TextView)listView.findViewById(R.id.companion_after_text);
        TextView registerDate = (TextView)listView.findViewById(R.id.register_date);

        View customerWaitBtnLayout = listView.findViewById(R.id.customer_wait_btn_layout);
        Button customerWaitCancelBtn = (Button)listView.findViewById(R.id.customer_wait_cancel_btn);

        // The tag stores the current position, and the click handler reads it back when pressed. A
        // recycled row therefore cancels the entry it now shows, not the one it was first built
        // for.
        customerWaitCancelBtn.setTag(position);
        // GONE removes the button area from the row's layout entirely for entries that should not
        // offer cancel.
        if (entries.get(position).getShowCancelBtnYn()) {
            customerWaitBtnLayout.setVisibility(View.VISIBLE);
        } else {
            customerWaitBtnLayout.setVisibility(View.GONE);
        }
        customerWaitCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Converts the boxed Integer tag to a string such as "5" and parses it back to 5.
                // The position reaches the fragment only through this field, so it is written
                // before confirmAndCancelUser is called.
                receiveWaitUserListFragment.cancelPosition = Integer.parseInt("" + v.getTag());
                receiveWaitUserListFragment.confirmAndCancelUser();
            }
        });
        // Every row is set to white, including position 0, so no row is highlighted in this list.
        listView.setBackgroundColor(Color.WHITE);

        waitNumber.setText(entries.get(position).getNumberWaiting());

        String tempUserName = entries.get(position).getUserName();
        String tempPhoneNumber = entries.get(position).getPhoneNumber();
        String tempQrCode = entries.get(position).getQrCode();

        // The label falls back in order: user name, then phone number, then QR code, then the
        // no_info string. The name must be non-null. The later values are checked only when each
        // earlier one is empty.
        if (tempUserName.length() > 0) {
            customerId.setText(tempUserName);
        } else {
            if (tempPhoneNumber.length() > 0) {
                customerId.setText(tempPhoneNumber);
            } else {
                if (tempQrCode.length() > 0) {
                    customerId.setText(tempQrCode);
                } else {
                    customerId.setText(context.getString(R.string.no_info));
                }
            }
        }

        customerPersonCnt.setText(entries.get(position).getCompanion());
        registerDate.setText(entries.get(position).getRegisterDate());

        waitNumber.setTypeface(typefaceNanumGothicBold);
        customerId.setTypeface(typefaceNanumGothic);
        customerPersonCnt.setTypeface(typefaceNanumGothic);
        companionAfterText.setTypeface(typefaceNanumGothic);
        registerDate.setTypeface(typefaceNanumGothic);

        // Gray is set on every call, so every row in this list shows gray text whatever the row
        // last displayed.
        waitNumber.setTextColor(Color.GRAY);
        customerId.setTextColor(Color.GRAY);
        customerPersonCnt.setTextColor(Color.GRAY);
        companionAfterText.setTextColor(Color.GRAY);
        registerDate.setTextColor(Color.GRAY);

        return listView;
    }


    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null. Callers read entries from the list they passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

}
