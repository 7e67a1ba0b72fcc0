/*
 * Account screen where the user edits their name, email and password, newsletter and notification
 * choices, press categories and an English-content flag. A CustomSlideAnimator switches between an
 * expandable main menu and a ViewFlipper of four rubric pages. Menu clicks swipe to a page and
 * install a back handler that returns to the menu. Each validate button shows a waiting view and
 * starts an inherited update request with this activity as callback. The callbacks store the
 * result, repopulate the pages and hide the waiting view. Press categories come from preferences
 * at init, are fetched only when absent, and are saved after a successful download or upload.
 */
package com.elvavia.lne.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEPressCategory;
import com.elvavia.lne.manager.models.LNEUser;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.elvavia.lne.ui.adapters.CategoriesInterestAdapter;
import com.elvavia.lne.ui.adapters.MyAccountAdapter;
import com.elvavia.lne.ui.enums.BasePanel;
import com.elvavia.lne.ui.enums.NavigationDestination;
import com.elvavia.lne.ui.listeners.OnBackButtonClickListener;
import com.elvavia.lne.ui.views.common.CustomSlideAnimator;
import com.elvavia.lne.utils.display.ActivityUtils;
import com.elvavia.lne.utils.regexp.RegExpManager;
import com.elvavia.lne.webservices.classic.callbacks.PressCategoriesCallback;
import com.elvavia.lne.webservices.classic.callbacks.PressCategoriesUpdateCallback;
import com.elvavia.lne.webservices.classic.callbacks.UpdateUserCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MyAccountActivity extends NoSearchActivity implements UpdateUserCallback, PressCategoriesCallback, PressCategoriesUpdateCallback
{
	/**
	 * Child indexes of m_accountAnimator, compared against getDisplayedChild(), so they must
	 * follow the child order of the layout.
	 */
	private static class AccountAnimatorChild
	{
		private static final int MAIN_MENU = 0;
		private static final int ACCOUNT_RUBRIC = 1;
	}

	/**
	 * Child indexes of m_rubricFlipper; swipeToRubric steps with showNext until the displayed
	 * index equals one of these, so each value must be a real child index of the flipper.
	 */
	private static class RubricFlipperChild
	{
		private static final int USER_INFO = 0;
		private static final int USER_SECTORIAL = 1;
		private static final int USER_NEWSLETTERS = 2;
		private static final int USER_NOTIFICATIONS = 3;
	}

	//-------------------- data --------------------

	private List<LNEPressCategory> m_pressCategories;

	//-------------------- views --------------------

	private CustomSlideAnimator m_accountAnimator;
	private ExpandableListView m_mainMenu;
	private ViewFlipper m_rubricFlipper;

	private EditText nameEdit, firstnameEdit, mailEdit, newPasswordEdit, passwordCheckEdit;
	private TextView loginValidateButton;
	private CheckBox newsletter1Check, newsletter2Check;
	private TextView newslettersValidateButton;
	private ListView m_categoriesList;
	private Switch m_userAllowEnglishSwitch;
	private TextView m_pressSelectionValidationButton;
	private CheckBox notifArticleCheck, notifDocCheck;
	private TextView notificationsValidateButton;

	//==================== overrides ====================

	@Override
	protected int getContentLayoutId()
	{
		return R.layout.content_myaccount;
	}

	@Override
	protected void inflateDefaultMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.refresh_menu, menu);
	}

	//==================== override ====================

	@Override
	protected String getDefaultAZMEPageTag()
	{
		// The rubric-specific tag is used only while the animator shows the rubric panel; for
		// example animator at ACCOUNT_RUBRIC and flipper at 2 gives "MY_ACCOUNT_NEWSLETTERS",
		// while any main-menu state falls through to "MY_ACCOUNT_MAIN".
		if (m_accountAnimator.getDisplayedChild() == AccountAnimatorChild.ACCOUNT_RUBRIC)
		{
			switch (m_rubricFlipper.getDisplayedChild())
			{
				case RubricFlipperChild.USER_INFO:
					return "MY_ACCOUNT_NAME";

				case RubricFlipperChild.USER_SECTORIAL:
					return "MY_ACCOUNT_PRESS_CATEGORIES_GRADING";

				case RubricFlipperChild.USER_NEWSLETTERS:
					return "MY_ACCOUNT_NEWSLETTERS";

				case RubricFlipperChild.USER_NOTIFICATIONS:
					return "MY_ACCOUNT_NOTIFICATIONS";

				default:
					break;
			}
		}

		return "MY_ACCOUNT_MAIN";
	}

	@Override
	protected Bundle getDefaultAZMEBundle()
	{
		return null;
	}

	@Override
	protected void initData(NavigationDestination navigationDestination)
	{
		try
		{
			// If parsing throws, m_pressCategories stays null, which later makes startFlow or the
			// sectorial menu item fetch the categories from the server instead.
			m_pressCategories = LNEPreferences.loadPressCategoriesInterests();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void initViews()
	{
		m_accountAnimator = (CustomSlideAnimator) findViewById(R.id.accountAnimator);
		m_mainMenu = (ExpandableListView) findViewById(R.id.myAccountMainMenu);
		m_rubricFlipper = (ViewFlipper) findViewById(R.id.rubricFlipper);

		// Login
		nameEdit = (EditText) findViewById(R.id.userNameEditText);
		firstnameEdit = (EditText) findViewById(R.id.userFirstnameEditText);
		mailEdit = (EditText) findViewById(R.id.userMailEditText);
		newPasswordEdit = (EditText) findViewById(R.id.userPasswordEditText);
		passwordCheckEdit = (EditText) findViewById(R.id.passwordCheckEditText);
		loginValidateButton = (TextView) findViewById(R.id.loginValidateButton);

		// Newsletters
		newsletter1Check = (CheckBox) findViewById(R.id.userNewsletter1);
		newsletter2Check = (CheckBox) findViewById(R.id.userNewsletter2);
		newslettersValidateButton = (TextView) findViewById(R.id.newsletterValidateButton);

		// Press categories
		m_categoriesList = (ListView) findViewById(R.id.categoriesList);
		m_userAllowEnglishSwitch = (Switch) findViewById(R.id.userAllowEnglishSwitch);
		// The switch is set from the current user here and again in populatePressCategories after
		// every user update.
		m_userAllowEnglishSwitch.setChecked(getUser_2().allowEnglish);
		m_pressSelectionValidationButton = (TextView) findViewById(R.id.pressSelectionValidationButton);

		// Notifications
		notifArticleCheck = (CheckBox) findViewById(R.id.userNotification1);
		notifDocCheck = (CheckBox) findViewById(R.id.userNotification2);
		notificationsValidateButton = (TextView) findViewById(R.id.notificationsValidateButton);
	}

	@Override
	protected void initListeners()
	{
		// Rows are matched by comparing view.getId() with R.string constants, so a row is only
		// recognised when its view id equals one of those string resource ids; returning true
		// consumes the click so the group does not expand, false keeps the default
		// expand/collapse.
		m_mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l)
			{
				switch (view.getId())
				{
					case R.string.openLoginPage:
						setBasePanel(BasePanel.LOGIN);
						return true;

					case R.string.myLogin:
						swipeToRubric(RubricFlipperChild.USER_INFO);
						activateInnerBackHistory();
						return true;

					default:
						return false;
				}
			}
		});

		// Always returns true, so child clicks are consumed even when no id matches.
		m_mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l)
			{
				switch (view.getId())
				{
					case R.string.newsletters:
						swipeToRubric(RubricFlipperChild.USER_NEWSLETTERS);
						activateInnerBackHistory();
						break;

					case R.string.sectorial:
						swipeToRubric(RubricFlipperChild.USER_SECTORIAL);

						// Categories are requested only when none are held; otherwise the page
						// already shows the adapter built by populatePressCategories.
						if (m_pressCategories == null)
						{
							showWaitingView(true, R.string.loadingCategories);
							processPressCategories(MyAccountActivity.this);
						}

						activateInnerBackHistory();
						break;

					case R.string.notifications:
						swipeToRubric(RubricFlipperChild.USER_NOTIFICATIONS);
						activateInnerBackHistory();
						break;
				}
				return true;
			}
		});

		loginValidateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String lastName = nameEdit.getText().toString();
				String firstName = firstnameEdit.getText().toString();
				String mail = mailEdit.getText().toString();
				String newPassword = newPasswordEdit.getText().toString();
				// An empty new password becomes null, which also skips the confirmation check
				// further down and is sent as null.
				if (newPassword.equals(""))
					newPassword = null;
				String passwordCheck = passwordCheckEdit.getText().toString();

				// Checks stop at the first failure, so only one field shows an error; for example
				// an empty first name plus a bad email marks only the first-name field.
				if (firstName.equals(""))
					firstnameEdit.setError(getString(R.string.emptyField));
				else if (lastName.equals(""))
					nameEdit.setError(getString(R.string.emptyField));
				else if (mail.equals(""))
					mailEdit.setError(getString(R.string.emptyField));
				else if (!RegExpManager.checkEmail(mail))
					mailEdit.setError(getString(R.string.invalidEmail));
				else if (newPassword != null && !newPassword.equals(passwordCheck))
					passwordCheckEdit.setError(getString(R.string.passwordCheckFailed));
				else
				{
					showWaitingView(true, R.string.uploadingUserUpdate);
					// The English flag and list slots get -1 and null here, whereas
					// updateUserAllowEnglish sends 1 or 0 in that slot.
					processUpdateUser(nameEdit.getText().toString(), firstName, mail, newPassword,
							-1, null, null, MyAccountActivity.this);
				}
			}
		});

		newslettersValidateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showWaitingView(true, R.string.uploadingUserUpdate);
				processUpdateUserNewsletter(newsletter1Check.isChecked(), newsletter2Check.isChecked(),
						MyAccountActivity.this);
			}
		});

		notificationsValidateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showWaitingView(true, R.string.uploadingUserUpdate);
				processUpdateUserNotifications(notifArticleCheck.isChecked(), notifDocCheck.isChecked(),
						MyAccountActivity.this);
			}
		});

		m_pressSelectionValidationButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the English flag is sent first; because the sectorial page is showing,
				// onUpdateUser then chains updatePressCategories, so categories are uploaded only
				// after the user update succeeds.
				updateUserAllowEnglish();
			}
		});
	}

	private void updateUserAllowEnglish()
	{
		showWaitingView(true, R.string.uploadingUserUpdate);
		// The switch state maps to 1 or 0; every other field is passed as null.
		processUpdateUser(null, null, null, null,
				m_userAllowEnglishSwitch.isChecked() ? 1 : 0, null, null, this);
	}

	private void updatePressCategories()
	{
		showWaitingView(true, R.string.uploadingUserUpdate);
		// Reached only from onUpdateUser while the sectorial page is displayed; on success
		// onPressCategoriesUpdated persists the same list locally.
		processPressCategoriesUpdate(m_pressCategories, this);
	}

	@Override
	protected void startFlow()
	{
		// populateAccountInfo fills every page from the current user before deciding whether a
		// categories download is needed.
		setBasePanel(BasePanel.DEFAULT);
		populateAccountInfo();

		// Load press categories if needed
		if (m_pressCategories == null && m_rubricFlipper.getDisplayedChild() == RubricFlipperChild.USER_SECTORIAL)
		{
			// A download starts only when nothing is held and the sectorial page is displayed; in
			// every other case the waiting view is hidden.
			showWaitingView(true, R.string.loadingCategories);
			processPressCategories(this);
		}
		else
			showWaitingView(false);
	}

	@Override
	protected void onFinish()
	{

	}

	@Override
	protected void refresh()
	{
		// The waiting view is shown before the sync starts.
		showWaitingView(true, R.string.checkingUser);
		processUserSync();
	}

	private void activateInnerBackHistory()
	{
		// The handler returns to the menu and then calls deactivateInnerBackHistory; the click
		// listeners install a new handler each time a rubric is opened.
		activateInnerBackHistory(new OnBackButtonClickListener()
		{
			@Override
			public void onBackButtonClick()
			{
				swipeToMainMenu();
				deactivateInnerBackHistory();
			}
		});
	}

	//==================== processing ====================

	@Override
	protected boolean handleNavigationDestination(NavigationDestination destination)
	{
		// Only the account destination is handled here, by just closing the drawer; every other
		// destination returns false.
		if (destination == NavigationDestination.User_ACCOUNT)
		{
			closeNavigationDrawer();
			return true;
		}

		return false;
	}

	private void populateAccountInfo()
	{
		// Every page is rebuilt from the user, so after any update unsaved edits on the other
		// pages are replaced by the user's stored values.
		populateMainMenu();
		populateLoginChangePage();
		populateNewsletters();
		populateNotifications();
		populatePressCategories();
	}

	private void populateMainMenu()
	{
		MyAccountAdapter myAccountAdapter = MyAccountAdapter.create(this, getUser_2());
		m_mainMenu.setAdapter(myAccountAdapter);
	}

	private void populateLoginChangePage()
	{
		// Null fields leave the existing text untouched rather than clearing it.
		if (getUser_2().lastName != null)
			nameEdit.setText(getUser_2().lastName);

		if (getUser_2().firstName != null)
			firstnameEdit.setText(getUser_2().firstName);

		if (getUser_2().mail != null)
			mailEdit.setText(getUser_2().mail);
	}

	private void populateNewsletters()
	{
		List<Integer> newsletters = getUser_2().newsletters;
		// Ids 1 and 2 drive the two boxes; a null list unchecks both, and for example [2] checks
		// only the second.
		newsletter1Check.setChecked(newsletters != null && newsletters.contains(1));
		newsletter2Check.setChecked(newsletters != null && newsletters.contains(2));
	}

	private void populateNotifications()
	{
		List<Integer> notifications = getUser_2().notifications;
		notifArticleCheck.setChecked(notifications != null && notifications.contains(1));
		notifDocCheck.setChecked(notifications != null && notifications.contains(2));
	}

	private void swipeToMainMenu()
	{
		m_accountAnimator.swipeHorizontally(AccountAnimatorChild.MAIN_MENU);
		notifyAZMEPage();
	}

	private void swipeToRubric(int rubricIndex)
	{
		m_accountAnimator.swipeHorizontally(AccountAnimatorChild.ACCOUNT_RUBRIC);

		// showNext moves forward and wraps, so going from 3 to 1 takes two steps, 3 to 0 to 1.
		while (m_rubricFlipper.getDisplayedChild() != rubricIndex)
			m_rubricFlipper.showNext();

		if (rubricIndex == RubricFlipperChild.USER_NOTIFICATIONS)
		{
			// The warning is shown only when notifications are disabled for the app at system
			// level; dismissing it sends the user back to the menu.
			if (!NotificationManagerCompat.from(this).areNotificationsEnabled())
				showNotificationsWarningPopup();
		}

		notifyAZMEPage();
	}

	private void showNotificationsWarningPopup()
	{
		new AlertDialog.Builder(this)
				.setMessage(R.string.notificationsWarning)
				.setNeutralButton(android.R.string.ok, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						// Fires on any dismissal, including the OK button, since that button has
						// no listener of its own.
						swipeToMainMenu();
					}
				})
				.show();
	}

	private void processUpdateUserNewsletter(boolean wantNewsletter1, boolean wantNewsletter2, UpdateUserCallback callback)
	{
		// Both true gives [1, 2]; neither gives an empty list, not null, so the unchecked state is
		// still sent.
		ArrayList<Integer> newsletterList = new ArrayList<Integer>();
		if (wantNewsletter1)
			newsletterList.add(1);
		if (wantNewsletter2)
			newsletterList.add(2);

		processUpdateUser(null, null, null, null, -1, newsletterList, null, callback);
	}

	private void processUpdateUserNotifications(boolean wantNotif1, boolean wantNotif2, UpdateUserCallback callback)
	{
		ArrayList<Integer> notifList = new ArrayList<Integer>();
		if (wantNotif1)
			notifList.add(1);
		if (wantNotif2)
			notifList.add(2);

		processUpdateUser(null, null, null, null, -1, null, notifList, callback);
	}

	private void populatePressCategories()
	{
		// Without categories the list is emptied and the validate button stops being clickable.
		if (m_pressCategories != null)
		{
			CategoriesInterestAdapter categoriesAdapter = new CategoriesInterestAdapter(this,
					m_pressCategories);
			m_categoriesList.setAdapter(categoriesAdapter);
			m_pressSelectionValidationButton.setClickable(true);
		}
		else
		{
			m_categoriesList.setAdapter(null);
			m_pressSelectionValidationButton.setClickable(false);
		}

		m_userAllowEnglishSwitch.setChecked(getUser_2().allowEnglish);
	}

	//==================== callbacks ====================

	@Override
	public void onUpdateUserFailure(Throwable throwable)
	{
		ActivityUtils.showWarningDialog(this, R.string.webSiteErrorTitle, R.string.updateUserFailure);
		showWaitingView(false);
	}

	@Override
	public void onUpdateUser(LNEUser user)
	{
		// The returned user replaces the current one before repopulating, so every page reflects
		// the server's values.
		setUser(user);
		populateAccountInfo();
		// On the sectorial page the categories upload follows, and the waiting view stays up until
		// its success or failure callback.
		if (m_rubricFlipper.getDisplayedChild() == RubricFlipperChild.USER_SECTORIAL)
			updatePressCategories();
		else
		{
			showWaitingView(false);
			ActivityUtils.showToast(this, R.string.userUpdated);
		}
	}

	@Override
	public void onPressCategoriesFailure(Throwable exception)
	{
		ActivityUtils.showErrorWarningDialog(this, R.string.pressReviewErrorTitle,
				R.string.pressCategoriesDwlFailure, exception);
		showWaitingView(false);
	}

	@Override
	public void onPressCategories(List<LNEPressCategory> pressCategories)
	{
		// Saving before display lets a later initData load these categories without a server call.
		LNEPreferences.savePressCategoriesInterests(pressCategories);
		this.m_pressCategories = pressCategories;

		populatePressCategories();
		showWaitingView(false);
	}

	@Override
	public void onPressCategoriesUpdateFailure(Throwable exception)
	{
		ActivityUtils.showErrorWarningDialog(this, R.string.pressReviewErrorTitle,
				R.string.pressCategoriesUpdateFailure, exception);
		showWaitingView(false);
	}

	@Override
	public void onPressCategoriesUpdated()
	{
		// The list is saved again only after the server confirms the upload.
		LNEPreferences.savePressCategoriesInterests(m_pressCategories);

		showWaitingView(false);
		ActivityUtils.showToast(this, R.string.userUpdated);
	}
}
