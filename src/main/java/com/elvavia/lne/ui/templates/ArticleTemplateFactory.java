/*
 * Fills an HTML template from the assets with one article's fields to produce the page shown for
 * its content. Every call reads the template again and resolves the accent color. Each missing
 * optional field is replaced with an empty string before formatting.
 */
package com.elvavia.lne.ui.templates;

import android.content.Context;
import android.text.TextUtils;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.utils.files.AssetsUtils;

import java.io.IOException;

public class ArticleTemplateFactory
{
    public static final String ARTICLE_CONTENT_TEMPLATE_PATH
            = "templates/article/article_content_template.html";

    private static final String ID = "article_image";
    private static final String IMG_TAG = "<img src=\"%s\" alt=\"%s\">";

    private static final String ELEMENT_MAX_WIDTH = "100%";
    /**
     * Keeps only the red, green and blue bytes of an ARGB color int and drops alpha: 0xFF336699
     * becomes 0x336699.
     */
    private static final int CSS_COLOR_MASK = 0x00FFFFFF;

    public static String applyTemplate(Context context, LNEArticle article)
    {
        String template;
        try
        {
            template = AssetsUtils.getAssetAsString(context, ARTICLE_CONTENT_TEMPLATE_PATH);
            int accentColor = context.getResources().getColor(R.color.lneDarkRed);

            String imageHtml = (article.imageUrl == null) ?
                    "" :
                    String.format(IMG_TAG, article.imageUrl, ID);

            // Only the first section is shown as category. Sections and authors must be non-null
            // lists, since size() is called on them.
            String category = (article.sections.size() == 0) ?
                    "" :
                    article.sections.get(0);

            String imageDescription = (article.header == null) ?
                    "" :
                    article.header;

            String title = (article.title == null) ?
                    "" :
                    article.title;

            String subtitle = (article.subtitle == null) ?
                    "" :
                    article.subtitle;

            // Authors are joined with ", " and then inserted into the fromAuthor string resource.
            String authors = (article.authors.size() == 0) ?
                    "" :
                    context.getString(R.string.fromAuthor, TextUtils.join(", ", article.authors));

            String content = (article.htmlContent == null) ?
                    "" :
                    article.htmlContent;

            // Argument order must match the template's placeholders one for one: color, max width,
            // image tag, category, subtitle, title, image description, authors, content.
            return String.format(template, (accentColor & CSS_COLOR_MASK), ELEMENT_MAX_WIDTH,
                    imageHtml, category, subtitle, title, imageDescription, authors, content);
        }
        catch(IOException e)
        {
            throw new RuntimeException("Could not retrieve  \"article content\" template from assets", e);
        }
    }
}
