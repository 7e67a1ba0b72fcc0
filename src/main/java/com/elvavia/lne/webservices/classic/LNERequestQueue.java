package com.elvavia.lne.webservices.classic;

import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elvavia.lne.manager.enums.UserType;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEPressCategory;
import com.elvavia.lne.manager.models.LNEUser;
import com.elvavia.lne.manager.models.LNEWebCategory;
import com.elvavia.lne.utils.parsing.ParsingUtils;
import com.elvavia.lne.webservices.classic.callbacks.AddCommentCallback;
import com.elvavia.lne.webservices.classic.callbacks.ArticleCommentsCallback;
import com.elvavia.lne.webservices.classic.callbacks.ArticleRelatedCallback;
import com.elvavia.lne.webservices.classic.callbacks.ArticlesSearchCallback;
import com.elvavia.lne.webservices.classic.callbacks.CategoryArticlesCallback;
import com.elvavia.lne.webservices.classic.callbacks.ChangeFavoriteStateCallback;
import com.elvavia.lne.webservices.classic.callbacks.FavoriteArticlesCallback;
import com.elvavia.lne.webservices.classic.callbacks.LoginCallback;
import com.elvavia.lne.webservices.classic.callbacks.NewspaperGetCatalogCallback;
import com.elvavia.lne.webservices.classic.callbacks.PressCategoriesCallback;
import com.elvavia.lne.webservices.classic.callbacks.PressCategoriesUpdateCallback;
import com.elvavia.lne.webservices.classic.callbacks.PressEditionCallback;
import com.elvavia.lne.webservices.classic.callbacks.PressLast50SelectedCallback;
import com.elvavia.lne.webservices.classic.callbacks.PressSelectionCallback;
import com.elvavia.lne.webservices.classic.callbacks.RegisterCallback;
import com.elvavia.lne.webservices.classic.callbacks.UpdateUserCallback;
import com.elvavia.lne.webservices.classic.callbacks.WebSiteCategoriesCallback;
import com.elvavia.lne.webservices.classic.enums.LoginProcessStatus;
import com.elvavia.lne.webservices.classic.enums.SearchType;
import com.elvavia.lne.webservices.classic.processors.AddCommentProcessor;
import com.elvavia.lne.webservices.classic.processors.AddToFavoritesProcessor;
import com.elvavia.lne.webservices.classic.processors.ArticleCommentsProcessor;
import com.elvavia.lne.webservices.classic.processors.ArticleRelatedProcessor;
import com.elvavia.lne.webservices.classic.processors.ArticlesSearchProcessor;
import com.elvavia.lne.webservices.classic.processors.CategoryArticlesProcessor;
import com.elvavia.lne.webservices.classic.processors.FavoriteArticlesProcessor;
import com.elvavia.lne.webservices.classic.processors.LoginProcessor;
import com.elvavia.lne.webservices.classic.processors.NewspaperGetCatalogProcessor;
import com.elvavia.lne.webservices.classic.processors.PressCategoriesProcessor;
import com.elvavia.lne.webservices.classic.processors.PressCategoriesUpdateProcessor;
import com.elvavia.lne.webservices.classic.processors.PressEditionProcessor;
import com.elvavia.lne.webservices.classic.processors.PressLast50SelectedProcessor;
import com.elvavia.lne.webservices.classic.processors.PressSelectionProcessor;
import com.elvavia.lne.webservices.classic.processors.Processor;
import com.elvavia.lne.webservices.classic.processors.RegisterProcessor;
import com.elvavia.lne.webservices.classic.processors.RemoveFromFavoritesProcessor;
import com.elvavia.lne.webservices.classic.processors.UpdateUserProcessor;
import com.elvavia.lne.webservices.classic.processors.WebSiteCategoriesProcessor;
import com.elvavia.lne.webservices.classic.providers.QueueProvider;

import java.util.Calendar;
import java.util.List;

/**
 * Single entry point for the classic web services. It holds at most one running processor per
 * request kind, and processors hand themselves back through done() to free their slot. A request
 * matching the running one only replaces its callback.
 */
