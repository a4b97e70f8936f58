/*
 * Collects a name, e-mail and comment and posts them to the backend as one form request. onAttach
 * keeps the hosting MainActivity, which supplies the language texts, the request manager and the
 * reload. onCreateView fills the labels and wires the buttons, and sendComment validates the
 * fields before anything is sent. The request listener either thanks the user and closes the
 * dialog, or shows an error and leaves it open so the typed text can be sent again.
 */
package com.daltevel.cutout;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltevel.cutout.Requests.NH_AddCommentRequest;
import com.daltevel.cutout.Results.NH_AddCommentResult;
import com.daltevel.cutout.Results.NH_language;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Dialog to write a comment on an article, or to answer a comment when ARGS_COMMENTS_ID is set.
 * The article id and the request token of the last comments load come as arguments. On success
 * the user is thanked and the shown fragment (the detail) reloads its comments.
 */
public class NH_DialogFragment_AddComment extends DialogFragment {

	private MainActivity mainAct;
	private EditText nameField;
	private EditText emailField;
	private EditText commentField;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is any other activity; every later method
		// relies on mainAct.
		mainAct = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog() is null when the fragment is embedded instead of shown as a dialog. The
		// title must be dropped before the dialog gets its content, which DialogFragment sets
		// after this method returns.
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(R.layout.dialog_add_comment, container, false);
		NH_language lang = mainAct.getLang();

		TextView titleView = (TextView) view.findViewById(R.id.addcomment_title);
		nameField = (EditText) view.findViewById(R.id.addcomment_name);
		emailField = (EditText) view.findViewById(R.id.addcomment_email);
		commentField = (EditText) view.findViewById(R.id.addcomment_comment);
		Button cancelButton = (Button) view.findViewById(R.id.addcomment_cancel);
		Button sendButton = (Button) view.findViewById(R.id.addcomment_send);

		// Answering a comment when its id is given, else a new comment on the article.
		titleView.setText(getArguments().getString(NH_FragmentUtil.ARGS_COMMENTS_ID) != null ? lang.reply : lang.comment);
		nameField.setHint(lang.name + " (" + lang.required + ")");
		emailField.setHint(lang.email + " (" + lang.required + ")");
		commentField.setHint(lang.comment);
		cancelButton.setText(lang.cancel);
		sendButton.setText(lang.comment);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		return view;
	}

	/**
	 * Checks name, e-mail and comment in that order; the first failing one is shown and nothing
	 * is sent.
	 */
	private void sendComment() {
		NH_language lang = mainAct.getLang();
		// Values are trimmed first, so a field holding only spaces counts as empty.
		String name = nameField.getText().toString().trim();
		String email = emailField.getText().toString().trim();
		String comment = commentField.getText().toString().trim();

		if (name.length() == 0) {
			Toast.makeText(mainAct, lang.enterName, Toast.LENGTH_SHORT).show();
			return;
		}
		// The pattern must match the whole string, so an empty e-mail fails here and shows the
		// same message as a malformed one.
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			Toast.makeText(mainAct, lang.emailNotCorrect, Toast.LENGTH_SHORT).show();
			return;
		}
		if (comment.length() == 0) {
			Toast.makeText(mainAct, lang.enterComment, Toast.LENGTH_SHORT).show();
			return;
		}

		String articleId = getArguments().getString(NH_FragmentUtil.ARGS_COMMENTS_ARTICLE_ID);
		String parentId = getArguments().getString(NH_FragmentUtil.ARGS_COMMENTS_ID);
		String requestToken = getArguments().getString(NH_FragmentUtil.ARGS_COMMENTS_REQUEST_TOKEN);

		// LinkedMultiValueMap keeps insertion order, so the fields are sent in the order they are
		// added.
		MultiValueMap<String, String> bodyParameters = new LinkedMultiValueMap<String, String>();
		bodyParameters.add("name", name);
		bodyParameters.add("email", email);
		bodyParameters.add("comment", comment);
		// Only a reply carries parent_id; a new comment leaves the key out entirely.
		if (parentId != null) {
			bodyParameters.add("parent_id", parentId);
		}
		bodyParameters.add("request_token", requestToken);

		// The first argument is the current time in whole seconds, for example 1234567 ms gives
		// "1234".
		NH_AddCommentRequest request = new NH_AddCommentRequest(String.valueOf(System.currentTimeMillis() / 1000), articleId, bodyParameters);
		mainAct.getSpiceManager().execute(request, new AddCommentRequestListener());
	}

	private final class AddCommentRequestListener implements RequestListener<NH_AddCommentResult> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// The dialog stays open, so the user can try again without retyping.
			Log.e(getClass().getName(), "add comment failed", spiceException);
			Toast.makeText(mainAct, mainAct.getLang().error, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onRequestSuccess(NH_AddCommentResult result) {
			// Every part of the chain must be present and the error code must be 0; any other
			// answer, including a null result, counts as a failure.
			if (result != null && result.comments != null && result.comments.error.error_code == 0) {
				Toast.makeText(mainAct, mainAct.getLang().thanks, Toast.LENGTH_SHORT).show();
				dismiss();
				// The detail is the shown fragment; its reloadData asks for the comments again.
				mainAct.reloadData();
			} else {
				Toast.makeText(mainAct, mainAct.getLang().error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
