/*
 * Sends feedback from a form of name, mobile, email and message. On submit, sendFeedback builds an
 * ApiInterface from ApiClient.getClientContact and calls insertFeedback with those four trimmed
 * fields. The call also carries the API key, app name, version, platform and a device line.
 * Retrofit queues the request off the main thread and runs the callback back on it, where a toast
 * is shown and, on success, the screen finishes. Only the message is checked before sending; the
 * other three go even when empty.
 */
package com.ixritra.design;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixritra.R;
import com.ixritra.api.ApiClient;
import com.ixritra.api.ApiInterface;
import com.ixritra.model.Model_ApiResponse;
import com.ixritra.utility.Constants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Posts the user's feedback through ApiInterface.insertFeedback and shows the server's answer.
 * The screen closes only when the server reports success, so nothing typed is lost otherwise.
 */
public class ActivityFeedback extends BaseActivity {

    /**
     * Set once in initWidgetReference and read only when submit is tapped, so each request carries
     * what is typed at that moment.
     */
    EditText nameEditText, mobileEditText, emailEditText, messageEditText;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initWidgetReference() {
        nameEditText = findViewById(R.id.activity_feedback_et_name);
        mobileEditText = findViewById(R.id.activity_feedback_et_mobile);
        emailEditText = findViewById(R.id.activity_feedback_et_email);
        messageEditText = findViewById(R.id.activity_feedback_et_message);
        submitButton = findViewById(R.id.activity_feedback_btn_submit);
    }

    @Override
    public void bindWidgetEvents() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty message is refused on its field and nothing is sent.
                if (messageEditText.getText().toString().trim().length() > 0) {
                    sendFeedback();
                } else {
                    messageEditText.setError(getString(R.string.enter_message));
                }
            }
        });
    }

    void sendFeedback() {
        ApiInterface apiInterface = ApiClient.getClientContact().create(ApiInterface.class);
        // The arguments are positional and must follow insertFeedback's parameter order; the
        // server sees them as API_KEY, AppName, VersionNo, Platform, PersonName, Mobile, Email,
        // Message and Remarks. Remarks is built as the manufacturer, a space, the model, then ",
        // Android " and the OS release.
        apiInterface.insertFeedback(Constants.FeedbackApiKey, getString(R.string.app_name), getVersionName(), "Android",
                nameEditText.getText().toString().trim(),
                mobileEditText.getText().toString().trim(),
                emailEditText.getText().toString().trim(),
                messageEditText.getText().toString().trim(),
                Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE)
                .enqueue(new Callback<Model_ApiResponse>() {
                    @Override
                    public void onResponse(Call<Model_ApiResponse> call, Response<Model_ApiResponse> response) {
                        // body() is null for a non-2xx status, and that case gets the same retry
                        // message as a network failure.
                        Model_ApiResponse apiResponse = response.body();
                        if (apiResponse == null) {
                            Toast.makeText(ActivityFeedback.this, "Feedback could not be sent, please try again", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The server's Message is shown whatever IsResult says, so a refusal
                        // reason reaches the user too.
                        Toast.makeText(ActivityFeedback.this, apiResponse.getMessage(), Toast.LENGTH_LONG).show();
                        // Only IsResult 1 closes the screen; any other value leaves every field
                        // filled for another try.
                        if (apiResponse.getIsResult() == 1) {
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<Model_ApiResponse> call, Throwable t) {
                        // Network errors and replies that cannot be converted land here; the
                        // screen stays open.
                        Toast.makeText(ActivityFeedback.this, "Feedback could not be sent, please try again", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
