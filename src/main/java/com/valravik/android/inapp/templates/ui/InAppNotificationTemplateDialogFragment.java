/*
 * A bottom-anchored dialog that pages through the message metadata passed in its arguments. It
 * fetches each message through PyzeManager.getMessage and shows the views that suit the message's
 * template id. The call order matters: onCreate reads the arguments, onCreateDialog inflates the
 * views and wires close, previous and next, and onActivityCreated restores the index, applies
 * colours and shows the current message. onStart then sizes the window. mCurrentMessageIndex is
 * the shared cursor, kept across recreation through onSaveInstanceState. Action buttons post a
 * custom event and notify PyzeManager.
 */
package com.valravik.android.inapp.templates.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valravik.android.PyzeEvents;
import com.valravik.android.PyzeManager;
import com.valravik.android.R;
import com.valravik.android.constants.Constants;
import com.valravik.android.inapp.PyzeInAppMessagesManager;
import com.valravik.android.inapp.common.Utility;
import com.valravik.android.inapp.dto.CustomMessage;
import com.valravik.android.inapp.dto.Message;
import com.valravik.android.inapp.dto.Metadata;
import com.valravik.android.inapp.dto.MetadataList;
import com.valravik.android.inapp.templates.ui.view.MessageCountTextView;
import com.valravik.android.service.PyzeException;
import com.valravik.android.utils.PicassoManager;

import java.util.ArrayList;
import java.util.HashMap;

public class InAppNotificationTemplateDialogFragment extends DialogFragment {

    /**
     * Starts empty but is replaced in onCreate by the "metadataList" argument.
     */
    private ArrayList<Metadata> mMetadataList = new MetadataList();
    /**
     * Zero-based position of the shown message in mMetadataList. The counter always shows this
     * value plus one.
     */
    private int mCurrentMessageIndex = 0;
    /**
     * Optional colours for the navigation buttons, bottom bar and counter. When null, the layout's
     * own colours are kept.
     */
    private CustomMessage mCustomMessage;

