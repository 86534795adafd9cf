/*
 * Builds a carousel of feature tiles, lets the user page through them and, on submit, opens or
 * triggers the feature of the tile in front. initViews fills widgetItems through addItem in
 * display order, the pager adapter renders that list, and a page listener keeps selectedId in step
 * with the visible tile. The submit button passes selectedId to onItemSelected, which checks
 * login, guest status and feature-specific conditions before requesting a fragment replacement or
 * calling into the SDK. Guests who pick a restricted feature get a dialog offering account
 * binding.
 */
package com.obmevio.android.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.home.account.AccountInfoFragment;
import com.obmevio.android.home.activity.ActivityFragment;
import com.obmevio.android.home.bind.AccountBindFragment;
import com.obmevio.android.home.bonus.BonusFragment;
import com.obmevio.android.home.gift.GiftFragment;
import com.obmevio.android.home.model.WidgetItem;
import com.obmevio.android.home.payment.PaymentFragment;
import com.obmevio.android.home.question.QuestionFragment;
import com.obmevio.android.home.tasks.TasksWidget;
import com.obmevio.android.record.ScreenRecordFragment;
import com.obmevio.android.utility.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeListFragment extends BaseHomeFragment {
    /**
     * Enabled tiles in pager order; page positions from the adapter and the page listener index
     * straight into it.
     */
    private List<WidgetItem> widgetItems;
    /**
     * Feature id of the tile in front, not a page position: with the share tile disabled, screen
     * record sits at position 3 but still carries id 4, so onItemSelected gets the right case.
     */
    private int selectedId;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            final WidgetItem item = widgetItems.get(position);
            selectedId = item.getFeatureId();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_list_home;
    }

    @Override
    protected void initViews(View root) {
        widgetItems = new ArrayList<>();

        // Ids 0 to 9 tie each tile to a case in onItemSelected; call order sets page order, and
        // addItem drops any id the SDK does not enable.
        addItem(R.drawable.ic_account, R.string.wgstring_account_info, 0);
        addItem(R.drawable.ic_list_detail, R.string.wgstring_pay_details, 1);
        addItem(R.drawable.ic_question, R.string.wgstring_request_question, 2);
        // The share tile also needs a non-empty share URL, on top of being enabled.
        if (!TextUtils.isEmpty(WGSDK.get().getFacebookShareUrl())) {
            addItem(R.drawable.ic_firendshare, R.string.wgstring_share_facebook, 3);
        }
        addItem(R.drawable.ic_camera, R.string.wgstring_screen_record, 4);
        addItem(R.drawable.ic_gift, R.string.wgstring_gift_exchange, 5);
        addItem(R.drawable.ic_activity, R.string.wgstring_activity, 6);

        addItem(R.drawable.ic_question, R.string.wgstring_cafe, 7);
        addItem(R.drawable.ic_bonus, R.string.wgstring_bonus, 8);
        addItem(R.drawable.ic_task, R.string.wgstring_task, 9);
        Button closeButton = (Button) root.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ViewPager viewPager = (ViewPager) root.findViewById(R.id.viewpager);
        viewPager.setAdapter(new WidgetPagerAdapter());
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.list_page_margin));
        // Keeps up to four pages on each side of the current one laid out, so the shrunken
        // neighbours stay visible beside it.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Pages half a width or more from centre are dimmed to 0.2 and scaled to 0.6;
                // closer ones fade linearly, e.g. at 0.25 alpha is 1 - 0.4 = 0.6 and scale 1 - 0.2
                // = 0.8, meeting 0.2 and 0.6 exactly at 0.5.
                if (Math.abs(position) >= 0.5) {
                    page.setAlpha(0.2f);
                    page.setScaleX(0.6f);
                    page.setScaleY(0.6f);
                } else {
                    page.setAlpha(1 - Math.abs(position) * 1.6f);
                    page.setScaleX(1 - Math.abs(position) * 0.8f);
                    page.setScaleY(1 - Math.abs(position) * 0.8f);
                }
            }
        });
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
        // selectedId is seeded from the first tile here rather than from a selection callback;
        // with no enabled tiles it keeps its default of 0.
        if (!widgetItems.isEmpty()) {
            selectedId = widgetItems.get(0).getFeatureId();
        }
        root.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemSelected(selectedId);
            }
        });
    }

    private void addItem(int icon, int title, int featureId) {
        // A tile whose id is not enabled never appears in the pager, so it cannot reach
        // onItemSelected through the submit button.
        if (WGSDK.get().isEnable(featureId)) {
            widgetItems.add(new WidgetItem(icon, title, featureId));
        }
    }

    private void onItemSelected(int featureId) {
        // Unknown ids fall through and do nothing. Share, activity, cafe and screen record run
        // without a login check; the rest require login, and every one of those except account
        // info also refuses guests.
        switch (featureId) {
            case 0: { // account info
                if (!userContext.isLoggedIn()) {
                    showError(getString(R.string.wgstring_not_login));
                } else {
                    replaceFragment(AccountInfoFragment.class);
                }
                break;
            }
            case 2: { // question
                if (!userContext.isLoggedIn()) {
                    showError(getString(R.string.wgstring_not_login));
                } else {
                    if (userContext.isGuest()) {
                        showGuestDialog();
                    } else {
                        long time = System.currentTimeMillis();
                        // The unfreeze time is multiplied by 1000 to compare it as seconds against
                        // the millisecond clock; a value of 100 becomes 100000 ms, and questions
                        // open only once the clock is strictly past that.
                        if (time > userContext.getUnfreezeTime() * 1000L) {
                            replaceFragment(QuestionFragment.class);
                        } else {
                            showError(getString(R.string.wgstring_freeze_question_action));
                        }
                    }
                }
                break;
            }
            case 1: { // payment details
                if (!userContext.isLoggedIn()) {
                    showError(getString(R.string.wgstring_not_login));
                } else {
                    if (userContext.isGuest()) {
                        showGuestDialog();
                    } else {
                        replaceFragment(PaymentFragment.class);
                    }
                }
                break;
            }
            case 5: { // gift exchange
                if (!userContext.isLoggedIn()) {
                    showError(getString(R.string.wgstring_not_login));
                } else {
                    if (userContext.isGuest()) {
                        showGuestDialog();
                    } else {
                        // Gift exchange additionally needs a non-null role name from the SDK.
                        if (WGSDK.get().getRoleName() == null) {
                            showErrorRes(R.string.wgstring_empty_role_name);
                        } else {
                            replaceFragment(GiftFragment.class);
                        }
                    }
                }
                break;
            }
            case 3: { // facebook share
                // Share and cafe hand off to the SDK instead of requesting a fragment.
                WGSDK.get().shareOfWidget();
                break;
            }
            case 6: { // activity banners
                replaceFragment(ActivityFragment.class);
                break;
            }
            case 7: { // cafe
                WGSDK.get().clickCafe();
                break;
            }
            case 9: { // tasks
                if (!userContext.isLoggedIn()) {
                    showError(getString(R.string.wgstring_not_login));
                } else {
                    if (userContext.isGuest()) {
                        showGuestDialog();
                    } else {
                        replaceFragment(TasksWidget.class);
                    }
                }
                break;
            }
            case 8: { // bonus
                if (!userContext.isLoggedIn()) {
                    showError(getString(R.string.wgstring_not_login));
                } else {
                    if (userContext.isGuest()) {
                        showGuestDialog();
                    } else {
                        replaceFragment(BonusFragment.class);
                    }
                }
                break;
            }
            case 4: { // screen record
                replaceFragment(ScreenRecordFragment.class);
                break;
            }
        }
    }

    private void showGuestDialog() {
        // The dialog has only a positive button; pressing it broadcasts two replace requests in
        // order, account info first and then account binding.
        DialogUtils.show(new AlertDialog.Builder(getActivity())
                .setMessage(R.string.wgstring_guest_permission_not_allow)
                .setPositiveButton(R.string.wgstring_account_bind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        replaceFragment(AccountInfoFragment.class);
                        replaceFragment(AccountBindFragment.class);
                    }
                })
        );
    }

    /**
     * Builds one view per tile from widgetItems; because instantiateItem returns the view itself,
     * isViewFromObject compares by identity and destroyItem removes that same view.
     */
    private class WidgetPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and then added to the container here, since
            // instantiateItem must add its own page view.
            View item = getActivity().getLayoutInflater().inflate(R.layout.item_content, null);
            final WidgetItem widget = widgetItems.get(position);
            ImageView imageView = (ImageView) item.findViewById(R.id.imageview_icon);
            imageView.setImageResource(widget.getIcon());
            imageView.setTag(position);

            TextView textView = (TextView) item.findViewById(R.id.textview_title);
            textView.setText(getString(widget.getTitle()));
            container.addView(item);
            return item;
        }

        @Override
        public int getCount() {
            // Reads the list's live size, which initViews completes before the adapter is set.
            return widgetItems.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
