/*
 * A ViewAnimator that shows one of four screens: loading, comment content, network error or no
 * items. load shows the loading screen and asks CommentList to fetch with the stored API key. The
 * listener set in the constructor passes the result to updateView, which builds one row per
 * comment and shows the content, or shows the error screen when the list is empty. reset clears
 * the loader and removes the built rows, and noItems only switches the screen.
 */
package com.appspot.parisienneapps.drip.ui.view;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.appspot.parisienneapps.drip.R;
import com.appspot.parisienneapps.drip.entity.Comment;
import com.appspot.parisienneapps.drip.model.CommentList;
import com.appspot.parisienneapps.drip.ui.activity.UserActivity;
import com.appspot.parisienneapps.drip.util.CircleTransform;
import com.appspot.parisienneapps.drip.util.PrefUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentView extends ViewAnimator {
    /**
     * Each constant is passed to setDisplayedChild as a child index, so the four values assume the
     * children of view_comment_list appear in this order.
     */
    private static final int SCREEN_LOADING = 0;
    private static final int SCREEN_CONTENT = 1;
    private static final int SCREEN_NETWORK_ERROR = 2;
    private static final int SCREEN_NO_ITEM = 3;

    private LinearLayout mLinearLayout;
    private CommentList mCommentList;

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_comment_list, this);

        mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_comments);

        // This callback is the only way loaded comments reach the view, and its list goes straight
        // to updateView.
        mCommentList = new CommentList(new CommentList.CommentListListener() {
            @Override
            public void onLoadEnd(List<Comment> items) {
                updateView(items);
            }
        });
    }

    public void load(String url) {
        // The loading screen is shown first and stays up until the listener fires.
        setDisplayedChild(SCREEN_LOADING);

        String token = PrefUtils.getApiKey(getContext());
        mCommentList.load(url, token);
    }

    public void reset() {
        // Clearing the rows matters because updateView only appends, so a second load without
        // reset would add rows after the old ones; the displayed screen is left unchanged.
        mCommentList.reset();

        mLinearLayout.removeAllViews();
    }

    private void updateView(final List<Comment> items) {
        // An empty result selects the network error screen, while the no-items screen is reached
        // only through noItems.
        if (items.isEmpty()) {
            setDisplayedChild(SCREEN_NETWORK_ERROR);
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            for (int i = 0; i < items.size(); i++) {
                // The parent is passed so the row gets LinearLayout params, and attachToRoot is
                // false because the row is added explicitly below.
                View view = inflater.inflate(R.layout.layout_comment, mLinearLayout, false);

                final Comment item = items.get(i);

                ImageView avatar = (ImageView) view.findViewById(R.id.imageView_comment_avatar);
                TextView userName = (TextView) view.findViewById(R.id.textView_user_name);
                TextView body = (TextView) view.findViewById(R.id.textView_body);

                Picasso.with(getContext())
                        .load(item.getUser().getAvatarUrl())
                        .fit()
                        .placeholder(R.drawable.ic_placeholder_avatar)
                        .transform(new CircleTransform()).into(avatar);

                avatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The comment's user is serialised to a JSON string with Gson so it can be
                        // passed to UserActivity.createIntent.
                        Gson gson = new Gson();
                        String user = gson.toJson(item.getUser());
                        getContext().startActivity(UserActivity.createIntent(getContext(), user));
                    }
                });

                userName.setText(item.getUser().getName());

                // trim leading and trailing html tags which meant to a paragraph in original html text
                String trimmedBody = item.getBody().substring(3, item.getBody().length() - 4);

                // For "<p>Hi</p>" (length 9), substring(3, 5) gives "Hi", which Html.fromHtml
                // turns into styled text.
                body.setText(Html.fromHtml(trimmedBody));
                // Without LinkMovementMethod, links in the spanned text would not respond to taps.
                body.setMovementMethod(LinkMovementMethod.getInstance());

                mLinearLayout.addView(view);

                // don't place a comment border after last item
                if (i != items.size() - 1) {
                    // For three comments this adds row, border, row, border, row, which is five
                    // children.
                    View border = inflater.inflate(R.layout.layout_comment_border, mLinearLayout, false);
                    mLinearLayout.addView(border);
                }
            }
            setDisplayedChild(SCREEN_CONTENT);
        }
    }

    /**
     * Only the screen changes, and any rows already built stay in the layout.
     */
    public void noItems() {
        setDisplayedChild(SCREEN_NO_ITEM);
    }
}
