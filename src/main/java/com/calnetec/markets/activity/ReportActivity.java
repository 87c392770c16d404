/*
 * Shows a report form with email and message fields, filling the email from the saved preference
 * when one exists. On confirm, both trimmed fields must be non-empty, otherwise a toast names the
 * missing input. With a network connection it waits one second, shows the success message and
 * closes; without one it shows the network error and stays open.
 */
package com.calnetec.markets.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.calnetec.markets.App;
import com.calnetec.markets.R;
import com.calnetec.markets.utils.BaseUtils;
import com.calnetec.markets.utils.PrefUtils;

public class ReportActivity extends Activity implements View.OnClickListener {

	private static final String TAG = ReportActivity.class.getSimpleName();

	private EditText report_email;
	private EditText report_message;
	private TextView report_confirm;

	/**
	 * Created during construction on the main thread, so delayed tasks run there and may touch
	 * views.
	 */
	Handler handler = new Handler();

	@Override
	protected void onResume() {
		super.onResume();
		App.getInstance().getDefaultTracker().setScreenName("Image~" + TAG);
		App.getInstance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_report);
		report_email = (EditText) findViewById(R.id.report_email);
		report_message = (EditText) findViewById(R.id.report_message);
		report_confirm = (TextView) findViewById(R.id.report_confirm);
		report_confirm.setOnClickListener(this);

		if (!TextUtils.isEmpty(PrefUtils.getString(this, "email")))
			report_email.setText(PrefUtils.getString(this, "email"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.report_confirm:
				// Trimmed, so text made only of spaces is treated as empty.
				String email = report_email.getText().toString().trim();
				String message = report_message.getText().toString().trim();

				if (TextUtils.isEmpty(email)) {
					Toast.makeText(this, getResources().getString(R.string.please_input_acc), Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(message)) {
					Toast.makeText(this, getResources().getString(R.string.please_input_pswd), Toast.LENGTH_SHORT).show();
					return;
				}

				// The network check happens once at tap time; the delayed task then shows success
				// without checking again.
				if (BaseUtils.isNetworkAvalible(App.getInstance()))
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ReportActivity.this, getResources().getString(R.string.report_success), Toast.LENGTH_SHORT).show();
							// Finish is called on the outer activity; the inner Runnable has no
							// finish of its own.
							ReportActivity.this.finish();
						}
					}, 1000);
				else {
					Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				}

				break;
		}
	}

}
