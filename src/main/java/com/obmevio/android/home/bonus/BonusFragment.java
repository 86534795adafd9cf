/*
 * Shows the game's bonus products one at a time and lets the member exchange points for the
 * product on screen. On setup it sends two independent requests: one for the product list and shop
 * URL, and one for the member's points, level and past purchases. Each callback fills shared
 * fields that later clicks read. The next button plays an exit animation, and its end handler
 * moves the index forward, wrapping around, and plays the entry animation. The use button either
 * opens LackBonusFragment or shows a confirm dialog, then a buy request, then UseBonusFragment
 * with the result.
 */
package com.obmevio.android.home.bonus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.BuyBonusResponseData;
import com.obmevio.android.api.response.PointsAndPurchasedInfoResponse;
import com.obmevio.android.api.response.ProductItem;
import com.obmevio.android.api.response.ProductResponse;
import com.obmevio.android.api.response.PurchasedItem;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.BaseHomeFragment;
import com.obmevio.android.widget.CustomAlertDialog;

import java.util.List;

public class BonusFragment extends BaseHomeFragment implements Animation.AnimationListener {

    /**
     * Null until the product request succeeds; every handler that reads it checks for null first.
     */
    private List<ProductItem> products;
    private ImageView iconView;
    private TextView titleView;
    private TextView pointsView;
    private View contentView;
    private Animation animIn;
    private Animation animOut;
    /**
     * Index into products of the item on screen; starts at 0 and wraps back to 0 in
     * onAnimationEnd.
     */
    private int currentIndex;
    private Button useButton;
    /**
     * Filled only by the product response, so it stays null until that arrives.
     */
    private String shopUrl;
    /**
     * Until the member response arrives, points and level stay at zero, so the use-button checks
     * compare against zero.
     */
    private long points;
    private int level;
    /**
     * Stays null if the member request fails, which makes isBonusLimitReached return false.
     */
    private List<PurchasedItem> purchasedItems;
    private TextView validPointsView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_bonus;
    }

    @Override
    protected void initViews(View root) {
        contentView = root.findViewById(R.id.content);
        animIn = AnimationUtils.loadAnimation(getActivity(), R.anim.bonus_in);
        animOut = AnimationUtils.loadAnimation(getActivity(), R.anim.bonus_out);
        // Only the exit animation has a listener; its end swaps in the next product while the
        // content is off screen.
        animOut.setAnimationListener(this);

        root.findViewById(R.id.textview_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
                dialog.build().setTitle(getString(R.string.wgstring_open_web_title))
                        .setMessage(getString(R.string.wgstring_open_web_to, getString(R.string.wgstring_bonus_web)))
                        .setPositiveButton(getString(R.string.wgstring_confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Nothing opens if the product response has not yet supplied a
                                // URL.
                                if (!TextUtils.isEmpty(shopUrl)) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shopUrl)));
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.wgstring_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            }
        });

        root.findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps before products load, so the index is never moved over a missing
                // list.
                if (products == null) return;
                contentView.startAnimation(animOut);
            }
        });
        validPointsView = root.findViewById(R.id.textview_valid_points);
        iconView = root.findViewById(R.id.imageview_icon);
        titleView = root.findViewById(R.id.textview_title);
        pointsView = root.findViewById(R.id.textview_points);

        useButton = root.findViewById(R.id.button_use_bonus);
        // Made visible only in onProductsLoaded, so it cannot be tapped before a product is shown.
        useButton.setVisibility(View.INVISIBLE);
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (products == null || products.isEmpty()) return;
                // Any one of three reasons sends the member to the lack screen: too few points,
                // too low a level, or the per-product limit. Example: 500 points against a product
                // priced "800" fails the first test. The price is a string, parsed with
                // Long.valueOf.
                if (points < Long.valueOf(products.get(currentIndex).getPoints()) ||
                        level < products.get(currentIndex).getMin_level() ||
                        (isBonusLimitReached())) {
                    Bundle args = new Bundle();
                    // The long balance is narrowed to int to fit the bundle key LackBonusFragment
                    // reads.
                    args.putInt("extra_points_info", (int)points);
                    args.putString("extra_shop_info", shopUrl);
                    replaceFragmentWithArgs(LackBonusFragment.class, args);
                    return;
                }
                showExchangeConfirm();
            }
        });

        // The response calls back asynchronously, so showProduct may run after the fragment has
        // left its activity; showProduct checks for that.
        ApiManager.getInstance().getGameDataService().getBonusProducts(WGSDK.get().getGameCode())
                .enqueue(new ApiCallback<ProductResponse>() {
                    @Override
                    public void onSuccess(ProductResponse result) {
                        onProductsLoaded(result);
                    }

                    public void onProductsLoaded(ProductResponse productResponse) {
                        shopUrl = productResponse.getUrl();
                        products = productResponse.getProducts();
                        // Shows whichever item currentIndex already points to, which is 0 on first
                        // load.
                        showProduct();
                        useButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailed(EventError error) {
                        showError(error.getMessage());
                    }
                });
        // No order is kept between this request and the product request; either may finish first.
        ApiManager.getInstance().getMemberService().getPointsAndPurchasedInfo("")
                .enqueue(new ApiCallback<BaseResponse<PointsAndPurchasedInfoResponse>>() {
                    @Override
                    public void onSuccess(BaseResponse<PointsAndPurchasedInfoResponse> result) {
                        onPointsLoaded(result);
                    }

                    public void onPointsLoaded(BaseResponse<PointsAndPurchasedInfoResponse> result) {
                        points = result.getData().getPoints();
                        level = result.getData().getLevel();
                        purchasedItems = result.getData().getPurchased_items();
                        validPointsView.setText(getString(R.string.wgstring_valid_points, points));
                    }

                    @Override
                    public void onFailed(EventError error) {
                        showError(error.getMessage());
                    }
                });
    }

    /**
     * Finds the first purchase entry whose product id matches the shown product and compares its
     * count with the product's max. Example: count 3, max 3 gives true. No matching entry gives
     * false.
     */
    private boolean isBonusLimitReached() {

        if(purchasedItems == null) return false;

        // The product id is a string, so it is parsed to int before the numeric comparison with
        // each purchase entry.
        int productId = Integer.valueOf(products.get(currentIndex).getId());
        for(PurchasedItem item : purchasedItems) {
            if(item.getProduct_id() == productId) {
                return item.getCount() >= products.get(currentIndex).getMax();
            }
        }

        return false;
    }

    private void showProduct() {
        if (products == null || products.isEmpty()) return;
        // Stops callbacks that arrive after the activity is gone from loading images or setting
        // text.
        if (getActivity() == null || getActivity().isDestroyed()) return;

        ProductItem product = products.get(currentIndex);
        // Glide is bound to this fragment, so the image load follows the fragment's lifecycle.
        Glide.with(this).load(product.getImage()).into(iconView);
        titleView.setText(product.getTitle());
        pointsView.setText(getString(R.string.wgstring_points, product.getPoints()));
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (products == null) return;
        currentIndex++;
        // Wraps to the first product. Example: with 3 products, index 2 becomes 3 and is reset to
        // 0.
        if (currentIndex == products.size()) {
            currentIndex = 0;
        }
        showProduct();
        // The entry animation starts only after the new product's views are set.
        contentView.startAnimation(animIn);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    private void showExchangeConfirm() {
        CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
        // Title, message and buttons are fixed strings. The message shows the current product's
        // price and title, and confirming sends the buy request.
        dialog.build().setTitle("兌換確認")
                .setMessage(String.format("您確定以紅利：“%s”，兌換：“%s”", products.get(currentIndex).getPoints(), products.get(currentIndex).getTitle()))
                .setPositiveButton("確認", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exchangeProduct();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * Buys the product at currentIndex. The callback reads currentIndex again when the response
     * arrives.
     */
    private void exchangeProduct() {
        ApiManager.getInstance()
                .getMemberService().buyBonus("", products.get(currentIndex).getId())
                .enqueue(new ApiCallback<BaseResponse<BuyBonusResponseData>>() {
                    @Override
                    public void onSuccess(BaseResponse<BuyBonusResponseData> result) {
                        onExchanged(result);
                    }

                    public void onExchanged(BaseResponse<BuyBonusResponseData> result) {
                        // Only status 1 counts as success; any other status shows the server's
                        // message and stays on this screen.
                        if(result.getStatus() != 1) {
                            showError(result.getMessage());
                            return;
                        }
                        Bundle argument = new Bundle();
                        argument.putSerializable("extra_product_info", products.get(currentIndex));
                        // The response's points value is passed on, and UseBonusFragment shows it
                        // as the remaining balance.
                        argument.putInt("extra_points_info", result.getData().getPoints());
                        argument.putString("extra_sn_info", result.getData().getProduct().getSn());

                        replaceFragmentWithArgs(UseBonusFragment.class, argument);
                    }

                    @Override
                    public void onFailed(EventError error) {
                        showError(error.getMessage());
                    }
                });
    }
}
