/*
 * Hosts a single bonus in a windowed or full-screen frame, reading the bonus from the launching
 * intent and a DLYProvider from a static listener set before launch. onCreate asks the listener
 * for the provider, binds the inner BonusHandler to this activity, inflates the layout and hands
 * bonus and provider to the BonusReaderLayout. Layout events come back through a
 * BonusReaderListener: failures, ready files and close clicks finish the activity, permission
 * requests go through the handler, and the full-screen button toggles the WindowizerLayout. On
 * destroy the listener is told, the layout is cleared and the handler released and nulled.
 */
package com.elvavia.reader2016;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elvavia.reader2016.bonus.Bonus;
import com.elvavia.reader2016.bonus.BonusReaderLayout;
import com.elvavia.reader2016.media.MediaView;
import com.elvavia.reader2016.providers.DLYProvider;
import com.elvavia.reader2016.utils.views.WindowizerLayout;

public class BonusReaderActivity extends AppCompatActivity
{
    //////////////////////////////////////////////////////////
    // LISTENER  /////////////////////////////////////////////
    //////////////////////////////////////////////////////////
    interface BonusReaderActivityListener
    {
        DLYProvider onBonusReaderActivityCreated(BonusReaderActivity bonusReaderActivity);
        void onBonusReaderActivityDestroyed(BonusReaderActivity bonusReaderActivity);
        void onBonusReaderActivityResourceOpenFailed();
    }
    /**
     * Static, so it is shared by every instance and must be set before launch; when it is null no
     * provider is obtained and no events are reported.
     */
    private static BonusReaderActivityListener sActivityListener = null;
    public static void setBonusReaderActivityListener(BonusReaderActivityListener listener)
    {
        sActivityListener = listener;
    }

    //////////////////////////////////////////////////////////
    // BONUS HANDLER INSTANCE ////////////////////////////////
    //////////////////////////////////////////////////////////
    private BonusHandler mBonusHandler = new BonusHandler()
    {
        @Override
        void clearBonus()
        {
            // The view is looked up on each call rather than read from mBonusLayout; if the layout
            // lacks it, the call does nothing.
            BonusReaderLayout bonusReader =  ((BonusReaderLayout) findViewById(R.id.bonusLayout));
            if (bonusReader != null)
                bonusReader.clearBonus();
        }

        @Override
        void showBonus(Bonus bonus, DLYProvider dlyProvider)
        {
            BonusReaderLayout bonusReader =  ((BonusReaderLayout) findViewById(R.id.bonusLayout));
            if (bonusReader != null)
                bonusReader.showBonus(bonus, dlyProvider);
        }
    };

    /**
     * Intent extra key, prefixed with the class name to keep it distinct; the launcher must put a
     * Parcelable Bonus under it.
     */
    public static final String BONUS_EXTRA = BonusReaderActivity.class.getName() + ".BONUS_EXTRA";


    //////////////////////////////////////////////////////////
    // INSTANCE //////////////////////////////////////////////
    //////////////////////////////////////////////////////////
    private WindowizerLayout    mWindowizer;
    private BonusReaderLayout   mBonusLayout;


    //////////////////////////////////////////////////////////
    // OVERRIDES /////////////////////////////////////////////
    //////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

         /* DLY PROVIDER */
        DLYProvider dlyProvider = (sActivityListener != null ?
                sActivityListener.onBonusReaderActivityCreated(this) : null);

        // Binding the activity before the bonus is shown gives any permission dialog the layout
        // raises a context to attach to.
        mBonusHandler.setActivity(this);

        initViews(dlyProvider);
        initListeners();
    }

    private void initViews(DLYProvider dlyProvider)
    {
        // 1. Content view
        setContentView(R.layout.activity_bonus_reader);
        mWindowizer = (WindowizerLayout) findViewById(R.id.windowizer);
        // The reader always opens windowed; onFullScreenButtonClick toggles from this state.
        mWindowizer.windowize();

        // 2.Bonus
        Bonus bonus = getIntent().getParcelableExtra(BONUS_EXTRA);
        mBonusLayout = ((BonusReaderLayout) findViewById(R.id.bonusLayout));

        if (null != mBonusHandler)
            mBonusHandler.showBonus(bonus, dlyProvider);
    }

    private void initListeners()
    {
        // 1. Finish
        mWindowizer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A click on the windowizer frame itself closes the reader.
                finish();
            }
        });

        mBonusLayout.setBonusReaderListener(new BonusReaderLayout.BonusReaderListener()
        {
            @Override
            public void onBonusOpenFailed()
            {
                // The failure is reported before finishing, so the listener hears of it while this
                // activity still exists.
                if (sActivityListener != null)
                    sActivityListener.onBonusReaderActivityResourceOpenFailed();

                finish();
            }

            @Override
            public void onMiscFileReady(Uri uri)
            {
                // Offers the ready file to other apps through a picker, then closes this reader.
                ReaderController.showAppPicker(BonusReaderActivity.this, uri);
                finish();
            }

            @Override
            public void onPermissionsRequired(String message, String[] permissions, MediaView.PermissionCallback callback)
            {
                if (null != mBonusHandler)
                    mBonusHandler.requirePermissions(message, permissions, callback);
            }

            @Override
            public boolean onFullScreenButtonClick()
            {
                // Returns true when the new state is full screen and false after going back to
                // windowed mode.
                if (mWindowizer.isFullScreen())
                {
                    mWindowizer.windowize();
                    return false;
                }
                else
                {
                    mWindowizer.fullScreenize();
                    return true;
                }
            }

            @Override
            public void onCloseButtonClick()
            {
                /* Finish Activity bonus */
                finish();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        /* Activity Listener */
        if (sActivityListener != null)
            sActivityListener.onBonusReaderActivityDestroyed(this);

        /* BonusReaderLayout clear */
        if (null != mBonusHandler)
            mBonusHandler.clearBonus();

        // Bonus handler
        if (null != mBonusHandler)
            mBonusHandler.release();

        // With the handler nulled, any later permission result skips it and goes to the default
        // handling below.
        mBonusHandler = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // The handler consumes only code 102; any other code, or a result arriving after destroy,
        // goes to the superclass.
        if (null == mBonusHandler || !mBonusHandler.onRequestPermissionsResult(requestCode, grantResults))
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
