/*
 * The base for directory trees. The constructor makes an APP_BASE root named by appBasePath and
 * attaches whatever buildChildren returns. buildChildren runs inside this constructor, before any
 * subclass fields are set.
 */
package cc.bridetec.kuqi.cjsge.storage;

import java.util.List;

public abstract class DirProvider {

	protected DirNode root;

	public DirProvider(String appBasePath) {

		try {

			DirNode rootNode = new DirNode();
			rootNode.setName(appBasePath);
			rootNode.setType(DirType.APP_BASE);
			this.root = rootNode;
			List children = buildChildren();
			if (children != null && children.size() > 0) {
				rootNode.addChildren(children);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final DirNode getRoot() {
		return root;
	}

	protected abstract List buildChildren();
}
