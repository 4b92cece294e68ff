/*
 * Shows a long toast built from a custom layout with an image and a message. The constructor
 * inflates that layout once and keeps its image and text views. Each show call fills them from
 * resource ids and shows the same Toast object again.
 */
package com.zaldanex.quran.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privodex.Quraan.R;

public class ToastNotification
{
	private LayoutInflater inflater;
	private View  toastLayout;
	private Toast toast;
	private ImageView toastImage;
	private TextView  toastText;
	private Context mContext;

	public ToastNotification(Context context)
	{
		inflater = LayoutInflater.from(context);
		toastLayout = inflater.inflate(R.layout.toast_layout, null);
		toast = new Toast(context);
		
		toastImage = (ImageView) toastLayout.findViewById(R.id.custom_toast_image);
		toastText = (TextView) toastLayout.findViewById(R.id.custom_toast_message);
		
		mContext = context;
	}
	
	/**
	 * Both arguments are resource ids, and the message text is looked up through the context
	 * passed to the constructor.
	 */
	public void show(int imageId, int messageId)
	{
		toastImage.setImageResource(imageId);
		toastText.setText(mContext.getText(messageId));
		
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastLayout);
		toast.show();
	}
}
