/*
 * Another activity starts it with the Bundle from makeJiverArgs as intent extras. onCreate wires
 * the views, then registers a handler with IgawJiver that updates the title, the send button and
 * the message log. After that it logs in, joins and connects, and onDestroy disconnects. Messages,
 * system and broadcast messages, files and errors each add one line to the log.
 */
package com.lanmezo.AD;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dortarel.igawjiver.IgawJiver;
import com.dortarel.jia.JiverEventHandler;
import com.dortarel.jia.model.BroadcastMessage;
import com.dortarel.jia.model.Channel;
import com.dortarel.jia.model.FileLink;
import com.dortarel.jia.model.Message;
import com.dortarel.jia.model.SystemMessage;
import com.lanmezo.o2jamu.R;

/**
 * The chat screen: joins the channel given in its extras as the given user and shows what
 * arrives. Jiver posts every event on the main thread.
 */
public class JiverActivity extends Activity {
	static final String TAG = "JiverActivity";
	static final String ARG_USER_NAME = "jiver_user_name";
	static final String ARG_CHANNEL_URL = "jiver_channel_url";
	private TextView messages;
	private EditText input;
	private Button send;

	/**
	 * The keys are the ones onCreate reads, so the intent must carry this bundle; without extras
	 * getExtras() returns null.
	 */
	public static Bundle makeJiverArgs(String userName, String channelUrl)
	{
		Bundle args = new Bundle();
		args.putString(ARG_USER_NAME, userName);
		args.putString(ARG_CHANNEL_URL, channelUrl);
		return args;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiver);
		messages = (TextView)findViewById(R.id.jiver_messages);
		input = (EditText)findViewById(R.id.jiver_input);
		send = (Button)findViewById(R.id.jiver_send);
		// Sending needs the joined channel, so the button waits for onConnect.
		send.setEnabled(false);
		send.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The text is sent as typed, empty text included, and the field is cleared
				// straight after.
				IgawJiver.send(input.getText().toString());
				input.setText("");
			}
		});

		IgawJiver.init(this);
		IgawJiver.setEventHandler(new JiverEventHandler()
		{
			public void onConnect(Channel channel)
			{
				// The joined channel's name becomes the window title.
				setTitle(channel.getName());
				send.setEnabled(true);
			}

			public void onError(int error)
			{
				Log.e(TAG, "Jiver error " + error);
				show("Error " + error);
			}

			public void onMessageReceived(Message message)
			{
				show(message.getSenderName() + ": " + message.getMessage());
			}

			public void onSystemMessageReceived(SystemMessage systemMessage)
			{
				show(systemMessage.getMessage());
			}

			public void onBroadcastMessageReceived(BroadcastMessage broadcastMessage)
			{
				show(broadcastMessage.getMessage());
			}

			public void onFileReceived(FileLink fileLink)
			{
				show(fileLink.getSenderName() + " sent " + fileLink.getFileInfo().getName());
			}
		});
		Bundle args = getIntent().getExtras();
		// A key missing from the extras gives null, and that null is passed on to IgawJiver.
		IgawJiver.login(args.getString(ARG_USER_NAME));
		IgawJiver.join(args.getString(ARG_CHANNEL_URL));
		IgawJiver.connect();
	}

	private void show(String line)
	{
		// append keeps earlier lines, so each call adds one newline-terminated line to the log.
		messages.append(line + "\n");
	}

	@Override
	protected void onDestroy()
	{
		// Ends the chat connection that connect() opened in onCreate.
		IgawJiver.disconnect();
		super.onDestroy();
	}
}
