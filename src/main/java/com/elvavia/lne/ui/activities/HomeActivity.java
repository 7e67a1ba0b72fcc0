/*
 * Launch screen: on creation it reads whether the app has run before, then builds either a
 * swipeable launch pager with arrows (smartphones) or a fixed list of tab items (other devices).
 * On first launch it also shows a paged help overlay. If a saved user exists, it is re-checked
 * with the server while a waiting layout is shown. The waiting layout's visibility is the shared
 * gate: the close button and tab selections only switch activity once it is GONE. The arrows page
 * the help overlay while it is visible, and the launch pager otherwise.
 */
package com.elvavia.lne.ui.activities;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.lne.LNEApplication;
import com.elvavia.lne.R;
import com.elvavia.lne.manager.enums.UserType;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEUser;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.elvavia.lne.ui.adapters.HelpPagerAdapter;
import com.elvavia.lne.ui.adapters.LaunchPagerAdapter;
import com.elvavia.lne.ui.enums.NavigationDestination;
import com.elvavia.lne.ui.enums.Tab;
import com.elvavia.lne.ui.listeners.TabSelectionListener;
import com.elvavia.lne.ui.views.HelpPage;
import com.elvavia.lne.ui.views.LaunchListItemView;
import com.elvavia.lne.ui.views.common.AdjustingLayout;
import com.elvavia.lne.utils.display.ActivityUtils;
import com.elvavia.lne.webservices.azme.AZMETagger;
import com.elvavia.lne.webservices.classic.LNERequestQueue;
import com.elvavia.lne.webservices.classic.callbacks.LoginCallback;

import java.text.ParseException;
import java.util.List;

public class HomeActivity extends FragmentActivity implements LoginCallback, TabSelectionListener
{
    /**
     * Static, so the destination survives across HomeActivity instances until onNavigation or
     * clearNavigation replaces it; the close button reads it at click time.
     */
    private static NavigationDestination destOnClose = NavigationDestination.PressReview_EDITION_OF_THE_DAY;

    public static void onNavigation(NavigationDestination destination)
    {
        destOnClose = destination;
    }

    public static void clearNavigation()
    {
        destOnClose = NavigationDestination.PressReview_EDITION_OF_THE_DAY;
    }

    /**
     * Computed once in initData and only used while building views; closeHelp updates the stored
     * preference but not this field.
     */
    private boolean m_isFirstLaunch;

    private ImageView m_homeCloseButton;

    private ViewPager m_lneLaunchPager;
    private ImageView m_leftArrow;
    private ImageView m_rightArrow;

    private RelativeLayout m_helpLayout;
    private ImageView m_helpCloseButton;
    private ViewPager m_helpPager;
    private ImageView m_helpPagingDots;