    private ImageView mMainImage;
    private TextView mTitleText, mTitleText1, mBodyText;
    private Button mPrevBtn, mNextBtn, mCloseBtn;
    private Button mActionButton1, mActionButton2, mActionButton3;
    private RelativeLayout mBottomBar;
    private MessageCountTextView mMessageCounterTextView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.fragment_in_app_notification_layout, null);
        builder.setView(view);

        mMainImage = view.findViewById(R.id.mainImage);
        mTitleText = view.findViewById(R.id.headerTextview);
        mTitleText1 = view.findViewById(R.id.headerTextview1);
        mBodyText = view.findViewById(R.id.msgTextview);
        mActionButton1 = view.findViewById(R.id.firstButton);
        mActionButton2 = view.findViewById(R.id.secondButton);
        mActionButton3 = view.findViewById(R.id.thirdButton);
        mCloseBtn = view.findViewById(R.id.btn_close);
        mPrevBtn = view.findViewById(R.id.btn_previous);
        mNextBtn = view.findViewById(R.id.btn_next);
        mBottomBar = view.findViewById(R.id.bottom_bar_container_0);
        mMessageCounterTextView = view.findViewById(R.id.counter_textview);

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel closes the dialog through its cancel path.
                getDialog().cancel();
            }
        });
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bounds check: with three messages at index 2, 3 < 3 is false and nothing
                // happens. The counter updates at once, while the message view updates only when
                // the download listener fires.
                if((mCurrentMessageIndex+1) < mMetadataList.size()){
                    downloadAndShow(++mCurrentMessageIndex);
                    mMessageCounterTextView.setMessageCount(mCurrentMessageIndex+1,mMetadataList.size());
                }
            }
        });
        mPrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At index 0 the click does nothing.
                if((mCurrentMessageIndex-1) >= 0){
                    downloadAndShow(--mCurrentMessageIndex);
                    mMessageCounterTextView.setMessageCount(mCurrentMessageIndex+1,mMetadataList.size());
                }
            }
        });
        // Hides all optional views until a message is known. populateViewsOnDialogue hides them
        // again before each fill.
        makeUIElementsInvisible();
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateDialog. getArguments must be non-null, so the fragment has to be
        // created with its arguments set.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        mMetadataList = getArguments().getParcelableArrayList("metadataList");
        mCustomMessage = (CustomMessage) getArguments().getSerializable("customMsg");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the index stored in onSaveInstanceState so a recreated dialog shows the same
        // message.
        if(savedInstanceState != null){
            mCurrentMessageIndex = savedInstanceState.getInt("index");
        }
        setCustomColorsIfProvided();
        // A single message hides previous and next. With an empty list they stay visible, but
        // downloadAndShow does nothing.
        if(mMetadataList.size() == 1){
            hideNavigationButtons();
        }
        mMessageCounterTextView.setMessageCount(mCurrentMessageIndex+1,mMetadataList.size());
        downloadAndShow(mCurrentMessageIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims the activity behind the dialog to 60 percent.
        params.dimAmount = 0.6f;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Runs here because the dialog window exists only by onStart.
        setDialogPosition(0.75f);
    }

    private void setCustomColorsIfProvided() {
        if(mCustomMessage != null){

            // Each colour is applied only if isValidColor accepts it, so Color.parseColor never
            // gets input it would reject with an exception. Invalid values are ignored without
            // notice.
            if(isValidColor(mCustomMessage.buttonTextColor)){
                mCloseBtn.setTextColor(Color.parseColor(mCustomMessage.buttonTextColor));
                mPrevBtn.setTextColor(Color.parseColor(mCustomMessage.buttonTextColor));
                mNextBtn.setTextColor(Color.parseColor(mCustomMessage.buttonTextColor));
            }

            if(isValidColor(mCustomMessage.buttonBackgroundColor)){
                mCloseBtn.setBackgroundColor(Color.parseColor(mCustomMessage.buttonBackgroundColor));
                mPrevBtn.setBackgroundColor(Color.parseColor(mCustomMessage.buttonBackgroundColor));
                mNextBtn.setBackgroundColor(Color.parseColor(mCustomMessage.buttonBackgroundColor));
            }

            if(isValidColor(mCustomMessage.backgroundColor)){
                mBottomBar.setBackgroundColor(Color.parseColor(mCustomMessage.backgroundColor));
            }

            if(isValidColor(mCustomMessage.messageCounterTextColor)){
                mMessageCounterTextView.setTextColor(Color.parseColor(mCustomMessage.messageCounterTextColor));
            }

        }

    }

    /**
     * msgIndex is not range-checked here; the navigation handlers and the restored index keep it
     * within the list. The views are filled only when the listener delivers the message.
     */
    private void downloadAndShow(int msgIndex) {
        if(!mMetadataList.isEmpty()){
            getMessageFromCacheOrDownload(mMetadataList.get(msgIndex), new OnMessageDownloadListener() {
                @Override
                public void onMessageDownloaded(Message message) {
                    populateViewsOnDialogue(message);
                }
            });
        }
    }

    private void populateViewsOnDialogue(final Message message) {
        makeUIElementsInvisible();
        // p_temp_0 shows the image and the first title, p_temp_1 shows the image and the alternate
        // title, p_temp_2 shows only the first title. Any other id shows only the body. The image
        // templates need templateData to be present.
        switch (message.templateId) {
            case "p_temp_0":
                mMainImage.setVisibility(View.VISIBLE);
                mTitleText.setVisibility(View.VISIBLE);
                mTitleText.setText(message.title);
                loadImage(mMainImage, message.templateData.imageUrl);
                break;
            case "p_temp_1":
                mMainImage.setVisibility(View.VISIBLE);
                mTitleText1.setVisibility(View.VISIBLE);
                mTitleText1.setText(message.title);
                loadImage(mMainImage, message.templateData.imageUrl);
                break;
            case "p_temp_2":
                mTitleText.setVisibility(View.VISIBLE);
                mTitleText.setText(message.title);
                break;
            default:
                break;
        }
        // The body is set for every template.
        mBodyText.setText(message.body);

        // Cases fall through so that every button up to the count is shown; a message without
        // buttons shows none
        switch (message.templateData == null || message.templateData.buttons == null ? 0 : message.templateData.buttons.size()) {
            // The switch enters at the button count and falls down to case 1. For example, two
            // buttons enter at case 2 and show buttons two and one, while button three stays
            // hidden from makeUIElementsInvisible. More than three buttons hit default, and none
            // are shown.
            case 3:
                mActionButton3.setVisibility(View.VISIBLE);
                mActionButton3.setText(message.templateData.buttons.get(2).title);
                // Colours are set only when valid. The views are reused, so a button that gets no
                // valid colour keeps whatever colour it last had.
                if (isValidColor(message.templateData.buttons.get(2).titleColor)) {
                    mActionButton3.setTextColor(Color.parseColor(message.templateData.buttons.get(2).titleColor));
                }
                if (isValidColor(message.templateData.buttons.get(2).backgroundColor)) {
                    mActionButton3.setBackgroundColor(Color.parseColor(message.templateData.buttons.get(2).backgroundColor));
                }
                // The listener captures this message, so the click reports the message shown when
                // the listener was set. Showing the next message replaces it.
                mActionButton3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Button indexes passed on are one-based.
                        handleButtonClick(3, message.templateData.buttons.get(2).action, message);
                    }
                });
            case 2:
                mActionButton2.setVisibility(View.VISIBLE);
                mActionButton2.setText(message.templateData.buttons.get(1).title);
                if (isValidColor(message.templateData.buttons.get(1).titleColor)) {
                    mActionButton2.setTextColor(Color.parseColor(message.templateData.buttons.get(1).titleColor));
                }
                if (isValidColor(message.templateData.buttons.get(1).backgroundColor)) {
                    mActionButton2.setBackgroundColor(Color.parseColor(message.templateData.buttons.get(1).backgroundColor));
                }
                mActionButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleButtonClick(2, message.templateData.buttons.get(1).action, message);
                    }
                });
            case 1:
                mActionButton1.setVisibility(View.VISIBLE);
                mActionButton1.setText(message.templateData.buttons.get(0).title);
                if (isValidColor(message.templateData.buttons.get(0).titleColor)) {
                    mActionButton1.setTextColor(Color.parseColor(message.templateData.buttons.get(0).titleColor));
                }
                if (isValidColor(message.templateData.buttons.get(0).backgroundColor)) {
                    mActionButton1.setBackgroundColor(Color.parseColor(message.templateData.buttons.get(0).backgroundColor));
                }
                mActionButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleButtonClick(1, message.templateData.buttons.get(0).action, message);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Only hides the title, image and action views. The body text and the navigation buttons are
     * left as they are.
     */
    private void makeUIElementsInvisible() {
        // make all views invisible
        mTitleText.setVisibility(View.GONE);
        mTitleText1.setVisibility(View.GONE);
        mMainImage.setVisibility(View.GONE);
        mActionButton1.setVisibility(View.GONE);
        mActionButton2.setVisibility(View.GONE);
        mActionButton3.setVisibility(View.GONE);
    }

    private void setDialogPosition(float percentValueOfDialogSize) {
        Window window = getDialog().getWindow();
        // Taps outside the dialog do not close it.
        getDialog().setCanceledOnTouchOutside(false);
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        // Full width, with height as a fraction of the display height. For example, 0.75 on a
        // 1920-pixel-tall display gives 1440 pixels, anchored to the bottom.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (size.y * percentValueOfDialogSize));
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
    }

    private void getMessageFromCacheOrDownload(Metadata metadata, final OnMessageDownloadListener listener) {
        try {
            PyzeManager.getMessage(metadata.mid, metadata.cid, new PyzeInAppMessagesManager.GetMessageListener() {
                @Override
                public void onMessageDownloaded(Message message) {
                    // A message that arrives after the activity is gone or finishing is dropped,
                    // so views are never filled for a dead screen.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        listener.onMessageDownloaded(message);
                    }
                }
            });
        } catch (PyzeException e) {
            // When getMessage throws, the error is printed and the current views stay unchanged.
            e.printStackTrace();
        }
    }

    private void loadImage(ImageView imageView, String imageUrl) {
        // Picasso loads the image asynchronously into the view.
        PicassoManager.getPicasso(PyzeManager.getContext()).load(imageUrl).into(imageView);
    }

    /**
     * Builds the event attributes and, if there is an action, opens it as a deep link while
     * building the map. The deeplink attribute holds the ordinal of a DeeplinkStatus value as a
     * string, so reordering that enum changes the reported numbers. The custom event is posted
     * first, then PyzeManager is notified.
     */
    private void handleButtonClick(int buttonIndex, String action, Message message) {
        HashMap<String, String> attributes = new HashMap<>();
        // message.metadata must be set, which holds only for a message whose payload parsed fully.
        attributes.put("cid", message.metadata.cid);
        attributes.put("mid", message.metadata.mid);
        attributes.put("buttonId", Integer.toString(buttonIndex));
        attributes.put("title", message.title);
        if(!TextUtils.isEmpty(action)) {
            attributes.put("url", action);
            attributes.put("deeplink", String.valueOf(Utility.openDeepLink(getActivity(), action)?
                    Constants.DeeplinkStatus.PyzeDeepLinkCallSuccessfull.ordinal():
                    Constants.DeeplinkStatus.PyzeDeepLinkCallFailed.ordinal()));
        } else {
            // An empty action opens nothing and is reported as not provided.
            attributes.put("deeplink", String.valueOf(Constants.DeeplinkStatus.PyzeDeepLinkNotProvided.ordinal()));
        }
        PyzeEvents.postCustomEventWithAttributes("Pyze.InAppCallToAction", attributes);
        PyzeManager.onInAppButtonClicked(buttonIndex, message.title, action);
    }


    private boolean isValidColor(String colorInHex){
        // Accepts only #RRGGBB or #AARRGGBB. For example, "#FF0000" passes, while "#F00" and "red"
        // are rejected even though Color.parseColor accepts "red".
        return  !TextUtils.isEmpty(colorInHex) && colorInHex.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }

    private void hideNavigationButtons() {
            mPrevBtn.setVisibility(View.GONE);
            mNextBtn.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated when the dialog is recreated.
        outState.putInt("index",mCurrentMessageIndex);
    }

    /**
     * Passes a downloaded message from the cache-or-download step to the view-filling code.
     */
    public interface OnMessageDownloadListener {
        void onMessageDownloaded(Message message);
    }

    public interface OnButtonClickListener{
        void onButtonClicked(int buttonIndex, String buttonTitle, String action);
    }


}
