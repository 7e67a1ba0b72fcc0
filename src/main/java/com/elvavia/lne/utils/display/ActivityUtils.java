/*
 * Static helpers an Activity calls to share an article, open an external browser or mail app,
 * switch activities, hide the keyboard, and show toasts and AlertDialogs. Dialog helpers come in
 * resource-ID and String forms: the ID forms resolve their text with getString and pass it to the
 * String forms. Every dialog path first checks that the activity is neither finishing nor
 * destroyed, and otherwise logs a warning and returns null. Error dialogs build their text through
 * getErrorMessage and use a red-tinted copy of the platform alert icon from getWarningDrawable.
 */
package com.elvavia.lne.utils.display;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.ui.enums.NavigationDestination;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;

public class ActivityUtils
{
	public static void shareArticle( Activity activity, LNEArticle article )
	{
		Intent shareIntent = new Intent( Intent.ACTION_SEND );
		shareIntent.setType( "text/plain" );
		// The shared text is the title, followed by a blank line and the source URL when one is
		// set, so title "T" with URL "u" gives "T\n\nu"; a null title throws here when a URL is
		// present.
		String textToShare = article.title;
		if( article.sourceUrl != null )
			textToShare = textToShare.concat( "\n\n" ).concat( article.sourceUrl );
		
		shareIntent.putExtra( Intent.EXTRA_TEXT, textToShare );
		shareIntent.putExtra( Intent.EXTRA_SUBJECT, activity.getString( R.string.shareSubject ) );
		// Always goes through a chooser titled with the share string, even when only one app can
		// handle the intent.
		activity.startActivity( Intent.createChooser( shareIntent, activity.getString( R.string.share ) ) );
	}

	/**
	 * Use this method to call an external browser
	 * If there's no browser available it will notify the user instead of crashing the app
	 * @param activity
	 * @param urlString
	 */
	public static final void openExternalBrowser( final Activity activity, final String urlString )
	{
		final String chooseYourBrowser = activity.getString( R.string.chooseYourBrowser );
		final Uri uri = Uri.parse( urlString );
		final Intent viewIntent = new Intent( Intent.ACTION_VIEW, uri );
		final Intent browsersIntent = Intent.createChooser( viewIntent, chooseYourBrowser );

		// Only the inner view intent is checked for a handler; when none exists, a toast is shown
		// instead of starting anything.
		if ( viewIntent.resolveActivity(activity.getPackageManager()) != null )
		{
			activity.startActivity( browsersIntent );
		}
		else
		{
			showToast( activity, R.string.noBrowserAvailable );
		}
	}

	/**
	 * Use this method to call an external mailer using a simple uri
	 * @param activity
	 * @param uriString a mailto uri
	 */
	public static final void openExternalMailer( final Activity activity, final String uriString )
	{
		// MailTo.parse throws ParseException when the string is not a mailto URI.
		final MailTo mailTo = MailTo.parse(uriString);
		openExternalMailer( activity, mailTo.getTo(), mailTo.getSubject(), mailTo.getBody() );
	}

	/**
	 * Use this method to call an external mailer using all the optional information possible
	 * @param activity
	 * @param to Email of the receiver
	 * @param subject Sibject of the email
	 * @param body Body of the mail, can contain the concatenated data about the current device environment
	 */
	public static final void openExternalMailer( final Activity activity, final String to, final String subject, final String body )
	{
		// Any null argument just leaves that extra off the intent.
		final Intent emailIntent = new Intent( Intent.ACTION_SEND );
		if( to != null )
			emailIntent.putExtra( Intent.EXTRA_EMAIL, new String[]{ to } );

		if( subject != null )
			emailIntent.putExtra( Intent.EXTRA_SUBJECT, subject );

		if( body != null )
			emailIntent.putExtra( Intent.EXTRA_TEXT, body );

		// The message/rfc822 type limits the handlers to mail apps; if none is installed,
		// startActivity throws ActivityNotFoundException, which this method does not catch.
		emailIntent.setType( "message/rfc822" );
		activity.startActivity( emailIntent );
	}

