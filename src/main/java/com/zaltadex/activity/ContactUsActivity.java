/*
 * Collects a contact form (name, email, phone, subject and message), checks it, and sends it as a
 * "contact_us" request tagged with request code 24. onCreate binds the views, and a submit click
 * copies each field's text into member strings. valid() then checks those strings in turn, and
 * only if all pass does sendContactRequest build the parameter map and start the request. The
 * reply comes back through getSuccessResponce, which reads a status from the "data" object: "1"
 * closes the screen, "4" clears stored user data and restarts at login, and any other status only
 * shows the message.
 */
package com.zaltadex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.Utils;
import com.zaltadex.network.SuperActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class ContactUsActivity extends SuperActivity implements
		View.OnClickListener {
	ImageView back_img;
	private EditText edt_yourname, edt_email, edt_phone_number, edt_subject, edt_message;
	private Button btn_submit;
	/**
	 * Snapshots of the field text, refreshed on every submit click; valid() and
	 * sendContactRequest() read these rather than the views.
	 */
	private String mName, mEmail, mNumber, mSubject, mMessage;
	private Context context;
	VollyApiActivity vollyApiActivity;
	HashMap<String, String> urlParameter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		context = this;
		bindView();

	}

	/**
	 * Must run after setContentView, since findViewById searches the inflated layout; both
	 * clickable views send their clicks to this activity's onClick.
	 */
	private void bindView() {
		
		back_img=(ImageView)findViewById(R.id.back_img);
		back_img.setOnClickListener(this);
		edt_yourname=(EditText)findViewById(R.id.edt_yourname);
		edt_email=(EditText)findViewById(R.id.edt_email);
		edt_phone_number=(EditText)findViewById(R.id.edt_phone_number);
		edt_subject=(EditText)findViewById(R.id.edt_subject);
		edt_message=(EditText)findViewById(R.id.edt_message);
		btn_submit=(Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.back_img:
			Utils.hideKeyboard(this);
			finish();
			break;
		case R.id.btn_submit:
			// All fields are read before validation, so the checks and the request see the same
			// values.
			mName = edt_yourname.getText().toString();
			mEmail = edt_email.getText().toString();
			mNumber = edt_phone_number.getText().toString();
			mSubject = edt_subject.getText().toString();
			mMessage = edt_message.getText().toString();
			if (valid()) {
				sendContactRequest();
			}
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so only one toast appears. For
	 * example, an empty name together with a bad email shows only "Please enter name.".
	 */
	private boolean valid() {

		if (mName.length() == 0 || mName == null || mName.equalsIgnoreCase("")) {
			Toast.makeText(ContactUsActivity.this, "Please enter name.",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (mEmail.length() == 0 || mEmail == null
				|| mEmail.equalsIgnoreCase("")) {
			Toast.makeText(ContactUsActivity.this, "Please enter email.",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!Constant.emailValidator(mEmail)) {
			Toast.makeText(ContactUsActivity.this, "Please enter valid email.",
					Toast.LENGTH_SHORT).show();

			return false;
		}

		if (mNumber.length() == 0 || mNumber == null
				|| mNumber.equalsIgnoreCase("")) {
			Toast.makeText(ContactUsActivity.this,
					"Please enter phone number.", Toast.LENGTH_SHORT).show();

			return false;
		}
		// Length counts characters, not digits, so "123456789" is rejected and "0123456789"
		// passes.
		if (mNumber.length() < 10) {
			Toast.makeText(ContactUsActivity.this,
					"Phone number must be 10 to 15 digits.", Toast.LENGTH_SHORT)
					.show();

			return false;
		}
		if (mSubject.length() == 0 || mSubject == null
				|| mSubject.equalsIgnoreCase("")) {
			Toast.makeText(ContactUsActivity.this, "Please enter subject.",
					Toast.LENGTH_SHORT).show();

			return false;
		}
		if (mMessage.length() == 0 || mMessage == null
				|| mMessage.equalsIgnoreCase("")) {
			Toast.makeText(ContactUsActivity.this, "Please enter message.",
					Toast.LENGTH_SHORT).show();

			return false;
		}
		return true;
	}

	private void sendContactRequest() {
		urlParameter = new HashMap<String, String>();
		urlParameter.put("name", mName);
		urlParameter.put("email", mEmail);
		urlParameter.put("subject", mSubject);
		urlParameter.put("message", mMessage);
		urlParameter.put("contact_no", mNumber);
		vollyApiActivity = null;
		// The 24 passed here is the request code that getSuccessResponce compares against before
		// it handles the reply.
		vollyApiActivity = new VollyApiActivity(this, this,
				urlParameter, "contact_us", 24);
	}

	@Override
	public void getSuccessResponce(JSONObject jsonObject, int requestCode) {
		try {

			showLog("JSONObject" + jsonObject);

			// If "data" is absent, the lookup gives null and the next line throws; the catch below
			// only prints the stack trace, so no toast appears.
			JSONObject dataObject = jsonObject.optJSONObject("data");
			String msg = dataObject.optString("msg");
			if (requestCode == 24) {
				if (dataObject.optString("status").equalsIgnoreCase("1")) {
					showToast(msg);
					finish();
				} else if (dataObject.optString("status").equalsIgnoreCase("4")) {
					showToast(msg);
					// Status "4" clears the saved user id and other stored values. It then starts
					// login with NEW_TASK and CLEAR_TASK, which drops the back stack so Back
					// cannot return to this screen.
					CommonUtility.setGlobalString(context, "user_id", "");
					CommonUtility.clear(context);
					Intent i = new Intent(context, LoginActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
					finish();
				} else {
					showToast(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getErrorResponce(String volleyError, int requestCode) {
	}

	@Override
	public void getFinalLogger(JSONObject jsonObject, int requestCode) {
	}
}
