// Stand-in for the zxing barcode scanner (a camera app, not rebuilt here): the operator types what the camera would read.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * OK returns RESULT_OK with the typed text in the extra SCAN_RESULT; back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

	public EditText scanText;
	public Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		scanText = new EditText(this);
		okButton = new Button(this);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", scanText.getText().toString()));
				finish();
			}
		});
		layout.addView(scanText);
		layout.addView(okButton);
		setContentView(layout);
		setResult(RESULT_CANCELED);
	}
}
