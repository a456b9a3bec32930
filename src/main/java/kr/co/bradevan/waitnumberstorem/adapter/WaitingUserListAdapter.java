/*
 * Shows the waiting queue in waiting_user_list_adapter rows. The first row is highlighted in
 * yellow, and a row shows a cancel button when its entry asks for one. Pressing cancel hands the
 * row's position to the owning WaitUserListFragment: it writes the fragment's cancelPosition
 * field, then calls confirmAndCancelUser, so that fragment must index the same list this adapter
 * shows. Each row otherwise shows the waiting number, a customer label chosen from name, phone or
 * QR code, the companion count and the register date in the shared fonts.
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

public class WaitingUserListAdapter extends BaseAdapter{

	String TAG = "WaitingUserListAdapter";

    private Context context = null;
    private Typeface typefaceNanumGothic = null;
    private Typeface typefaceNanumGothicBold = null;

	Boolean blued = false;

    private final List<WaitingUser> entries;

    /**
     * The fragment that receives cancel presses. The click handler dereferences it, so it must be
     * non-null whenever any row shows its cancel button.
     */
    private WaitUserListFragment receiveWaitUserListFragment = null;
	
    public WaitingUserListAdapter(Context currentContext, WaitUserListFragment waitUserListFragment, List<WaitingUser> entriesFn){
        this.context = currentContext;
        this.entries = entriesFn;
        this.receiveWaitUserListFragment = waitUserListFragment;

        typefaceNanumGothic = Typeface.createFromAsset(context.getAssets(), "NanumGothic.otf");
        typefaceNanumGothicBold = Typeface.createFromAsset(context.getAssets(), "NanumGothicBold.otf");
    }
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

        // The tag is reset on every call because rows are recycled. The listener reads the tag
        // when clicked, so a reused row reports the position it now shows.
        customerWaitCancelBtn.setTag(position);
        // GONE hides the button layout and also removes its space from the row, unlike INVISIBLE.
        if (entries.get(position).getShowCancelBtnYn()) {
            customerWaitBtnLayout.setVisibility(View.VISIBLE);
        } else {
            customerWaitBtnLayout.setVisibility(View.GONE);
        }
        customerWaitCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag holds a boxed Integer. Concatenating it with "" gives text such as "3",
                // which parseInt turns back into 3. The position reaches the fragment only through
                // this field, so it is written before confirmAndCancelUser is called.
                receiveWaitUserListFragment.cancelPosition = Integer.parseInt("" + v.getTag());
                receiveWaitUserListFragment.confirmAndCancelUser();
            }
        });
        // Position 0 gets opaque yellow in ARGB. Every other row is reset to white, so a recycled
        // row that was once first does not stay yellow.
        if (position == 0) {
            listView.setBackgroundColor(0xFFFFFF00);
        } else {
            listView.setBackgroundColor(Color.WHITE);
        }

        waitNumber.setText(entries.get(position).getNumberWaiting());

        String tempUserName = entries.get(position).getUserName();
        String tempPhoneNumber = entries.get(position).getPhoneNumber();
        String tempQrCode = entries.get(position).getQrCode();

        // The label falls back in order: user name, then phone number, then QR code, then the
        // no_info string. The name must be non-null. The phone and QR code are only checked when
        // every earlier value is empty.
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
		// Always null. Entries are read from the list given to the constructor.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

}
