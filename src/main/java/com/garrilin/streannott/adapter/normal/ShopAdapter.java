/*
 * Fills a list with package plan rows and a coupon entry row, and cancels plan subscriptions. A
 * null item renders the coupon row, where a send action submits the code. A purchased plan shows a
 * current plan label. An unpurchased plan shows a price button: free plans subscribe directly, and
 * paid plans report clicks through the ShopAdapterInteracted callback. The display currency is
 * fixed once at construction. unsubscribe looks up the matching subscription and then calls
 * cancelRazorSub, and both show their outcome in a snackbar, so the context must be a
 * BaseActivity.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.interfaces.ShopAdapterInteracted;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.PackagePlan;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.ServiceDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.ViewBackgroundHelper;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopAdapter extends ArrayAdapter<PackagePlan> {

    /**
     * Cast to BaseActivity for every snackbar, so it must be one.
     */
    final Context context;
    /**
     * Gets buy(item) for paid plan clicks and codeSubscribed after an accepted coupon.
     */
    private final ShopAdapterInteracted shopAdapterInteracted;
    /**
     * Read only once here, so later changes to the stored reseller do not reach this adapter. It
     * sets both the currency and the paid button color.
     */
    private ResellerDTO _fullReseller;
    /**
     * Upper-cased fallback for plans with no currency of their own.
     */
    private String currency;

    public ShopAdapter(Context context, ShopAdapterInteracted shopAdapterInteracted) {
        super(context, 0);
        this.context = context;
        this.shopAdapterInteracted = shopAdapterInteracted;
        _fullReseller = SharedPreferencesHelper.getFullReseller();
        BasicResellerDTO basicReseller = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();
        // The full reseller's currency wins, then the basic reseller's, then USD; e.g. no full
        // reseller and a basic reseller with "eur" gives "EUR".
        if ( _fullReseller != null && _fullReseller.getCurrency() != null){
            currency = _fullReseller.getCurrency().toUpperCase();
        } else if (basicReseller != null && basicReseller.getCurrency() != null){
            currency = basicReseller.getCurrency().toUpperCase();
        } else {
            currency = "USD";
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null entry in the adapter stands for the coupon code row.
        final PackagePlan item = getItem(position);

        if (item == null) {
            return setEnterCode(convertView, parent);
        } else {

            ViewHolder holder;
            // The tag type is checked because a recycled view may be a coupon row, whose tag is a
            // CodeViewHolder; such a view is not reused for a plan row.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_shop, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            // Reset first because a recycled row may still show it; it is turned back on below
            // only where it applies.
            holder.item_shop_other.setVisibility(View.GONE);

            // Name and description are set only when present, so a recycled row keeps its earlier
            // text when they are null.
            if (item.getPackagePlanInfo() != null) {
                if (holder.item_shop_title != null && item.getPackagePlanInfo().getName() != null) {
                    holder.item_shop_title.setText(item.getPackagePlanInfo().getName());
                }

                if (holder.item_shop_description != null && item.getPackagePlanInfo().getDescription() != null) {
                    holder.item_shop_description.setText(item.getPackagePlanInfo().getDescription());
                }
            }

            // A purchased plan gets the label, no price button and no row click.
            if (item.isPurchasedByUser()) {
                holder.item_shop_actualPlan.setVisibility(View.VISIBLE);
                holder.item_shop_in_app.setVisibility(View.GONE);
                holder.item_shop_wrapper.setOnClickListener(null);
            } else {
                // The marker shows on the first unpurchased plan after a purchased one, or at
                // position 0. E.g. [purchased, unpurchased, unpurchased] shows it only at position
                // 1, and [unpurchased, unpurchased] only at position 0.
                if (position == 0) {
                    // visible when is first item
                    holder.item_shop_other.setVisibility(View.VISIBLE);
                } else if (getItem(position - 1) != null && getItem(position - 1).isPurchasedByUser()) {
                    holder.item_shop_other.setVisibility(View.VISIBLE);
                }

                holder.item_shop_in_app.setVisibility(View.VISIBLE);

                // A price of 0 means the plan is free. The button subscribes directly through
                // buyFreePlan instead of going through the buy callback. A recycled row drops the
                // label, the buy click and the reseller colors of a paid or purchased plan.
                if (item.getPrice() == 0) {
                    holder.item_shop_actualPlan.setVisibility(View.GONE);
                    holder.item_shop_wrapper.setOnClickListener(null);
                    holder.item_shop_in_app.setBackground(holder.item_shop_in_app_background);
                    holder.item_shop_in_app.setTextColor(holder.item_shop_in_app_text_colors);
                    holder.item_shop_in_app.setText(context.getString(R.string.free));
                    holder.item_shop_in_app.setOnClickListener(v ->
                            RetrofitTasks.buyFreePlan(context, item.getId(), "package_plan"));

                } else {
                    holder.item_shop_actualPlan.setVisibility(View.GONE);
                    // The plan's own currency wins unless it is null or empty; an empty string
                    // falls back to the adapter currency.
                    String itemCurrency = item.getCurrency() != null && !item.getCurrency().isEmpty() ?
                            item.getCurrency() : currency;

                    // E.g. item currency "eur" gives "EUR " followed by Helper.convertPrice of the
                    // price.
                    holder.item_shop_in_app.setText(itemCurrency.toUpperCase() + " "
                            + Helper.convertPrice(item.getPrice()));

                    // Reseller coloring runs only when a non-empty button color is set; otherwise
                    // the button keeps its current style.
                    if(_fullReseller != null && !TextUtils.isEmpty(_fullReseller.getSubscribersButtonColor())){
                        try {
                            ViewBackgroundHelper.setRoundedBackground(holder.item_shop_in_app, Color.parseColor(_fullReseller.getSubscribersButtonColor()), getContext());
                            // The text color is derived from the same parsed background color, so
                            // text and background match.
                            holder.item_shop_in_app.setTextColor(Helper.getComplementaryColor(Color.parseColor(_fullReseller.getSubscribersButtonColor())));
                        }catch (NumberFormatException e){
                            // invalid color: keep the default button style
                        }

                    }

                    // The whole row and the price button both start the purchase of this plan.
                    holder.item_shop_wrapper.setOnClickListener(v -> shopAdapterInteracted.buy(item));
                    // Replaces a free plan's click left on a recycled row.
                    holder.item_shop_in_app.setOnClickListener(v -> shopAdapterInteracted.buy(item));
                }
            }

            return convertView;
        }
    }

    /**
     * Unsubscribe user from the plan
     *
     * @param planId id of the package plan to cancel
     */
    final void unsubscribe(final String planId) {
        // Finds the user's subscription for planId and cancels it. When several match, the last
        // one's id is used. Cancelling happens only after a successful response with a body that
        // holds a match; otherwise the failure message shows.
        AppController.getInstance().getApiInterface().getUserSubscriptions(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken()).enqueue(new Callback<List<ServiceDTO>>() {
            @Override
            public void onResponse(Call<List<ServiceDTO>> call, Response<List<ServiceDTO>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    String subscriptionId = "";
                    for (int i = 0; i < response.body().size(); i++) {
                        // planId must not be null, since equals is called on it.
                        if (planId.equals(response.body().get(i).getPackagePlan().getId())) {
                            subscriptionId = response.body().get(i).getId();
                            Log.e("RAZOR_", subscriptionId);

                        }
                    }
                    // The empty string set before the loop means no subscription matched planId.
                    if (subscriptionId.isEmpty()) {
                        ((BaseActivity) context).showSnackbarMessageWithAction(R.string.unsubscribe_fail, R.string.ok);
                    } else {
                        cancelRazorSub(subscriptionId);
                    }
                } else {
                    ((BaseActivity) context).showSnackbarMessageWithAction(R.string.unsubscribe_fail, R.string.ok);
                }
            }

            @Override
            public void onFailure(Call<List<ServiceDTO>> call, Throwable t) {
                ((BaseActivity) context).showSnackbarMessageWithAction(R.string.unsubscribe_fail, R.string.ok);
            }
        });
    }

    /**
     * Cancels by subscription id using only the access token, and shows success or failure
     * depending on the HTTP status alone. A network failure also shows the failure message.
     */
    private void cancelRazorSub(String subscriptionId) {
        AppController.getInstance().getApiInterface().cancelRazorSubscription(SharedPreferencesHelper.getFullAccessToken(),
                subscriptionId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ((BaseActivity) context).showSnackbarMessageWithAction(response.isSuccessful()
                        ? R.string.unsubscribe_sucess : R.string.unsubscribe_fail, R.string.ok);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ((BaseActivity) context).showSnackbarMessageWithAction(R.string.unsubscribe_fail, R.string.ok);
            }
        });

    }

    /**
     * Builds or reuses the coupon row and rebinds its send action on every call.
     */
    private View setEnterCode(View convertView, ViewGroup parent) {
        final CodeViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof CodeViewHolder) {
            holder = (CodeViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_code, parent, false);
            holder = new CodeViewHolder(convertView);
            convertView.setTag(holder);
        }

        // The listener is set again on each bind so it uses this holder's field.
        holder.shop_code_edit_text.setOnEditorActionListener((v, actionId, event) -> {

            // Other editor actions are ignored.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // Blank or whitespace-only input sends nothing, but non-blank input is sent
                // untrimmed; e.g. " AB12 " goes out with its spaces.
                if (holder.shop_code_edit_text.getText().toString().trim().length() > 0) {
                    AppController.getInstance().getApiInterface().setCouponCode(SharedPreferencesHelper.getFullAccessToken(),
                            SharedPreferencesHelper.getXAuthToken(), holder.shop_code_edit_text.getText().toString(),
                            "", true).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Only a successful response with a body notifies the callback; other
                            // responses and network failures have no visible effect here.
                            if (response.isSuccessful() && response.body() != null) {
                                shopAdapterInteracted.codeSubscribed();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                        }
                    });
                }
            }

            // Returning false leaves the action unconsumed, so the edit text's default handling
            // still runs.
            return false; // pass on to other listeners.
        });

        return convertView;

    }

    /**
     * Caches the plan row views, so getView does not look them up on every bind.
     */
    public static class ViewHolder {
        public final TextView item_shop_title;
        public final TextView item_shop_description;
        final TextView item_shop_in_app;
        final TextView item_shop_other;
        final TextView item_shop_actualPlan;
        final TextView item_unsubscribe;
        final View item_shop_wrapper;
        /**
         * Captured when the row is inflated, before any reseller color is applied.
         */
        final Drawable item_shop_in_app_background;
        final ColorStateList item_shop_in_app_text_colors;

        public ViewHolder(View view) {
            item_shop_title = view.findViewById(R.id.item_shop_title);
            item_shop_description = view.findViewById(R.id.item_shop_description);
            item_shop_actualPlan = view.findViewById(R.id.item_shop_actualPlan);
            item_shop_in_app = view.findViewById(R.id.item_shop_in_app);
            item_shop_other = view.findViewById(R.id.item_shop_other);
            item_unsubscribe = view.findViewById(R.id.item_unsubscribe);
            item_shop_wrapper = view.findViewById(R.id.item_shop_wrapper);
            // The button's own style, put back on a free plan's row.
            item_shop_in_app_background = item_shop_in_app.getBackground();
            item_shop_in_app_text_colors = item_shop_in_app.getTextColors();
        }
    }

    /**
     * Tag type of the coupon row, which getView tells apart from plan rows by instanceof.
     */
    public static class CodeViewHolder {
        private final EditText shop_code_edit_text;

        CodeViewHolder(final View view) {
            shop_code_edit_text = view.findViewById(R.id.shop_code_edit_text);
        }
    }
}