	/**
	 * Hides the keyboard
	 * @param activity
	 */
	public static final void hideKeyboard( final Activity activity )
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// With nothing focused there is no window token to use, so the call does nothing.
		if (view != null)
		{
			imm.hideSoftInputFromWindow( view.getWindowToken(), 0);
		}
	}

	/**
	 * Swithces the current activity with the one passed in param
	 * The current activity is destroyed
	 * @param originActivity The current activity
	 * @param destinationActivityClass The new activity to go to
	 */
	public static final void switchActivity( final Activity originActivity, final Class<?> destinationActivityClass )
	{
		switchActivity( originActivity, destinationActivityClass, null );
	}

	public static void switchActivity( final Activity originActivity, final Class<?> destinationActivityClass, NavigationDestination destination )
	{
		// The intent is built on the application context, with the target class as an explicit
		// component.
		Intent navigationIntent = new Intent( originActivity.getApplicationContext(), destinationActivityClass );
		if( destination != null )
		{
			// The extra is added only for a non-null destination, so the receiving activity must
			// handle the case where the extra is missing.
			navigationIntent.putExtra( NavigationDestination.EXTRA_TAG, destination );
		}

		originActivity.startActivity( navigationIntent );

		// finish is called after startActivity, so the origin leaves the back stack and Back from
		// the new screen does not return to it.
		originActivity.finish();
	}

	/**
	 * Shows a toast with custom layout
	 * @param context
	 * @param textResId
	 */
	public static final void showToast( final Context context, final int textResId )
	{
		showToast( context, context.getString( textResId ) );
	}

	/**
	 * Shows a toast with custom layout and a String
	 * @param context
	 * @param text the text to attache to the toast
	 */
	public static final void showToast( final Context context, final String text )
	{
		// The root of lne_toast must be a TextView or this cast throws; inflating with a null
		// parent ignores the root's layout parameters.
		TextView textView = (TextView) LayoutInflater.from( context ).inflate( R.layout.lne_toast, null );
		textView.setText( text );
		Toast toast = new Toast( context );
		toast.setDuration( Toast.LENGTH_SHORT );
		toast.setView( textView );
		toast.show();
	}

	/**
	 * Shows an AlertDialog with a title and message
	 * @param activity
	 * @param titleResId
	 * @param messageResId
	 * @return the dialog shown, or null if the activity is no longer on window
	 */
	public static final AlertDialog showDialog( final Activity activity,
											final int titleResId,
											final int messageResId
	)
	{
		// Showing a dialog on a finishing or destroyed activity fails, so that case logs and
		// returns null.
		if( !activity.isFinishing() && !activity.isDestroyed())
			return new AlertDialog.Builder( activity )
				.setTitle( titleResId )
				.setMessage( messageResId )
				.setPositiveButton( android.R.string.ok, null )
				.show();

		Log.w( activity.getClass().getSimpleName(), "Cannot show alert dialog, Activity no longer on window" );
		return null;
	}

	/**
	 * Shows an AlertDialog with a warning icon a title and a message
	 * @param activity
	 * @param titleResId
	 * @param messageResId
	 * @return
	 */
	public static final AlertDialog showWarningDialog( final Activity activity,
													final int titleResId,
													final int messageResId
	)
	{
		return showWarningDialog( activity, activity.getString( titleResId ), activity.getString( messageResId ) );
	}


	/**
	 * Shows an AlertDialog with a warning icon a title and a message
	 * @param activity
	 * @param title
	 * @param message
	 * @return
	 */
	public static final AlertDialog showWarningDialog( final Activity activity,
													final String title,
													final String message )
	{
		if( !activity.isFinishing() && !activity.isDestroyed())
		{
			// A new tinted icon is built on every call.
			Drawable icon = getWarningDrawable( activity );

			return new AlertDialog.Builder( activity )
				.setTitle( title )
				.setMessage( message )
				.setPositiveButton( android.R.string.ok, null )
				.setIcon( icon )
				.show();
		}

		Log.w( activity.getClass().getSimpleName(), "Cannot show alert dialog, Activity no longer on window" );
		return null;

	}


	/**
	 * Shows an AlertDialog with a custom view in the activity
	 * @param activity
	 * @param contentView
	 * @param titleResId
	 * @return the dialog shown, or null if the activity is no longer on window
	 */
	public static final AlertDialog showContentDialog( final Activity activity,
													final View contentView,
													final int titleResId
	)
	{
		if( !activity.isFinishing() && !activity.isDestroyed())
		{
			// titled_dialog must have a LinearLayout root containing a TextView with id
			// dialogTitle, and contentView is added after that title; a contentView that already
			// has a parent makes addView throw IllegalStateException.
			LinearLayout dialogView = (LinearLayout) LayoutInflater.from( activity ).inflate( R.layout.titled_dialog, null );
			( (TextView) dialogView.findViewById( R.id.dialogTitle ) ).setText( titleResId );
			dialogView.addView( contentView );

			return new AlertDialog.Builder( activity )
				.setView( dialogView )
				.show();
		}

		Log.w( activity.getClass().getSimpleName(), "Cannot show alert dialog, Activity no longer on window" );
		return null;
	}

	/**
	 * Shows an AlertDialog prompting the user that a specific functionality is not available yet
	 * @param activity the activity to attach the alert box
	 */
	public static final AlertDialog showUnavailableFunctionalityDialog( final Activity activity )
	{
		return showWarningDialog( activity, R.string.unavailableFunctionalityTitle, R.string.unavailableFunctionalityMessage );
	}

	public static AlertDialog showChoiceDialog( final Activity activity,
												final int titleResId,
												final int messageResId,
												final Pair<Integer, DialogInterface.OnClickListener> positiveButtonResId,
												final Pair<Integer, DialogInterface.OnClickListener> negativeButtonResId,
												final boolean addCancel,
												final boolean withIcon
	)
	{
		// Resolves both strings and passes the button pairs and flags through unchanged.
		return showChoiceDialog( activity,
			activity.getString( titleResId ),
			activity.getString( messageResId ),
			positiveButtonResId,
			negativeButtonResId,
			addCancel,
			withIcon
		);
	}

	public static AlertDialog showChoiceDialog( final Activity activity,
												final String title,
												final String message,
												final Pair<Integer, DialogInterface.OnClickListener> positiveButtonResId,
												final Pair<Integer, DialogInterface.OnClickListener> negativeButtonResId,
												final boolean addCancel,
												final boolean withIcon
	)
	{
		if( !activity.isFinishing() && !activity.isDestroyed())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( activity )
				.setTitle( title )
				.setMessage( message );

			// Each Pair carries the button label resource ID first and its click listener second;
			// a null pair leaves that button out.
			if( positiveButtonResId != null )
				builder.setPositiveButton( positiveButtonResId.first, positiveButtonResId.second );

			if( negativeButtonResId != null )
				builder.setNegativeButton( negativeButtonResId.first, negativeButtonResId.second );

			// The cancel button is the neutral slot with a null listener, so it only dismisses.
			if( addCancel )
				builder.setNeutralButton( android.R.string.cancel, null );

			if( withIcon )
			{
				builder.setIcon( getWarningDrawable( activity ) );
			}

			return builder.show();
		}

		Log.w( activity.getClass().getSimpleName(), "Cannot show alert dialog, Activity no longer on window" );
		return null;

	}

	public static AlertDialog showErrorWarningDialog( final Activity activity,
													final int titleResId,
													final int messageResId,
													final Throwable throwable )
	{
		// Builds the message through getErrorMessage, so the same cause details are added as in
		// showErrorChoiceDialog.
		return showWarningDialog( activity, activity.getString( titleResId ), getErrorMessage( activity, messageResId, throwable ) );
	}

	private static String getErrorMessage( final Activity activity, final int messageResId, final Throwable throwable )
	{
		String message;
		// A WebServiceException whose code is 500 gives the base message, a blank line, and the
		// webServiceError string formatted with 500; a TimeoutError appends the timeout string the
		// same way; any other throwable, or null, gives only the base message.
		if( throwable instanceof WebServiceException )
		{
			message = activity.getString( messageResId ) + "\n\n" + activity.getString( R.string.webServiceError, ( (WebServiceException) throwable ).code );
		}
		else if( throwable instanceof TimeoutError )
		{
			message = activity.getString( messageResId ) + "\n\n" + activity.getString( R.string.timeoutError );

		}
		else
		{
			message = activity.getString( messageResId );
		}

		return message;
	}

	public static Drawable getWarningDrawable( final Context context )
	{
		Drawable originalDrawable = context.getResources().getDrawable( android.R.drawable.ic_dialog_alert );
		// newDrawable().mutate() gives an independent copy, so the colour filter does not tint
		// other users of the same system icon.
		Drawable icon = originalDrawable.getConstantState().newDrawable().mutate();
		// MULTIPLY multiplies each pixel of the icon by lneDarkRed, tinting it red.
		icon.setColorFilter( context.getResources().getColor( R.color.lneDarkRed ), PorterDuff.Mode.MULTIPLY );

		return icon;
	}

	public static boolean isSmartphone( final Context context )
	{
		// Reads the isSmartphone boolean resource, whose value is chosen by the resource
		// qualifiers that match the current device.
		return context.getResources().getBoolean( R.bool.isSmartphone );
	}

	public static AlertDialog showErrorChoiceDialog( final Activity context,
													final int titleResId,
													final int messageResId,
													final Throwable throwable,
													final Pair<Integer, DialogInterface.OnClickListener> positiveButtonResId,
													final Pair<Integer, DialogInterface.OnClickListener> negativeButtonResId,
													final int neutralButtonResId )
	{
		if( !context.isFinishing() && !context.isDestroyed())
		{
			String message = getErrorMessage( context, messageResId, throwable );
			Drawable icon = getWarningDrawable( context );

			AlertDialog.Builder builder = new AlertDialog.Builder( context )
				.setTitle( titleResId )
				.setMessage( message )
				.setIcon( icon );

			if( positiveButtonResId != null )
				builder.setPositiveButton( positiveButtonResId.first, positiveButtonResId.second );

			if( negativeButtonResId != null )
				builder.setNegativeButton( negativeButtonResId.first, negativeButtonResId.second );

			// 0 is never a valid resource ID, so passing 0 leaves the neutral button out; when
			// present, it only dismisses the dialog.
			if( neutralButtonResId != 0 )
				builder.setNeutralButton( neutralButtonResId, null );

			return builder.show();
		}

		Log.w( context.getClass().getSimpleName(), "Cannot show alert dialog, Activity no longer on window" );
		return null;
	}
}
