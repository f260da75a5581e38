/*
 * Checks that the content SD card is present, gathers chip and device details into a JSON body,
 * and posts it over HTTPS on a worker thread to the server's chip-registration path. If the
 * response has chip_accepted set to true, it carries a key, which is written under the app's data
 * folder; the chip is then registered locally and RegisterPowerchip is opened. Otherwise the
 * server's error text is shown. Every status message goes through log, which appends to the
 * on-screen TextView on the UI thread, so the worker thread can call it directly.
 */
package com.altelin.ignitorlite.userregistration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.Powerchip;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.library.R;
import com.google.gson.JsonObject;

import java.io.File;

import org.apache.http.HttpHost;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class ChipValidation extends AltelinSecureActivity
{
	private TextView log;
	private static final String POWERCHIP_VALIDATION = "/ignitor_chip_register.json";
	/**
	 * Name of the JSON field that holds the key in an accepted response.
	 */
	private final String ENCRYPTED_KEY = "k";
	private String ALTELIN_PASSWORD;
	private String ALTELIN_ID;
	protected String deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The activity is being created.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chip_validation);

		log = (TextView) findViewById(R.id.log);
		// Validation starts right after the TextView is found, because log writes to it.
		verifyChip();
	}

	public void verifyChip()
	{
		// Both the SD block path and the chip mount point must exist; if either is missing, a
		// message is shown and no request is sent.
		boolean onlineAndContentChipDetected = (new File(Constants.getSdBlockLocation()).exists())
				&& (new File(DeviceUtils.getEduchipMountPoint(this)).exists());
		if (!onlineAndContentChipDetected)
		{
			log("Content SD card not available");
			return;
		}

		File idFile = new File(DeviceUtils.getEduchipMountPoint(this) + "/id.txt");
		idFile.exists();
		// The chip id is read from id.txt at the root of the mount point.
		String masterChipId = FileUtils.getFileData(DeviceUtils.getEduchipMountPoint(this) + "/id.txt");
		JsonObject deviceInfo = DeviceUtils.getDeviceInfo(this);
		JsonObject powerChipInfo = DeviceUtils.getSdCardInfo();
		JSONObject postData = new JSONObject();
		try
		{
			postData.put("masterchip_id", masterChipId);
			// Device and chip info are concatenated with an empty string, so they are sent as
			// strings rather than as nested JSON objects.
			postData.put("device_info", "" + deviceInfo);
			postData.put("chip_info", "" + powerChipInfo);
			postData.put("chip_fs_info", "" + DeviceUtils.getPowerchipFileSystemInfo(DeviceUtils.getEduchipMountPoint(this)));
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		validateChip(postData);
	}

	/**
	 * Sends the chip data to the server on a background thread and handles its answer.
	 */
	private void validateChip(final JSONObject ackJson)
	{
		Thread dataSender = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String serverAddr = DeviceUtils.getServerIp(ChipValidation.this);
				int serverPort = DeviceUtils.getServerPort(ChipValidation.this);
				HttpHost target = new HttpHost(serverAddr, serverPort, "https");
				ALTELIN_ID = DeviceUtils.getAltelinID(ChipValidation.this, "ChipValidation");
				deviceId = DeviceUtils.getDeviceId(ChipValidation.this);

				ALTELIN_PASSWORD = DeviceUtils.getUserPassword(ChipValidation.this, ALTELIN_ID);

				ALTELIN_PASSWORD = (ALTELIN_PASSWORD==null)?"4123":ALTELIN_PASSWORD;

				try
				{
					Log.e("Power Chip", "Device Id: " + deviceId);
					ackJson.put("device_id", deviceId);
				} catch (JSONException e2)
				{
					e2.printStackTrace();
				}

				// Without connectivity the thread stops before any request is made.
				if (!NetworkUtils.hasNetworkConectivity(ChipValidation.this))
				{
					log("Network error: no internet connectivity,please retry");
					return;
				}

				String response = null;
				JSONObject json = null;
				try
				{
					// If the post throws, response stays null; building a JSONObject from null
					// then throws and is caught below, which leaves json null.
					response = NetworkUtils.executePostDataResponse(target, new BasicHttpContext(), ackJson, POWERCHIP_VALIDATION, ChipValidation.this);
				} catch (Exception e)
				{
					log("Communication error: please retry (G) " + e.getMessage());
				}
				try
				{
					json = new JSONObject(response);
				} catch (JSONException e)
				{

					e.printStackTrace();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				// json is null both after a failed post and when the body is not a JSON object.
				if (json == null)
				{
					log("Server error: please retry or report to support");
					return;
				}
				boolean isValidChip = false;

				try
				{
					// getBoolean throws if chip_accepted is missing; isValidChip then stays false,
					// and the rejection branch below also runs.
					isValidChip = json.getBoolean("chip_accepted");
					if (isValidChip)
					{
						// A missing k field throws here, so neither saveKey nor markValidChip
						// runs.
						String key = json.getString(ENCRYPTED_KEY);
						saveKey(key);
						markValidChip();
					} else
					{
						markInvalidChip();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					log("Server error: please retry or report to support");
				}

				// This is reached on rejection and after any parse failure above, so two messages
				// can appear; the server's error field supplies the reason.
				if (!isValidChip)
				{
					try
					{
						log("Content SD card error: " + json.getString("error"));
					} catch (JSONException e)
					{
						e.printStackTrace();
						log("Server error: please retry or report to support");
					}
				}
			}
		});
		dataSender.start();
	}

	/**
	 * reports that the chip was rejected
	 */
	protected void markInvalidChip()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				log("Content SD card rejected");
			}
		});
	}

	/**
	 * @param key
	 *            - encrypted key sent from server
	 */
	private void saveKey(String key)
	{
		// A null key only shows a toast and nothing is written; validateChip still calls
		// markValidChip afterwards.
		if (key == null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(ChipValidation.this, "Invalid key received", Toast.LENGTH_SHORT).show();
				}
			});

			return;
		}

		// the key file is named after the chip id read from the sd block
		File decryptionFile = new File(this.getApplicationInfo().dataDir + "/" + FileUtils.getFileData(Constants.getSdBlockLocation() + "/cid").trim());
		// saveKey is called from the worker thread, so this file write stays off the UI thread.
		FileUtils.writeFileData(decryptionFile, key);
	}

	/**
	 * registers the current chip and moves on to the next screen
	 */
	protected void markValidChip()
	{
		// Local registration runs on the calling worker thread; only the messages and the
		// navigation are posted to the UI thread.
		if (!Powerchip.addCurrentChip(this))
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					log("Content SD card error: failed to register the content SD card, please try again");
				}
			});
			return;
		}

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				log("Content SD card successfully registered to your device");
				try
				{
					Intent intent = new Intent(ChipValidation.this, RegisterPowerchip.class);
					startActivity(intent);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				// The activity closes even if starting the next screen fails.
				ChipValidation.this.finish();
			}
		});
	}

	private void log(final String message)
	{
		// Posting to the UI thread lets background code call log, and messages appear in the order
		// they were posted.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				log.append(message + "\n");
			}
		});
	}

	/**
	 * The View parameter matches the signature Android uses for layout onClick handlers; the text
	 * is cleared on the UI thread.
	 */
	public void clearLog(View v)
	{
		try
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						log.setText("");
					} catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			});

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