public class LNERequestQueue implements QueueProvider {

    private static LNERequestQueue s_instance;
    private final RequestQueue m_queue;
    private static Context m_appContext;
    private final String m_deviceId;

    // List of the current processors
    private LoginProcessor m_loginProcessor;
    private RegisterProcessor m_registerProcessor;
    private UpdateUserProcessor m_updateUserProcessor;
    private WebSiteCategoriesProcessor m_webSiteCategoriesProcessor;
    private CategoryArticlesProcessor m_categoryArticlesProcessor;
    private ArticlesSearchProcessor m_articlesSearchProcessor;
    private PressCategoriesProcessor m_pressCategoriesProcessor;
    private PressCategoriesUpdateProcessor m_pressCategoriesUpdateProcessor;
    private PressEditionProcessor m_pressEditionProcessor;
    private PressSelectionProcessor m_pressSelectionProcessor;
    private ArticleCommentsProcessor m_articleCommentsProcessor;
    private ArticleRelatedProcessor m_articleRelatedProcessor;
    private AddCommentProcessor m_addCommentProcessor;
    private PressLast50SelectedProcessor m_pressLast50SelectedProcessor;
    private FavoriteArticlesProcessor m_favoriteArticlesProcessor;
    private AddToFavoritesProcessor m_addToFavoritesProcessor;
    private RemoveFromFavoritesProcessor m_removeFromFavoritesProcessor;
    private NewspaperGetCatalogProcessor m_newspaperGetCatalogProcessor;

    /**
     * Only the first caller's context is used. Later contexts are ignored for the lifetime of the
     * instance.
     */
    public static LNERequestQueue getInstance(Context p_context) {

        if (null == s_instance) {

            s_instance = new LNERequestQueue(p_context);
        }

        return s_instance;
    }

