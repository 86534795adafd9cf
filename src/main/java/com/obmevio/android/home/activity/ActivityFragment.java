/*
 * Shows a looping stack of promotional banners fetched for the game code, each opening its link
 * when tapped. initViews sets up the vertical pager, its stacking transform and a next button,
 * then requests banners asynchronously. Only on success does showBanners install an adapter, so
 * the pager stays empty until the reply arrives; a failure is shown as an error dialog. The
 * adapter reports an endless page count and maps every position back onto the real list by modulo.
 */
package com.obmevio.android.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.BannerItem;
import com.obmevio.android.api.response.BannerResponse;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.BaseHomeFragment;
import com.obmevio.android.widget.view.LoopViewPager;
import com.obmevio.android.widget.view.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

public class ActivityFragment extends BaseHomeFragment {
    private VerticalViewPager pager;
    private ImageView nextButton;
    private BannerPagerAdapter bannerAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_activity;
    }

    @Override
    protected void initViews(View root) {
        pager = (VerticalViewPager) root.findViewById(R.id.viewpager);
        pager.setOffscreenPageLimit(3);
        // Reverse drawing order draws pages from last to first, putting lower positions on top of
        // the stack.
        pager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Pages moving to the negative side fade with distance, the next two stay opaque
                // behind the current one, and anything beyond 2 is hidden; at -0.3 alpha is 0.7.
                if (position < 0) {
                    page.setAlpha(1 - Math.abs(position));
                } else if (position <= 2) {
                    page.setAlpha(1);
                } else {
                    page.setAlpha(0);
                }
                page.setVisibility(page.getAlpha() == 0 ? View.INVISIBLE : View.VISIBLE);
                // Each page is shifted back by its width times its position, lifted 80 px per
                // position and shrunk by 0.1 per position: at 1 it sits 80 px up at 0.9 scale, at
                // 2 it sits 160 px up at 0.8.
                page.setTranslationX(-page.getWidth() * position);
                page.setTranslationY(-80 * position);
                float scale = 1 - position * 0.1f;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
        nextButton = (ImageView) root.findViewById(R.id.button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    }
                }
        );
        ApiManager.getInstance()
                .getAnnouncementService()
                .getBanners(WGSDK.get().getGameCode())
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        showBanners((BannerResponse) result);
                    }

                    @Override
                    public void onFailed(EventError error) {
                        showError(error.getMessage());
                    }
                });
    }

    private void showBanners(BannerResponse response) {
        bannerAdapter = new BannerPagerAdapter(response.getBanners());
        pager.setAdapter(bannerAdapter);
        // Only this branch makes the next button visible, and only when there is more than one
        // banner.
        if (response.getBanners().size() > 1) {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps its own copy of the banner list; getOffset gives the real banner count, from which
     * instantiateItem picks a banner by position modulo that count.
     */
    private class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener, LoopViewPager.OffsetProvider {
        private List<BannerItem> banners = new ArrayList<>();

        private BannerPagerAdapter(List<BannerItem> banners) {
            this.banners.addAll(banners);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.item_activity, container, false);
            // With three banners, position 7 shows banner 7 % 3 = 1.
            BannerItem item = banners.get(position % getOffset());
            Glide.with(imageView.getContext())
                    .load(item.getImage())
                    .centerCrop()
                    .into(imageView);
            // The banner's link is kept in the view's tag for onClick to read.
            imageView.setTag(item.getUrl());
            imageView.setOnClickListener(this);
            container.addView(imageView);
            return imageView;
        }

        // Reports a practically endless page count so the banners loop
        @Override
        public int getCount() {
            // An empty list reports zero pages, so no item is instantiated and the modulo in
            // instantiateItem never divides by zero.
            if (getOffset() == 0) {
                return 0;
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public int getOffset() {
            return banners.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onClick(View v) {
            // Opens the tapped banner's link through a view intent built from the tag.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString())));
        }
    }
}
