/*
 * The stream callback for AntiStealingLinkService. It buffers the body in the owner's buffer field
 * and, when onEnd's first argument is 0, stores parseLink's output in owner.result.
 */
package cc.bridetec.kuqi.cjsge.network;

import cc.bridetec.kuqi.cjsge.http.StreamCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class LinkResponseListener extends StreamCallback {

	final AntiStealingLinkService owner;

	LinkResponseListener(AntiStealingLinkService owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onEnd(int i, int j) {
		super.onEnd(i, j);
		if (owner.buffer != null) {
			try {
				owner.buffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (i == 0) {
				byte buf[] = owner.buffer.toByteArray();
				owner.result = owner.parseLink(buf);
			}
			// Clearing the buffer makes a second onEnd for the same reply do nothing.
			owner.buffer = null;
		}
	}

	@Override
	public boolean onData(byte buf[], int off, int len) {
		owner.buffer.write(buf, off, len);
		return true;
	}

	@Override
	public boolean onStart(int i, int j) {
		owner.buffer = new ByteArrayOutputStream();
		return true;
	}

}
