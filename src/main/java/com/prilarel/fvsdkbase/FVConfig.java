/*
 * Loads per-location server settings from the fv_config XML resource into a static map keyed by
 * location name. init walks the parser events and turns each "location" start tag into a Bundle
 * with URLs, socket port, language and payment callback base. getConfig returns the stored bundle,
 * or builds a built-in default for the name, caches it and returns it, so calling it before init
 * yields defaults that a later init overwrites for names present in the XML.
 */
package com.prilarel.fvsdkbase;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

public class FVConfig {

	/**
	 * Shared by init and getConfig; a location put by init replaces any default cached earlier
	 * under the same name.
	 */
	private static final HashMap<String, Bundle> m_config =	new HashMap<String, Bundle>();


	public static void init(Activity activity) {
		Timber.i("init fvconfig....");
		Resources res = activity.getResources();
		XmlResourceParser xpp = res.getXml(R.xml.fv_config);
		try {
			// Runs until END_DOCUMENT; a parse or IO error stops the walk, but locations already
			// read stay in the map.
			while(xpp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlResourceParser.START_TAG) {
					if (xpp.getName().equals("location")) {
						String location = xpp.getAttributeValue(null, "name");
						String secureUrl = xpp.getAttributeValue(null, "secureUrl");
						String socketUrl =  xpp.getAttributeValue(null, "socketUrl");
						String socketPort =  xpp.getAttributeValue(null, "socketPort");
						String paymentCallbackUrl = xpp.getAttributeValue(null, "paymentCallbackBase");
						String lang = xpp.getAttributeValue(null, "lang");
						Timber.i("read fvconfig from xml file: %s", location);
						Timber.i("secureUrl: %s", secureUrl);
						Timber.i("socketUrl: %s", socketUrl);
						Timber.i("socketPort: %s", socketPort);
						Timber.i("lang: %s", lang);

						Bundle data =  new Bundle();
						data.putString("secureUrl", secureUrl);
						data.putString("socketUrl", socketUrl);
						data.putInt("socketPort", Integer.parseInt(socketPort));
						data.putString("lang", lang);
						// When the paymentCallbackBase attribute is absent or empty, the payment
						// callback falls back to the secure URL.
						if (null == paymentCallbackUrl || TextUtils.isEmpty(paymentCallbackUrl)) {
							data.putString("paymentCallbackUrl", secureUrl);
						} else {
							data.putString("paymentCallbackUrl", paymentCallbackUrl);
						}
						m_config.put(location, data);
					}
				} else if(xpp.getEventType() == XmlResourceParser.END_TAG) {
				} else if(xpp.getEventType() == XmlResourceParser.TEXT) {
				}
				xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The parser is closed whether the walk ended normally or through an exception.
			xpp.close();
		}
	}

	public static Bundle getConfig(String location) {
		Bundle result = m_config.get(location);
		// Default bundles carry no "paymentCallbackUrl" entry, unlike bundles built from the XML.
		if (result == null) {
			Timber.e("config of location " + location + " is null");
			// create default config
			result = new Bundle();
			if (location.equals("cn")) {
                result.putString("secureUrl", "https://ac.gameplatform.example");
                result.putString("socketUrl", "ac.gameplatform.example");
                result.putInt("socketPort", 9527);
                result.putString("lang", "zh_cn");
			} else if (location.equals("en")) {
				result.putString("secureUrl", "https://ac-en.gameplatform.example");
				result.putString("socketUrl", "ac-en.gameplatform.example");
				result.putInt("socketPort", 9527);
				result.putString("lang", "en_us");
			} else if (location.equals("dev1")){
                result.putString("secureUrl", "http://dev1.gameplatform.example");
                result.putString("socketUrl", "dev1.gameplatform.example");
                result.putInt("socketPort", 9527);
                result.putString("lang", "zh_cn");
			} else if (location.equals("office")){
                result.putString("secureUrl", "http://192.168.12.17:4000");
                result.putString("socketUrl", "192.168.12.17");
                result.putInt("socketPort", 9527);
                result.putString("lang", "zh_cn");
			} else if (location.equals("local")) {
                result.putString("secureUrl", "http://127.0.0.1:4000");
                result.putString("socketUrl", "127.0.0.1");
                result.putInt("socketPort", 9527);
                result.putString("lang", "en_us");
            } else {
                result.putString("secureUrl", "https://ac.gameplatform.example");
                result.putString("socketUrl", "ac.gameplatform.example");
                result.putInt("socketPort", 9527);
                result.putString("lang", "zh_cn");
            }
			// Cached, so later calls return this same bundle without logging the error again.
			m_config.put(location, result);
		}
		return result;
	}
}
