/*
 * Shown when the member cannot take a bonus: it shows the point balance from the arguments and
 * builds a three-part sentence whose middle part is a coloured link to the shop URL.
 */
package com.obmevio.android.home.bonus;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.home.BaseHomeFragment;

public class LackBonusFragment extends BaseHomeFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_lack_bonus;
    }

    @Override
    protected void initViews(View root) {
        // Get args
        int points = getArguments().getInt("extra_points_info");
        // Key set by BonusFragment; the value may be null if the product list had not loaded.
        String shopUrl = getArguments().getString("extra_shop_info");

        ((TextView) root.findViewById(R.id.textview_valid_points)).setText(getString(R.string.wgstring_valid_points, points));

        TextView textView = root.findViewById(R.id.tv_error_info_link);
        String src = getString(R.string.wgstring_lack_bonus_result_link2);
        SpannableString spannableString = new SpannableString(src);
        LinkSpan urlSpan = new LinkSpan(shopUrl);
        // The link span covers the whole middle string, so the full phrase is clickable.
        spannableString.setSpan(urlSpan, 0, src.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(getString(R.string.wgstring_lack_bonus_result_link1));
        textView.append(spannableString);
        textView.append(getString(R.string.wgstring_lack_bonus_result_link3));//append messages
        // Without LinkMovementMethod, taps on the span would not reach URLSpan.onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Links in Spannable String
    public static class LinkSpan extends URLSpan {

        public LinkSpan(String src) {
            super(src);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link look with a fixed colour and no underline.
            ds.setColor(Color.parseColor("#A10200"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // URLSpan.onClick opens the stored URL with an ACTION_VIEW intent.
            super.onClick(widget);
        }
    }
}