    private LinearLayout m_waitingLayout;
    private TextView m_waitingText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Order matters: initViews reads m_isFirstLaunch, initListeners needs the bound views, and
        // startFlow calls showWaitingView, which needs m_waitingLayout.
        initData();
        initViews();
        initListeners();
        startFlow();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reapplied on every resume rather than once, since the system can clear this flag while
        // the activity is away.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        // Paired with onPageClose in onPause, so each visible period is tagged as one page view.
        AZMETagger.onPageOpen(this, "HOME", null);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AZMETagger.onPageClose();
    }

    private void initData()
    {
        m_isFirstLaunch = !LNEPreferences.hasAlreadyBeenLaunched();
    }

    private void initViews()
    {
        setContentView(R.layout.activity_home);

        m_homeCloseButton = (ImageView) findViewById(R.id.homeCloseButton);

        m_lneLaunchPager = (ViewPager) findViewById(R.id.lneLaunchPager);
        m_leftArrow = (ImageView) findViewById(R.id.leftArrow);
        m_rightArrow = (ImageView) findViewById(R.id.rightArrow);

        AdjustingLayout al = (AdjustingLayout) findViewById(R.id.lneLaunchLayout);
        // Both branches start with the left arrow hidden and, on smartphones, the right one shown,
        // matching page 0 of the pager.
        if (ActivityUtils.isSmartphone(this))
        {
            m_lneLaunchPager.setVisibility(View.VISIBLE);

            m_leftArrow.setVisibility(View.GONE);
            m_rightArrow.setVisibility(View.VISIBLE);

            al.setVisibility(View.GONE);

            Display d = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            d.getSize(size);

            LaunchPagerAdapter adapter = new LaunchPagerAdapter(getSupportFragmentManager());
            m_lneLaunchPager.setAdapter(adapter);
            // Keeps up to three pages on each side of the current one alive instead of recreating
            // them while swiping.
            m_lneLaunchPager.setOffscreenPageLimit(3);
        }
        else
        {
            m_lneLaunchPager.setVisibility(View.GONE);

            m_leftArrow.setVisibility(View.GONE);
            m_rightArrow.setVisibility(View.GONE);

            al.setVisibility(View.VISIBLE);
            for (int i = 0; i < al.getChildCount(); i++)
            {
                // Every child of the adjusting layout must be a LaunchListItemView, or this cast
                // throws; each one reports taps back through onTabSelected.
                LaunchListItemView item = (LaunchListItemView) al.getChildAt(i);
                item.setTabSelectionListener(this);
            }

            m_leftArrow.setVisibility(View.GONE);
            m_rightArrow.setVisibility(View.VISIBLE);
        }

        m_helpLayout = (RelativeLayout) findViewById(R.id.helpLayout);
        m_helpCloseButton = (ImageView) findViewById(R.id.helpCloseButton);
        m_helpPager = (ViewPager) findViewById(R.id.helpPager);
        m_helpPagingDots = (ImageView) findViewById(R.id.helpPagingDots);

        // The help adapter is only attached on first launch; otherwise the help layout keeps
        // whatever visibility the layout file declares.
        if (m_isFirstLaunch)
        {
            HelpPagerAdapter adapter = new HelpPagerAdapter(getSupportFragmentManager());
            m_helpPager.setAdapter(adapter);
            m_helpLayout.setVisibility(View.VISIBLE);
        }

        m_waitingLayout = (LinearLayout) findViewById(R.id.waitingLayout);
        m_waitingText = (TextView) findViewById(R.id.waitingText);
    }

    private void initListeners()
    {
        m_helpCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeHelp();
            }
        });

        m_helpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int arg0)
            {
                // The page index becomes the drawable level, so a level-based drawable can show
                // the dot for the current help page.
                m_helpPagingDots.getDrawable().setLevel(arg0);
                // With HelpPage.getCount() of 4, for example, page 3 hides the right arrow and
                // page 0 hides the left one.
                if (arg0 < HelpPage.getCount() - 1)
                {
                    m_rightArrow.setVisibility(View.VISIBLE);
                }
                else
                {
                    m_rightArrow.setVisibility(View.GONE);
                }
                if (arg0 > 0)
                {
                    m_leftArrow.setVisibility(View.VISIBLE);
                }
                else
                {
                    m_leftArrow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }
        });

        m_homeCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Navigation is refused with a toast while the saved user is still being checked.
                if (userIsChecked())
                {
                    ActivityUtils.switchActivity(HomeActivity.this, destOnClose.getRelatedActivityClass(), destOnClose);
                }
            }
        });

        // The launch-pager listener and the arrow click handlers are registered only on
        // smartphones; on other devices the arrows get no click handler here.
        if (ActivityUtils.isSmartphone(this))
        {
            m_lneLaunchPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrollStateChanged(int arg0)
                {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2)
                {
                }

                @Override
                public void onPageSelected(int arg0)
                {
                    // Assumes one launch page per Tab value: with 4 tabs, page 3 is last and hides
                    // the right arrow.
                    if (arg0 < Tab.values().length - 1)
                    {
                        m_rightArrow.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        m_rightArrow.setVisibility(View.GONE);
                    }
                    if (arg0 > 0)
                    {
                        m_leftArrow.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        m_leftArrow.setVisibility(View.GONE);
                    }
                }
            });

            m_leftArrow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // ViewPager clamps out-of-range indices, so pressing left on page 0 leaves the
                    // page unchanged.
                    if (m_helpLayout.getVisibility() == View.VISIBLE)
                    {
                        m_helpPager.setCurrentItem(m_helpPager.getCurrentItem() - 1);
                    }
                    else
                    {
                        m_lneLaunchPager.setCurrentItem(m_lneLaunchPager.getCurrentItem() - 1);
                    }
                }
            });

            m_rightArrow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (m_helpLayout.getVisibility() == View.VISIBLE)
                    {
                        m_helpPager.setCurrentItem(m_helpPager.getCurrentItem() + 1);
                    }
                    else
                    {
                        m_lneLaunchPager.setCurrentItem(m_lneLaunchPager.getCurrentItem() + 1);
                    }
                }
            });
        }
    }

    /**
     * Hides the overlay and resets the arrows to the launch pager's first-page state, whatever
     * page it shows. It then records that the first launch is done, so later creations skip the
     * help.
     */
    public void closeHelp()
    {
        m_helpLayout.setVisibility(View.GONE);
        if (m_lneLaunchPager.getVisibility() == View.VISIBLE)
        {
            m_leftArrow.setVisibility(View.GONE);
            m_rightArrow.setVisibility(View.VISIBLE);
        }
        else
        {
            m_leftArrow.setVisibility(View.GONE);
            m_rightArrow.setVisibility(View.GONE);
        }
        LNEPreferences.firstLaunchFinished();
    }

    /**
     * Advances only while the current index is below the pager's attached child-view count minus
     * one; on the last such page, it does nothing.
     */
    public void swipeNextHelpPage()
    {
        int currentPage = m_helpPager.getCurrentItem();
        if (currentPage < m_helpPager.getChildCount() - 1)
        {
            m_helpPager.setCurrentItem(currentPage + 1);
        }
    }

    private boolean userIsChecked()
    {
        // With no saved user, startFlow hides the waiting layout at once, so this is immediately
        // true.
        boolean isChecked = m_waitingLayout.getVisibility() == View.GONE;

        if (!isChecked)
        {
            ActivityUtils.showToast(this, R.string.waitCheckingUser);
        }

        return isChecked;
    }

    private void startFlow()
    {
        // A saved user triggers an asynchronous sync with this activity as callback. Both
        // onLoginSuccess and onLoginFailure hide the waiting view again, ending the gate.
        LNEUser user = LNEPreferences.loadUser();
        if (user != null)
        {
            showWaitingView(true, R.string.checkingUser);
            LNERequestQueue.getInstance(getApplicationContext()).processUserSync(user, this);
        }
        else
        {
            showWaitingView(false);
        }
    }

    private void showWaitingView(boolean show, int resId)
    {
        // Same as the one-argument form, but also replaces the waiting message.
        showWaitingView(show);
        m_waitingText.setText(resId);
    }

    private void showWaitingView(boolean show)
    {
        if (show)
        {
            m_waitingLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            m_waitingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoginSuccess(boolean saveUserOnly, LNEUser user, List<LNEArticle> pressLast50, List<LNEArticle> favorites, List<LNEArticle> otherFavorites)
    {
        // Only subscribed users are kept. Any other type is treated as expired: its saved data is
        // cleared and a dialog is shown.
        if (user.type == UserType.SUBSCRIBED_USER)
        {
            ActivityUtils.showToast(this, R.string.userChecked);
            // The user is saved before the lists, so a ParseException on the press list is only
            // printed. Favorites are still saved and the waiting view still closes.
            LNEPreferences.saveUser(user);
            LNEApplication.setOneSignalTags(user);
            if (pressLast50 != null)
            {
                try
                {
                    LNEPreferences.savePressLast50Selected(pressLast50);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
            // Favorites are saved only when both lists are non-null; if either is null, neither is
            // saved.
            if (favorites != null && otherFavorites != null)
            {
                LNEPreferences.saveFavorites(favorites, otherFavorites);
            }
            showWaitingView(false);
        }
        else
        {
            ActivityUtils.showDialog(this, R.string.userCheckFailed, R.string.userExpired);
            LNEPreferences.clearUserSavedData();
            showWaitingView(false);
        }
    }

    @Override
    public void onLoginFailure(boolean saveUserOnly, Throwable error)
    {
        // The saved user is kept on failure. Only the waiting view is hidden, so navigation
        // becomes possible without a confirmed check.
        ActivityUtils.showToast(this, R.string.userCheckFailed);
        showWaitingView(false);
    }

    @Override
    public void onTabSelected(Tab tab)
    {
        // Taps from the tablet list use the same gate as the close button, then open the tab's
        // default activity.
        if (userIsChecked())
        {
            ActivityUtils.switchActivity(this, tab.getDefaultActivityClass());
        }
    }
}
