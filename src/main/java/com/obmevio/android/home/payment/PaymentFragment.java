/*
 * Lists the signed-in member's payment records and links to a web pay log. initViews sets up a
 * RecyclerView with spacing and an empty view, then, only for registered accounts, fetches
 * payments and pushes the list into the adapter; guests and failed requests leave the adapter
 * empty. Each row is bound by a view holder that formats order id, finish time, price and status
 * into string resources. The adapter and holder are inner classes so they can use the fragment's
 * getString and the shared date format.
 */
package com.obmevio.android.home.payment;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.PaymentInfo;
import com.obmevio.android.api.response.PaymentResponse;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.BaseHomeFragment;
import com.obmevio.android.widget.view.EmptyRecyclerView;
import com.obmevio.android.widget.view.SpacingItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentFragment extends BaseHomeFragment {

    /**
     * Shared by every row; formats in the device's default time zone with English-locale digits.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    private PaymentAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_payment;
    }

    @Override
    protected void initViews(View view) {
        EmptyRecyclerView recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.payment_space)));
        recyclerView.setAdapter(adapter = new PaymentAdapter());
        recyclerView.setEmptyView(view.findViewById(R.id.textview_empty));

        // Guests skip the request entirely, so their list stays empty.
        if (WGSDK.get().getUserContext().isRegisteredAccount()) {
            // 取得交易紀錄
            ApiManager.getInstance().getMemberService().getPayments("", "").enqueue(new ApiCallback<PaymentResponse>() {
                @Override
                public void onSuccess(PaymentResponse response) {
                    handleResponse(response);
                }

                public void handleResponse(PaymentResponse response) {
                    adapter.setItems(response.getData());
                }

                @Override
                public void onFailed(EventError e) {
                    // On failure only a message is shown; the adapter keeps its empty list.
                    showMessage(e.getMessage());
                }
            });
        }

        ((Button) view.findViewById(R.id.button_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the pay log URL in an external viewer through ACTION_VIEW; this runs for
                // guests too.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApiManager.getInstance().getPayLogUrl())));
            }
        });
    }

    /**
     * Raw RecyclerView.Adapter; onCreateViewHolder and onBindViewHolder forward to typed helpers,
     * which cast holders to PaymentViewHolder.
     */
    private class PaymentAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;
        private List<PaymentInfo> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.onCreateItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindViewHolder((PaymentViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public PaymentViewHolder onCreateItemView(ViewGroup parent, int viewType) {
            // The inflater is created once from the first parent's context and reused for later
            // rows.
            if (this.inflater == null) {
                this.inflater = LayoutInflater.from(parent.getContext());
            }

            // attachToRoot is false because the RecyclerView attaches rows itself.
            return new PaymentViewHolder(this.inflater.inflate(R.layout.item_payment, parent, false));
        }

        public void bindViewHolder(PaymentViewHolder holder, int position) {
            holder.bind(this.items.get(position));
        }

        void setItems(List<PaymentInfo> items) {
            // Replaces the whole list: null response data clears it, and notifyDataSetChanged
            // redraws every row.
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }
    }

    private class PaymentViewHolder extends RecyclerView.ViewHolder {

        private TextView numberView, dateView, priceView, statusView;

        PaymentViewHolder(View view) {
            super(view);

            numberView = (TextView) view.findViewById(R.id.textview_pay_number);
            dateView = (TextView) view.findViewById(R.id.textview_pay_date);
            priceView = (TextView) view.findViewById(R.id.textview_pay_price);
            statusView = (TextView) view.findViewById(R.id.textview_pay_status);
        }

        void bind(PaymentInfo info) {
            numberView.setText(getString(R.string.wgstring_pay_number, info.getOrderPayId()));
            // The finish date is in seconds and is scaled to milliseconds, e.g. 90 becomes 90000
            // ms; the 1000L literal makes the product a long, so large second counts do not
            // overflow int.
            dateView.setText(getString(R.string.wgstring_pay_date, dateFormat.format(info.getExchangeFinishedDate() * 1000L)));
            // If the amount has a fraction, the int cast drops it, e.g. 149.9 becomes 149.
            priceView.setText(getString(R.string.wgstring_pay_price, (int) info.getTwdMoney()));
            String status = "";
            // Any code outside -2 to 1 leaves status as an empty string, so the label shows with
            // no status text.
            switch (info.getExchangeStatus()) {
                case -2:
                    status = getString(R.string.wgstring_pay_status_failed);
                    break;
                case -1:
                    status = getString(R.string.wgstring_pay_status_waiting);
                    break;
                case 0:
                    status = getString(R.string.wgstring_pay_status_doing);
                    break;
                case 1:
                    status = getString(R.string.wgstring_pay_status_success);
                    break;
            }
            statusView.setText(getString(R.string.wgstring_pay_status, status));
        }
    }
}
