// Stand-in for the Baidu mobile ads SDK (com.baidu.mobads.AdView): there is no ad service here.
package com.baidu.mobads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** A grey placeholder row, about 60dp high, that reads "AD". */
public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
		setText("AD");
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFFCCCCCC);
		setTextColor(0xFF333333);
		setHeight((int) (60 * context.getResources().getDisplayMetrics().density));
	}
}
