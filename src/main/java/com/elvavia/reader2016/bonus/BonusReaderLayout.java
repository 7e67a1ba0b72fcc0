package com.elvavia.reader2016.bonus;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.reader2016.R;
import com.elvavia.reader2016.exceptions.ReaderExceptions;
import com.elvavia.reader2016.media.MediaView;
import com.elvavia.reader2016.providers.DLYProvider;

/**
 * Shows one bonus at a time in a floating window over the articles reader; extract and insert move
 * the media container between layouts.
 */
public class BonusReaderLayout extends RelativeLayout {

    public interface BonusReaderListener extends MediaView.MiscFileObserver{
        void onCloseButtonClick();
        //returns true if now in fullscreen mode, false otherwise.
        boolean onFullScreenButtonClick();
        void onBonusOpenFailed();
    }

    private static final String TAG = BonusReaderLayout.class.getSimpleName();

    private MediaView m_mediaView;
    private BonusReaderListener m_bonusReaderListener;
    private ImageView m_windowModifButton;
    private boolean m_alignBottom;

    /**
     * Set by this layout's buttons so the host can tell that a tap was already handled here.
     */
    private boolean m_lastTapWasForMe = false;

    /**
     * Returns whether the last tap hit one of this layout's buttons and clears the flag, so each
     * tap is reported at most once.
     */
    public boolean consumeTap() {
        boolean lastTapWasForMe = m_lastTapWasForMe;
        m_lastTapWasForMe = false;
        return lastTapWasForMe;
    }

    public void setBonusReaderListener(BonusReaderListener listener){
        m_bonusReaderListener = listener;
    }

