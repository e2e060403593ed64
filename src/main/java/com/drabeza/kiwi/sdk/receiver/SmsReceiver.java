package com.drabeza.kiwi.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {

	private static final Pattern NON_DIGITS_PATTERN = Pattern.compile("[^0-9]");
	
	/**
	 * Acts only as a gate: a run of 3 to 6 digits must appear, but the forwarded PIN is built from
	 * all digits in the body.
	 */
	private static final Pattern PIN_PATTERN = Pattern.compile("([0-9]{3,6})");

	@Override
	public void onReceive(Context context, Intent intent) {
		final String[] originPhones = SdkConfig.getInstance(context).getPinCodeOriginNumbers();
		if (originPhones != null && originPhones.length > 0) {
			final Bundle extras = intent.getExtras();

			if (extras != null) {
				final Object[] pdus = (Object[]) extras.get("pdus");
				for (final Object pdu : pdus) {
					final SmsMessage message = SmsMessage
							.createFromPdu((byte[]) pdu);
					final String messageBody = message.getMessageBody();
					final String originatingAddress = message.getOriginatingAddress();
					
					KLog.d(this, "KIWI_SDK", "Received SMS. Source="
							+ originatingAddress);
					if (originatingAddress != null) {
						// Keeps digits only, so "+55 11 9999" compares as "55119999"; configured
						// origin numbers match only when written the same way.
						final String sender = NON_DIGITS_PATTERN.matcher(originatingAddress).replaceAll("");
						
						boolean originPhoneFound = false;
						
						for (String originPhone  : originPhones) {
							if(sender.equalsIgnoreCase(originPhone)) {
								originPhoneFound = true;
								break;
							}
						}
						
						if (originPhoneFound && PIN_PATTERN.matcher(messageBody.trim()).find()) {
							// Joins every digit in the body, so "PIN 4821, ref 77" gives "482177"
							// and "4821" is sent; fewer than four digits sends nothing.
							String pinCodeStr = NON_DIGITS_PATTERN.matcher(messageBody).replaceAll("");
							if (pinCodeStr != null && pinCodeStr.length() >= 4) {
								pinCodeStr = pinCodeStr.substring(0, 4);

								KLog.i(this, "KIWI_SDK", "Received SMS from one of the expected origin phone numbers("
										+ sender + ") and it contained a PIN Code.");
								final Intent intentToBeSent = new Intent(
                                        PinCodeReceiver.getActionName(context));
								// Restricting the broadcast to this package keeps the PIN from
								// reaching receivers in other apps.
								intentToBeSent.setPackage(context.getPackageName());
								intentToBeSent.putExtra(PinCodeReceiver.PIN_CODE_KEY_NAME,
										pinCodeStr);
								try {
									context.sendBroadcast(intentToBeSent);
								} catch (Exception e) {
									KLog.e(this, "KIWI_SDK",
											"Error while launching intent for PinCode with action =" +
													intent.getAction() + ". Probably the receiver was not yet registered. "
													+ "Error: " + e.toString());
								}
							}
						}
					}
				}
			}
		} else {
			KLog.d(this, "KIWI_SDK", "Received SMS. Will not do anything to it, since there are no originPhones for a possible match");
		}
	}
}
