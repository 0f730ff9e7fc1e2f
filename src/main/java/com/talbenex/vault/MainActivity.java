package com.talbenex.vault;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Restore preferences
		SharedPreferences settings = getSharedPreferences("ghost_sms", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Only a correct long-press login sets auto_login to true. When it is set, the form is
		// skipped and this activity finishes, so Back does not return to the login screen.
		if (settings.getBoolean("auto_login", false)) {
			Intent intent = new Intent(MainActivity.this, LandingActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            finish();
		} else {

			final TextView unametxt = (TextView) findViewById(R.id.textView1);
			final TextView passtxt = (TextView) findViewById(R.id.TextView01);
			final TextView confirmtxt = (TextView) findViewById(R.id.TextView02);
			final TextView emailtxt = (TextView) findViewById(R.id.TextView03);

			final EditText confirm = (EditText) findViewById(R.id.EditText02);
			final EditText email = (EditText) findViewById(R.id.EditText03);

			final EditText uname = (EditText) findViewById(R.id.editText1);
			final EditText pass = (EditText) findViewById(R.id.EditText01);

			final ImageView skull = (ImageView) findViewById(R.id.imageView1);
			final ImageView qmark = (ImageView) findViewById(R.id.imageView2);
			final ImageView badpass = (ImageView) findViewById(R.id.imageView3);
			final ImageView blankuname = (ImageView) findViewById(R.id.ImageView01);
			final ImageView blankpass = (ImageView) findViewById(R.id.ImageView02);

			// load the animations
			Animation myFadeInAnimation = AnimationUtils.loadAnimation(this,
					R.anim.fadein);
			Animation myFadeOutAnimation = AnimationUtils.loadAnimation(this,
					R.anim.fadeout);
			// Fill-after keeps each view in its final animated state. Faded-in views stay shown,
			// and a fade-out leaves the indicator hidden.
			myFadeInAnimation.setFillAfter(true);
			myFadeOutAnimation.setFillAfter(true);

			// This key defaults to true, so a fresh install or cleared preferences show the
			// welcome dialog and the confirm and email fields for registration. It only turns
			// false after a complete registration.
			if (settings.getBoolean("ghost_first_time", true)) {
				new CustomDialog(MainActivity.this).show();
				confirmtxt.startAnimation(myFadeInAnimation);
				emailtxt.startAnimation(myFadeInAnimation);
				confirm.startAnimation(myFadeInAnimation);
				email.startAnimation(myFadeInAnimation);
			} else {
				// Reposition the skull and hide the registration fields
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
						77, 137);
				// These fixed pixel sizes and margins are applied only on returning runs, when the
				// registration fields are GONE.
				lp1.leftMargin = 150;
				lp1.topMargin = 500;
				skull.setLayoutParams(lp1);

				confirmtxt.setVisibility(TextView.GONE);
				emailtxt.setVisibility(TextView.GONE);
				confirm.setVisibility(EditText.GONE);
				email.setVisibility(EditText.GONE);

			}

			unametxt.startAnimation(myFadeInAnimation);
			passtxt.startAnimation(myFadeInAnimation);
			uname.startAnimation(myFadeInAnimation);
			pass.startAnimation(myFadeInAnimation);
			skull.startAnimation(myFadeInAnimation);
			qmark.startAnimation(myFadeInAnimation);

			uname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {

					if (hasFocus) {
						// load the animation
						Animation shake = AnimationUtils.loadAnimation(
								MainActivity.this, R.anim.shake);
						uname.startAnimation(shake);
					}
				}
			});

			pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {

					if (hasFocus) {
						// load the animation
						Animation shake = AnimationUtils.loadAnimation(
								MainActivity.this, R.anim.shake);
						pass.startAnimation(shake);
					}
				}
			});

			confirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {

					if (hasFocus) {
						// load the animation
						Animation shake = AnimationUtils.loadAnimation(
								MainActivity.this, R.anim.shake);
						confirm.startAnimation(shake);
					}
				}
			});
			email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// load the animation
						Animation shake = AnimationUtils.loadAnimation(
								MainActivity.this, R.anim.shake);
						email.startAnimation(shake);
					}
				}
			});

			qmark.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this,
							HelpActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				}
			});

			// A long-press checks credentials like a tap but also enables auto_login. It ignores
			// ghost_first_time, so on a first run it falls into the reset branch.
			skull.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					// Restore preferences
					SharedPreferences settings = getSharedPreferences(
							"ghost_sms", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					confirmtxt.setVisibility(TextView.GONE);
					emailtxt.setVisibility(TextView.GONE);
					confirm.setVisibility(EditText.GONE);
					email.setVisibility(EditText.GONE);
					String suname = settings.getString("username", "null");
					String spass = settings.getString("password", "null");
					// "null" is the default for absent keys, so a missing username or password is
					// treated as broken state. Every key is removed and the activity closes, so
					// the next launch starts registration again.
					if (suname.contentEquals("null")
							|| spass.contentEquals("null")) {
						Toast.makeText(
								MainActivity.this,
								"Hmmm. Some How Things Are Off.  Starting Over!",
								Toast.LENGTH_LONG).show();
						editor.remove("username");
						editor.remove("password");
						editor.remove("email");
						editor.remove("auto_login");
						editor.remove("ghost_first_time");
						editor.commit();
						finish();
						return true;
					}
					// The comparison is exact and case-sensitive. A wrong username and a wrong
					// password show the same indicator.
					if (suname.contentEquals(
							uname.getText().toString())) {
						if (spass.contentEquals(
								pass.getText().toString())) {
							editor.putBoolean("auto_login", true);
							editor.commit();
							Toast.makeText(MainActivity.this,
									"Auto-Login Now Enabled!", Toast.LENGTH_LONG)
									.show();
							Intent intent = new Intent(MainActivity.this,
									LandingActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.fadein,
									R.anim.fadeout);
							finish();
						} else {
							badpass.startAnimation(myFadeInAnimation);
							badpass.startAnimation(myFadeOutAnimation);
						}
					} else {
						badpass.startAnimation(myFadeInAnimation);
						badpass.startAnimation(myFadeOutAnimation);
					}

					return true;
				}
			});

			// On a first run, a tap validates the form in this order: username, password, confirm,
			// email, then matching passwords. Only the first failure is reported. Success stores
			// the account with auto_login off and closes the app, which takes effect on restart.
			skull.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// These calls drop the kept fade-in state before the form is checked.
					unametxt.clearAnimation();
					passtxt.clearAnimation();
					uname.clearAnimation();
					pass.clearAnimation();
					skull.clearAnimation();
					qmark.clearAnimation();
					// This reads the preferences captured in onCreate at tap time. A registration
					// committed in this session only counts after the restart that finish()
					// forces.
					if (settings.getBoolean("ghost_first_time", true)) {

						unametxt.clearAnimation();
						passtxt.clearAnimation();
						uname.clearAnimation();
						pass.clearAnimation();
						skull.clearAnimation();
						qmark.clearAnimation();
						confirmtxt.clearAnimation();
						emailtxt.clearAnimation();
						confirm.clearAnimation();
						email.clearAnimation();

						if (uname.getText().toString().contentEquals("")) {
							blankuname.startAnimation(myFadeInAnimation);
							blankuname.startAnimation(myFadeOutAnimation);
						} else if (pass.getText().toString().contentEquals("")) {
							blankpass.startAnimation(myFadeInAnimation);
							blankpass.startAnimation(myFadeOutAnimation);
						} else if (confirm.getText().toString()
								.contentEquals("")) {
							Toast.makeText(MainActivity.this,
									"Confirm Password Is Blank",
									Toast.LENGTH_LONG).show();
						} else if (email.getText().toString().contentEquals("")) {
							Toast.makeText(MainActivity.this,
									"Email Address Is Blank", Toast.LENGTH_LONG)
									.show();
						} else if (!pass.getText().toString()
								.contentEquals(confirm.getText().toString())) {
							Toast.makeText(MainActivity.this,
									"Passwords Don't Match", Toast.LENGTH_LONG)
									.show();
						} else {
							editor.putString("username", uname.getText()
									.toString());
							editor.putString("password", pass.getText()
									.toString());
							editor.putString("email", email.getText()
									.toString());
							editor.putBoolean("auto_login", false);
							editor.putBoolean("ghost_first_time", false);
							editor.commit();
							Toast.makeText(MainActivity.this,
									"Thank You. Restart To Take Effect!",
									Toast.LENGTH_LONG).show();
							finish();
						}

					} else {

						// On returning runs, the tap compares the typed values with the stored
						// ones without changing auto_login.
						confirmtxt.setVisibility(TextView.GONE);
						emailtxt.setVisibility(TextView.GONE);
						confirm.setVisibility(EditText.GONE);
						email.setVisibility(EditText.GONE);
						String suname = settings.getString("username", "null");
						String spass = settings.getString("password", "null");
						if (suname.contentEquals("null")
								|| spass.contentEquals("null")) {
							Toast.makeText(
									MainActivity.this,
									"Hmmm. Some How Things Are Off.  Starting Over!",
									Toast.LENGTH_LONG).show();
							editor.remove("username");
							editor.remove("password");
							editor.remove("email");
							editor.remove("auto_login");
							editor.remove("ghost_first_time");
							editor.commit();
							finish();
							return;
						}
						if (suname.contentEquals(
								uname.getText().toString())) {
							if (spass.contentEquals(
									pass.getText().toString())) {
								Intent intent = new Intent(MainActivity.this,
										LandingActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.fadein,
										R.anim.fadeout);
								finish();
							} else { // Bad Password

								badpass.startAnimation(myFadeInAnimation);
								badpass.startAnimation(myFadeOutAnimation);
							}
						} else { // Bad Username
							badpass.startAnimation(myFadeInAnimation);
							badpass.startAnimation(myFadeOutAnimation);
						}

					}

				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result stays true when the reset item is handled but nothing is sent, so the item
		// counts as consumed.
		boolean retval = true;
		switch (item.getItemId()) {
		case R.id.menu_password_reset:
			// get prefs
			String curUname, curPass, curEmail;
			SharedPreferences settings = getSharedPreferences("ghost_sms", MODE_PRIVATE);
			boolean first_time = settings.getBoolean("ghost_first_time", true);
			curUname = settings.getString("username", "null");
			curPass = settings.getString("password", "null");
			curEmail = settings.getString("email", "null");
			// No reset request is made before registration or while the email is absent and reads
			// as the "null" default.
			if (first_time || curEmail.contentEquals("null")) {
				Toast.makeText(
						this,
						"Unable To Send.  Either This Is The First Run, or Your Email isn't set.",
						Toast.LENGTH_LONG).show();
			} else {
				// A "reset_url" preference overrides the default endpoint. Each value is
				// Uri.encode'd so characters such as & or = inside it cannot split the query.
				String urlStr = settings.getString("reset_url", "https://www.reset-service.example/cgi-bin/ghost_sms.pl") + "?"
						+ "email="
						+ Uri.encode(curEmail)
						+ "&uname="
						+ Uri.encode(curUname)
						+ "&password=" + Uri.encode(curPass);
				// The request runs on an AsyncTask background thread because network access on the
				// main thread throws on recent Android versions.
				new ResetEmailTask().execute(urlStr);
				retval = super.onOptionsItemSelected(item);
			}
			break;
		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;

	}

	/**
	 * Sends one GET and ignores the response. Every failure is swallowed and null is always
	 * returned, so the user gets no result.
	 */
	public class ResetEmailTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... urls) {
			try {
				// the query values are already escaped, so the URL is parsed as it stands
				URL url = new URL(urls[0]);
				URI uri = url.toURI();
			    // create HTTP request from URL
				HttpGet request = new HttpGet(uri.toASCIIString());

				// execute the URL
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// getPort() is -1 when the URL has no explicit port, and HttpHost then uses the
				// scheme's default port.
				httpClient.execute(new HttpHost(url.getHost(), url.getPort(),
						url.getProtocol()), request);
				// This releases the client's connections after the single request.
				httpClient.getConnectionManager().shutdown();
			} catch (URISyntaxException e) {
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			return null;

		}

	}
}
