/*
 * Header view for a pull-to-refresh list: a centered label, with an arrow and an indeterminate
 * progress bar placed at the same left spot. The owner drives it through reset, pullToRefresh,
 * releaseToRefresh and refreshing; each sets the label from the stored text and sets the arrow or
 * spinner state. The arrow turns half a circle one way on release-to-refresh and back on
 * pull-to-refresh, each turn lasting 150 ms.
 */
package net.norneria.android.ecom.pullrefresh;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.norneria.android.image.IconFactory;
import net.norneria.android.image.ImageDecoder;

public class PullRefreshHeader extends FrameLayout {

    private final TextView     label;
    private final ProgressBar  progressBar;
    private final ImageView    arrow;

    private final Animation    flipAnimation;
    private final Animation    reverseFlipAnimation;

    private String             pullLabel;
    private String             refreshingLabel;
    private String             releaseLabel;

    private RelativeLayout     container;

    public PullRefreshHeader(Context context, int arrowStyle, String releaseLabel, String pullLabel, String refreshingLabel) {
        super(context);

        // 构筑内部布局

        // 背景布局
        container = new RelativeLayout(context);
        container.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // Padding and margins here are raw pixels, not dp.
        container.setPadding(0, 10, 0, 10);

        // text view
        label = new TextView(context);
        label.setTextAppearance(context, android.R.style.TextAppearance_Medium);

        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(label, labelParams);

        // left ProgressBar
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setIndeterminate(true);
        // Hidden at first; refreshing shows it and reset hides it with GONE.
        progressBar.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.setMargins(30, 0, 20, 0);
        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(progressBar, progressParams);

        // left ImageView
        arrow = new ImageView(context);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Same margins and vertical centering as the progress bar, so arrow and spinner share one
        // spot and refreshing swaps one for the other.
        arrowParams.setMargins(30, 0, 20, 0);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(arrow, arrowParams);

        addView(container);

        LinearInterpolator lin = new LinearInterpolator();
        // The rotation pivots on the arrow's center, at half its own width and height.
        flipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(lin);
        flipAnimation.setDuration(150);
        // fillAfter keeps the arrow at -180 degrees after the turn ends, so its direction holds
        // until the reverse animation runs.
        flipAnimation.setFillAfter(true);

        reverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(lin);
        reverseFlipAnimation.setDuration(150);
        reverseFlipAnimation.setFillAfter(true);

        // 设置文本
        this.releaseLabel = releaseLabel;
        // The constructor takes the labels in release, pull, refreshing order; the label shows no
        // text until a state method runs.
        this.pullLabel = pullLabel;
        this.refreshingLabel = refreshingLabel;

        // 设置箭头样式
        switch (arrowStyle) {
            // Style 2 picks the alternate arrow icon; any other value uses the default one.
            case 2 :
                arrow.setImageDrawable(new BitmapDrawable(getResources(), 
                        ImageDecoder.decodeBitmap(IconFactory.getAlternateArrowIcon())));
                break;

            default:
                arrow.setImageDrawable(new BitmapDrawable(getResources(), 
                        ImageDecoder.decodeBitmap(IconFactory.getArrowIcon())));
                break;
        }
    }

    /**
     * Returns to the pull state after refreshing: arrow visible, spinner gone, pull text shown.
     */
    public void reset() {
        label.setText(pullLabel);
        arrow.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public void pullToRefresh() {
        label.setText(pullLabel);

        // Clearing first stops a running or filled rotation, so the new one starts from its own
        // start angle.
        arrow.clearAnimation();
        arrow.startAnimation(reverseFlipAnimation);
    }

    public void releaseToRefresh() {
        label.setText(releaseLabel);

        arrow.clearAnimation();
        arrow.startAnimation(flipAnimation);
    }

    public void refreshing() {
        label.setText(refreshingLabel);

        arrow.clearAnimation();
        // INVISIBLE keeps the arrow's space while the spinner appears in the same place.
        arrow.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Set the text to display when the pull event is in progress
     * 
     * @param pullLabel
     *            - Label to display
     */
    public void setPullLabel(String pullLabel) {
        // The setters only store text; the label changes on the next state call.
        this.pullLabel = pullLabel;
    }

    /**
     * Set the text to display when the refresh event is occurring
     * 
     * @param refreshingLabel
     *            - Label to display
     */
    public void setRefreshingLabel(String refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    /**
     * Set the text to display when the user has released their finger and a
     * refresh will occur
     * 
     * @param releaseLabel
     *            - Label to display
     */
    public void setReleaseLabel(String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    /* 用于修改 textview 颜色 */
    public void setTextColor(int color) {
        label.setTextColor(color);
    }
}
