/*
 * Lists waiting users in waiting_user_list_adapter rows, with no cancel control and a white
 * background on every row. For each position, getView shows the waiting number in bold, a customer
 * label chosen from name, phone number or QR code, the companion count and the register date.
 * Fonts are loaded once in the constructor and shared by all rows.
 */
package kr.co.bradevan.waitnumberstorem.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.domain.WaitingUser;

public class TodayUserListAdapter extends BaseAdapter{

    String TAG = "TodayUserListAdapter";

    private Context context = null;
    private Typeface typefaceNanumGothic = null;
    private Typeface typefaceNanumGothicBold = null;

    Boolean blued = false;

    /**
     * Held by reference from the constructor, not copied. getCount and getView both read it
     * directly.
     */
    private final List<WaitingUser> entries;

    public TodayUserListAdapter(Context currentContext, List<WaitingUser> entriesFn){
        this.context = currentContext;
        this.entries = entriesFn;

        typefaceNanumGothic = Typeface.createFromAsset(context.getAssets(), "NanumGothic.otf");
        typefaceNanumGothicBold = Typeface.createFromAsset(context.getAssets(), "NanumGothicBold.otf");
    }
    /**
     * Reuses convertView when given and refills every field, so a recycled row never keeps an
     * earlier customer's data.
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

        // Both branches set white, so the first row looks the same as every other row.
        if (position == 0) {
            listView.setBackgroundColor(Color.WHITE);
        } else {
            listView.setBackgroundColor(Color.WHITE);
        }

        waitNumber.setText(entries.get(position).getNumberWaiting());

        String tempUserName = entries.get(position).getUserName();
        String tempPhoneNumber = entries.get(position).getPhoneNumber();
        String tempQrCode = entries.get(position).getQrCode();

        // The label falls back in order: user name, then phone number, then QR code, then the
        // no_info string. An entry with an empty name and a non-empty phone number shows the phone
        // number even if a QR code is present. The name must be non-null. The phone and QR code
        // are only checked when every earlier value is empty.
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

        return listView;
    }


    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position. Callers read the WaitingUser from the list they passed
        // in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

}
