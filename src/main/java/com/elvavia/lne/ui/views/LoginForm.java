/*
 * Login and registration form: two tab labels switch a ViewFlipper between a register panel and a
 * login panel, and one validate button checks the fields of whichever panel is shown. The form
 * starts on the login panel. Checks stop at the first failing field, which gets an error message;
 * only when every check passes are the values handed to the registered listener.
 */
package com.elvavia.lne.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvavia.lne.R;
import com.elvavia.lne.ui.listeners.LoginFormListener;
import com.elvavia.lne.utils.regexp.RegExpManager;

public class LoginForm extends LinearLayout {

	private TextView m_registerTab;
	private TextView m_loginTab;
	private ViewFlipper m_loginFlipper;

	private EditText m_registerLastName;
	private EditText m_registerFirstName;
	private EditText m_registerEmail;
	private EditText m_registerPassword;
	private EditText m_passwordCheck;
	private EditText m_loginEmail;
	private EditText m_loginPassword;

	private TextView m_validateButton;

	private LoginFormListener m_loginFormListener;

	/**
	 * Indexes of the ViewFlipper children, as compared with
	 * getDisplayedChild().
	 */
	private static class LoginFlipperChild {
		/**
		 * These indexes must match the order of loginFlipper's children in the layout;
		 * setRegisterLayout and setLoginLayout loop until the matching index is displayed.
		 */
		private static int REGISTER = 0;
		private static int LOGIN = 1;
	}

	/**
	 * Only the attribute constructor exists, so the form is built through layout inflation or with
	 * an AttributeSet.
	 */
	public LoginForm(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		initListeners();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.login_form, this);
		m_registerTab = (TextView) findViewById(R.id.registerTab);
		m_loginTab = (TextView) findViewById(R.id.loginTab);
		m_loginFlipper = (ViewFlipper) findViewById(R.id.loginFlipper);
		m_registerLastName = (EditText) findViewById(R.id.registerLastName);
		m_registerFirstName = (EditText) findViewById(R.id.registerFirstName);
		m_registerEmail = (EditText) findViewById(R.id.registerEmail);
		m_registerPassword = (EditText) findViewById(R.id.registerPassword);
		m_passwordCheck = (EditText) findViewById(R.id.passwordCheck);
		m_loginEmail = (EditText) findViewById(R.id.loginEmail);
		m_loginPassword = (EditText) findViewById(R.id.loginPassword);
		m_validateButton = (TextView) findViewById(R.id.validateButton);

		// Selects the login panel and bolds its tab as the starting state, before any listener is
		// attached.
		setLoginLayout();
	}

	private void initListeners() {
		m_registerTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setRegisterLayout();
			}
		});

		m_loginTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLoginLayout();
			}
		});

		m_validateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Register checks run in order: first name, last name, email empty, email format,
				// password, confirmation empty, confirmation match; e.g. an empty first name with
				// a bad email flags only the first name.
				if (m_loginFlipper.getDisplayedChild() == LoginFlipperChild.REGISTER) {
					String firstName = m_registerFirstName.getText().toString();
					String lastName = m_registerLastName.getText().toString();
					String email = m_registerEmail.getText().toString();
					String password = m_registerPassword.getText().toString();
					String passwordCheck = m_passwordCheck.getText().toString();

					// Empty means zero length; a field holding only spaces passes this check.
					if (firstName.equals("")) {
						m_registerFirstName.setError(getContext().getString(R.string.emptyField));
					} else if (lastName.equals("")) {
						m_registerLastName.setError(getContext().getString(R.string.emptyField));
					} else if (email.equals("")) {
						m_registerEmail.setError(getContext().getString(R.string.emptyField));
					} else if (!RegExpManager.checkEmail(email)) {
						m_registerEmail.setError(getContext().getString(R.string.invalidEmail));
					} else if (password.equals("")) {
						m_registerPassword.setError(getContext().getString(R.string.emptyField));
					} else if (passwordCheck.equals("")) {
						m_passwordCheck.setError(getContext().getString(R.string.emptyField));
					} else if (!passwordCheck.equals(password)) {
						m_passwordCheck.setError(getContext().getString(R.string.passwordCheckFailed));
					} else {
						// With no listener set, valid input is dropped without any feedback.
						if (m_loginFormListener != null) {
							m_loginFormListener.onUserRegisterClick(firstName, lastName, email, password);
						}
					}
				} else {
					// Login checks email presence, email format, then password presence, again
					// flagging only the first failure.
					String email = m_loginEmail.getText().toString();
					String password = m_loginPassword.getText().toString();

					if (email.equals("")) {
						m_loginEmail.setError(getContext().getString(R.string.emptyField));
					} else if (!RegExpManager.checkEmail(email)) {
						m_loginEmail.setError(getContext().getString(R.string.invalidEmail));
					} else if (password.equals("")) {
						m_loginPassword.setError(getContext().getString(R.string.emptyField));
					} else {
						if (m_loginFormListener != null) {
							m_loginFormListener.onUserLoginClick(email, password);
						}
					}
				}
			}
		});
	}

	private void setRegisterLayout() {
		m_registerTab.setSelected(true);
		m_registerTab.setTypeface(null, Typeface.BOLD);

		m_loginTab.setSelected(false);
		m_loginTab.setTypeface(null, Typeface.NORMAL);

		// Steps back one child at a time; ViewFlipper wraps around, so the loop ends as long as
		// the register index exists among its children.
		while (m_loginFlipper.getDisplayedChild() != LoginFlipperChild.REGISTER) {
			m_loginFlipper.showPrevious();
		}
	}

	private void setLoginLayout() {
		m_registerTab.setSelected(false);
		m_registerTab.setTypeface(null, Typeface.NORMAL);

		m_loginTab.setSelected(true);
		m_loginTab.setTypeface(null, Typeface.BOLD);

		// Steps forward until the login index is shown; from the register panel that takes a
		// single showNext.
		while (m_loginFlipper.getDisplayedChild() != LoginFlipperChild.LOGIN) {
			m_loginFlipper.showNext();
		}
	}

	public void setLoginFormListener(LoginFormListener loginFormListener) {
		m_loginFormListener = loginFormListener;
	}

	/**
	 * True while the register panel is displayed, whichever way it was reached.
	 */
	public boolean isOnRegisterPanel() {
		if (m_loginFlipper.getDisplayedChild() == LoginFlipperChild.REGISTER)
			return true;

		return false;
	}
}
