/*
 * Shows the signed-in user's account details from userContext: a picture chosen by login type, the
 * login type name, the display name and the account ID. It also shows two buttons whose visibility
 * depends on the kind of account. All the work happens in initViews once the layout from
 * getLayoutId is inflated. For guests, one button swaps in the account binding screen; for
 * registered accounts, the other opens a member web page.
 */
package com.obmevio.android.home.account;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmevio.android.R;
import com.obmevio.android.home.BaseHomeFragment;
import com.obmevio.android.home.bind.AccountBindFragment;
import com.obmevio.android.widget.view.RoundedImageTarget;

public class AccountInfoFragment extends BaseHomeFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_account_info;
    }

    @Override
    protected void initViews(View view) {
        ImageView iv = (ImageView) view.findViewById(R.id.imageview_user_picture);
        // ObmeVio and Guest get a fixed drawable. Line, Facebook and Google load the remote
        // picture as a bitmap, centre-cropped into a rounded target, with that provider's round
        // icon as the placeholder until the image arrives. A login type with no case leaves the
        // image view as the layout set it.
        switch (userContext.getLoginType()) {
            case ObmeVio:
                iv.setImageResource(R.drawable.btn_circle_obmevio);
                break;
            case Line:
                Glide.with(this)
                        .load(userContext.getPictureUrl())
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.btn_circle_line)
                        .into(new RoundedImageTarget(iv));
                break;
            case Facebook:
                Glide.with(this)
                        .load(userContext.getPictureUrl())
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.btn_circle_facebook)
                        .into(new RoundedImageTarget(iv));
                break;
            case Google:
                Glide.with(this)
                        .load(userContext.getPictureUrl())
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.btn_circle_google)
                        .into(new RoundedImageTarget(iv));
                break;
            case Guest:
                iv.setImageResource(R.drawable.ic_googleplay_gamecenter);
                break;
        }

        TextView tv = (TextView) view.findViewById(R.id.textview_account_type);
        // The label and value are joined with a full-width colon, the same separator used by the
        // rows below.
        tv.setText(getString(R.string.wgstring_account_type) + "："
                + userContext.getLoginTypeName());

        tv = (TextView) view.findViewById(R.id.textview_name);
        tv.setText(getString(R.string.wgstring_alias) + "：" + userContext.getDisplayName());

        tv = (TextView) view.findViewById(R.id.textview_id);
        // Unlike the two rows above, the "ID" label is literal text rather than a string resource.
        tv.setText("ID：" + userContext.getAccount());

        Button btn = (Button) view.findViewById(R.id.button_bind);
        // When hidden, INVISIBLE keeps the bind button's space in the layout. The member button
        // below uses GONE, which collapses that space.
        btn.setVisibility(userContext.isGuest() ? View.VISIBLE : View.INVISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(AccountBindFragment.class);
            }
        });

        btn = (Button) view.findViewById(R.id.button_member);
        btn.setVisibility(userContext.isRegisteredAccount() ? View.VISIBLE : View.GONE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with an https Uri hands the page to whichever installed app handles
                // web links.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://member.publisher.example/"));
                startActivity(intent);
            }
        });
    }
}
