/*
 * Collects the ipdomain reply into a private buffer across onStart, onData and onEnd. If onEnd's
 * first argument is 0, it parses the reply into the owning service's result.
 */
package cc.bridetec.kuqi.cjsge.network;

import cc.bridetec.kuqi.cjsge.http.StreamCallback;
import cc.bridetec.kuqi.cjsge.model.IpDomainInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

class IpDomainListener extends StreamCallback {

	final IpDomainService owner;
	private ByteArrayOutputStream buffer;

	IpDomainListener(IpDomainService owner) {
		super();
		this.owner = owner;
		buffer = null;
	}

	/**
	 * The body is decoded as GBK and split into lines; fewer than three lines gives null. RESULT=,
	 * IP= and DOMAIN= lines are read, and other lines are ignored.
	 */
	private IpDomainInfo parseIpDomain(byte buf[]) {
		IpDomainInfo idi = null;
		if (buf == null) {
			return null;
		}
		if (buf.length == 0) {
			return null;
		}
		String resultInfo;
		try {
			resultInfo = new String(buf, "gbk");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		String attrs[] = resultInfo.split("\\n|\\r\\n");
		if (attrs.length >= 3) {
			idi = new IpDomainInfo();
			for (int i = 0; i < attrs.length; i++) {
				if (attrs[i].startsWith("RESULT=")) {
					try {
						String tmp = attrs[i].substring(7);
						int tmpInt = Integer.parseInt(tmp);
						// Any nonzero value sets authorized, for example "RESULT=1", while
						// "RESULT=0" clears it.
						idi.authorized = tmpInt != 0;
					} catch (NumberFormatException e) {
						// A RESULT value that is not a number, or one with trailing spaces, also
						// counts as authorized.
						idi.authorized = true;
					}
				} else if (attrs[i].startsWith("IP=")) {
					String tmp = attrs[i].substring(3);
					// IP and DOMAIN values are not trimmed, so trailing spaces stay.
					idi.clientIp = tmp;
				}
				if (attrs[i].startsWith("DOMAIN=")) {
					String tmp = attrs[i].substring(7);
					idi.domain = tmp;
				}
			}

		}
		return idi;
	}

	@Override
	public void onEnd(int i, int j) {
		if (buffer != null) {
			try {
				buffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Any other first argument leaves owner.result as the null that fetchIpDomain set.
			if (i == 0) {
				byte buf[] = buffer.toByteArray();
				owner.result = parseIpDomain(buf);
			}
			buffer = null;
		}
	}

	@Override
	public boolean onData(byte buf[], int off, int len) {
		// Relies on onStart having created the buffer first.
		buffer.write(buf, off, len);
		return true;
	}

	@Override
	public boolean onStart(int i, int j) {
		buffer = new ByteArrayOutputStream();
		return true;
	}

}
