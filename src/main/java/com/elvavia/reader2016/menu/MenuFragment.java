/*
 * Hosts a menu list in a retained fragment. onCreateView inflates the layout, builds the layout
 * manager and hides the delete button, and setUp later supplies the context and adapter and
 * rebinds the list. A static listener shared by every instance is told on each start that the
 * fragment is ready, and is called when delete is tapped. The button fades in and out through
 * setDeleteButtonVisiblity, and onDestroy unhooks the list, the button and the listener.
 */
package com.elvavia.reader2016.menu;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavia.reader2016.R;

public class MenuFragment extends Fragment
{
    /**
     * Static so the nested click listener can reach it without a fragment reference; setting or
     * clearing it affects every instance.
     */
    private static MenuFragmentListener mSMenuReaderListener;

    private LinearLayoutManager mLLM;
    private RVAdapter mAdapter;
    private Context mContext;
    private Animator.AnimatorListener mMenuAnimationListener;

    public MenuFragment()
    {
        // Keeps this instance, with its adapter and layout manager, across configuration changes
        // instead of recreating it.
        setRetainInstance(true);
    }

    public static void setMenuFragmentListener(MenuFragmentListener listener)
    {
        mSMenuReaderListener = listener;
    }

    public void setUp(Context ctx, RVAdapter adapter)
    {
        mContext = ctx;
        mAdapter = adapter;
        // Before onCreateView has run, getView() is null and this does nothing; the stored adapter
        // is then bound when onCreateView calls initViews.
        initViews(getView());    // init l'objet RecyclerView
    }

// <editor-fold desc="SYS" defaultstate="collapsed">
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.fragment_menu, container, false);
        // Built once per view creation and reused by every later initViews call, including the one
        // from setUp.
        mLLM = new LinearLayoutManager(mContext);
        initViews(v);
        if (v != null)
        {
            final FloatingActionButton menuDelete = (FloatingActionButton) v.findViewById(R.id.menuDelete);
            if (menuDelete != null)
            {
                menuDelete.setOnClickListener(new MyOnClickListener());
                menuDelete.setVisibility(View.GONE);
            }

            // Masque le bouton de suppression à la fin de l'animation de disparition
            mMenuAnimationListener = new Animator.AnimatorListener()
            {

                @Override
                public void onAnimationStart(Animator animator)
                {

                }

                @Override
                public void onAnimationEnd(Animator animator)
                {
                    if(null != menuDelete)
                    {
                        menuDelete.setVisibility(View.GONE);
                        // A ViewPropertyAnimator keeps its listener for later animations, so it is
                        // detached here to stop a later fade-in from ending in GONE.
                        menuDelete.animate()
                                .setListener(null);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animator)
                {

                }

            };
       }

        return v;
    } // fin onCreateView()


    private void initViews(View v)
    {
        if (v != null)
        {
            RecyclerView rv = (RecyclerView) v.findViewById(R.id.menuRecyclerView);
            rv.setHasFixedSize(true);
            rv.setTag(TAG_RV.TAG_RECYCLER_VIEW.name());    // tip pour tester le type d'instance
            rv.setLayoutManager(mLLM);
            rv.setAdapter(mAdapter);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, not only the first, so the listener may be handed the same instance
        // more than once.
        if (mSMenuReaderListener != null)
            mSMenuReaderListener.onMenuFragmentCreated(this);
    }

    /**
     * Views are found through the activity rather than this fragment's own view, and are unhooked
     * before every reference is dropped.
     */
    @Override
    public synchronized void onDestroy() {
        // Nettoyage des vues:
        FloatingActionButton delete = (FloatingActionButton)getActivity().findViewById(R.id.menuDelete);
        if (delete != null)
            delete.setOnClickListener(null);
        RecyclerView rv = (RecyclerView) getActivity().findViewById(R.id.menuRecyclerView);
        if (rv != null)
        {
            rv.setLayoutManager(null);
            rv.setTag(null);
            rv.setAdapter(null);
        }
        BookMark.instance().unselectAll();

        // Clears the shared listener, so taps and start notifications are ignored until
        // setMenuFragmentListener is called again.
        mSMenuReaderListener = null;
        mLLM = null;
        mAdapter = null;
        mMenuAnimationListener = null;
        mContext = null;
        super.onDestroy();
    }

    /**
     * Ident. des TAG de RecyclerViews
     */
    enum TAG_RV
    {
        TAG_RECYCLER_VIEW,
    }

    /**
     * Listener interne ; mis à part car utilisé du type statique dans MenuFragment.
     */
    private static class MyOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Read at click time, so a listener installed after the button was set up is still
            // used.
            if(null != mSMenuReaderListener) {
                mSMenuReaderListener.onMenuDeleteAction();
            }
        }
    } // fin Listener interne
    // </editor-fold desc="SYS">

    public void setDeleteButtonVisiblity(boolean visible)
    {
        if(null != getActivity())
        {
            FloatingActionButton fab = (FloatingActionButton)getActivity().findViewById(R.id.menuDelete);
            // Showing always restarts from alpha 0, so calling it while the button is already
            // visible replays the 500 ms fade-in.
            if(null != fab && visible)
            {
                fab.setVisibility(View.VISIBLE);
                fab.setAlpha(0f);
                // A fade-out still running is cancelled here; its listener would set GONE.
                fab.animate().setListener(null).alpha(1f).setDuration(500);
            }
            else if(null != fab && !visible)
            {
                // Bitwise comparison: only +0f skips the fade, while -0f still animates. When
                // skipped, the button keeps its visibility.
                if(Float.floatToIntBits(fab.getAlpha()) != Float.floatToIntBits(0f))
                {
                    fab.setVisibility(View.VISIBLE);
                    fab.setAlpha(1f);
                    // Forces full opacity first, so a button partway through a fade-in jumps to
                    // opaque, then fades over 500 ms before the listener sets GONE.
                    fab.animate()
                            .alpha(0f)
                            .setDuration(500)
                            .setListener(mMenuAnimationListener);
                }
            }
        }
    }

    public boolean getDeleteButtonVisiblity()
    {
        FloatingActionButton fab = (FloatingActionButton)getActivity().findViewById(R.id.menuDelete);

        // During a fade-out the button stays VISIBLE until the listener hides it, so this still
        // reports true for those 500 ms.
        return(null != fab && fab.getVisibility() == View.VISIBLE);
    }
}
