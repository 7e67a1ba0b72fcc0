/*
 * Shows a swipeable series of slide images whose bytes come from a SlideshowData provider. open
 * stores the provider in a static field, builds a pager adapter sized by the provider's size(),
 * and resets the indicator. Each page fragment reads that static field in onCreateView, opens its
 * slide stream and decodes it off the main thread. Listeners keep the pager and the indicator in
 * step in both directions. close clears the static field, so fragments created after it show a
 * placeholder icon instead of a slide.
 */
package com.elvavia.reader2016.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvavia.reader2016.R;
import com.elvavia.reader2016.utils.views.SlideIndicatorView;

import java.io.IOException;
import java.io.InputStream;

public class SlideshowMediaView extends RelativeLayout implements MediaView<SlideshowMediaView.SlideshowData> {

    /** Extra to pass position to fragment */
    private static final String POSITION_EXTRA = SlideshowMediaView.class.getName() + ".POSITION_EXTRA";
    private ViewPager m_slidePager;
    private SlideIndicatorView m_slideIndicator;
    /**
     * Static so the static nested fragments, which the FragmentManager creates with no reference
     * to this view, can still reach the data; it holds one provider at a time for every instance,
     * set by open and cleared by close.
     */
    private static SlideshowData s_slideStreams;

    //region MediaView methods
    public SlideshowMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initViews has to run first, because the listeners are attached to the fields it fills
        // in.
        initViews();
        initListeners();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.media_slideshow, this);
        m_slidePager = (ViewPager) findViewById(R.id.slidePager);
        // ViewPager raises any limit below 1 to its default of 1, so neighbouring pages are still
        // created and decoded ahead of time.
        m_slidePager.setOffscreenPageLimit(0);
        m_slideIndicator = (SlideIndicatorView) findViewById(R.id.slideIndicator);
    }

    private void initListeners() {
        m_slidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
            public void onPageScrolled(int i, float v, int i2) {}

			@Override
            public void onPageSelected(int i) {
                // Keeps the indicator on the page the user swiped to.
                m_slideIndicator.setCurrentItem(i);
            }

			@Override
            public void onPageScrollStateChanged(int i) {}
        });

        m_slideIndicator.setOnIndicatorClickListener(new SlideIndicatorView.OnIndicatorClickListener() {

			@Override
            public void onIndicatorClick(int position) {
                // Moving the pager fires onPageSelected above, which sets the same position on the
                // indicator again.
                m_slidePager.setCurrentItem(position);
            }
        });
    }

    @Override
    public void open(SlideshowData slideStreamProvider) {
        // The provider must be stored before the adapter is set, because setting the adapter leads
        // to fragments being created, and they read s_slideStreams in onCreateView.
        setSlideStreams(slideStreamProvider);
        // The cast requires the view's context to be an AppCompatActivity; any other context
        // throws ClassCastException here.
        SlideshowAdapter adapter = new SlideshowAdapter(((AppCompatActivity) getContext()).getSupportFragmentManager(), slideStreamProvider.size());
        m_slidePager.setAdapter(adapter);

        // For a provider of size 5, the indicator shows 5 items with the first selected, matching
        // the pager's starting page.
        m_slideIndicator.setCount(adapter.getCount());
        m_slideIndicator.setCurrentItem(0);
    }

    @Override
    public void close() {
        setSlideStreams(null);
    }

    @Override
    public void setMiscFileObserver(MiscFileObserver miscFileObserver) {}

    private static synchronized void setSlideStreams(SlideshowData slideStreamProvider) {
        s_slideStreams = slideStreamProvider;
    }
    //endregion

    //region Providers
    public static class SlideshowAdapter extends FragmentPagerAdapter {
		/**
		 * Page count is fixed when the adapter is built; later changes to the provider's size are
		 * not seen.
		 */
		private final int m_count;

		public SlideshowAdapter(FragmentManager fm, int count) {
			super(fm);
			m_count = count;
		}

		@Override
		public Fragment getItem(int position) {
			SlideshowFragment slideFragment = new SlideshowFragment();
			Bundle args = new Bundle();
			args.putInt(POSITION_EXTRA, position);
			slideFragment.setArguments(args);
			return slideFragment;
		}

		@Override
		public int getCount() {
			return m_count;
		}
    }

    public static class SlideshowFragment extends Fragment {
        private static final String TAG = "SlideshowMediaView$SlideshowFragment";

        private ImageView m_slideView;
        private int m_position;
        private Bitmap m_slide;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (getArguments() != null) {
				m_position = getArguments().getInt(POSITION_EXTRA);
			} else {
				m_position = -1;
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			m_slideView = (ImageView) inflater.inflate(R.layout.fragment_slide, container, false);

			// Shows the placeholder when there is no provider or the position is past its end;
			// with size 3, position 3 fails 3 > 3 and gets the placeholder.
			if (s_slideStreams != null && s_slideStreams.size() > m_position) {
				try {
					final InputStream srcSlide = s_slideStreams.createSlideStream(m_position);
					// Decoding runs off the main thread; the bitmap is applied in onPostExecute.
					new AsyncBitmapStreamDecoder().execute(srcSlide);
				} catch (IOException e) {
					Log.e(getClass().getName(), "onCreateView", e);
					m_slideView.setImageResource(R.drawable.ic_do_not_disturb_alt_white_32dp);
				}
			} else {
                m_slideView.setImageResource(R.drawable.ic_do_not_disturb_alt_white_32dp);
			}
			return m_slideView;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
            if (m_slideView != null) {
                // The image is cleared before the bitmap is recycled in destroySlide, so the view
                // no longer draws a recycled bitmap.
                m_slideView.setImageResource(0);
                m_slideView = null;
            }
			destroySlide();
		}

        private void destroySlide() {
            Log.e(TAG, this + " pos "+m_position+" : destroySlide()");
            if (m_slide != null) {
                // The isRecycled check keeps a bitmap from being recycled twice.
                if (!m_slide.isRecycled()) m_slide.recycle();
                m_slide = null;
            }
        }

        //region AsyncTask Decoder
        private class AsyncBitmapStreamDecoder extends AsyncTask<InputStream, Void, Bitmap> {

			@Override
            protected Bitmap doInBackground(InputStream... srcSlides) {
				InputStream src = srcSlides[0];
				// decodeStream returns null for data it cannot decode; setImageBitmap(null) then
				// leaves the slide empty.
				Bitmap slide = BitmapFactory.decodeStream(src);
				try {
					// The task owns the stream that createSlideStream opened and closes it once
					// decoding ends.
					src.close();
				} catch (IOException e) {
					Log.d(getClass().getName(), "AsyncBitmapStreamDecoder", e);
				}
                return slide;
            }

            @Override
            protected void onPostExecute(Bitmap slide) {
                // The fragment's view may have been destroyed while decoding ran; in that case
                // nothing shows the bitmap, so it is recycled at once.
                if (m_slideView != null) {
					m_slideView.setImageBitmap(slide);
                    // The new bitmap is set on the view before the old one is recycled, so the
                    // view never draws a recycled bitmap.
                    destroySlide();
                    m_slide = slide;
                } else if (slide != null) {
                    slide.recycle();
                }
            }
        }
        //endregion
    }
    //endregion

    public interface SlideshowData {
        /**
         * Each call opens a new stream for that slide; the decoder task closes it.
         */
        InputStream createSlideStream(int position) throws IOException;

        int size();
    }
}
