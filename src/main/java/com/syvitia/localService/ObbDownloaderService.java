/*
 * Configures the expansion-file DownloaderService by returning the salt, the public key and the
 * alarm receiver class that the library base class asks its subclasses for.
 */
package com.syvitia.localService;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ObbDownloaderService extends DownloaderService {
	
    public static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8,
            9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
    
	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		return ObbAlarmReceiver.class.getName();
	}

	@Override
	public String getPublicKey() {
		return "YOUR_BASE64_PUBLIC_KEY";
	}

}
