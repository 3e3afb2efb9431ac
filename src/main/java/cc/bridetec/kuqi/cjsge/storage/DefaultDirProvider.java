/*
 * Builds the app's directory tree under external storage. The root is the storage path plus
 * appBasePath, and five children (cache, xml, image, download and Log) are each tagged with a
 * DirType. ONLINE_PLAY_LIST and COLLECT get no node, so DirManager.getDir returns null for them.
 * buildChildren runs inside the DirProvider constructor, before this class's constructor body,
 * which works because it reads no fields.
 */
package cc.bridetec.kuqi.cjsge.storage;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DefaultDirProvider extends DirProvider {

	@Override
	protected final List buildChildren() {
		ArrayList nodes;
		try {
			nodes = new ArrayList();
			addNode(nodes, DirType.CACHE, "cache");
			addNode(nodes, DirType.XML, "xml");
			addNode(nodes, DirType.IMAGE, "image");
			addNode(nodes, DirType.DOWNLOAD, "download");
			addNode(nodes, DirType.LOG, "Log");

		} catch (Exception e) {
			// Any failure gives null, and DirProvider then adds no children.
			nodes = null;
		}
		return nodes;
	}

	private DirNode addNode(ArrayList nodes, DirType dirType, String name) {
		DirNode node;
		try {
			node = new DirNode();
			node.setType(dirType);
			node.setName(name);
			nodes.add(node);
		} catch (Exception e1) {
			node = null;
		}
		return node;
	}

	public DefaultDirProvider(String appBasePath) {
		super((new StringBuilder()).append(
				Environment.getExternalStorageDirectory().getAbsolutePath())
				.append(File.separator).append(appBasePath).toString());
	}
}
