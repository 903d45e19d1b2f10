/*
 * Picks a contact to forward a chat message to. The message id arrives through the launching
 * intent, and a tapped row asks for confirmation. On confirm a ChatActivity is started for that
 * contact with the same forward_msg_id, and then this picker closes.
 */
package com.peltetec.ui.activity.chats;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hyphenate.easeui.domain.EaseUser;
import com.peltetec.R;
import com.peltetec.ui.activity.contacts.PickContactNoCheckboxActivity;

public class ForwardMessageActivity extends PickContactNoCheckboxActivity{
	
	private String forward_msg_id;
	private EaseUser selectUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forward_msg_id = getIntent().getStringExtra("forward_msg_id");
	}
	
	@Override
	protected void onListItemClick(int position) {
		// The adapter index is one less than the list position, so tapping position 1 selects
		// adapter item 0.
		selectUser = adapter.getItem(position - 1);
	          new MaterialDialog.Builder(this).title(R.string.prompt).content(getString(R.string.confirm_forward_to, selectUser.getNick()))
		.positiveText(R.string.delete_ok).negativeText(R.string.delete_cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
				if(selectUser != null){
					// Closes the chat screen held in ChatActivity's static field first. Any
					// exception from this, such as a null field, is ignored, so the forward still
					// goes ahead.
					try {
						ChatActivity.chatActivityInstance.finish();
					} catch (Exception e) {
						
					}
					
					Intent intent = new Intent(ForwardMessageActivity.this, ChatActivity.class);
				    intent.putExtra("userId", selectUser.getUsername());
				    intent.putExtra("forward_msg_id", forward_msg_id);
				    startActivity(intent);
					finish();
				}
			}
		}).show();

	}
}
