/*
 * Shows one shot's detail panel. zoomImageFromThumb fills the image, avatar, counts, description
 * and comments from a Shot. On phones it also animates the whole view from the tapped thumbnail's
 * bounds to the container's bounds, and a tap on the shot image then runs zoomOut back toward
 * those saved bounds. On horizontal tablets the view is shown and hidden without that animation. A
 * scroll callback shrinks the image container as the details scroll up, and zoomOut reads that
 * scale to adjust its target; mCurrentAnimator holds the running animation so each new zoom
 * cancels the last one.
 */
package com.appspot.parisienneapps.drip.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appspot.parisienneapps.drip.R;
import com.appspot.parisienneapps.drip.entity.Shot;
import com.appspot.parisienneapps.drip.entity.User;
import com.appspot.parisienneapps.drip.model.LikeModel;
import com.appspot.parisienneapps.drip.ui.activity.UserActivity;
import com.appspot.parisienneapps.drip.util.CircleTransform;
import com.appspot.parisienneapps.drip.util.IntentUtils;
import com.appspot.parisienneapps.drip.util.PrefUtils;
import com.appspot.parisienneapps.drip.util.WindowUtils;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

public class ShotView extends FrameLayout {

    /**
     * Static, so every instance shares them; each construction overwrites them from integer
     * resources.
     */
    public static int OFFSET_MAIN;
    public static int OFFSET_USER;

    private View mContainer;
    private View mContainerBackground;
    private View mViewShadowBelowShot;
    private ImageView mButtonLike;
    private ImageView mAvatar;
    private ImageView mImageViewShot;
    private View mImageViewPlay;
    private TextView mTitle;
    private TextView mUserName;
    private TextView mViewsCount;
    private TextView mLikesCount;
    private TextView mCommentsCount;
    private TextView mDescription;
    private CommentView mCommentView;
    private ObservableScrollView mScrollView;
    private MyWebView mMyWebView;

    private LikeModel mLikeModel;

    /**
     * Running zoom animation or null; cancelled before another zoom starts and cleared by the end
     * and cancel listeners.
     */
    private Animator mCurrentAnimator;
    private int mShortAnimationDuration;
    /**
     * Extra downward shift of the zoom start bounds in density-independent units, multiplied by
     * display density in zoomImageFromThumb; setOffsetY must be called before zooming to take
     * effect.
     */
    private int mOffsetY = 116;
    /**
     * Height in pixels of the image area, three quarters of its width; the scroll callback divides
     * scroll distance by it.
     */
    private int mContainerHeight;
    private Toolbar mToolbar;

    /**
     * Image URL of the shot shown; the play button and the end of the zoom-in load it into the web
     * view.
     */
    private String mUrl;
    private Shot mShot;
    private Animation mAnimationBounce;
    private Animation mAnimationShow;
    private User mUser;

