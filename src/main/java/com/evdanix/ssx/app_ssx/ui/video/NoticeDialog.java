/*
 * Shows a centered notice dialog that the back key and outside touches cannot close, with a title,
 * a body and two buttons. The chained setters only store values in fields. When the dialog's view
 * is created, onCreateView calls init, which inflates the layout, copies the non-empty strings
 * onto the views, wires both buttons and sizes the window. Every setter therefore has to run
 * before show(). The right button runs its listener and then dismisses the dialog. The left button
 * only runs its listener.
 */
package com.evdanix.ssx.app_ssx.ui.video;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evdanix.ssx.app_ssx.R;

public class NoticeDialog extends DialogFragment {

    /**
     * Root of the inflated layout, built by init and returned from onCreateView.
     */
    View contentView;

    TextView titleView;

    TextView contentTextView;

    TextView leftButton;

    TextView rightButton;

    /**
     * Null by default; a null or empty value leaves the text that the layout already has. The same
     * holds for content, leftText and rightText.
     */
    String title = null;

    String content = null;

    String leftText = null;

    String rightText = null;

    /**
     * Runs from the left button's click. The dialog does not dismiss itself for this button, so
     * closing it is left to the listener, as VideoListFragment's listener does.
     */
    View.OnClickListener leftListener;

    View.OnClickListener rightListener;

    /**
     * Applied to the buttons at the end of init. No setter changes either value here, so both
     * buttons show.
     */
    int leftVisibility = View.VISIBLE;

    int rightVisibility = View.VISIBLE;

    private void init() {
        // Inflated without a parent, so the root's layout params are dropped and the window size
        // comes from setLayout below.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.ssx_dialog_video, null);
        titleView = contentView.findViewById(R.id.tv_dialog_title);
        contentTextView = contentView.findViewById(R.id.tv_dialog_content);
        leftButton = contentView.findViewById(R.id.tv_dialog_left);
        rightButton = contentView.findViewById(R.id.tv_dialog_right);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            contentTextView.setText(content);
        }
        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftListener.onClick(v);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's action runs first, then the dialog closes.
                rightListener.onClick(v);
                dismiss();
            }
        });
        leftButton.setVisibility(leftVisibility);
        rightButton.setVisibility(rightVisibility);

        // Back presses and outside touches are ignored, so only a button handler can close the
        // dialog.
        setCancelable(false);

        // getDialog() already exists here because DialogFragment creates its dialog before
        // onCreateView, which is where init runs.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // WRAP_CONTENT in both directions makes the window the size of the inflated content, and
        // the gravity below centers it.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    public NoticeDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public NoticeDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public NoticeDialog setLeftListener(View.OnClickListener listener) {
        this.leftListener = listener;
        return this;
    }

    public NoticeDialog setRightListener(View.OnClickListener listener) {
        this.rightListener = listener;
        return this;
    }

    public NoticeDialog setRightText(String rightText) {
        this.rightText = rightText;
        return this;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is created, which is why it is in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.ssxMyDialog2);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A window feature has to be requested before the dialog's content is set, which is
            // why this happens while the view is being created.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        init();
        return contentView;
    }
}
