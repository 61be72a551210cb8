/*
 * Shows an untitled dialog that can't be cancelled, holding a message, a progress bar and a
 * percent label, which PlayerActivity's download task updates as bytes arrive.
 */
package com.app.magazines;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressBarDialog extends Dialog {
	
	private TextView message;
	private ProgressBar progress_bar;
	private TextView percentage;
	
	public ProgressBarDialog(Context context) {
		super(context, 0);
		// Window features must be requested before setContentView, so this call has to come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		this.setCancelable(false);
		this.getWindow().setBackgroundDrawable(null);
		message  = (TextView)findViewById(R.id.message);
		progress_bar = (ProgressBar)findViewById(R.id.progress_bar);
		percentage = (TextView)findViewById(R.id.percentage);
	}
	
	public void setMessage(String msg) {
		message.setText(msg);
	}
	
	public void setProgress(int progress) {
		progress_bar.setProgress(progress);
		// A value of 25 moves the bar to 25 and shows the label "25 %".
		percentage.setText(progress+" %");
	}
	
	public void showProgress() {
		this.show();
	}
}
