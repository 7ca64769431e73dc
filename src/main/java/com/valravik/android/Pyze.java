/*
 * A static facade that passes each call straight to PyzeManager: setup (event capture,
 * initialization with an optional log level, push registration) and in-app messages (showing them,
 * counting unread ones, fetching headers and single messages). Results of the message queries come
 * back through the given listeners. A PyzeException from any message call is only printed, so
 * callers get no error back from these methods.
 */
package com.valravik.android;

import android.app.Activity;
import android.app.Application;

import com.valravik.android.constants.Constants;
import com.valravik.android.inapp.PyzeInAppMessagesManager;
import com.valravik.android.inapp.dto.CustomMessage;
import com.valravik.android.inapp.templates.ui.InAppNotificationTemplateDialogFragment;
import com.valravik.android.service.PyzeException;

/**
 * The Pyze class serves as a wrapper that exposes some of the key Pyze APIs.
 *
 */
public class Pyze {

  /**
   * Initialize the interactive capture of events.
	 */

  public static void initializeEvents(final Application application) {
    PyzeManager.initializeEvents(application);
  }

	/**
	 * To initialize Pyze SDK with the minimal log level.
	 * 
	 * @param application
	 *            - Set this to your Application class
	 */
  public static void initialize(final Application application) {
    // The one-argument form is the same as calling the two-argument form with the level string
    // "PyzelogLevelMinimal".
    PyzeManager.initialize(application, "PyzelogLevelMinimal");
  }

	/**
	 * To initialize Pyze SDK.
	 * 
	 * @param application
	 *            - Set this to your Application class
	 * @param pyzeLogLevel
	 *            - Set this to the desired log level.
	 */
	public static void initialize(final Application application,
			final String pyzeLogLevel) {
		PyzeManager.initialize(application, pyzeLogLevel);
	}

	public static void enablePush(final String gcmSenderId) {
		// The sender id is handed on unchanged.
		PyzeManager.enablePush(gcmSenderId);
	}

	public static void showInAppNotificationUI(final Activity activity,
			final InAppNotificationTemplateDialogFragment.OnButtonClickListener listener) {
		try {
			// Shows unread messages with no CustomMessage, so only the type is given.
			PyzeManager.displayNotification(
					Constants.PyzeInAppMessageType.PyzeInAppTypeUnread, null,
					activity, listener);
		} catch (PyzeException e) {
			e.printStackTrace();
		}
	}

	public static void showInAppNotificationUI(final Activity activity,
			final Constants.PyzeInAppMessageType messageType,
			final String buttonTextColor, final String buttonBackgroundColor,
			final String backgroundColor, final String messageCounterTextColor,
			final InAppNotificationTemplateDialogFragment.OnButtonClickListener listener) {
		// The four colour strings are copied into a CustomMessage as given. The type is set both
		// on the message and as the first argument, so the two always match.
		CustomMessage customMessage = new CustomMessage();
		customMessage.type = messageType;
		customMessage.buttonTextColor = buttonTextColor;
		customMessage.buttonBackgroundColor = buttonBackgroundColor;
		customMessage.backgroundColor = backgroundColor;
		customMessage.messageCounterTextColor = messageCounterTextColor;

		try {
			PyzeManager.displayNotification(messageType, customMessage,
					activity, listener);
		} catch (PyzeException e) {
			e.printStackTrace();
		}
	}

	public static void countNewUnFetched(
			final PyzeInAppMessagesManager.GetUnreadMessageCountListener listener) {
		try {
			// The count arrives through the listener. If a PyzeException is thrown, it is printed
			// here and no error reaches the caller.
			PyzeManager.getUnreadMsgCount(listener);
		} catch (PyzeException e) {
			e.printStackTrace();
		}
	}

	public static void getMessageHeadersForType(
			final Constants.PyzeInAppMessageType messageType,
			final PyzeInAppMessagesManager.GetUnreadMessageMetadataListener listener) {
		try {
			// The headers for the chosen type are delivered through the listener.
			PyzeManager.getMetadataForGivenType(messageType, listener);
		} catch (PyzeException e) {
			e.printStackTrace();
		}
	}

	public static void getMessageWithContentID(final String messageId,
			final String contentId, final PyzeInAppMessagesManager.GetMessageListener listener) {
		try {
			// Fetches one message by its message id and content id and returns it through the
			// listener.
			PyzeManager.getMessage(messageId, contentId, listener);
		} catch (PyzeException e) {
			e.printStackTrace();
		}
	}
}
