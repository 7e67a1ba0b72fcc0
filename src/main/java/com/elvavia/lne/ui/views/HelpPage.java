/*
 * Builds one help tutorial page from a fixed table of image, title and message resources, chosen
 * by page index. The constructor hides the left arrow on the first page. On the last page it hides
 * the right arrow and shows the OK button, whose click handler is supplied afterwards through
 * setOkButtonClickListener.
 */
package com.elvavia.lne.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavia.lne.R;

public class HelpPage extends LinearLayout
{
    private final TextView m_okButton;

    /**
     * Array order is page order, and getCount is derived from its length, so adding an entry
     * lengthens the tutorial.
     */
    private final static HelpPageResources[] HELP_PAGES_RES =
            {
                    new HelpPageResources(R.drawable.main_aide_screen1, R.string.helpTitle1, R.string.helpMessage1),
                    new HelpPageResources(R.drawable.main_aide_screen2, R.string.helpTitle2, R.string.helpMessage2),
                    new HelpPageResources(R.drawable.main_aide_screen3, R.string.helpTitle3, R.string.helpMessage3)
            };

    public static int getCount()
    {
        return HELP_PAGES_RES.length;
    }

    public HelpPage(Context context, int position)
    {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.help_page, this);

        // position must be in 0..getCount()-1, or the array access throws.
        HelpPageResources helpPageRes = HELP_PAGES_RES[position];

        // Image
        ImageView helpImage = (ImageView) findViewById(R.id.helpImage);
        helpImage.setImageResource(helpPageRes.imgResId);

        // Title
        TextView helpTitle = (TextView) findViewById(R.id.helpTitle);
        helpTitle.setText(helpPageRes.titleResId);

        // Text
        TextView helpMessage = (TextView) findViewById(R.id.helpMessage);
        helpMessage.setText(helpPageRes.messageResId);

        m_okButton = (TextView) findViewById(R.id.okButton);

        if (position == 0)
        {
            ImageView leftArrow = (ImageView) findViewById(R.id.leftArrow);
            leftArrow.setVisibility(GONE);
        }

        // Last page of the help tutorial
        else if (position == getCount() - 1)
        {
            ImageView rightArrow = (ImageView) findViewById(R.id.rightArrow);
            rightArrow.setVisibility(GONE);

            m_okButton.setVisibility(VISIBLE);
        }
    }

    public void setOkButtonClickListener(View.OnClickListener onClickListener)
    {
        m_okButton.setOnClickListener(onClickListener);
    }

    /**
     * Holds the three resource ids for one help page.
     */
    private static class HelpPageResources
    {
        public final int imgResId;
        public final int titleResId;
        public final int messageResId;

        private HelpPageResources(int imgResId, int titleResId, int messageResId)
        {
            this.imgResId = imgResId;
            this.titleResId = titleResId;
            this.messageResId = messageResId;
        }
    }
}
