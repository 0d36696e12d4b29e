/*
 * Shows the products of one store category as RecyclerView rows and reports clicks on available
 * products to the click listener, unless clicks are disabled. The constructor keeps only products
 * that have billing details, finds the highest price per unit across them, and picks a horizontal
 * text scale from the system font scale. onBindViewHolder clears a recycled holder, then fills
 * title, price, trial, per-unit, savings and introductory-price texts in that order, so later
 * steps can overwrite earlier ones. Unavailable products get a dialog in place of the purchase
 * click.
 */
package com.allabex.mobilesdk.payments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allabex.mobilesdk.payments.model.JagexCategory;
import com.allabex.mobilesdk.payments.model.JagexProduct;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import listener.ProductClickListener;
import res.Colors;
import res.Dimens;
import res.Ids;
import res.Layouts;
import res.Strings;

/**
 * Lists the products of a store category and forwards product clicks to the click listener
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    private final ProductClickListener clickListener;
    private final PaymentFeatureFlags featureFlags;

    private final Context context;

    /**
     * Read inside each row's click listener at click time, so toggling it affects rows that are
     * already bound.
     */
    private boolean clickEnabled = true;

    /**
     * Divisor that turns billing micro-units into whole currency units, e.g. 4990000 micros
     * becomes 4.99.
     */
    private final float microsScale = 1000000;
    /**
     * Highest price per unit among products whose titles are plain numbers; each row's savings are
     * measured against it.
     */
    private float maxUnitRatio;

    private final int categoryId;
    private final float textScale;
    private final float fontScaleThreshold = 1.05f;
    private final float baseScale = 1.0f;

    private final List<JagexProduct> products = new ArrayList<>();

    ProductAdapter(
            JagexCategory category,
            ProductClickListener clickListener,
            PaymentFeatureFlags featureFlags,
            Context context) {
        
        categoryId = category.getCategoryID();

        // Products without billing details are dropped here, so positions and counts refer only to
        // the filtered list.
        for (JagexProduct product : category.getProducts()) {
            if (product.getProductDetails() != null) {
                this.products.add(product);
            }
        }

        // Example: "100" at 1.00 gives 0.01 per unit and "1000" at 8.00 gives 0.008, so the
        // maximum is 0.01. Empty, non-numeric and zero titles are skipped, the last to avoid
        // dividing by zero.
        maxUnitRatio = 0;
        for (JagexProduct unitProduct : products) {
            String title = unitProduct.getTitle();
            if (title == null || title.isEmpty()) {
                continue;
            }

            if (!TextUtils.isDigitsOnly(title)) {
                continue;
            }
            float units = Float.parseFloat(title);

            if (0.0f == units) {
                continue;
            }

            float price = unitProduct.getPriceAmountMicros() / microsScale;
            float priceRatio = price / units;

            if (priceRatio > maxUnitRatio) {
                maxUnitRatio = priceRatio;
            }
        }

        this.clickListener = clickListener;
        this.featureFlags = featureFlags;
        this.context = context;

        // Above the threshold the scale is the inverse of the font scale, e.g. 1.3 gives about
        // 0.77, squeezing enlarged text; at or below it the font scale itself is used, e.g. 1.0
        // stays 1.0.
        float fontScale = context.getResources().getConfiguration().fontScale;
        if (fontScale > fontScaleThreshold) {
            this.textScale = baseScale / fontScale;
            return;
        }

        this.textScale = fontScale;
    }

    /**
     * Any failure, such as an unknown code, falls back to showing the code itself.
     */
    private String currencySymbol(String currencyCode) {
        try {
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (Exception e) {
            return currencyCode;
        }
    }

    /**
     * Looks up each child view once when the holder is created; bindings reuse these references.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;

        TextView titleView;
        TextView subtitleView;
        TextView priceView;
        ImageView recommendedBadge;

        RelativeLayout cardBackground;

        TextView trialBadge;
        TextView trialDetailsView;

        TextView savingsView;
        TextView unitPriceView;

        int categoryId;
        JagexProduct product;

        ProductViewHolder(View view) {
            super(view);
            itemView = view;

            titleView = itemView.findViewById(Ids.product_title);
            subtitleView = itemView.findViewById(Ids.product_subtitle);
            priceView = itemView.findViewById(Ids.product_price);

            recommendedBadge = itemView.findViewById(Ids.recommended_badge);

            cardBackground = itemView.findViewById(Ids.product_card);
            trialBadge = itemView.findViewById(Ids.trial_badge);

            savingsView = itemView.findViewById(Ids.savings_text);

            unitPriceView = itemView.findViewById(Ids.unit_price_text);
            trialDetailsView = itemView.findViewById(Ids.trial_details_text);
        }

        /**
         * Holders are recycled, so texts from a previously bound product are cleared before the
         * new one is filled in.
         */
        public void resetViews() {
            savingsView.setText("");
            unitPriceView.setText("");
            trialDetailsView.setText("");
            trialBadge.setText("");
            titleView.setText("");
            subtitleView.setText("");
            priceView.setText("");
        }
    }

    /**
     * Rebinds every row after the flag changes.
     */
    void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        Resources resources = context.getResources();

        // The product is stored on the holder so the click listener reads the product bound at the
        // time of the click.
        holder.resetViews();
        holder.categoryId = categoryId;
        holder.product = products.get(position);

        String title = holder.product.getTitle();

        // Titles longer than four characters switch both title and subtitle to the smaller sizes;
        // sizes are set in pixels from dimension resources.
        if (title != null && title.length() > 4 ) {
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(Dimens.title_text_size_small));
            holder.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(Dimens.subtitle_text_size_small));
        }
        else {
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(Dimens.title_text_size));
            holder.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(Dimens.subtitle_text_size));
        }

        holder.titleView.setText(holder.product.getTitle().toUpperCase());
        holder.subtitleView.setText(holder.product.getSubtitle().toUpperCase());
        holder.priceView.setText(holder.product.getPrice());

        holder.titleView.setTextScaleX(this.textScale);
        holder.subtitleView.setTextScaleX(this.textScale);
        holder.priceView.setTextScaleX(this.textScale);

        // check option for recommended
        if (holder.product.isRecommended()) {
            holder.recommendedBadge.setVisibility(View.VISIBLE);
        } else {
            holder.recommendedBadge.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && clickEnabled) {
                    clickListener.onProductClicked(holder.product.getProductDetails());
                }
            }
        });

        // units stays 0 for non-numeric titles, which later suppresses both the per-unit price and
        // the savings text.
        float price = holder.product.getPriceAmountMicros() / microsScale;
        float units = 0.0f;
        if (!title.isEmpty() && TextUtils.isDigitsOnly(title)) {
            units = Float.parseFloat(title);
        }

        if (holder.product.getProductDetails().getProductType().equals("subs")) {
            if (!holder.product.getFreeTrialPeriod().isEmpty() && this.featureFlags.isFreeTrialEnabled()) {
                holder.trialBadge.setText(Strings.free_trial);

                String freeTrialPeriod = holder.product.getFreeTrialPeriod();

                StringBuilder trialBuilder = new StringBuilder();
                // Trial periods are read as a letter, a number and a unit letter: "P7D" yields "7"
                // and trialLength 7, giving " + 7 days ". Only D, W and M units add text; any
                // other ending leaves the trial line empty, though it is still made visible.
                if (freeTrialPeriod.length() >= 3) {
                    String trialPeriod = freeTrialPeriod.substring(1, freeTrialPeriod.length() - 1);
                    int trialLength = Integer.parseInt(trialPeriod);

                    if (freeTrialPeriod.startsWith("P")) {
                        if (freeTrialPeriod.endsWith("D")) {
                            trialBuilder.append(" + ").append(trialPeriod).append(" ").append(resources.getString(trialLength > 1 ? Strings.days : Strings.day)).append(" ");
                        } else if (freeTrialPeriod.endsWith("W")) {
                            trialBuilder.append(" + ").append(trialPeriod).append(" ").append(resources.getString(trialLength > 1 ? Strings.weeks : Strings.week)).append(" ");
                        } else if (freeTrialPeriod.endsWith("M")) {
                            trialBuilder.append(" + ").append(trialPeriod).append(" ").append(resources.getString(trialLength > 1 ? Strings.months : Strings.month)).append(" ");
                        }
                    }

                }
                holder.trialDetailsView.setText(trialBuilder.toString());
                holder.trialDetailsView.setVisibility(View.VISIBLE);
                holder.trialDetailsView.setTextScaleX(this.textScale);
            }

            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // INVISIBLE rather than GONE keeps the row's layout space when no per-unit price is
            // shown.
            holder.unitPriceView.setVisibility(View.INVISIBLE);
            // Example: 9.99 for "10" units gives 0.999, formatted with two decimals as 1.00 and
            // prefixed with the currency symbol. The format follows the default locale, so the
            // separator may differ.
            if (units > 1) {
                String perUnit = decimalFormat.format(price / units);
                String currencySymbol = currencySymbol(holder.product.getPriceCurrencyCode());
                String unitString = resources.getString(Strings.per_unit);

                holder.unitPriceView.setText(currencySymbol + perUnit + " " + unitString);
                holder.unitPriceView.setVisibility(View.VISIBLE);
                holder.unitPriceView.setTextScaleX(this.textScale);
            }
        }

        holder.savingsView.setVisibility(View.INVISIBLE);
        holder.savingsView.setText("");

        // Rows in category 1 never show savings. Elsewhere the view is made visible but stays
        // empty unless a saving exists.
        if (holder.categoryId != 1) {
            holder.savingsView.setVisibility(View.VISIBLE);
            // Example: maxUnitRatio 0.01 and 1000 units give an expected cost of 10.00; at a price
            // of 8.00 the saving is 0.2, shown as "20%". The product that set the maximum ratio,
            // and rows with units 0, get no text.
            float expectedCost = maxUnitRatio * units;
            if (expectedCost > price && expectedCost > 0) {
                NumberFormat formatter = NumberFormat.getPercentInstance();
                formatter.setMinimumFractionDigits(0);
                float savings = (expectedCost - price) / expectedCost;
                String savingsTitle = resources.getString(Strings.save);
                String savingsPercent = formatter.format(savings);

                holder.savingsView.setText(savingsTitle + " " + savingsPercent);
                holder.savingsView.setVisibility(View.VISIBLE);
                holder.savingsView.setTextScaleX(this.textScale);
            }
        }

        // Runs after the per-unit step, so an introductory price replaces the displayed price with
        // the intro amount and moves the regular price into the unit-price line.
        if (!holder.product.getIntroductoryPrice().isEmpty() && this.featureFlags.isIntroductoryPriceEnabled()) {
            String introductoryText = resources.getString(Strings.intro_price_prefix) + " " + holder.product.getPrice();
            holder.priceView.setText(holder.product.getIntroductoryPrice());
            holder.unitPriceView.setText(introductoryText);

            holder.unitPriceView.setTextColor(resources.getColor(Colors.intro_price_text));
            holder.unitPriceView.setVisibility(View.VISIBLE);

            holder.unitPriceView.setTextScaleX(this.textScale);
        }

        // Unavailable products are greyed out and their click listener is replaced, so a click
        // opens the dialog and never reaches the purchase listener.
        if (!holder.product.isAvailable()) {
            holder.cardBackground.setBackgroundColor(Color.DKGRAY);

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(Strings.product_unavailable_title)
                    .setMessage(Strings.product_unavailable_message)
                    .setPositiveButton(Strings.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // Subscriptions swap in their own message before the dialog is created.
            if (holder.product.getProductDetails().getProductType().equals("subs")) {
                builder.setMessage(Strings.subscription_unavailable_message);
            }

            final AlertDialog dialog = builder.create();

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show();
                }
            });
        }
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout parameters
        // while leaving it to RecyclerView to attach the view.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(Layouts.product_item, parent, false);
        return new ProductViewHolder(view);
    }
}
