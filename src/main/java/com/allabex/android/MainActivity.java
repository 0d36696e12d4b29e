/*
 * Starts the relay before it builds the wrapper, and forwards every activity result to the
 * wrapper's web sign-in handler.
 */
package com.allabex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.nordetec.mobile951.Connection951;

import java.io.IOException;

/**
 * The launcher activity: starts the local relay and holds the one wrapper that the game engine calls.
 */
public class MainActivity extends Activity {

	JagexMobileSDKWrapper wrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Connection951.start();
		} catch (IOException e) {
			// A relay start failure only shows its message in a dialog; the wrapper is still
			// created.
			new AlertDialog.Builder(this).setMessage(e.getMessage()).setPositiveButton(android.R.string.ok, null).show();
		}
		this.wrapper = new JagexMobileSDKWrapper(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on whatever its requestCode, so any activity result is handled as
		// a sign-in response.
		this.wrapper.handleAuthenticateWithJagexWebResponse(resultCode, data);
	}
}
