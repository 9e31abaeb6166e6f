/*
 * Builds the composer's view, wires send and cancel, and talks to its host through
 * OnPostNewFeedListener, which is set only when the attaching activity implements it; without one,
 * both buttons still act but nobody is told. Send trims the text and posts it as the body
 * parameter to the collection named by CCFMApplication's collection id. The host drives the soft
 * keyboard and the label refresh through the public methods, which need the view to exist.
 */
package com.cyranor.radio.coca_cola.fm_cl.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.CocaFMRestClient;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.OnPostNewFeedListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * The comment composer of the streaming screens' new-feed overlay. Send posts the text to the
 * comments collection and tells the host (OnPostCompleted), cancel tells it OnPostCanceled. The
 * results the hosts forward to onActivityResult need nothing here.
 */
public class NewFeedFragmentTablet extends Fragment {

    private static final String POST_URL = "http://quill.radio-comments.example/api/v3.0/collection/%s/post/";

    private OnPostNewFeedListener postListener;
    private EditText edtNewFeed;
    private Button btnSend;
    private Button btnCancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_feed_tablet, container, false);
        edtNewFeed = (EditText) view.findViewById(R.id.edtNewFeed);
        btnSend = (Button) view.findViewById(R.id.btnSendNewFeed);
        btnCancel = (Button) view.findViewById(R.id.btnCancelNewFeed);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendFeed();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postListener != null) {
                    // Cancel leaves the typed text in place, which lets ShowKeyBoardIfEditing
                    // reopen the keyboard on that draft later.
                    postListener.OnPostCanceled();
                }
            }
        });
        return view;
    }

    private void SendFeed() {
        String strBody = edtNewFeed.getText().toString().trim();
        // Blank or whitespace-only text sends nothing and shows no message.
        if (strBody.isEmpty()) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("body", strBody);
        // String.format writes "null" into the path when no collection id has been set.
        CocaFMRestClient.postIMusicaService(String.format(POST_URL, CCFMApplication.getCollectionId()), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Clears the box only after the server accepted the post, so a failed send keeps
                // the text for another try.
                edtNewFeed.setText("");
                if (postListener != null) {
                    postListener.OnPostCompleted();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // getString needs an attached fragment; the check skips the message when the reply
                // arrives after the host has gone.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.error_al_enviar_comentario), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void ShowKeyboard(boolean show) {
        // Needs the fragment attached and its view created, since it uses getActivity and the edit
        // box.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            edtNewFeed.requestFocus();
            imm.showSoftInput(edtNewFeed, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(edtNewFeed.getWindowToken(), 0);
        }
    }

    public void ShowKeyBoardIfEditing() {
        // Reopens the keyboard only when a draft is left, e.g. text that cancel kept.
        if (edtNewFeed.getText().length() > 0) {
            ShowKeyboard(true);
        }
    }

    /**
     * Reads the labels again after a language change.
     */
    public void RefreshViewValues() {
        edtNewFeed.setHint(getString(R.string.escribe_tu_comentario));
        btnSend.setText(getString(R.string.enviar_comentario));
        btnCancel.setText(getString(R.string.cancelar_comentario));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener leaves postListener null, and the null
        // checks above then skip the callbacks.
        if (activity instanceof OnPostNewFeedListener) {
            postListener = (OnPostNewFeedListener) activity;
        }
    }
}