    public BonusReaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any bonus already shown; when the source is null the listener is told and nothing
     * is inflated.
     */
    public void showBonus(Bonus bonus, DLYProvider dlyProvider){
        if(showingBonus()){
            clearBonus();
        }
        // getSrcType decides what kind of object the provider must return for this bonus.
        Object src = dlyProvider.getBonusDataSource(bonus.src, bonus.getSrcType());

        if(src==null){
            Log.e(TAG, "Failed getting bonus resource");
            if(m_bonusReaderListener != null){
                m_bonusReaderListener.onBonusOpenFailed();
            }
            return;
        }

        int layoutId;
        // Full-screen-fit types get a full-screen toggle; the others get a top or bottom alignment
        // toggle.
        boolean fullScreenFit = false;

        switch (bonus.type){
            case EXTERNAL_LINK:
                // External links are never shown in this layout. QUIZZ has a source type but no
                // layout here, so it ends in the default throw.
                throw new ReaderExceptions("Bonus type " + bonus.type + " does not need layout !");
            case VIDEO:
                layoutId = R.layout.bonus_video;
                fullScreenFit = true;
                break;
            case IMAGE:
                layoutId = R.layout.bonus_image;
                fullScreenFit = true;
                break;
            case AUDIO:
                layoutId = R.layout.bonus_audio;
                break;
            case SLIDESHOW:
                layoutId = R.layout.bonus_slideshow;
                fullScreenFit = true;
                break;
            case MISC_FILE:
                layoutId = R.layout.bonus_misc;
                break;
            case EMBEDDED_LINK:
                layoutId = R.layout.bonus_web;
                fullScreenFit = true;
                break;
            default:
                throw new ReaderExceptions("Bonus type " + bonus.type + " not handled yet !");

        }
        // Inflating with this layout as root attaches the content, so the findViewById calls below
        // search it.
        LayoutInflater.from(getContext()).inflate(layoutId, this);
        // Must follow inflation: getMediaContainer returns null while the layout has no children.
        makeContainerRetainClicks();
        ImageView closeButton = (ImageView) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_lastTapWasForMe = true;
                if ( m_bonusReaderListener != null){
                    m_bonusReaderListener.onCloseButtonClick();
                }
            }
        });
        ((TextView)findViewById(R.id.bonusTitle)).setText(bonus.title);
        m_windowModifButton = (ImageView) findViewById(R.id.windowModifButton);
        // A newly shown bonus using the alignment toggle always starts aligned to the bottom.
        applyWindowModifButtonBehavior(fullScreenFit, true);

        m_mediaView = (MediaView) findViewById(R.id.mediaView);
        // The observer is attached before open so it is in place for anything that open reports.
        m_mediaView.setMiscFileObserver(m_bonusReaderListener);
        m_mediaView.open(src);
    }

    private void makeContainerRetainClicks(){
        //to prevent you click by mistake under the bonus layout
        getMediaContainer().setOnTouchListener(new OnTouchListener() {
            //consumes the tap so it doesn't reach the ArticlesReader behind bonusReaderLayout
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * True while m_mediaView is set; only extractMediaContainer sets it back to null.
     */
    public boolean showingBonus() {
        return m_mediaView != null;
    }

    public void clearBonus() {
        if(m_mediaView != null)
            m_mediaView.close();
        removeAllViews();
    }
    /**
     * Takes the content of the view out of the layout, the container views are removed (floating window,
     * windowModifButton, ... but the media view is kept intact. The view returned can be inserted back
     * in the layout again (as long you use the <code>insertMediaContainer</code>
     * @see insertMediaContainer
     * @return the view removed or null if no view
     * */
    public View extractMediaContainer() {
        // Only the first child is returned; any other children are dropped by removeAllViews.
        View container = getChildAt(0);
        removeAllViews();
        // The media view is not closed here, so its state travels with the returned container.
        m_mediaView = null;
        m_windowModifButton = null;
        return container;
    }

    /**
     * Put (back) the media container in the view.
     * For the view given in parameter, all its inner views example are complete. If not, the result is undefined.
     * So use this method because it will retrieves all the required views.
     * @param mediaContainer the media container, must have been previously "extract" from another view
     * @param fullScreenFit whether the window button toggles fullscreen instead of vertical alignment
     * @param alignBottom whether the floating window is aligned to the bottom
     * @see extractMediaContainer
     * */
    public void insertMediaContainer(View mediaContainer, boolean fullScreenFit, boolean alignBottom) {
        // mediaContainer must have no parent, or addView throws.
        removeAllViews();
        addView(mediaContainer);
        makeContainerRetainClicks();

        // Unlike the handler in showBonus, this one clears the bonus itself before notifying the
        // listener.
        ImageView closeButton = (ImageView) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_lastTapWasForMe = true;
                clearBonus();
                if ( m_bonusReaderListener != null){
                    m_bonusReaderListener.onCloseButtonClick();
                }
            }
        });

        m_windowModifButton = (ImageView) findViewById(R.id.windowModifButton);
        applyWindowModifButtonBehavior(fullScreenFit, alignBottom);

        m_mediaView = (MediaView) findViewById(R.id.mediaView);
        // open is not called again, because the reused media view already holds its content.
        m_mediaView.setMiscFileObserver(m_bonusReaderListener);
    }

    /**
     * alignBottom only applies to the alignment toggle; full-screen-fit containers ignore it.
     */
    private void applyWindowModifButtonBehavior(boolean fullScreenFit, boolean alignBottom) {
        if(fullScreenFit) {
            m_windowModifButton.setImageResource(R.drawable.ic_fullscreen_selector);
            m_windowModifButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_lastTapWasForMe = true;
                    if (m_bonusReaderListener != null) {
                        boolean isFullScreenNow = m_bonusReaderListener.onFullScreenButtonClick();
                        // The button state follows the listener's answer; with no listener the tap
                        // is only marked as handled.
                        m_windowModifButton.setActivated(isFullScreenNow);
                    }
                }
            });
        }else{
            m_windowModifButton.setImageResource(R.drawable.ic_vertical_align_selector);
            m_windowModifButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_lastTapWasForMe = true;
                    // Flips between top and bottom based on the current alignment.
                    verticalAlignReader(!m_alignBottom);
                }
            });
            verticalAlignReader(alignBottom);
        }
    }

    /**
     * Requires the shown content to contain floatingWindow. The button is activated while the
     * window is aligned to the top.
     */
    private void verticalAlignReader(boolean alignBottom){
        View floatingView =findViewById(R.id.floatingWindow);
        LayoutParams layoutParams = (LayoutParams) floatingView.getLayoutParams();

        if(alignBottom){
            // The opposite rule is removed first; with both rules set the window would stretch to
            // the parent's full height.
            layoutParams.removeRule(ALIGN_PARENT_TOP);
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        }else{
            layoutParams.removeRule(ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(ALIGN_PARENT_TOP);
        }

        // Setting the params again requests a new layout pass with the changed rules.
        floatingView.setLayoutParams(layoutParams);
        m_alignBottom = alignBottom;
        m_windowModifButton.setActivated(!m_alignBottom);
    }

    public boolean getAlignBottom() {
        return m_alignBottom;
    }

    /**
     * Null when nothing is shown; falls back to this layout when the content has no
     * floatingWindow.
     */
    public View getMediaContainer() {
        View container = null;
        if(getChildCount()>0) {
            container = findViewById(R.id.floatingWindow);
            if(container == null){
                container = this;
            }
        }
        return container;
    }
}
