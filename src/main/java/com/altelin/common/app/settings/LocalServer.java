/*
 * Lets the user pick a server host, protocol and port through three radio groups, saves the picks
 * as config entries and shows the stored settings. One shared check listener writes each pick into
 * the host, protocol and port fields. The fourth host option instead builds the host from four
 * text boxes and sets enableRead, so later key presses and the apply click read those boxes again.
 * Apply runs writeToDatabase, then updateConfigView, which reads the settings back through
 * DeviceUtils rather than from the fields. readConfigFile looks up one of the three settings in a
 * colon-separated file on external storage.
 */
package com.altelin.common.app.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.lib.AltelinSecureActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LocalServer extends AltelinSecureActivity {
	private RadioGroup mHostGroup, mProtoGroup, mPortGroup;
	private RadioButton mHost1, mHost2, mHost3, mHost4, mproto1, mproto2,
			mPort1, mPort2;
	private Button apply;
	/**
	 * A null host or protocol, or a port of -1, makes writeToDatabase skip that setting. onCreate
	 * sets all three, so only a failure in the check listener clears them.
	 */
	protected String host = null, protocol = null;
	protected int port = -1;
	/**
	 * True only while the fourth host option is checked. It gates the re-reading of the IP boxes
	 * in the key listener and the apply handler.
	 */
	protected boolean enableRead = false;
	/**
	 * Keys into map and the values that readConfigFile accepts as its option argument.
	 */
	protected final static int HOST = 0, PROTOCOL = 1, PORT = 2;
	private TextView cConfig;
	/**
	 * Gives the setting name that is matched against the part before the colon in each config
	 * line. For example, PORT maps to "port". The map is unmodifiable, so any later put throws
	 * UnsupportedOperationException.
	 */
	public static final Map<Integer, String> map = Collections
			.unmodifiableMap(new HashMap<Integer, String>() {
				private static final long serialVersionUID = -8774938842002544132L;

				{
					put(HOST, "host");
					put(PROTOCOL, "protocol");
					put(PORT, "port");
				}
			});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aceproxy);
		mHostGroup = (RadioGroup) findViewById(R.id.hostGroup);
		mProtoGroup = (RadioGroup) findViewById(R.id.protoGroup);
		mPortGroup = (RadioGroup) findViewById(R.id.portGroup);
		mHost1 = (RadioButton) findViewById(R.id.host1);
		mHost2 = (RadioButton) findViewById(R.id.host2);
		mHost3 = (RadioButton) findViewById(R.id.host3);
		mHost4 = (RadioButton) findViewById(R.id.host4);
		mproto1 = (RadioButton) findViewById(R.id.proto1);
		mproto2 = (RadioButton) findViewById(R.id.proto2);
		mPort1 = (RadioButton) findViewById(R.id.port1);
		mPort2 = (RadioButton) findViewById(R.id.port2);
		// Returning false lets the key still reach the text box. The listener runs before the box
		// handles the key, so the text it reads may not yet include that keystroke; the apply
		// handler reads the boxes again before saving.
		final View.OnKeyListener keyListner = new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (enableRead) {
					host = getIpFromBox();
				}
				return false;
			}
		};
		// Default-default
		host = "www.default-host.example";
		// These are what writeToDatabase saves if apply is pressed before any radio button
		// changes.
		protocol = "http";
		port = 80;
		RadioButton.OnCheckedChangeListener checkListner = new RadioButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button,
					boolean isChecked) {
				// Unchecking the previous button in a group also fires this listener. Ignoring
				// that event keeps the value from the newly checked button.
				if (!isChecked) {
					return;
				}
				// Each group has its own try, so a failure while building the host does not stop
				// the protocol or port update. Only the branch for the button that changed
				// matches.
				try {
					if (button == mHost1) {
						LocalServer.this.host = "www.main-host.example";
						enableRead = false;
					}
					if (button == mHost2) {
						LocalServer.this.host = "203.0.113.10";
						enableRead = false;
					}
					if (button == mHost3) {
						host = "203.0.113.20";
						enableRead = false;
					}
					if (button == mHost4) {
						enableRead = true;
						TextView h1 = (TextView) findViewById(R.id.ip1);
						TextView h2 = (TextView) findViewById(R.id.ip2);
						TextView h3 = (TextView) findViewById(R.id.ip3);
						TextView h4 = (TextView) findViewById(R.id.ip4);
						h1.setOnKeyListener(keyListner);
						h2.setOnKeyListener(keyListner);
						h3.setOnKeyListener(keyListner);
						h4.setOnKeyListener(keyListner);
						host = getIpFromBox();
					}
				} catch (Exception ex) {
					// Any exception here, such as a missing view, clears host so the stored server
					// IP is left as it was.
					ex.printStackTrace();
					host = null;
				}
				try {
					if (button == mproto1)
						protocol = "http";
					if (button == mproto2)
						protocol = "https";
				} catch (Exception ex) {
					protocol = null;
					ex.printStackTrace();
				}
				try {
					if (button == mPort1)
						port = 80;
					if (button == mPort2)
						port = 443;
				} catch (NumberFormatException e) {
					e.printStackTrace();
					port = -1;
				}
			}
		};
		// The listeners are attached after the defaults are set, so a button that the layout
		// already shows as checked does not fire until the user changes it.
		mPort1.setOnCheckedChangeListener(checkListner);
		mPort2.setOnCheckedChangeListener(checkListner);
		mproto1.setOnCheckedChangeListener(checkListner);
		mproto2.setOnCheckedChangeListener(checkListner);
		mHost1.setOnCheckedChangeListener(checkListner);
		mHost2.setOnCheckedChangeListener(checkListner);
		mHost3.setOnCheckedChangeListener(checkListner);
		mHost4.setOnCheckedChangeListener(checkListner);

		apply = (Button) findViewById(R.id.apply);
		apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (enableRead) {
					// Reading the boxes again makes the saved host match what is typed at the
					// moment of the click.
					host = getIpFromBox();
				}
				writeToDatabase();
				// Shows what was actually stored, not the in-memory fields.
				updateConfigView();
			}
		});
		cConfig = (TextView) findViewById(R.id.currentConfig);
		updateConfigView();
	}

	/**
	 * Joins the four boxes with dots and checks nothing. Four empty boxes give "...".
	 */
	private String getIpFromBox() {
		TextView h1 = (TextView) findViewById(R.id.ip1);
		TextView h2 = (TextView) findViewById(R.id.ip2);
		TextView h3 = (TextView) findViewById(R.id.ip3);
		TextView h4 = (TextView) findViewById(R.id.ip4);
		return h1.getText().toString() + "." + h2.getText().toString() + "."
				+ h3.getText().toString() + "." + h4.getText().toString();
	}

	private void updateConfigView() {
		cConfig.setText("Server Host : " + DeviceUtils.getServerIp(this)
				+ "\n Server port : " + DeviceUtils.getServerPort(this)
				+ "\n Protocol : " + DeviceUtils.getProtocol(this) + "\n ");
	}

	/**
	 * Writes each setting only when it is set. The protocol goes into two entries from one
	 * boolean: "https" writes "true" to both is_https and is_download_https. The port likewise
	 * goes to both server_port and download_server_port, so 443 writes "443".
	 */
	protected void writeToDatabase() {
		if (host != null) {
			ConfigEntry e = new ConfigEntry("server_ip", host, "server_ip", null);
			ConfigEntry.updateConfig(this, e);
		}
		if (protocol != null) {
			// The case-insensitive match means "HTTPS" also counts. Any other protocol writes
			// "false".
			boolean isHttps = protocol.equalsIgnoreCase("https");
			ConfigEntry e = new ConfigEntry("is_https", isHttps + "",
					"is_https", null), e1 = new ConfigEntry("is_download_https",
					isHttps + "", "is_download_https", null);
			ConfigEntry.updateConfig(this, e);
			ConfigEntry.updateConfig(this, e1);
		}
		if (port != -1) {
			ConfigEntry e = new ConfigEntry("server_port", port + "",
					"server_port", null), e1 = new ConfigEntry(
					"download_server_port", port + "", "download_server_port",
					null);
			ConfigEntry.updateConfig(this, e);
			ConfigEntry.updateConfig(this, e1);
		}
	}

	/**
	 * Returns the value from the first line not starting with "##" whose name matches
	 * map.get(option). It returns null when the file is missing (after a toast), on a read error,
	 * or when no line matches. The finally block closes the reader on every path, including the
	 * early return of a match.
	 */
	protected String readConfigFile(final int option) {
		FileReader mFileReader;
		BufferedReader mReader = null;
		try {
			String path = "/mnt/sdcard/network.cfg", line;
			File mFile = new File(path);
			if (!mFile.exists()) {
				Toast.makeText(this, "Configuration file unavailable",
						Toast.LENGTH_SHORT).show();
				return null;
			}
			mFileReader = new FileReader(mFile);
			mReader = new BufferedReader(mFileReader);
			while ((line = mReader.readLine()) != null) {
				// lines starting with "##" are comments
				if (line.startsWith("##")) {
					continue;
				}
				// An option outside 0 to 2 gives a null name. getValue then fails on it, catches
				// the failure and returns null, so no line ever matches.
				String op = getValue(line, map.get(option));
				if (op != null) {
					return op;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (mReader != null)
				try {
					mReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return null;
	}

	/**
	 * Trims the line, splits it on colons and compares the first piece with option, ignoring case.
	 * "port:8080" with "port" gives "8080". A line without a colon throws inside the try and
	 * yields null. Only the second piece is returned, so "host:a:b" gives "a". Inner spaces are
	 * kept, so "port : 80" gives the name "port " and does not match.
	 */
	private String getValue(String line, String option) {
		String value = null;
		try {
			line = line.trim();
			final String[] spl = line.split("[:]");
			final String op = spl[0], val = spl[1];
			if (option.equalsIgnoreCase(op)) {
				value = val;
			}
		} catch (Exception e) {
			value = null;
		}
		return value;
	}
}