    private LNERequestQueue(Context p_context) {

        m_appContext = p_context;
        // The device id is read once here and passed to the login and registration processors.
        m_deviceId = Settings.Secure.getString(p_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // One Volley queue is shared by every processor through getQueue().
        m_queue = Volley.newRequestQueue(m_appContext);
    }

    /**
     * Get the current status of the login
     *
     * @return USER_LOGGING_IN when a login is currently running, NOT_LOGGING_IN otherwise
     */
    public LoginProcessStatus getRegisteringStatus() {

        // Despite its name, this reports only on the login processor, not on registration.
        return null == m_loginProcessor ? LoginProcessStatus.NOT_LOGGING_IN : LoginProcessStatus.USER_LOGGING_IN;
    }

    /**
     * Set the callback of the running login
     *
     * @param p_callback The callback
     */
    public void setLoginCallback(LoginCallback p_callback) {

        // A login operation may be in progress; hand it the new callback
        if (null != m_loginProcessor) {

            // Does nothing when no login is running. The callback is not kept for a later login.
            m_loginProcessor.setCallback(p_callback);
        }
    }

    public void processAnonymousLogin(LoginCallback p_callback) {

        processReq_loginUser(p_callback, null, null, false);
    }

    public void processUserLogin(LoginCallback p_callback, String p_mail, String p_password) {

        processReq_loginUser(p_callback, p_mail, p_password, false);
    }

    /**
     * Sync and interactive logins share the same slot, so a sync request is dropped while a user
     * login runs, and the reverse.
     */
    private void processReq_loginUser(LoginCallback p_callback, String p_mail, String p_password, boolean p_sync) {

        // Only one login runs at a time. A call made while one is running is dropped, including
        // its callback and credentials, so that caller is never notified unless it uses
        // setLoginCallback.
        if (null == m_loginProcessor) {

            m_loginProcessor = new LoginProcessor(this, m_deviceId, p_mail, p_password, p_sync, p_callback);
            m_loginProcessor.process();
        }
    }

    public void processUserRegister(String p_mail, String p_password, String p_mobile, String p_postalCode, RegisterCallback p_callback) {

        // While a registration runs, the new mail, password, mobile and postal code are discarded
        // and only the callback is swapped. A null callback keeps the previous one.
        if (null != m_registerProcessor) {

            // Update the callback if the processor is already running
            if (null != p_callback) {

                m_registerProcessor.setCallback(p_callback);
            }
        } else {

            m_registerProcessor = new RegisterProcessor(this, m_deviceId, p_mail, p_password, p_mobile, p_postalCode, p_callback);
            m_registerProcessor.process();
        }
    }

    public void processUpdateUser(LNEUser p_user, String p_mail, String p_password, String p_mobile, String p_postalCode, int p_startDelivDateDays, List<Integer> p_categoryValues, List<Integer> p_newsletterValues, UpdateUserCallback p_callback) {

        // The same rule applies here: a running update keeps its original user data, and only a
        // non-null callback replaces the previous one.
        if (null != m_updateUserProcessor) {

            // Update the callback if the processor is already running
            if (null != p_callback) {

                m_updateUserProcessor.setCallback(p_callback);
            }
        } else {

            m_updateUserProcessor = new UpdateUserProcessor(this, p_user, p_mail, p_password, p_mobile, p_postalCode, p_startDelivDateDays, p_categoryValues, p_newsletterValues, p_callback);
            m_updateUserProcessor.process();
        }
    }

    public void processUserSync(LNEUser p_user, LoginCallback p_callback) {

        // Anonymous users sync through a login without credentials. Other users resend their
        // stored mail and password. Both paths set the sync flag.
        if (p_user.type == UserType.ANONYMOUS) {

            processReq_loginUser(p_callback, null, null, true);
        } else {

            processReq_loginUser(p_callback, p_user.mail, p_user.password, true);
        }
    }

    public void processWebSiteCategories(String p_url, WebSiteCategoriesCallback p_callback) {

        // Only one processor is allowed to perform the task in order to prevent issues
        if (null != m_webSiteCategoriesProcessor) {

            // Update the callback if the processor is already running
            if (null != p_callback) {

                m_webSiteCategoriesProcessor.setCallback(p_callback);
            }
        } else {

            m_webSiteCategoriesProcessor = new WebSiteCategoriesProcessor(this, p_url, p_callback);
            m_webSiteCategoriesProcessor.process();
        }
    }

    public void processCategoryArticles(String p_url, LNEWebCategory p_category, Point p_range, CategoryArticlesCallback p_callback) {

        // Requests are deduplicated by category and range. Another range, or another category with
        // the same range, replaces the held processor. The replaced one keeps running, but its
        // done() call no longer matches this field.
        if (m_categoryArticlesProcessor != null && m_categoryArticlesProcessor.getRange().equals(p_range)
                && m_categoryArticlesProcessor.getCategory().equals(p_category)) {

            if (p_callback != null) {

                m_categoryArticlesProcessor.setCallback(p_callback);
            }
        } else {

            // The processor is stored before process() runs, so a done() call from inside
            // process() still finds and clears it.
            m_categoryArticlesProcessor = new CategoryArticlesProcessor(this, p_url, p_category, p_range, p_callback);
            m_categoryArticlesProcessor.process();
        }
    }

    public void processWebSiteArticlesSearch(String p_url, String p_searchQuery, Point p_range, ArticlesSearchCallback p_callback) {

        processArticlesSearch(SearchType.SEARCH_WEBSITE, p_url, p_searchQuery, p_range, p_callback);
    }

    private void processArticlesSearch(SearchType p_type, String p_url, String p_searchQuery, Point p_range, ArticlesSearchCallback callback) {

        // A search is reused only when query, search type and range all match. A null query on the
        // held processor would throw here, and a null p_searchQuery never matches, so it always
        // starts a new search.
        boolean existingSearch = m_articlesSearchProcessor != null
                && m_articlesSearchProcessor.getQuery().equals(p_searchQuery)
                && m_articlesSearchProcessor.getCommand().equals(p_type)
                && m_articlesSearchProcessor.getRange().equals(p_range);

        if (existingSearch) {

            if (callback != null) {

                m_articlesSearchProcessor.setCallback(callback);
            }
        } else {

            // A null range can only reattach a callback to a running search with the same query
            // and type. Starting a new search without a range is rejected.
            if (p_range == null) {

                throw new IllegalArgumentException("Must specify range on new search");
            }

            m_articlesSearchProcessor = new ArticlesSearchProcessor(this, p_type, p_url, p_searchQuery, p_range, callback);
            m_articlesSearchProcessor.process();
        }
    }

    public void processArticleComments(LNEArticle p_article, String p_url, Point p_range, ArticleCommentsCallback p_callback) {

        // Only one processor is allowed to perform the task in order to prevent issues
        if (m_articleCommentsProcessor != null && m_articleCommentsProcessor.getRange().equals(p_range)
                && m_articleCommentsProcessor.getArticle().equals(p_article)) {

            if (p_callback != null) {

                m_articleCommentsProcessor.setCallback(p_callback);
            }
        } else {

            // Comments are deduplicated by article and range. A request for another article or
            // range starts its own processor.
            m_articleCommentsProcessor = new ArticleCommentsProcessor(this, p_url, p_article, p_range, p_callback);
            m_articleCommentsProcessor.process();
        }
    }

    public void processArticleRelated(LNEArticle p_article, LNEWebCategory p_category, String p_url, ArticleRelatedCallback p_callback) {

        // Only one processor is allowed to perform the task in order to prevent issues
        boolean existingRelatedSearch = m_articleRelatedProcessor != null
                && m_articleRelatedProcessor.getArticle().equals(p_article);

        // The article alone is not enough: the pending category must match too. Both null counts
        // as the same request, but exactly one null does not.
        if (existingRelatedSearch) {

            // Make sure the processor is waiting for the same category
            if (p_category == null && m_articleRelatedProcessor.getCategory() == null) {

                existingRelatedSearch = true;
            } else if (m_articleRelatedProcessor.getCategory() != null && p_category != null) {

                existingRelatedSearch = m_articleRelatedProcessor.getCategory().equals(p_category);
            } else {

                existingRelatedSearch = false;
            }
        }

        if (existingRelatedSearch) {

            if (p_callback != null) {

                m_articleRelatedProcessor.setCallback(p_callback);
            }
        } else {

            // The held processor is replaced when the article or category differs. The older one
            // finishes without clearing this field.
            m_articleRelatedProcessor = new ArticleRelatedProcessor(this, p_url, p_article, p_category, p_callback);
            m_articleRelatedProcessor.process();
        }
    }

    public void processAddComment(LNEArticle p_article, LNEUser p_user, String p_commentText, AddCommentCallback p_callback) {

        // Only one processor is allowed to perform the task in order to prevent issues
        if (m_addCommentProcessor != null) {

            // Update the callback if the processor is already running
            if (p_callback != null) {

                m_addCommentProcessor.setCallback(p_callback);
            }
        } else {

            // While a comment is being posted, further comments are dropped, even for another
            // article. Only the callback is replaced.
            m_addCommentProcessor = new AddCommentProcessor(this, p_user, p_article, p_commentText, p_callback);
            m_addCommentProcessor.process();
        }
    }

    public void processPressCategories(String p_url, PressCategoriesCallback p_callback) {

        // Only one processor is allowed to perform the task in order to prevent issues
        if (null != m_pressCategoriesProcessor) {

            // Update the callback if the processor is already running
            if (null != p_callback) {

                m_pressCategoriesProcessor.setCallback(p_callback);
            }
        } else {

            m_pressCategoriesProcessor = new PressCategoriesProcessor(this, p_url, p_callback);
            m_pressCategoriesProcessor.process();
        }
    }

    public void processPressCategoriesUpdate(String p_url, List<LNEPressCategory> p_newCatList, PressCategoriesUpdateCallback p_callback) {

        // Only one processor is allowed to perform the task in order to prevent issues
        if (null != m_pressCategoriesUpdateProcessor) {

            // Update the callback if the processor is already running
            if (null != p_callback) {

                m_pressCategoriesUpdateProcessor.setCallback(p_callback);
            }
        } else {

            // While an update runs, a newer category list is discarded. The caller must retry
            // after the callback fires.
            m_pressCategoriesUpdateProcessor = new PressCategoriesUpdateProcessor(this, p_url, p_newCatList, p_callback);
            m_pressCategoriesUpdateProcessor.process();
        }
    }

    public void processPressArticles(String p_url, Calendar p_editionDate, PressEditionCallback p_callback) {

        // Only one processor per edition date is allowed to perform the task
        if (null == m_pressEditionProcessor || !ParsingUtils.areEditionDatesEqual(m_pressEditionProcessor.getEditionDate(), p_editionDate)) {

            m_pressEditionProcessor = new PressEditionProcessor(this, p_url, p_editionDate, p_callback);
            m_pressEditionProcessor.process();
        }
        // Update the callback if the processor is already running
        else if (null != p_callback) {

            m_pressEditionProcessor.setCallback(p_callback);
        }
    }

    public void processPressArticlesUpdate(String p_url, Calendar p_editionDate, List<LNEArticle> p_newSelectedArticleList, PressSelectionCallback p_callback) {

        // Only one processor is allowed to perform the task in order to prevent issues
        if (null != m_pressSelectionProcessor) {

            // Update the callback if the processor is already running
            if (null != p_callback) {

                m_pressSelectionProcessor.setCallback(p_callback);
            }
        } else {

            // While a selection update runs, a new article list is discarded, not merged. Only the
            // callback is replaced.
            m_pressSelectionProcessor = new PressSelectionProcessor(this, p_url, p_editionDate, p_newSelectedArticleList, p_callback);
            m_pressSelectionProcessor.process();
        }
    }

    public void processPressArticlesSearch(String p_url, String p_searchQuery, Point p_range, ArticlesSearchCallback p_callback) {

        processArticlesSearch(SearchType.SEARCH_PRESS, p_url, p_searchQuery, p_range, p_callback);
    }

    public void processPressLast50Selected(String p_url, PressLast50SelectedCallback p_callback) {

        // Only one processor is allowed to perform the task in order to prevent issues
        if (null != m_pressLast50SelectedProcessor) {

            // Update the callback if the processor is already running
            if (null != p_callback) {

                m_pressLast50SelectedProcessor.setCallback(p_callback);
            }
        } else {

            m_pressLast50SelectedProcessor = new PressLast50SelectedProcessor(this, p_url, p_callback);
            m_pressLast50SelectedProcessor.process();
        }
    }

    public void processFavorites(String p_url, FavoriteArticlesCallback p_callback) {

        // Only one processor is allowed to perform the task in order to prevent issues
        if (null != m_favoriteArticlesProcessor) {

            // Update the callback if the processor is already running
            if (null != p_callback) {

                m_favoriteArticlesProcessor.setCallback(p_callback);
            }
        } else {

            m_favoriteArticlesProcessor = new FavoriteArticlesProcessor(this, p_url, p_callback);
            m_favoriteArticlesProcessor.process();
        }
    }

    public void processAddToFavorites(String p_url, LNEArticle p_article, ChangeFavoriteStateCallback p_callback) {

        // Only one processor is allowed to perform the task in order to prevent issues
        if (null != m_addToFavoritesProcessor && m_addToFavoritesProcessor.getArticle().equals(p_article)) {

            // Update the callback if the processor is already running
            if (null != p_callback) {

                m_addToFavoritesProcessor.setCallback(p_callback);
            }
        } else {

            m_addToFavoritesProcessor = new AddToFavoritesProcessor(this, p_url, p_article, p_callback);
            m_addToFavoritesProcessor.process();
        }
    }

    public void processRemoveFromFavorites(String p_url, LNEArticle p_article, ChangeFavoriteStateCallback p_callback) {

        // Only one processor is allowed to perform the task in order to prevent issues
        if (null != m_removeFromFavoritesProcessor && m_removeFromFavoritesProcessor.getArticle().equals(p_article)) {

            // Update the callback if the processor is already running
            if (null != p_callback) {

                m_removeFromFavoritesProcessor.setCallback(p_callback);
            }
        } else {

            m_removeFromFavoritesProcessor = new RemoveFromFavoritesProcessor(this, p_url, p_article, p_callback);
            m_removeFromFavoritesProcessor.process();
        }
    }

    public void processNewspaperGetCatalog(NewspaperGetCatalogCallback p_callback, String p_docRoot) {

        // Only one processor is allowed to perform the task in order to prevent issues
        if (null != m_newspaperGetCatalogProcessor && m_newspaperGetCatalogProcessor.getDocStorage().equals(p_docRoot)) {

            // Update the callback if the processor is already running
            if (null != p_callback) {

                m_newspaperGetCatalogProcessor.setCallback(p_callback);
            }
        } else {

            // This is the only processor given the application context, taken from the context
            // kept by the first getInstance call.
            m_newspaperGetCatalogProcessor = new NewspaperGetCatalogProcessor(this, p_callback, m_appContext, p_docRoot);
            m_newspaperGetCatalogProcessor.process();
        }
    }

    // Proxy methods of the queue

    @Override
    public RequestQueue getQueue() {

        return m_queue;
    }

    /**
     * Called when a processor finishes. A slot is cleared only if the finished processor is the
     * one it still holds, so an older processor that was replaced does not clear its newer
     * successor. The first matching branch wins, and a processor matching no field is ignored.
     */
    @Override
    public void done(Processor p_processor) {

        if (p_processor.equals(m_loginProcessor)) {

            m_loginProcessor = null;

        } else if (p_processor.equals(m_registerProcessor)) {

            m_registerProcessor = null;

        } else if (p_processor.equals(m_webSiteCategoriesProcessor)) {

            m_webSiteCategoriesProcessor = null;

        } else if (p_processor.equals(m_categoryArticlesProcessor)) {

            m_categoryArticlesProcessor = null;

        } else if (p_processor.equals(m_articlesSearchProcessor)) {

            m_articlesSearchProcessor = null;

        } else if (p_processor.equals(m_pressCategoriesProcessor)) {

            m_pressCategoriesProcessor = null;

        } else if (p_processor.equals(m_pressCategoriesUpdateProcessor)) {

            m_pressCategoriesUpdateProcessor = null;

        } else if (p_processor.equals(m_pressEditionProcessor)) {

            m_pressEditionProcessor = null;

        } else if (p_processor.equals(m_pressSelectionProcessor)) {

            m_pressSelectionProcessor = null;

        } else if (p_processor.equals(m_articleCommentsProcessor)) {

            m_articleCommentsProcessor = null;

        } else if (p_processor.equals(m_articleRelatedProcessor)) {

            m_articleRelatedProcessor = null;

        } else if (p_processor.equals(m_addCommentProcessor)) {

            m_addCommentProcessor = null;

        } else if (p_processor.equals(m_pressLast50SelectedProcessor)) {

            m_pressLast50SelectedProcessor = null;
        } else if (p_processor.equals(m_favoriteArticlesProcessor)) {

            m_favoriteArticlesProcessor = null;
        } else if (p_processor.equals(m_addToFavoritesProcessor)) {

            m_addToFavoritesProcessor = null;
        } else if (p_processor.equals(m_removeFromFavoritesProcessor)) {

            m_removeFromFavoritesProcessor = null;
        } else if (p_processor.equals(m_addCommentProcessor)) {

            m_addCommentProcessor = null;
        } else if (p_processor.equals(m_updateUserProcessor)) {

            m_updateUserProcessor = null;
        } else if (p_processor.equals(m_newspaperGetCatalogProcessor)) {

            m_newspaperGetCatalogProcessor = null;
        }
    }
}
