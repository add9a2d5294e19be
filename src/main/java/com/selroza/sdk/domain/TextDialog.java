/*
 * Shows a given text in an AlertDialog with a close button, building its views in onCreate from
 * resources looked up by name through MResource. When copyToClipboard is true, onCreate also puts
 * the text on the system clipboard and shows a short toast.
 */
package com.selroza.sdk.domain;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.util.MResource;

public class TextDialog extends AlertDialog {
	private String content;
	private ImageView close;
	private TextView text;
	private boolean copyToClipboard;
	public TextDialog(Context context,String content,boolean copyToClipboard) {
		super(context, MResource.getIdByName(context, "style", "customDialog"));
		this.content = content;
		this.copyToClipboard=copyToClipboard;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain views named close and text; if either is missing, findViewById
		// returns null and the next call on it throws.
		this.setContentView(MResource.getIdByName(getContext(), "layout",
				"text_dialog"));
		close = this.findViewById(MResource.getIdByName(
				getContext(), "id", "close"));
		text = this.findViewById(MResource.getIdByName(
				getContext(), "id", "text"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		text.setText(content);
		// Copying happens in onCreate, so it takes place when the dialog is first shown, not when
		// it is constructed.
		if(copyToClipboard) {
			ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			// 将文本内容放到系统剪贴板里。
			cm.setPrimaryClip(ClipData.newPlainText("simple text", content));
			Toast.makeText(this.getContext(), "已复制文本", Toast.LENGTH_SHORT).show();
		}
	}

}