    public ShotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_shot, this);

        OFFSET_MAIN = getResources().getInteger(R.integer.animation_offset_main);
        OFFSET_USER = getResources().getInteger(R.integer.animation_offset_user);

        mContainer = findViewById(R.id.frameLayout_image_container);
        mContainerBackground = findViewById(R.id.view_container_background);
        mViewShadowBelowShot = findViewById(R.id.view_shadow_below_shot);
        mButtonLike = (ImageView) findViewById(R.id.button_like);
        mImageViewShot = (ImageView) findViewById(R.id.imageView_shot);
        mImageViewPlay = findViewById(R.id.imageView_play);
        mMyWebView = (MyWebView) findViewById(R.id.myWebView);
        mScrollView = (ObservableScrollView) findViewById(R.id.scrollView_shot_detail);

        mAvatar = (ImageView) findViewById(R.id.imageView_user_avatar);
        mTitle = (TextView) findViewById(R.id.textView_title);
        mUserName = (TextView) findViewById(R.id.textView_user_name);
        mViewsCount = (TextView) findViewById(R.id.textView_views_count);
        mLikesCount = (TextView) findViewById(R.id.textView_likes_count);
        mCommentsCount = (TextView) findViewById(R.id.textView_comments_count);
        mDescription = (TextView) findViewById(R.id.textView_description);
        mCommentView = (CommentView) findViewById(R.id.commentListView);

        mShortAnimationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        // Example: on a 1080-pixel-wide phone mContainerHeight = 810 and pivot X = 540; on
        // horizontal tablets the drawer width is subtracted before the same arithmetic.
        double screenWidth = getResources().getDisplayMetrics().widthPixels;

        // The image container keeps a 4:3 aspect ratio
        if (WindowUtils.isHorizontalTablet(getContext())) {
            double itemWidth = screenWidth -
                    getResources().getDimensionPixelSize(R.dimen.drawer_layout);
            mContainerHeight = (int) (itemWidth * 3.0 / 4.0);
            mContainer.setPivotX((float) (itemWidth / 2.0));
        } else {
            mContainerHeight = (int) (screenWidth * 3.0 / 4.0);
            mContainer.setPivotX((float) screenWidth / 2);
        }

        // Top-center pivot keeps the container's top edge fixed while the scroll callback scales
        // it down.
        mContainer.setPivotY(0);
        mContainer.getLayoutParams().height = mContainerHeight;
        mContainerBackground.getLayoutParams().height = mContainerHeight;
        mMyWebView.getLayoutParams().height = mContainerHeight;

        // Both spacers take half the container height, the same distance at which the scroll
        // callback stops shrinking the container.
        findViewById(R.id.space_scroll_view_margin).getLayoutParams().height = mContainerHeight / 2;
        findViewById(R.id.space_scroll_view_top).getLayoutParams().height = mContainerHeight / 2;

        // Stays hidden until zoomImageFromThumb reveals it.
        setVisibility(View.GONE);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.shot);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Relies on mShot and mUser having been set by zoomImageFromThumb.
                if (item.getItemId() == R.id.menu_share) {
                    IntentUtils.shareMessage(getContext(), mShot.getTitle() + " by " +
                            mUser.getName() + "\n" + mShot.getHtmlUrl());
                }

                if (item.getItemId() == R.id.menu_open_in_browser) {
                    IntentUtils.openBrowser(getContext(), mShot.getHtmlUrl());
                }

                // False reports the item as not consumed by this listener.
                return false;
            }
        });

        mAnimationBounce = AnimationUtils.loadAnimation(getContext(), R.anim.like_button_bounce);
        mAnimationShow = AnimationUtils.loadAnimation(getContext(), R.anim.like_button_show);

        mButtonLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A model exists only when a token was stored; the button stays disabled until the
                // model's onStatusChanged re-enables it.
                if (mLikeModel != null) {
                    mLikeModel.sendLike();
                    mButtonLike.setEnabled(false);
                } else {
                    String message = "Please login to send Like";
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    mButtonLike.startAnimation(mAnimationBounce);
                }
            }
        });

        mAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The user travels to UserActivity as a Gson JSON string in the intent.
                String json = new Gson().toJson(mUser);

                getContext().startActivity(UserActivity.createIntent(getContext(), json));
            }
        });

        // Taps on the overlay are forwarded to the shot image, so they run whatever click listener
        // it holds at that moment (the zoom-out on phones).
        findViewById(R.id.view_web_touch_overlay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mImageViewShot.performClick();
            }
        });

        mImageViewPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // stopPlaying before loadUrl makes the GIF start over from mUrl.
                mMyWebView.setVisibility(VISIBLE);
                mMyWebView.stopPlaying();
                mMyWebView.loadUrl(mUrl);
            }
        });

        mScrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

                float scale = 1;

                // Example: container 810, scrollY 200 gives pos ≈ 0.247 and scale ≈ 0.753; beyond
                // scrollY 405 (pos > 0.5) the scale stays at 0.5 and the shadow and button stay at
                // -405.
                float pos = (float) scrollY / mContainerHeight;

                // Shrink the image container down to half its size while scrolling
                if (pos <= 0.5) {
                    scale = 1 - pos;
                    // With the pivot at the top, the container's bottom sits at height × (1 −
                    // scrollY/height) = height − scrollY, so moving these up by scrollY keeps them
                    // on that bottom edge.
                    mViewShadowBelowShot.setTranslationY(-scrollY);
                    mButtonLike.setTranslationY(-scrollY);
                } else if (0.5 < pos) {
                    scale = 0.5f;
                    mViewShadowBelowShot.setTranslationY(-mContainerHeight / 2f);
                    mButtonLike.setTranslationY(-mContainerHeight / 2f);
                } else if (pos < 0) {
                    scale = 1f;
                    mViewShadowBelowShot.setTranslationY(0);
                    mButtonLike.setTranslationY(0);
                }

                mContainer.setScaleX(scale);
                mContainer.setScaleY(scale);

                // The play icon gets the inverse of the container scale, e.g. 2 when the container
                // is at 0.5.
                mImageViewPlay.setScaleX(1f / scale);
                mImageViewPlay.setScaleY(1f / scale);
            }

            @Override
            public void onDownMotionEvent() {
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
            }
        });

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Phones only: the detail container gets at least this view's new height.
        if (WindowUtils.isPhone(getContext())) {
            findViewById(R.id.linearLayout_shot_detail_container).setMinimumHeight(h);
        }
    }

    public void setOffsetY(int offsetY) {
        mOffsetY = offsetY;
    }

    /**
     * Fills the view with the given shot and reveals it. Any previous like model is detached first
     * so its callback can no longer touch the button; a new one is created only when the stored
     * token is non-empty. On phones it measures thumbView and container on screen and animates
     * between them; on horizontal tablets everything is shown at once.
     */
    public void zoomImageFromThumb(final View container, ImageView thumbView, Shot shot) {

        mShot = shot;

        if (mLikeModel != null) {
            mLikeModel.setListener(null);
        }
        mLikeModel = null;

        String token = PrefUtils.getToken(getContext());

        if (!token.isEmpty()) {

            // The first status reveals the button with the show animation, later ones bounce it;
            // the background reflects liked or not, with null treated as not liked.
            mLikeModel = new LikeModel(shot, token, new LikeModel.ShotViewModelListener() {

                @Override
                public void onStatusChanged(Boolean isLiked) {
                    mButtonLike.setEnabled(true);

                    if (isLiked != null && isLiked) {
                        mButtonLike.setBackgroundResource(R.drawable.bg_button_like);
                    } else {
                        mButtonLike.setBackgroundResource(R.drawable.bg_button_unlike);
                    }

                    if (mButtonLike.getVisibility() != View.VISIBLE) {
                        mButtonLike.startAnimation(mAnimationShow);
                        mButtonLike.setVisibility(VISIBLE);
                    } else {
                        mButtonLike.startAnimation(mAnimationBounce);
                    }
                }
            });
        }

        mUser = shot.getUser();
        // Uses the hidpi image, falling back to the normal one when hidpi is null.
        String url = shot.getImages().getHidpi() == null ?
                shot.getImages().getNormal() : shot.getImages().getHidpi();
        mUrl = url;

        if (WindowUtils.isHorizontalTablet(getContext())) {

            mCommentView.reset();

            // On tablets there is no zoom-in whose end would load a GIF, so the web view loads it
            // here.
            if (url.endsWith(".gif")) {
                mMyWebView.setVisibility(VISIBLE);
                mMyWebView.stopPlaying();
                mMyWebView.loadUrl(mUrl);
            } else {
                mMyWebView.setVisibility(GONE);
                mMyWebView.stopPlaying();
            }
        }

        if (shot.getCommentsCount() == 0) {
            mCommentView.noItems();
        } else {
            mCommentView.load(shot.getCommentsUrl());
        }

        // If a zoom-out is cancelled here, its listener sets the view GONE, which
        // setVisibility(VISIBLE) below reverses.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        // Resets scroll and the container scale left from the previous shot, so each shot opens
        // fully expanded.
        mScrollView.setScrollY(0);

        mContainer.setScaleX(1f);
        mContainer.setScaleY(1f);

        if (url.endsWith(".gif")) {
            mImageViewPlay.setVisibility(VISIBLE);
        } else {
            mImageViewPlay.setVisibility(GONE);
        }

        // The thumbnail's drawable is the placeholder and fading is off, so the enlarged image
        // shows the thumbnail's pixels until the full image arrives.
        Picasso.with(getContext())
                .load(url)
                .placeholder(thumbView.getDrawable())
                .noFade()
                .into(mImageViewShot);

        Picasso.with(getContext())
                .load(shot.getUser().getAvatarUrl())
                .fit()
                .placeholder(R.drawable.ic_placeholder_avatar)
                .transform(new CircleTransform())
                .into(mAvatar);

        mTitle.setText(shot.getTitle());
        mUserName.setText(shot.getUser().getName());
        mViewsCount.setText(String.valueOf(shot.getViewsCount()));
        mLikesCount.setText(String.valueOf(shot.getLikesCount()));
        mCommentsCount.setText(String.valueOf(shot.getCommentsCount()));

        if (shot.getDescription() != null) {

            // Drops the first three and last four characters before HTML parsing; e.g. a
            // 20-character description keeps indices 3 through 15.
            String description = shot.getDescription().substring(3, shot.getDescription().length() - 4);
            mDescription.setText(Html.fromHtml(description));
            mDescription.setVisibility(VISIBLE);
        } else {
            mDescription.setVisibility(GONE);
        }

        // Makes links in the parsed description respond to taps.
        mDescription.setMovementMethod(LinkMovementMethod.getInstance());

        if (WindowUtils.isHorizontalTablet(getContext())) {
            setVisibility(View.VISIBLE);
            mCurrentAnimator = null;
            mToolbar.setVisibility(VISIBLE);
            mScrollView.setVisibility(VISIBLE);
            mViewShadowBelowShot.setVisibility(VISIBLE);
            // Logged-in users get the button revealed by the model's first status callback, so
            // only the logged-out case shows it here.
            if (mLikeModel == null) {
                mButtonLike.startAnimation(mAnimationShow);
                mButtonLike.setVisibility(VISIBLE);
            }
            mContainerBackground.setVisibility(VISIBLE);
        } else {
            final Rect startBounds = new Rect();
            final Rect finalBounds = new Rect();
            final Point globalOffset = new Point();

            thumbView.getGlobalVisibleRect(startBounds);

            // Both rects are offset by the container's global position so they share one
            // coordinate space for the X and Y animations.
            container.getGlobalVisibleRect(finalBounds, globalOffset);
            double density = getResources().getDisplayMetrics().density;
            // Example: mOffsetY 116 at density 2 shifts the start bounds down 232 pixels.
            startBounds.offset(-globalOffset.x, -globalOffset.y + (int) (mOffsetY * density));
            finalBounds.offset(-globalOffset.x, -globalOffset.y);

            // Widen or heighten the start bounds so they match the final aspect ratio
            float startScale;
            // Example: final 1080x1920 (ratio 0.5625) and thumb 400x300 (1.333) take the else
            // branch: startScale = 400/1080 ≈ 0.370, startHeight ≈ 711, so top and bottom each
            // move out by about 205 pixels.
            if ((float) finalBounds.width() / finalBounds.height()
                    > (float) startBounds.width() / startBounds.height()) {
                startScale = (float) startBounds.height() / finalBounds.height();
                float startWidth = startScale * finalBounds.width();
                float deltaWidth = (startWidth - startBounds.width()) / 2;
                startBounds.left -= deltaWidth;
                startBounds.right += deltaWidth;
            } else {
                startScale = (float) startBounds.width() / finalBounds.width();
                float startHeight = startScale * finalBounds.height();
                float deltaHeight = (startHeight - startBounds.height()) / 2;
                startBounds.top -= deltaHeight;
                startBounds.bottom += deltaHeight;
            }

            setVisibility(View.VISIBLE);

            // A top-left pivot lets X and Y animate the corner while the scale grows from
            // startScale to 1.
            setPivotX(0);
            setPivotY(0);
            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(this, View.X, startBounds.left, finalBounds.left))
                    .with(ObjectAnimator.ofFloat(this, View.Y, startBounds.top, finalBounds.top))
                    .with(ObjectAnimator.ofFloat(this, View.SCALE_X, startScale, 1f))
                    .with(ObjectAnimator.ofFloat(this, View.SCALE_Y, startScale, 1f));

            set.setDuration(mShortAnimationDuration);
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mCurrentAnimator = null;
                    mToolbar.setVisibility(VISIBLE);
                    mScrollView.setVisibility(VISIBLE);
                    mViewShadowBelowShot.setVisibility(VISIBLE);
                    if (mLikeModel == null) {
                        mButtonLike.startAnimation(mAnimationShow);
                        mButtonLike.setVisibility(VISIBLE);
                    }

                    mContainerBackground.setVisibility(VISIBLE);

                    if (mUrl.endsWith(".gif")) {
                        mMyWebView.setVisibility(VISIBLE);
                        mMyWebView.loadUrl(mUrl);
                    }

                }

                // Cancelling only drops the reference; the detail parts stay hidden.
                @Override
                public void onAnimationCancel(Animator animation) {
                    mCurrentAnimator = null;
                }
            });
            set.start();
            mCurrentAnimator = set;

            // The zoom-out handler captures these start bounds and scale so the view returns to
            // the thumbnail it came from; each phone zoom-in replaces it.
            final float startScaleFinal = startScale;
            mImageViewShot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoomOut(startBounds, startScaleFinal);
                }
            });
        }
    }

    /**
     * Detaches the like model, cancels any zoom-in, then hides the view: immediately on horizontal
     * tablets, otherwise by animating back toward startBounds.
     */
    private void zoomOut(Rect startBounds, float startScaleFinal) {
        if (mLikeModel != null) {
            mLikeModel.setListener(null);
            mLikeModel = null;
        }

        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        if (WindowUtils.isHorizontalTablet(getContext())) {
            setVisibility(GONE);
        } else {

            int width = getContext().getResources().getDisplayMetrics().widthPixels;

            // Left correction for a shrunken container, e.g. width 1080 at scale 0.5 gives 1080 ×
            // 0.25 = 270 pixels; at scale 1 it is zero.
            double x = width * Math.pow((1f - mContainer.getScaleX()), 2);

            AnimatorSet set = new AnimatorSet();
            // Only end values are given, so each property animates from its current value. The
            // target scale is divided by the container's current scale, e.g. 0.37 / 0.5 = 0.74 for
            // the whole view.
            set.play(ObjectAnimator.ofFloat(this, View.X, startBounds.left - (float) x))
                    .with(ObjectAnimator.ofFloat(this, View.Y, startBounds.top))
                    .with(ObjectAnimator.ofFloat(this, View.SCALE_X, startScaleFinal / mContainer.getScaleX()))
                    .with(ObjectAnimator.ofFloat(this, View.SCALE_Y, startScaleFinal / mContainer.getScaleX()));
            set.setDuration(mShortAnimationDuration);
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Both end and cancel hide the view; only a completed zoom-out stops web
                    // playback.
                    setVisibility(View.GONE);
                    mCurrentAnimator = null;
                    mMyWebView.stopPlaying();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    setVisibility(View.GONE);
                    mCurrentAnimator = null;
                }
            });
            set.start();

            // Detail parts vanish as the animation starts, and the like background resets to
            // unliked for the next shot.
            mToolbar.setVisibility(GONE);
            mScrollView.setVisibility(GONE);
            mViewShadowBelowShot.setVisibility(GONE);
            mButtonLike.setVisibility(GONE);
            mButtonLike.setBackgroundResource(R.drawable.bg_button_unlike);
            mContainerBackground.setVisibility(GONE);
            mCommentView.reset();
            // Stored so a following zoomImageFromThumb cancels it.
            mCurrentAnimator = set;
            mMyWebView.setVisibility(GONE);
        }
    }

    /**
     * On phones, starts the zoom-out when the view is visible. It returns true only in that case,
     * so the caller can treat it as consuming a back action.
     */
    public boolean zoomOutIfVisible() {
        boolean result = false;
        if (!WindowUtils.isHorizontalTablet(getContext())) {
            if (getVisibility() == VISIBLE) {
                // Runs the image's current click listener, which on phones is the zoom-out
                // registered by zoomImageFromThumb.
                mImageViewShot.performClick();
                result = true;
            }
        }

        return result;
    }
}
