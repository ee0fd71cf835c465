package com.melnodex.child.story.data.parser;

import base.core.lib.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DdProtocolParser {
	public static final String PRO = "ddip://";

	public static boolean parse(String strIp, DdProtocolDealer dealer) {
		if (!strIp.startsWith(PRO))
			return false;
		int start, middle, end;
		start = strIp.indexOf("//");
		middle = strIp.indexOf("/", start + 2);
		end = strIp.indexOf("?", middle + 1);

		// A scheme match with no slash after the host still counts as handled, but the dealer is
		// not called.
		if (start == -1 || middle == -1)
			return true;

		String action = "";
		try {
			if (end == -1) {
				action = strIp.substring(middle + 1);
			} else {
				action = strIp.substring(middle + 1, end);
			}
		} catch (Exception e) {
			return false;
		}

		String param = "";
		if (!StringUtils.isEmpty(action) && end != -1 && strIp.indexOf("=") != -1) {
			String encodeStr = strIp.substring(strIp.indexOf("=") + 1);
			try {
				param = URLDecoder.decode(encodeStr, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				param = "";
			}
		}

		if (null != dealer) {
			dealer.work(action, param);
		}
		return true;
	}

	public interface DdProtocolDealer {
		public void work(String action, String param);
	}
}
